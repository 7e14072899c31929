/*
 * Plain entity of the ORDERS table that OrderDao binds and reads. Every field is a nullable
 * wrapper, and a null field is written as a NULL column.
 */
package com.business.greendao;

/**
 * Order entity of the session's schema, kept in the table ORDERS because ORDER is an SQL keyword;
 * nothing in the app reads or writes it yet.
 */
public class Order {

    /**
     * Null until the entity is inserted, when OrderDao copies the new row id here.
     */
    private Long id;
    private java.util.Date date;
    private Long customerId;

    public Order() {
    }

    public Order(Long id, java.util.Date date, Long customerId) {
        this.id = id;
        this.date = date;
        this.customerId = customerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

}
