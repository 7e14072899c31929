/*
 * Plain two-field row object for the CUSTOMER table; CustomerDao fills it from cursors and writes
 * the id back after an insert.
 */
package com.business.greendao;

/**
 * Customer entity of the session's schema; nothing in the app reads or writes it yet.
 */
public class Customer {

    /**
     * A null id lets SQLite assign the key on insert.
     */
    private Long id;
    private String name;

    public Customer() {
    }

    public Customer(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
