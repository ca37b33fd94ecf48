/*
 * A serializable value object that carries one picked contact value across an Intent. Nothing ties
 * the three values to resultType, so the constructor stores them as given.
 */
package com.dravenix.app.mobile.webhooks.resultObjects;

import com.dravenix.app.mobile.contacts.ContactAddress;

import java.io.Serializable;

/**
 * The contact value picked in ContactInformationRetrievalActivity: an email address, a phone
 * number or an address, as told by its result type.
 */
public class ContactsPickResult implements Serializable {

    public enum ResultType {
        CONTACT_EXTRA_DATA_EMAIL, CONTACT_EXTRA_DATA_PHONE, CONTACT_EXTRA_DATA_ADDRESS
    }

    private ResultType resultType;
    private String emailAddress;
    private String phoneNumber;
    /**
     * Serializing an instance serializes this field too, so its class must be serializable
     * whenever it is not null.
     */
    private ContactAddress address;

    public ContactsPickResult(ResultType resultType, String emailAddress, String phoneNumber, ContactAddress address) {
        this.resultType = resultType;
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
        this.address = address;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ContactAddress getAddress() {
        return address;
    }
}
