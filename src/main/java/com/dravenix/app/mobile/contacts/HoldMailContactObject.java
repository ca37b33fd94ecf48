package com.dravenix.app.mobile.contacts;

/**
 * One row of RetrieveContactDataActivity's list: an address, a phone number or an email address
 * of a device contact, with its contact type code.
 */
public class HoldMailContactObject {
	private String fullName;
	private String company;
	private String address;
	// Apartment or suite is not read from the device contacts.
	private String aptOrSuite = "";
	private String city;
	private String state;
	private String zip;
	private String phoneNumber;
	private String emailAddress;
	private int type;

	public String getfullName() {
		return fullName;
	}

	public void setfullName(String fullName) {
		this.fullName = fullName;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAptOrSuite() {
		return aptOrSuite;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
