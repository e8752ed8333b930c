package com.zalvivex.secret.c;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the vault's inner screens: the options menu is R.menu.edit, kept in menu (items 1 and 2
 * hidden at first), and the action bar's up arrow leaves the screen.
 */
public class BaseActivity extends ActionBarActivity {
	protected Menu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit, menu);
		this.menu = menu;
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
