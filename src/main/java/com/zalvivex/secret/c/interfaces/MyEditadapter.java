package com.zalvivex.secret.c.interfaces;

/**
 * A list adapter with a selection mode.
 */
public interface MyEditadapter {
	void setCheckState(boolean checkState);

	void changeAllState(Boolean b);

	Boolean isCheckedAll();

	Boolean isCheckedHas();
}
