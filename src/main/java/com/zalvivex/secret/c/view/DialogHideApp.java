package com.zalvivex.secret.c.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.activity.CaculateActivity;
import com.zalvivex.secret.c.utils.AdaptScreenUtils;
import com.zalvivex.secret.c.utils.HideAppIcon;

/**
 * 非系统级app显示退出dialog类
 * @category 隐藏图标的设置 非系统级app显示退出dialog
 */
public class DialogHideApp extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private View diabg;
	private LinearLayout layout;
	private Button btn1, btn2;
	private int id;
	private SwitchButton switchButton;
	private AdaptScreenUtils ads;
	/**
	 * 
	 * @param context 上下文
	 * @param theme 模板
	 * @param center 窗口位置坐标 (x, y)
	 * @param switchButton 开关
	 */
	public DialogHideApp(Context context, int theme , int[] center ,SwitchButton switchButton) {
		super(context, theme);
		this.context = context;
		this.switchButton = switchButton;
		// findview() must run first because it creates ads, which is used below.
		findview();
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Subtracts half of ads.getW() and ads.getH() from the given point, e.g. point (500, 800)
		// with getW() 400 gives lp.x = 300. center needs at least two entries.
		lp.x = center[0] - ads.getW() / 2;
		lp.y = center[1] - ads.getH() / 2;
		w.setAttributes(lp);
	}
	/**
	 * 设置屏幕
	 */
	private void findview() {
		layout = new LinearLayout(context);
		RelativeLayout layout2 = new RelativeLayout(context);
		ads = new AdaptScreenUtils(context);
		diabg = new View(context);
		diabg.setBackgroundResource(R.drawable.alarm_view);
		btn1 = new Button(context);
		// Ids 1 and 2 are the values onClick switches on and getSelect returns, so keep them in
		// step.
		btn1.setId(1);
		btn1.setText("OK");
		btn1.setOnClickListener(this);
		btn2 = new Button(context);
		btn2.setId(2);
		btn2.setText("Cancel");
		btn2.setOnClickListener(this);
		ads.addView(diabg, new float[] { 0, 0, 465, 471 }, layout2);
		ads.addView(btn1, R.drawable.alarm_ok, new float[] { 150, 400, 140,
				60 }, layout2);
		ads.addView(btn2,R.drawable.alarm_cancel, new float[] { 300, 400, 140,
				60 }, layout2);
		layout.addView(layout2);
		setContentView(layout);
	}
	/**
	 * 点击任意位置退出dialog功能
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the dialog cancels it. cancel() also fires a cancel listener before
		// dismissing.
		cancel();
		return super.onTouchEvent(event);
	}
	/**
	 * 获取当前Dialog.id值
	 */
	public int getSelect() {
		return id;
	}

	/**
	 * 监听内部控件事件
	 */
	@Override
	public void onClick(View v) {
		// Stored before acting, so getSelect gives the last button pressed. It stays 0 if no
		// button was clicked.
		id = v.getId();
		switch (v.getId()) {
		case 1:
			HideAppIcon.hideLauncherIcon(getContext(), CaculateActivity.class, true);
			// The flag is written only after the icon is hidden, and commit() writes synchronously.
			SharedPreferences sp = getContext()
					.getSharedPreferences((String) null, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("hideIcon", true);
			edit.commit();
			break;
		case 2:
			// Cancel only toggles the switch; the icon and the stored flag are left as they are.
			switchButton.toggle();
			break;
		default:
			break;
		}
		dismiss();
	}
}
