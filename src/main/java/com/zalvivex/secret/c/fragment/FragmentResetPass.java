/*
 * Numeric keypad screen that sets a new password by asking for it twice. The first OK keeps a 6 to
 * 10 character entry in pass1 and switches the prompt and the ok image. The second OK compares the
 * new entry with pass1. A match saves it under "pass" in SharedPreferences and returns through
 * MainActivity.back(). A mismatch starts both steps over.
 */
package com.zalvivex.secret.c.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.activity.MainActivity;

public class FragmentResetPass extends Fragment implements View.OnClickListener {
	private TextView tv1;
	private EditText edit1;
	private ImageView ok;// 确定按钮
	/**
	 * Null while waiting for the first entry. It holds the first accepted entry until the
	 * confirming OK and goes back to null on a mismatch, so its nullness alone decides which step
	 * onClick is in.
	 */
	private String pass1;
	public FragmentSetPass passFragment;
	public static FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reset_pass,
				container, false);
		rootView.findViewById(R.id.btn00).setOnClickListener(this);
		rootView.findViewById(R.id.btn01).setOnClickListener(this);
		rootView.findViewById(R.id.btn02).setOnClickListener(this);
		rootView.findViewById(R.id.btn03).setOnClickListener(this);
		rootView.findViewById(R.id.btn04).setOnClickListener(this);
		rootView.findViewById(R.id.btn05).setOnClickListener(this);
		rootView.findViewById(R.id.btn06).setOnClickListener(this);
		rootView.findViewById(R.id.btn07).setOnClickListener(this);
		rootView.findViewById(R.id.btn08).setOnClickListener(this);
		rootView.findViewById(R.id.btn09).setOnClickListener(this);
		rootView.findViewById(R.id.btn_del).setOnClickListener(this);
		rootView.findViewById(R.id.btnjh).setOnClickListener(this);
		rootView.findViewById(R.id.btnxh).setOnClickListener(this);
		rootView.findViewById(R.id.btnok).setOnClickListener(this);

		// The image switches between ff1 (first entry) and ff2 (confirmation) so the user can see
		// which step is active.
		ok = (ImageView) rootView.findViewById(R.id.button1);
		ok.setImageResource(R.drawable.ff1);
		edit1 = (EditText) rootView.findViewById(R.id.editText1);
		tv1 = (TextView) rootView.findViewById(R.id.editText2);
		tv1.setText(R.string.new_pass_hint);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 数字键监听
	 */
	@Override
	public void onClick(View v) {
		// Each key's tag carries its meaning: "x" deletes, "OK" submits, and any other tag is
		// appended as typed text, so keypad tags in the layout must follow this scheme.
		String param = v.getTag().toString();
		String pass = edit1.getText().toString();
		if (param.equals("x")) {
			if (pass != null) {
				if (pass.length() > 0) {
					// Drops the last character and puts the cursor at the new end, e.g. "1234"
					// becomes "123" with the cursor at 3; an empty field is left alone.
					edit1.setText(pass.subSequence(0, pass.length() - 1));
					edit1.setSelection(pass.length() - 1);
				}
			}
		} else if (param.equals("OK")) {
			if (pass1 == null) {
				// Both bounds are inclusive: "123456" (6) and "1234567890" (10) pass, while
				// "12345" shows the length toast and keeps the first step.
				if (pass.length() >= 6 && pass.length() <= 10) {
					ok.setImageResource(R.drawable.ff2);
					pass1 = pass;
					edit1.setText("");
					tv1.setText(R.string.new_pass_hint_again);
				} else {
					Toast.makeText(this.getActivity(),
							getString(R.string.toast_lenght_check),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pass1.equals(pass)) {
					// The store is opened with a null name, so anything that reads the saved
					// "pass" value must open the same store the same way.
					SharedPreferences sp = (getActivity()).getSharedPreferences(
							(String) null, Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("pass", pass1);
					// commit writes synchronously, so the new password is stored before the screen
					// is left.
					edit.commit();
					((MainActivity) this.getActivity()).back();
					Toast.makeText(this.getActivity(),
							getString(R.string.toast_pass_input_ok),
							Toast.LENGTH_SHORT).show();
				} else {
					// A mismatch clears the stored first entry, so the user must type both entries
					// again rather than only retrying the confirmation.
					pass1 = null;
					edit1.setText("");
					tv1.setText(R.string.new_pass_hint);
					ok.setImageResource(R.drawable.ff1);
					Toast.makeText(this.getActivity(),
							getString(R.string.toast_plase_check_aga),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			edit1.setText(pass + param);
			// The cursor goes after the appended character: text "12" plus key "3" gives "123"
			// with the cursor at 3.
			edit1.setSelection(pass.length() + 1);
		}
	}

	/**
	 * 设置密码的显示方式，并把光标移到末尾
	 */
	private void setPasswordEditText(EditText editText) {
		// Local flag that starts false, so the password mask is applied.
		Boolean isHidden = false; // 为false时密码以掩码显示
		if (isHidden) {
			editText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		isHidden = !isHidden;
		editText.postInvalidate();
		CharSequence text = editText.getText();
		// Moving the selection to text.length() puts the cursor after the last character.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
}
