package com.zalvivex.secret.c.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.fragment.FragmentSetPass;
import com.zalvivex.secret.c.interfaces.OnOKListener;

/**
 * Sets the password (extra "first"): 6 to 10 digits, typed twice, saved as "pass" in the default
 * settings. FragmentSetPass's steps: pos 0 the first entry, pos 1 the repeat.
 */
public class SetPassActivity2 extends ActionBarActivity implements OnOKListener {
	private FragmentSetPass passFragment;
	private String pass1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pass);
		passFragment = new FragmentSetPass(getIntent().getBooleanExtra("first", true), 0);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.pass_container, passFragment).commit();
	}

	/** The keypad's android:onClick. */
	public void onClick(View v) {
		passFragment.onClick(v);
	}

	@Override
	public void onOKSelected(String pass, int pos) {
		if (pos == 0) {
			if (pass.length() >= 6 && pass.length() <= 10) {
				pass1 = pass;
				passFragment.setPass(1);
			} else {
				Toast.makeText(this, R.string.toast_lenght_check, Toast.LENGTH_SHORT).show();
			}
		} else if (pass.equals(pass1)) {
			SharedPreferences.Editor edit = getSharedPreferences((String) null, MODE_PRIVATE).edit();
			edit.putString("pass", pass);
			if (getIntent().getBooleanExtra("first", true))
				edit.putBoolean("first", false); // no backup is restored over it any more
			edit.commit();
			Toast.makeText(this, R.string.toast_pass_input_ok, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			pass1 = null;
			Toast.makeText(this, R.string.toast_plase_check_aga, Toast.LENGTH_SHORT).show();
			passFragment.setPass(-1);
		}
	}
}
