/*
 * Cards are compared and hashed only on their eight visible fields through fields(), so
 * connectionId never affects equality. No field can change after the constructor, since the class
 * has getters only.
 */
package com.business.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * 名片夹中的一张名片，按字段名从Map构造（Map中没有的字段为null）；整张名片序列化保存在".info"中。
 * telephone is the mobile number and phone the other one, as the card folder uses them.
 */
public class CardFriendsItem implements Serializable {
    /**
     * Stays 1 so cards already written to disk by Java serialization can still be read. A
     * different value makes reading those files fail.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String occupation;
    private String company;
    private String telephone;
    private String phone;
    private String email;
    private String address;
    private String website;
    /** The server's id of the saved connection; null until the card is saved there. */
    private String connectionId;

    public CardFriendsItem(Map<String, String> map) {
        name = map.get("name");
        occupation = map.get("occupation");
        company = map.get("company");
        telephone = map.get("telephone");
        phone = map.get("phone");
        email = map.get("email");
        address = map.get("address");
        website = map.get("website");
        // The id is read from the key "connetcionId", spelled exactly as here, so a map that uses
        // any other key leaves it null.
        connectionId = map.get("connetcionId");
    }

    public String getName() {
        return name;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getCompany() {
        return company;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Two cards are the same card when everything they show is the same, whether or not the server
     * id is known yet; the card folder's removeAll and HashSet de-duplication rely on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CardFriendsItem))
            return false;
        return Arrays.equals(fields(), ((CardFriendsItem) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    /**
     * The same array feeds equals and hashCode, which keeps them consistent. Two cards that differ
     * only in connectionId are equal and hash alike, and a null field matches a null field.
     */
    private String[] fields() {
        return new String[]{name, occupation, company, telephone, phone, email, address, website};
    }
}
