package com.zalvivex.secret.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.fragment.FragmentSetPass;
import com.zalvivex.secret.c.interfaces.OnOKListener;

/**
 * Asks for the password on the set-pass keypad; the saved one opens the vault.
 */
public class LoginActivity extends ActionBarActivity implements OnOKListener {
	private FragmentSetPass passFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pass);
		passFragment = new FragmentSetPass(true, 0);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.pass_container, passFragment).commit();
	}

	/** The keypad's android:onClick. */
	public void onClick(View v) {
		passFragment.onClick(v);
	}

	@Override
	public void onOKSelected(String pass, int pos) {
		if (pass.equals(getSharedPreferences((String) null, MODE_PRIVATE).getString("pass", null))) {
			startActivity(new Intent(this, MainActivity.class).putExtra("hide", false));
			finish();
		} else {
			Toast.makeText(this, R.string.toast_plase_check_aga, Toast.LENGTH_SHORT).show();
			passFragment.setPass(-1);
		}
	}
}
