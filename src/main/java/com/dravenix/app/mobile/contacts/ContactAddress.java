package com.dravenix.app.mobile.contacts;

import java.io.Serializable;

/**
 * An address picked from the device contacts. The full name is split at its last space: the
 * last word is the last name, the words before it the first name.
 */
public class ContactAddress implements Serializable {
	private String firstName;
	private String lastName;
	private String companyName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zipCode;

	public ContactAddress(String fullName, String companyName, String address1, String address2, String city, String state, String zipCode) {
		String name = fullName == null ? "" : fullName.trim();
		int lastSpace = name.lastIndexOf(' ');
		if (lastSpace < 0) {
			firstName = name;
			lastName = "";
		} else {
			firstName = name.substring(0, lastSpace).trim();
			lastName = name.substring(lastSpace + 1);
		}
		this.companyName = companyName;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.state = state;
		this.zipCode = zipCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipCode() {
		return zipCode;
	}
}
