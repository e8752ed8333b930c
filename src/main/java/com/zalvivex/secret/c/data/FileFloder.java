/*
 * A vault folder as KJDB stores it: floferName is its name, type its kind with 1 for pictures, and
 * isSelected the tick used when folders are chosen in a list. Only isSelected has a set starting
 * value, false.
 */
package com.zalvivex.secret.c.data;

/**
 * A vault folder (type 1: pictures). Stored by KJDB.
 */
public class FileFloder {
	private int id;
	private String floferName;
	private int type;
	private boolean isSelected = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFloferName() {
		return floferName;
	}

	public void setFloferName(String floferName) {
		this.floferName = floferName;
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
