/*
 * Holds one call-log entry copied for a vault contact, as KJDB stores it. contactId is the
 * ContactData row's id, which FragmentContactList uses both to save the calls and to delete them
 * with the contact, while mils and type come straight from the call log's date and type columns.
 * isSelected is the tick used in list selection.
 */
package com.zalvivex.secret.c.data;

/**
 * A call record of a hidden contact. Stored by KJDB.
 */
public class CallData {
	private int id;
	private int contactId;
	private String name;
	private String number;
	private long mils;
	private int type;
	private boolean isSelected = false;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getMils() {
		return mils;
	}

	public void setMils(long mils) {
		this.mils = mils;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
