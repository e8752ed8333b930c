package com.zalvivex.secret.c.data;

/**
 * A file hidden in the vault (type 0 file, 1 image, 2 video), stored by KJDB. The id stays
 * negative until the row is read back.
 */
public class FileData {
	private int id = -1;
	private String name;
	private String oldPath;
	private String newPath;
	private String parentFlolder;
	private int type;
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

	public String getOldPath() {
		return oldPath;
	}

	public void setOldPath(String oldPath) {
		this.oldPath = oldPath;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}

	public String getParentFlolder() {
		return parentFlolder;
	}

	public void setParentFlolder(String parentFlolder) {
		this.parentFlolder = parentFlolder;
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
