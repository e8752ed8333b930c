package com.zalvivex.secret.c.interfaces;

/**
 * Host of FragmentSetPass: told the typed digits and the step (pos) when OK is pressed.
 */
public interface OnOKListener {
	void onOKSelected(String pass, int pos);
}
