/*
 * A vault contact as KJDB stores it; its id is the key that Numbers, CallData and EndCallData rows
 * point to through contactId. number keeps the first of the contact's numbers, or "" when it had
 * none, and photoUrl the path of the saved photo, null until one is written. isSelected drives
 * list selection.
 */
package com.zalvivex.secret.c.data;

/**
 * A hidden contact; isHoldUp marks that its calls are blocked now. Stored by KJDB.
 */
public class ContactData {
	private int id;
	private String name;
	private String number;
	private String photoUrl;
	private boolean isHoldUp = false;
	private boolean isSelected = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean getIsHoldUp() {
		return isHoldUp;
	}

	public void setIsHoldUp(boolean isHoldUp) {
		this.isHoldUp = isHoldUp;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
