/*
 * Carries one text message between the phone's message store, KJDB and the lists. SMSListActivity
 * fills it from the store, setting address, number and name all to the address, and saves it with
 * hideType 0; hiding switches hideType to 1 and deletes the store's copy. type is the store's
 * message type, and ChatMsgViewAdapter draws type 1 as received and any other as sent. isSelected
 * is the tick the adapters read and write.
 */
package com.zalvivex.secret.c.data;

import android.graphics.Bitmap;

/**
 * A message, stored by KJDB; hideType 1 marks one kept in the vault. decodeStream is the
 * sender's picture, not stored.
 */
public class SMSData {
	private int id;
	/**
	 * Starts as the store's thread_id; rows newly hidden for an address that already has hidden
	 * rows take that address's contactId, so they join the same conversation.
	 */
	private int contactId;
	private String address;
	private String smsbody;
	/**
	 * mils formatted as "yyyy-MM-dd HH:mm" when the message is read from the store, kept as text
	 * for display.
	 */
	private String smsdate;
	private long mils;
	private int type;
	private int read;
	private String name;
	private String number;
	private int hideType;
	private boolean isSelected = false;
	private Bitmap decodeStream;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSmsbody() {
		return smsbody;
	}

	public void setSmsbody(String smsbody) {
		this.smsbody = smsbody;
	}

	public String getSmsdate() {
		return smsdate;
	}

	public void setSmsdate(String smsdate) {
		this.smsdate = smsdate;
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

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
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

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Bitmap getDecodeStream() {
		return decodeStream;
	}

	public void setDecodeStream(Bitmap decodeStream) {
		this.decodeStream = decodeStream;
	}
}
