/*
 * One phone number of a vault contact as KJDB stores it, a row for each number the contact had.
 * contactId is the ContactData id, and type keeps the contacts provider's phone type value as it
 * was read.
 */
package com.zalvivex.secret.c.data;

/**
 * A phone number of a hidden contact. Stored by KJDB.
 */
public class Numbers {
	private int id;
	private int contactId;
	private String number;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
