/*
 * Numeric keypad screen that collects a password and leaves all checking to the host activity,
 * which must implement OnOKListener. Each OK hands over the typed text and the current pos. The
 * host then calls setPass: a value of zero or more moves to the "again" prompt with that pos, and
 * a negative value clears the field and resets pos. The first flag picks between the
 * plain-password and new-password prompt strings.
 */
package com.zalvivex.secret.c.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.interfaces.OnOKListener;

public class FragmentSetPass extends Fragment implements View.OnClickListener {
	private TextView tv1;
	private EditText edit1;
	private OnOKListener mCallback;
	/**
	 * Chooses the prompt strings: true uses pass_hint/pass_hint_again, false uses
	 * new_pass_hint/new_pass_hint_again.
	 */
	private Boolean first;
	/**
	 * Passed to the listener with each OK so the host can tell which step the entry belongs to;
	 * setPass updates it.
	 */
	private int pos = 0;

	public FragmentSetPass() {
	}

	/**
	 * The values are read from the arguments in onCreateView, so this constructor has to be used
	 * before the view is created.
	 */
	public FragmentSetPass(Boolean first, int pos) {
		Bundle args = new Bundle();
		args.putBoolean("first", first);
		args.putInt("pos", pos);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_set_pass, container,
				false);
		first = getArguments().getBoolean("first");
		pos = getArguments().getInt("pos");
		findViewAndEvent(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The cast happens at attach time, so a host without OnOKListener fails at once with a
			// message naming the activity.
			mCallback = (OnOKListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOKListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	// ******************************** 以上为覆盖父类的方法******************************

	// ************************************初始化UI和控件******************************
	public void findViewAndEvent(View rootView) {
		edit1 = (EditText) rootView.findViewById(R.id.editText1);
		tv1 = (TextView) rootView.findViewById(R.id.editText2);
		if (first) {
			tv1.setText(R.string.pass_hint);// 输入密码
		} else {
			tv1.setText(R.string.new_pass_hint);// 输入新密码
		}
	}

	// ***********************************事件监听************************

	@Override
	public void onClick(View v) {
		String param = v.getTag().toString();// 每个控件的标签
		String pass = edit1.getText().toString();// EditText的文本
		// 判断所点击的控件
		if (param.equals("x")) {// 点击的是回删键
			if (pass != null && pass.length() > 0) {
				edit1.setText(pass.subSequence(0, pass.length() - 1));
				// 设置光标最末尾
				edit1.setSelection(pass.length() - 1);
			}
		} else if (param.equals("OK")) {// 点击的是OK键

			// No length or match check happens here; the listener alone decides and then reports
			// back through setPass.
			mCallback.onOKSelected(pass, pos);
		} else { // 点击的是其它数字键
			edit1.setText(pass + param);
			// 设置光标最末尾
			edit1.setSelection(pass.length() + 1);
		}
	}

	/**
	 * For example, setPass(-1) with first false clears the field, sets pos to 1 and shows
	 * new_pass_hint, while setPass(2) sets pos to 2 and shows the matching "again" prompt.
	 */
	public void setPass(int i) {
		if (i >= 0) {
			pos = i;
			// edit1 and tv1 are set only in onCreateView, so this must not be called before the
			// view exists.
			edit1.setText("");
			if (first) {
				tv1.setText(R.string.pass_hint_again);// 重新输入密码
			} else {
				tv1.setText(R.string.new_pass_hint_again);// 重新输入新密码
			}
		} else {
			edit1.setText("");
			if (first) {
				pos = 0;
				tv1.setText(R.string.pass_hint);// 输入密码
			} else {
				pos = 1;
				tv1.setText(R.string.new_pass_hint);// 输入新密码
			}
		}
	}
}
