/*
 * A calculator screen that also opens the app's protected area: a 6 to 10 digit number followed by
 * % opens MainActivity if it matches the stored password, and LoginActivity if not. Each key press
 * goes through onClick. The whole expression is kept as text in the display and mirrored in an
 * operator stack and an operand stack, with index_begin marking where the operand being typed
 * starts. answer reduces the stacks with operate and precede and saves each calculation through
 * kjdb. A slide-down history panel, driven by OnTouch and HideView, lists those records, and the
 * memory value lives in shared preferences. onCreate builds the views, handles first start, then
 * requests an InMobi interstitial that falls back to the MM one on failure.
 */
package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.adapter.CaculateAdapter;
import com.zalvivex.secret.c.data.CaculateData;
import com.zalvivex.secret.c.utils.AdaptScreenUtils;
import com.zalvivex.secret.c.utils.Backup;
import com.zalvivex.secret.c.utils.DensityUtils;
import com.zalvivex.secret.c.utils.FileUtils;
import com.zalvivex.secret.c.utils.LogUtil;
import com.zalvivex.secret.c.utils.VibratorUtil;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * Serves both as the click listener for the 24 keypad buttons and as the item listener for the
 * history list.
 */
public class CaculateActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shared by InMobi.initialize and every IMInterstitial this activity creates; mmMyApid is set
	 * on the MM interstitial the same way.
	 */
	public static String mmMyInMobPorID = "YOUR_INMOBI_PROPERTY_ID";
	public static String mmMyApid = "YOUR_MM_APID";
	/**
	 * Timestamp in milliseconds of the last interstitial shown, written by both ad listeners;
	 * static, so it spans activity instances.
	 */
	public static long mShowAds = 0L;
	private CaculateAdapter adapter;
	private AdaptScreenUtils ads;
	/**
	 * btn, btnTag and btnRes are parallel by index; the tag string, not the view id, is what
	 * onClick dispatches on.
	 */
	private Button[] btn;
	private int[] btnRes;
	private String[] btnTag;
	private RelativeLayout caculateList;
	private Button clear;
	private Button close;
	/**
	 * One editor reused for all writes to sp; each group of puts is followed by commit.
	 */
	private SharedPreferences.Editor edit;
	private IMInterstitial inMobInterstitial;
	private KJDB kjdb;
	private LinearLayout layout;
	private ArrayList<CaculateData> list;
	private ListView listView;
	private MMInterstitial mmMyInterstitial;
	private SharedPreferences sp;
	/**
	 * Memory is stored as the string form of a double, e.g. "12.5", and parsed back on every
	 * memory key.
	 */
	private final String KEY_MEMORY = "memory";
	/**
	 * Placeholder for an empty display; digit entry clears it unless press_opn_point says the user
	 * typed it.
	 */
	private final String def_display = "0.";
	// operator stack
	private Stack<String> optr = new Stack<String>();
	// operand stack
	private Stack<Double> opnd = new Stack<Double>();
	/**
	 * Holds the full expression as typed, e.g. "1,234＋5", with grouping commas from funDigits, so
	 * numbers are parsed only after removing ",".
	 */
	private TextView display = null;
	/**
	 * Shows the evaluated expression (plus lossNum) once a result replaces it in display.
	 */
	private TextView answer = null;
	private TextView line = null;
	private TextView memory = null;
	// start index of the operand currently being typed, -1 if none
	private int index_begin = 0;
	/**
	 * Set by answer(); the next digit starts a new expression, while the next operator continues
	 * from the shown result.
	 */
	private boolean press_answer_flag = false;
	/**
	 * True right after an operator key, so a second operator replaces the first instead of
	 * stacking.
	 */
	private boolean press_opn_flag = false;
	/**
	 * Set by M+, M- and MR so the next digit replaces the display rather than appending to it.
	 */
	private boolean press_opn_memory = false;
	/**
	 * Marks that "0." on screen came from a typed point or zero, so the next digit appends to it
	 * instead of clearing it.
	 */
	private boolean press_opn_point = false;
	/**
	 * Set by funDigits when a result is infinite or NaN; while true every key except C is ignored.
	 */
	private boolean err = false;
	/**
	 * Left operand that answer() rebuilt from the display when only one number was pending;
	 * appended to the answer line, then reset.
	 */
	private String lossNum = "";
	/**
	 * 1 turns on InMobi debug logging; any other value leaves the default level.
	 */
	private int mInmobDebug = 0;

	/**
	 * Must run before any IMInterstitial is created, which is why initInMob calls it first.
	 */
	protected void initImMobG() {
		InMobi.initialize(this, mmMyInMobPorID);
		if(mInmobDebug == 1){
			InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		}
	}

	protected void initImMobInterstitial() {
		this.inMobInterstitial = new IMInterstitial(this, mmMyInMobPorID);
	}

	/**
	 * Creates the interstitial if needed; results arrive only through these callbacks, so loading
	 * and showing are decoupled.
	 */
	protected void initInMobAdListener() {
		if (this.inMobInterstitial == null) {
			initImMobInterstitial();
		}
		this.inMobInterstitial
				.setIMInterstitialListener(new IMInterstitialListener() {
					public void onShowInterstitialScreen(
							IMInterstitial interstitial) {
					}

					public void onLeaveApplication(
							IMInterstitial interstitial) {
					}

					public void onDismissInterstitialScreen(
							IMInterstitial interstitial) {
					}

					public void onInterstitialLoaded(
							IMInterstitial interstitial) {
						// Shows the ad as soon as it loads.
						interstitial.show();
						mShowAds = System.currentTimeMillis();
					}

					public void onInterstitialFailed(
							IMInterstitial interstitial,
							IMErrorCode errorCode) {
						// An InMobi failure falls back to the MM network, which fetches and then
						// displays on its own callback.
						requestMMAds();
					}

					public void onInterstitialInteraction(
							IMInterstitial interstitial,
							Map<String, String> params) {
					}
				});
	}

	/**
	 * Lazily builds the interstitial and its listener, so it works even if initInMob was skipped;
	 * the result comes back via the listener.
	 */
	protected void requestInMobAds() {
		if (this.inMobInterstitial == null) {
			initImMobInterstitial();
			initInMobAdListener();
		}
		this.inMobInterstitial.loadInterstitial();
	}

	protected void initInMob() {
		initImMobG();
		initImMobInterstitial();
		initInMobAdListener();
	}

	/**
	 * Builds the MM interstitial with a request carrying targeting data and the apid from
	 * mmMyApid.
	 */
	protected void initMMInterstitial() {
		this.mmMyInterstitial = new MMInterstitial(this);
		MMRequest request = new MMRequest();
		request.setIncome("65000");
		this.mmMyInterstitial.setMMRequest(request);
		this.mmMyInterstitial.setApid(mmMyApid);
	}

	/**
	 * requestCompleted displays the ad and stamps mShowAds; requestFailed does nothing, so the
	 * fallback chain ends here.
	 */
	protected void initMMAdListener() {
		if (this.mmMyInterstitial == null) {
			initMMInterstitial();
		}
		this.mmMyInterstitial
				.setListener(new RequestListener.RequestListenerImpl() {
					public void MMAdOverlayClosed(MMAd mmAd) {
					}

					public void MMAdOverlayLaunched(MMAd mmAd) {
					}

					public void MMAdRequestIsCaching(MMAd mmAd) {
					}

					public void onSingleTap(MMAd mmAd) {
					}

					public void requestCompleted(MMAd mmAd) {
						CaculateActivity.this.mmMyInterstitial.display();
						mShowAds = System.currentTimeMillis();
					}

					public void requestFailed(MMAd mmAd,
							MMException exception) {
					}
				});
	}

	/**
	 * Like requestInMobAds, creates the interstitial and listener on first use, then fetch reports
	 * back through the listener.
	 */
	protected void requestMMAds() {
		if (this.mmMyInterstitial == null) {
			initMMInterstitial();
			initMMAdListener();
		}
		this.mmMyInterstitial.fetch();
	}

	protected void initMM() {
		initMMInterstitial();
		initMMAdListener();
	}

	/**
	 * sp, edit and kjdb must exist before findview, because findview reads the saved memory value
	 * and loads the history from kjdb.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sp = getSharedPreferences((String) null, MODE_PRIVATE);
		this.edit = this.sp.edit();
		this.kjdb = KJDB.create(this);
		findview();
		// "first" stays true until initConfig clears it. On such a start, a backup file on
		// external storage is restored; otherwise the setup dialog appears once, until a dialog
		// button sets firstStart to false.
		if (this.sp.getBoolean("first", true)) {
			String backupPrefs = Environment.getExternalStorageDirectory().getPath() + "/." + getPackageName() + "/backup/shared_prefs/null.xml";
			if (new File(backupPrefs).exists()) {
				// a backup exists on external storage: restore it instead of the first-start dialog
				Backup backup = new Backup(this);
				// The restore result is only logged; the flags below are set whether or not it
				// succeeded.
				Boolean ok = backup.doRestore();
				initConfig();
				this.edit.putBoolean("firstStart", false);
				this.edit.commit();
				this.edit.putBoolean("use", true);
				this.edit.commit();
				Log.e("Backup", "doRestore: " + ok);
			} else if (this.sp.getBoolean("firstStart", true)) {
				// The dialog's buttons decide whether "use" is set, which the % password entry
				// requires.
				createDialog().show();
			}
		}
		// Both networks are prepared, but only InMobi is requested here; MM is fetched only from
		// the InMobi failure callback.
		initMM();
		initInMob();
		requestInMobAds();
	}

	/**
	 * Builds the whole calculator UI in code. Each float[] is {x, y, width, height} in layout
	 * units that AdaptScreenUtils scales to the real screen.
	 */
	private void findview() {
		setContentView(R.layout.fragment_setting);
		this.layout = (LinearLayout) findViewById(R.id.retset_pass);
		this.layout.setBackgroundColor(getResources().getColor(R.color.caculate_bg));
		RelativeLayout relativeLayout = new RelativeLayout(this);
		this.ads = new AdaptScreenUtils(this);
		int w = 450;
		int x = 15;
		int h = 148;
		int y = 20;
		LinearLayout l1 = new LinearLayout(this);
		l1.setBackgroundResource(R.drawable.top);
		// Top bar l1 behind memory, display and answer; it later also receives OnTouch so dragging
		// it opens the history.
		this.ads.addView(l1, new float[] { x, y, w, h }, relativeLayout);
		x = 30;
		y = 30;
		w = 410;
		this.memory = new TextView(this);
		this.memory.setTextColor(Color.BLACK);
		// Text size is a layout height scaled to screen pixels, then converted to sp, so it grows
		// with the screen.
		this.memory.setTextSize(DensityUtils.px2sp(this, this.ads.screenTransformH(20.0F)));
		this.memory.setSingleLine();
		this.ads.addView(this.memory, new float[] { 35, y, w, 25.0F }, relativeLayout);
		this.display = new TextView(this);
		this.display.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.display.setTextSize(DensityUtils.px2sp(this, this.ads.screenTransformH(48.0F)));
		this.display.setTextColor(Color.BLACK);
		this.display.setSingleLine();
		this.display.setText(def_display);
		y = 55;
		this.ads.addView(this.display, new float[] { x, y, w, 60.0F }, relativeLayout);
		this.line = new TextView(this);
		this.line.setTextColor(Color.BLACK);
		y = 115;
		this.ads.addView(this.line, new float[] { x, y, w, 2.0F }, relativeLayout);
		this.answer = new TextView(this);
		this.answer.setTextColor(Color.BLACK);
		this.answer.setSingleLine();
		this.answer.setTextSize(22.0F);
		this.answer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.answer.setTextSize(DensityUtils.px2sp(this, this.ads.screenTransformH(32.0F)));
		y = 115;
		this.ads.addView(this.answer, new float[] { x, y, w, 40.0F }, relativeLayout);
		w = 108;
		h = 84;
		int j = 10;
		// 24 keys laid out as 6 rows of 4, in the same order as btnTag and btnRes.
		this.btn = new Button[24];
		this.btnTag = new String[] { "M+", "M-", "MR", "MC", "C", "%", "\u00b1", "\u00f7", "7", "8", "9", "\u00d7", "4", "5",
				"6", "\uff0b", "1", "2", "3", "\uff0d", ".", "0", "DEL", "=" };
		this.btnRes = new int[] { R.drawable.btn_memory_plus, R.drawable.btn_memory_minus, R.drawable.btn_memory_show,
				R.drawable.btn_memory_clear, R.drawable.btn_clear, R.drawable.btn_percent, R.drawable.btn_sign,
				R.drawable.btn_divisor, R.drawable.btn_seven, R.drawable.btn_eight, R.drawable.btn_nine,
				R.drawable.btn_product, R.drawable.btn_four, R.drawable.btn_five, R.drawable.btn_six,
				R.drawable.btn_plus, R.drawable.btn_one, R.drawable.btn_two, R.drawable.btn_three, R.drawable.btn_minus,
				R.drawable.btn_point, R.drawable.btn_zero, R.drawable.btn_backspace, R.drawable.btn_equal };
		// keypad laid out as a 4-column grid
		for (int i = 0; i < this.btn.length; i++) {
			// Worked example for i = 9 ("8"): column 1, row 2, left = 2*10 + 1*108 = 128, top =
			// 2*94 + 200 = 388.
			x = i % 4;
			y = i / 4;
			this.btn[i] = new Button(this);
			// Ids run from 100 to 123 and are not read back; onClick uses the tag.
			this.btn[i].setId(i + 100);
			this.btn[i].setTag(this.btnTag[i]);
			this.btn[i].setText(this.btnTag[i]);
			this.btn[i].setOnClickListener(this);
			int bgRes = this.btnRes[i];
			this.ads.addView(this.btn[i], bgRes, new float[] { (x + 1) * j + x * w, y * 94 + 200, w, h }, relativeLayout);
		}
		this.layout.addView(relativeLayout);
		w = 187;
		h = 67;
		// History panel: list on top, Clear and Close pinned to the bottom corners. Clear's id
		// 2001 anchors the list (ABOVE, ALIGN_LEFT), and OnClick switches on 2001 and 2002.
		this.caculateList = new RelativeLayout(this);
		this.caculateList.setBackgroundResource(R.drawable.tp2);
		this.clear = new Button(this);
		this.clear.setId(2001);
		this.clear.setBackgroundResource(R.drawable.btn_his_clear);
		this.clear.setText("Clear");
		// Replaced further down by the OnClick instance, which is what actually handles Clear and
		// Close.
		this.clear.setOnClickListener(this);
		this.close = new Button(this);
		this.close.setId(2002);
		this.close.setBackgroundResource(R.drawable.btn_his_close);
		this.close.setText("Close");
		this.close.setOnClickListener(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(this.ads.screenTransformW(w),
				this.ads.screenTransformH(h));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.caculateList.addView(this.clear, p);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(this.ads.screenTransformW(w),
				this.ads.screenTransformH(h));
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.caculateList.addView(this.close, p1);
		w = 424;
		h = 639;
		this.listView = new ListView(this);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(this.ads.screenTransformW(w),
				this.ads.screenTransformH(h));
		p2.addRule(RelativeLayout.ABOVE, 2001);
		p2.addRule(RelativeLayout.ALIGN_LEFT, 2001);
		this.caculateList.addView(this.listView, p2);
		w = 434;
		h = 706;
		x = 23;
		y = 83;
		this.ads.addView(this.caculateList, new float[] { x, y, w, h }, relativeLayout);
		// Memory shown at startup from preferences, "0" when none has been saved yet.
		String m = this.sp.getString(KEY_MEMORY, "0");
		this.memory.setText("Memory=" + funDigits(Double.parseDouble(m)));
		this.list = new ArrayList<CaculateData>();
		// The where clause "id=id" matches every row; the order by puts the newest calculation
		// first.
		this.list.addAll(this.kjdb.findAllByWhere(CaculateData.class, "id=id order by time desc"));
		this.adapter = new CaculateAdapter(this, this.list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		OnClick click = new OnClick();
		this.clear.setOnClickListener(click);
		this.close.setOnClickListener(click);
		OnTouch touch = new OnTouch();
		// Drag range of the panel, from 0 (closed) to this scaled height (fully open).
		touch.setMaxHeight(this.ads.screenTransformH(930.0F));
		l1.setOnTouchListener(touch);
		this.caculateList.setOnTouchListener(touch);
		// The panel starts collapsed at zero height until dragged open.
		HideView(0);
	}

	/**
	 * Clear removes each history record from the database and from the adapter's list; Close
	 * collapses the panel.
	 */
	class OnClick implements View.OnClickListener {
		OnClick() {
		}

		public void onClick(View v) {
		switch(v.getId()){
		case 2001:
			// Rows are deleted one by one from the database before the in-memory list is emptied,
			// so both stay in sync.
			for (CaculateData caculateData : CaculateActivity.this.list) {
				CaculateActivity.this.kjdb.delete(caculateData);
			}
			CaculateActivity.this.list.clear();
			CaculateActivity.this.adapter.notifyDataSetChanged();
			break;
		case 2002:	
			// Height 1 is the collapsed state used by Close and by a tap on a history item;
			// HideView also shrinks the width to 1 for it.
			CaculateActivity.this.HideView(1);
			break;
		default:
			break;
		}
		}
	}

	/**
	 * Turns vertical drags on the top bar or on the panel into panel height changes, then snaps to
	 * fully open or closed on release.
	 */
	class OnTouch implements View.OnTouchListener {
		/**
		 * Default only; findview overrides it through setMaxHeight.
		 */
		public int maxHeight = 300;
		public boolean isTopViewAllGone = true;
		public View topView;
		/**
		 * downMoveDistance is the open height reached while dragging down; upMoveDistance is how
		 * far an upward drag has closed it.
		 */
		private int downMoveDistance = 0;
		private int upMoveDistance = 0;
		int downY = 0;
		int moveY = 0;
		int upY = 0;
		int downScrollY = 0;

		public void setMaxHeight(int maxHeight) {
			this.maxHeight = maxHeight;
		}

		OnTouch() {
			this.topView = CaculateActivity.this.caculateList;
		}

		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			switch (event.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				// Reloads the history on each touch so records saved by answer() since the last
				// drag show up.
				CaculateActivity.this.list.clear();
				CaculateActivity.this.list.addAll(CaculateActivity.this.kjdb
						.findAllByWhere(CaculateData.class,
								"id=id order by time desc"));
				CaculateActivity.this.adapter.notifyDataSetChanged();
				this.downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// snap the history panel open or closed depending on the drag distance
				this.upY = (int) event.getY();
				// Snaps on release. With maxHeight 930, a downward drag of 400 (< 465) closes the
				// panel to 0, and 500 opens it fully; an upward drag of under half leaves it open,
				// and half or more closes it.
				int YY2 = this.upY - this.downY;
				if (YY2 > 0) {
					if (YY2 < maxHeight / 2 && this.downScrollY == 0) {
						CaculateActivity.this.HideView(this.topView, 0);
						this.downMoveDistance = 0;
					} else if (YY2 >= maxHeight / 2 && this.downScrollY == 0) {
						CaculateActivity.this.HideView(this.topView, maxHeight);
						this.downMoveDistance = maxHeight;
					}
				} else if (YY2 < 0) {
					// Made positive so the same half-height threshold applies to upward drags.
					YY2 = -YY2;
					if (YY2 < maxHeight / 2) {
						CaculateActivity.this.HideView(this.topView, maxHeight);
						this.downMoveDistance = maxHeight;
						this.upMoveDistance = 0;
					} else if (YY2 >= maxHeight / 2) {
						CaculateActivity.this.HideView(this.topView, 0);
						this.downMoveDistance = 0;
						this.upMoveDistance = maxHeight;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Resyncs the drag distances with the panel's real height, e.g. after a snap on
				// the previous ACTION_UP.
				if (this.topView.getBottom() - this.topView.getTop() == maxHeight) {
					this.downMoveDistance = maxHeight;
					this.upMoveDistance = 0;
				}
				if (this.topView.getBottom() == this.topView.getTop()) {
					this.isTopViewAllGone = true;
					this.downMoveDistance = 0;
					this.upMoveDistance = maxHeight;
				} else {
					this.isTopViewAllGone = false;
				}
				this.moveY = (int) event.getY();
				int YY = this.moveY - this.downY;
				Log.e("move", YY + "");
				if (YY > 0) {
					// Height follows the largest downward distance so far, wrapped by maxHeight;
					// with maxHeight 930, a 1000 pixel drag gives 70, which does not shrink an
					// already larger height.
					int tempMove = (this.moveY - this.downY) % maxHeight;
					if (tempMove > this.downMoveDistance) {
						this.downMoveDistance = tempMove;
					}
					if (this.downMoveDistance > 0
							&& this.downMoveDistance <= maxHeight
							&& this.downScrollY == 0) {
						CaculateActivity.this.HideView(this.topView,
								this.downMoveDistance);
					}
				} else if (YY < 0) {
					// Upward drags only shrink a panel already opened, to downMoveDistance minus
					// the largest upward distance so far.
					if (this.downMoveDistance > 0) {
						int tempMove = (this.downY - this.moveY) % maxHeight;
						if (tempMove > this.upMoveDistance) {
							this.upMoveDistance = tempMove;
						}
						if (this.upMoveDistance > 0
								&& this.upMoveDistance < maxHeight) {
							CaculateActivity.this.HideView(this.topView,
									this.downMoveDistance - this.upMoveDistance);
						}
					}
				}
				// While the panel is at least partly open, move events are reported unhandled, so
				// the touched view also processes them.
				if (!this.isTopViewAllGone)
					handled = false;
				break;
			}

			return handled;
		}
	}

	/**
	 * Applies a height to the history panel.
	 */
	private void HideView(int hight) {
		HideView(this.caculateList, hight);
	}

	/**
	 * Sets the panel's height and a fixed scaled width, and keeps its top aligned with the divider
	 * line's top.
	 */
	private void HideView(View v, int hight) {
		int w = 434;
		int x = 23;
		w = this.ads.screenTransformW(w);
		// A height of 1 is the Close case, so the width shrinks to 1 as well.
		if (hight == 1)
			w = 1;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				w, hight);
		int m = this.ads.screenTransformW(x);
		// Left, right and bottom margins use the scaled x offset; the top follows the divider so
		// the panel opens below the display.
		lp.setMargins(m, this.line.getTop(), m, m);
		v.setPadding(0, 0, 0, 0);
		v.setLayoutParams(lp);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Tapping any history entry only collapses the panel; the entry is not loaded into the
	 * display.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HideView(1);
	}

	/**
	 * Every key press, except Clear and Close, comes here. Digits and the point build the current
	 * operand in the display; the other keys go through the operator, =, C, %, ±, DEL and memory
	 * branches. The stack contents are logged at the end.
	 */
	@Override
	public void onClick(View v) {
		Button btn = (Button) v;
		String show = this.display.getText().toString();
		String btnTag = btn.getTag().toString();
		VibratorUtil.Vibrate(this, 100L);
		// after an error only "C" is accepted
		if (!btnTag.equals("C") && this.err) {
			return;
		}
		// Anything other than the ten digits and "." is a command or an operator.
		if (!btnTag.equals("0") && !btnTag.equals("1") && !btnTag.equals("2") && !btnTag.equals("3")
				&& !btnTag.equals("4") && !btnTag.equals("5") && !btnTag.equals("6") && !btnTag.equals("7")
				&& !btnTag.equals("8") && !btnTag.equals("9") && !btnTag.equals(".")) {
			if (isSign(btnTag)) {
				this.press_opn_memory = false;
				// An operator pressed while a second operand is being typed first evaluates
				// everything, so "2＋3" then × becomes 5 before × is stacked.
				if (this.optr.size() > 0 && this.opnd.size() > 0 && this.index_begin != -1) {
					String ans = funDigits(answer(show));
					this.display.setText(ans);
					this.answer.setText(show + this.lossNum);
					this.lossNum = "";
				}
				// After a result, the operator continues from the value shown, so no operand is
				// pending (index_begin -1).
				if (this.press_answer_flag) {
					this.index_begin = -1;
					this.press_answer_flag = false;
					show = this.display.getText().toString();
				}
				String temp;
				// Pushes the operand typed since index_begin; with nothing typed and both stacks
				// empty, the operator is ignored.
				if (this.index_begin != -1) {
					temp = show.substring(this.index_begin);
					this.opnd.push(Double.parseDouble(temp.replace(",", "")));
					this.index_begin = -1;
					LogUtil.e("onClick", "temp is " + temp
							+ ". push into opnd,the number is "
							+ Double.parseDouble(temp.replace(",", "")));
				} else if (this.opnd.isEmpty() && this.optr.isEmpty()) {
					return;
				}
				// a second operator in a row replaces the previous one
				if (this.press_opn_flag) {
					// E.g. "5＋" followed by × becomes "5×", and the stacked ＋ is popped to match.
					show = show.substring(0, show.length() - 1);
					this.optr.pop();
				}
				// The "0." placeholder becomes "0" so the expression reads "0＋" rather than "0.＋".
				if (show.endsWith("0.")) {
					show = "0";
				}
				show = show + btnTag;
				this.display.setText(show);
				temp = btnTag;
				// reduce while the stacked operator does not have lower precedence
				while (!this.optr.empty() && !lesser(this.optr.peek(), temp)) {
					// The stacked operator is compared with the new one. '>' (same or higher
					// precedence) reduces one step, and '#' (an invalid pair) shows ERROR and
					// empties both stacks, which ends the loop.
					switch (precede(this.optr.peek(), temp)) {
					case '#':
						show = "ERROR";
						this.display.setText(show);
						this.optr.clear();
						this.opnd.clear();
						continue;
					case '<':
						this.optr.push(temp);
						continue;
					case '=':
						this.optr.pop();
						return;
					// The right operand is on top, so b is popped before a; with 8－3 stacked and ＋
					// pressed, this pushes 5.
					case '>':
						double b = this.opnd.pop().doubleValue();
						double a = this.opnd.pop().doubleValue();
						String theta = this.optr.pop();
						double c = operate(a, theta, b);
						this.opnd.push(c);
						continue;
					default:
						continue;
					}
				}
				// The new operator is stacked once nothing stacked outranks it.
				if (this.optr.empty() || lesser(this.optr.peek(), temp)) {
					this.optr.push(temp);
				}
				this.press_opn_flag = true;
			} else if (btnTag.equals("=")) {
				// = evaluates; C clears the current operand or everything; the remaining
				// non-memory keys are %, ± and DEL.
				equel(show);
			} else if (btnTag.equals("C")) {
				clear(show);
			} else if (!btnTag.equals("MC") && !btnTag.equals("MR") && !btnTag.equals("M+") && !btnTag.equals("M-")) {
				if (btnTag.equals("%")) {
					LogUtil.e("optr:%", "index_begin:" + this.index_begin);
					percent(show);
				} else if (btnTag.equals("\u00b1")) {
					LogUtil.e("optr:\u00b1", "index_begin:" + this.index_begin);
					sign(show);
				} else if (btnTag.equals("DEL")) {
					del(show);
				}
			} else {
				memory(btnTag, show);
			}
		} else {
			// temp is the current operand's text: the whole display when no stacks are in use, or
			// the part after the operator while typing a second operand.
			String temp = "";
			if (this.opnd.size() == 0 && this.optr.size() == 0) {
				temp = show;
			} else if (this.opnd.size() > 0 && this.optr.size() > 0 && this.index_begin > 0) {
				temp = show.substring(this.index_begin, show.length());
			}
			// at most 12 digits per operand
			if (temp.replaceAll("\\D", "").length() > 11
					|| this.optr.size() == 0 && this.opnd.size() == 0 && this.index_begin == -1 && btnTag.equals("0")) {
				// Besides the 12-digit cap, a 0 is ignored while no expression is pending and no
				// operand has been started.
				return;
			}
			// When the second operand is exactly "0": another 0 is ignored, a digit replaces the
			// 0, and a point appends to make "0.".
			if (this.optr.size() > 0 && this.opnd.size() > 0 && this.index_begin > 0
					&& show.substring(this.index_begin, this.index_begin + 1).equals("0")
					&& show.length() == this.index_begin + 1) {
				if (btnTag.equals("0")) {
					return;
				}
				if (!btnTag.equals(".")) {
					show = show.subSequence(0, this.index_begin).toString();
				}
			}
			// After a result, a digit starts a brand new expression with empty stacks and answer
			// line.
			if (this.press_answer_flag) {
				this.display.setText("");
				this.answer.setText("");
				this.optr.clear();
				this.opnd.clear();
				this.index_begin = -1;
				this.press_answer_flag = false;
				show = "";
			}
			this.press_opn_flag = false;
			// The "0." placeholder is cleared unless the user typed it, and any display just
			// produced by a memory key is replaced.
			if (show.equals(def_display) && !this.press_opn_point || this.press_opn_memory) {
				show = "";
				this.press_opn_memory = false;
			}
			// A second point in the same operand is ignored: the whole display is checked for the
			// first operand, and the text after index_begin for the second.
			if (this.index_begin == 0 && btnTag.equals(".") && show.contains(".")
					|| this.index_begin > 0 && btnTag.equals(".") && show.substring(this.index_begin).contains(".")) {
				return;
			}
			this.press_opn_point = false;
			String pot = "";
			// A leading point or 0 on an empty display becomes "0." and is marked as typed; e.g.
			// pressing 0 after C shows "0.".
			if (show == "" && (btnTag.equals(".") || btnTag.equals("0"))) {
				if (btnTag.equals("0")) {
					btnTag = ".";
				}
				pot = "0";
				this.press_opn_point = true;
			}
			show = show + pot + btnTag;
			this.display.setText(show);
			// The first character of a new operand fixes index_begin; when no stacks are in use,
			// the operand is the whole display, so it is 0.
			if (this.index_begin == -1) {
				this.index_begin = show.lastIndexOf(btnTag);
				// A second operand started with a point is shown as "0.", e.g. "5＋." becomes
				// "5＋0.".
				if (show.subSequence(this.index_begin, this.index_begin + 1).equals(".") && this.optr.size() > 0) {
					show = show.substring(0, show.length() - 1) + "0.";
					this.display.setText(show);
				}
				if (this.opnd.size() == 0 && this.optr.size() == 0) {
					this.index_begin = 0;
				}
				LogUtil.e("onClick", "index_begin is changed from \uff0d1 to " + this.index_begin);
			}
			// Reformats the operand with grouping. "1,2345" parses to 12345 and shows "1,2,345" →
			// "12,345"; text that formatting drops, such as the trailing point in "12.", is kept
			// through pt. If parsing throws, the display stays as typed.
			try {
				String pt = "";
				String sh;
				if (this.optr.size() > 0 && this.opnd.size() > 0) {
					String Qian = show.substring(0, this.index_begin - 1);
					String Zhong = show.substring(this.index_begin - 1, this.index_begin);
					String Hou = show.substring(this.index_begin);
					// Parsed only to check that the part before the operator is a single number;
					// with more text there, this throws and formatting is skipped.
					Double.parseDouble(Qian.replace(",", ""));
					double hn = Double.parseDouble(Hou.replace(",", ""));
					sh = Qian + Zhong + funDigits(hn);
				} else {
					String Hou = show.substring(this.index_begin);
					double hn = Double.parseDouble(Hou.replace(",", ""));
					sh = funDigits(hn);
				}
				// E.g. show "1.50" formats to "1.5", so pt becomes "0" and the display keeps
				// "1.50".
				if (sh.length() < show.length()) {
					pt = show.substring(sh.length(), show.length());
				}
				this.display.setText(sh + pt);
			} catch (Exception e) {
				// text is not a complete number yet; keep it as typed
			}
		}
		LogUtil.e("optr:", "len:" + this.optr.size() + "," + this.index_begin);
		int i;
		for (i = 0; i < this.optr.size(); i++) {
			LogUtil.e("optr:", i + "," + this.optr.get(i));
		}
		LogUtil.e("opnd:", "len:" + this.opnd.size());
		for (i = 0; i < this.opnd.size(); i++) {
			LogUtil.e("opnd:", i + "," + this.opnd.get(i));
		}
	}

	/**
	 * Evaluates only when something is pending and the display is not already a result, so
	 * repeated = does nothing.
	 */
	private void equel(String show) {
		if (this.press_opn_memory)
			this.press_opn_memory = false;
		// A lone number with empty stacks is left as it is.
		if (!this.press_answer_flag && (!this.opnd.isEmpty() || !this.optr.isEmpty())) {
			String ans = funDigits(answer(show));
			this.answer.setText(show + this.lossNum);
			this.display.setText(ans);
			this.lossNum = "";
			// index_begin 0 marks the result as a complete first operand; the press_answer_flag
			// that answer() set decides what the next key does with it.
			this.index_begin = 0;
		}
	}

	/**
	 * Always clears the error state, so C is the way out of "E".
	 */
	private void clear(String show) {
		if (this.press_opn_memory)
			this.press_opn_memory = false;
		this.err = false;
		if (this.index_begin != -1 && !this.optr.isEmpty()) {
			// clear only the operand being typed
			this.index_begin = -1;
			// Keeps the text up to and including the stacked operator's first occurrence; e.g.
			// "12＋345" becomes "12＋".
			int end = show.indexOf(this.optr.peek()) + 1;
			String deled = show.subSequence(0, end).toString();
			this.display.setText(deled);
		} else {
			// Otherwise everything is reset to the start state, including all flags.
			this.display.setText(def_display);
			this.answer.setText("");
			this.optr.clear();
			this.opnd.clear();
			this.index_begin = 0;
			this.press_opn_flag = false;
			this.press_answer_flag = false;
			this.press_opn_point = false;
		}
	}

	/**
	 * Reads memory from preferences on every call, applies the key, then saves and shows the new
	 * value.
	 */
	private void memory(String btnText, String show) {
		String num = show.replace(",", "");
		// Parsed from the stored string; any display value is read with its grouping commas
		// removed.
		String m = this.sp.getString(KEY_MEMORY, "0");
		double memoryNum = Double.parseDouble(m);
		if (btnText.equals("MC")) {
			memoryNum = 0.0;
		} else if (btnText.equals("M+")) {
			this.press_opn_memory = true;
			// If the display is not a single number (e.g. "5＋3"), parsing fails and memory is left
			// unchanged.
			try {
				memoryNum += Double.parseDouble(num);
			} catch (Exception e) {
				// display is not a number; memory stays unchanged
			}
		} else if (btnText.equals("M-")) {
			this.press_opn_memory = true;
			try {
				memoryNum -= Double.parseDouble(num);
			} catch (Exception e) {
				// display is not a number; memory stays unchanged
			}
		} else if (btnText.equals("MR")) {
			this.press_opn_memory = true;
			// With an operator pending, the value is appended as plain double text such as "12.0"
			// and becomes the second operand; otherwise it replaces the display formatted.
			if (this.optr.size() > 0 && this.opnd.size() > 0) {
				this.display.setText(show + memoryNum);
				this.index_begin = show.length();
			} else {
				this.display.setText(funDigits(memoryNum));
				this.index_begin = 0;
			}
		}
		this.memory.setText("Memory=" + funDigits(memoryNum));
		// Saved even for MR, which leaves the value as it was.
		this.edit.putString(KEY_MEMORY, memoryNum + "");
		this.edit.commit();
	}

	/**
	 * % is either the password entry or, after a division, a percentage result.
	 */
	private void percent(String show) {
		if (this.press_opn_memory)
			this.press_opn_memory = false;
		if (this.index_begin != -1) {
			// a 6 to 10 digit number followed by % is the password entry
			int digits = show.replace(",", "").length();
			// Password entry needs a lone operand of 6 to 10 characters once commas are removed
			// and no point, e.g. "123,456" counts as 6.
			if (this.index_begin == 0 && digits >= 6 && digits <= 10 && !show.contains(".")) {
				LogUtil.e("optr:%", "index_begin:" + this.sp.getBoolean("use", false));
				// Nothing opens until "use" is set, by the dialog's OK button or by a backup
				// restore.
				if (this.sp.getBoolean("use", false)) {
					startActivity(show.replace(",", ""));
				}
			} else if (this.index_begin != 0 && this.optr.get(0).equals("\u00f7") && this.optr.size() > 0
					&& this.opnd.size() > 0) {
				// E.g. "50÷200" then % gives 0.25 * 100, shown as "25"; like =, it records the
				// calculation in the history.
				String ans = funDigits(answer(show) * 100.0);
				this.answer.setText(show + this.lossNum);
				this.display.setText(ans);
				this.lossNum = "";
			}
		}
	}

	/**
	 * Toggles a leading minus on the operand being typed; e.g. "12＋5" becomes "12＋-5". Nothing
	 * happens when no operand is being typed.
	 */
	private void sign(String show) {
		if (this.index_begin != -1) {
			if (this.index_begin == 0) {
				if (show.startsWith("-")) {
					this.display.setText(show.substring(1));
				} else {
					this.display.setText("-" + show);
				}
			} else {
				// Splits at index_begin so the minus goes right after the operator, not in front
				// of the whole expression.
				String tmp = show.substring(0, this.index_begin);
				String temp = show.substring(this.index_begin);
				if (temp.startsWith("-")) {
					this.display.setText(tmp + temp.substring(1));
				} else {
					this.display.setText(tmp + "-" + temp);
				}
			}
		}
	}

	/**
	 * Removes the last character and keeps the stacks and index_begin consistent with what
	 * remains.
	 */
	private void del(String show) {
		String num = show;
		if (num.length() > 0) {
			String last = num.substring(num.length() - 1);
			num = num.substring(0, num.length() - 1);
			// Deleting an operator pops it and makes the first operand editable again from
			// position 0.
			if (isSign(last)) {
				this.optr.pop();
				this.press_opn_flag = false;
				this.index_begin = 0;
			} else if (this.index_begin > 0 && num.length() <= this.index_begin) {
				// the second number is gone: the next digit starts it again
				this.index_begin = -1;
			}
			// An emptied display or a bare "0" shows the "0." placeholder.
			if (num == "" || num.length() < 1 || num.equals("0")) {
				num = def_display;
			}
			this.display.setText(num);
		}
	}

	/**
	 * Pushes the operand being typed, reduces both stacks to one value, records the calculation in
	 * kjdb and returns the result; it also sets press_answer_flag for onClick.
	 */
	private Double answer(String show) {
		this.press_opn_flag = false;
		this.press_answer_flag = true;
		if (this.index_begin != -1) {
			String temp = show.substring(this.index_begin);
			this.opnd.push(Double.parseDouble(temp.replace(",", "")));
			this.index_begin = -1;
			LogUtil.e("onClick", "temp is " + temp
					+ ". push into opnd,the number is "
					+ Double.parseDouble(temp.replace(",", "")));
		}
		double a = 0.0;
		double b = 0.0;
		String theta = null;
		// Reduces until no operator is left, always taking the right operand from the top.
		while (!this.optr.isEmpty()) {
			b = this.opnd.pop().doubleValue();
			// With an operator but only one number (e.g. "5＋" then =), the display minus its
			// operator is pushed again as the left operand, giving 5＋5 = 10 and lossNum "5".
			if (this.opnd.isEmpty()) {
				this.lossNum = show.substring(0, show.length() - 1);
				this.opnd.push(Double.parseDouble(this.lossNum.replace(",", "")));
				if (show.startsWith("-")) {
					b = Math.abs(b) * -1.0;
				} else {
					b = Math.abs(b);
				}
			}
			a = this.opnd.pop().doubleValue();
			theta = this.optr.pop();
			double c = operate(a, theta, b);
			this.opnd.push(c);
		}
		// History stores the operands and operator of the last reduction; with no operator
		// pending, these stay 0, 0 and null.
		Double ans = this.opnd.peek();
		// store the calculation in the history
		CaculateData data = new CaculateData();
		data.setTime(System.currentTimeMillis());
		data.setNum1(funDigits(a));
		data.setNum2(funDigits(b));
		data.setSign(theta);
		data.setResult(funDigits(ans));
		this.kjdb.save(data);
		return ans;
	}

		/**
		 * Formats with the default locale's grouping and at most 4 decimals, e.g. 1234.56789 gives
		 * "1,234.5679" where "," groups digits.
		 */
		private String funDigits(Double opndNum) {
			NumberFormat format = NumberFormat.getNumberInstance();
			format.setMaximumFractionDigits(4);
			String ans = format.format(opndNum);
			// Division by zero gives infinity, which formats as "∞"; it and NaN are shown as "E"
			// and lock the keypad until C.
			if ((ans.equals("∞")) || (ans.equals("NaN"))) {
				ans = "E";
				this.err = true;
			}
			return ans;
		}

		/**
		 * Operators are the full-width ＋ and － used in btnTag, plus ÷, × and parentheses; an ASCII
		 * + or - is not one.
		 */
		private Boolean isSign(String temp) {
			Boolean isSign;
			if ((temp.equals("＋")) || (temp.equals("－"))
					|| (temp.equals("÷")) || (temp.equals("×"))
					|| (temp.equals("(")) || (temp.equals(")")))
				isSign = true;
			else
				isSign = false;
			return isSign;
		}

		/**
		 * True only when the stacked operator must wait under the incoming one.
		 */
		private boolean lesser(String theta, String temp) {
			boolean result = false;
			switch (precede(theta, temp)) {
			case '<':
				result = true;
				break;
			default:
				break;
			}
			return result;
		}

		/**
		 * An unrecognised operator yields 0.0; division follows double rules, so x÷0 gives
		 * infinity or NaN.
		 */
		private double operate(double a, String theta, double b) {
			double result = 0.0D;
			if (theta.equals("＋"))
				result = a + b;
			else if (theta.equals("－"))
				result = a - b;
			else if (theta.equals("×"))
				result = a * b;
			else if (theta.equals("÷"))
				result = a / b;
			return result;
		}

		/**
		 * First argument is the stacked operator, second the incoming one: '>' reduce, '<' push,
		 * '=' matching parentheses, '#' invalid. Equal levels give '>', so 8－3－2 reduces left to
		 * right to 3.
		 */
		private char precede(String theta, String temp) {
			char c1 = '#';
			if (theta.equals("＋")) {
				if (temp.equals("＋"))
					c1 = '>';
				else if (temp.equals("－"))
					c1 = '>';
				else if (temp.equals("×"))
					c1 = '<';
				else if (temp.equals("÷"))
					c1 = '<';
				else if (temp.equals("("))
					c1 = '<';
				else if (temp.equals(")"))
					c1 = '>';
			} else if (theta.equals("－")) {
				if (temp.equals("＋"))
					c1 = '>';
				else if (temp.equals("－"))
					c1 = '>';
				else if (temp.equals("×"))
					c1 = '<';
				else if (temp.equals("÷"))
					c1 = '<';
				else if (temp.equals("("))
					c1 = '<';
				else if (temp.equals(")"))
					c1 = '>';
			} else if (theta.equals("×")) {
				if (temp.equals("＋"))
					c1 = '>';
				else if (temp.equals("－"))
					c1 = '>';
				else if (temp.equals("×"))
					c1 = '>';
				else if (temp.equals("÷"))
					c1 = '>';
				else if (temp.equals("("))
					c1 = '<';
				else if (temp.equals(")"))
					c1 = '>';
			} else if (theta.equals("÷")) {
				if (temp.equals("＋"))
					c1 = '>';
				else if (temp.equals("－"))
					c1 = '>';
				else if (temp.equals("×"))
					c1 = '>';
				else if (temp.equals("÷"))
					c1 = '>';
				else if (temp.equals("("))
					c1 = '<';
				else if (temp.equals(")"))
					c1 = '>';
			} else if (theta.equals("(")) {
				// An open parenthesis on the stack lets everything be pushed above it, and meets
				// ")" as '='.
				if (temp.equals("＋"))
					c1 = '<';
				else if (temp.equals("－"))
					c1 = '<';
				else if (temp.equals("×"))
					c1 = '<';
				else if (temp.equals("÷"))
					c1 = '<';
				else if (temp.equals("("))
					c1 = '<';
				else if (temp.equals(")"))
					c1 = '=';
			} else if (theta.equals(")")) {
				// A closing parenthesis followed by "(" is the one invalid pair.
				if (temp.equals("＋"))
					c1 = '>';
				else if (temp.equals("－"))
					c1 = '>';
				else if (temp.equals("×"))
					c1 = '>';
				else if (temp.equals("÷"))
					c1 = '>';
				else if (temp.equals("("))
					c1 = '#';
				else if (temp.equals(")"))
					c1 = '>';
			}
			return c1;
		}

		/**
		 * Opens MainActivity when the typed digits equal the stored "pass" value, and
		 * LoginActivity otherwise. With no password saved, the default "pass" never equals digits,
		 * so LoginActivity opens.
		 */
		private void startActivity(String show) {
			Intent appIntent = new Intent();
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appIntent.putExtra("hide", false);
			// The comparison uses the digits with their grouping commas already removed by
			// percent.
			if (show.equals(this.sp.getString("pass", "pass"))) {
				appIntent.setClass(this, MainActivity.class);
				startActivity(appIntent);
			} else {
				appIntent.setClass(this, LoginActivity.class);
				startActivity(appIntent);
			}
		}

		/**
		 * First-start prompt. OK enables the % entry and opens SetPassActivity2 with first=true;
		 * Cancel only stops the prompt from returning, so "use" stays unset.
		 */
		private Dialog createDialog() {
			// swallow the back key so the dialog cannot be dismissed with it
			DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					// Only a back event with repeat count 0 is consumed; every other key returns
					// false and keeps its default handling.
					return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
				}
			};

			Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(null)
			.setTitle(getString(R.string.alert_dialog_title))
			.setMessage(getString(R.string.alert_dialog_message))
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
    			@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				    // "use" enables the % password entry, and firstStart false keeps the dialog
				    // from showing again.
				    edit.putBoolean("use", true);
    				edit.putBoolean("firstStart", false);
    				edit.commit();
    				
    				startActivity(new Intent(CaculateActivity.this, SetPassActivity2.class).putExtra("first", true));
    			}
    		})
    		.setNegativeButton(R.string.alert_dialog_cancel,
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Cancel leaves "use" unset, so % never opens either screen until it is set
    				// elsewhere.
    				edit.putBoolean("firstStart", false);
    				edit.commit();
    			}
    		}).create();
    		// With an outside touch also disabled, only the two buttons can close the dialog.
    		dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(keylistener);
            return dialog;

		}

	/**
	 * Runs after a backup restore and moves the restored settings into the main preferences.
	 */
	private void initConfig()
	{
		final String backupPrefs = Environment.getExternalStorageDirectory().getPath() + "/." + this.getPackageName() + "/backup/shared_prefs/null.xml";
		final String APP_PATH = getApplicationInfo().dataDir;
		final String SHARED_PREFS = APP_PATH + "/shared_prefs/bk.xml";
		// Given the app's bk.xml and the same external null.xml path that onCreate checked.
		FileUtils.copyFile(new File(SHARED_PREFS), new File(backupPrefs));
		SharedPreferences sp = getSharedPreferences("bk", MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		SharedPreferences.Editor edit = this.sp.edit();
		// Every entry of "bk" except the three flag keys is copied as a string, so non-string
		// values arrive as their toString form; onCreate sets the flags itself.
		for (String key : map.keySet()) {
			if (!key.equals("first") && !key.equals("use") && !key.equals("firstStart"))
				edit.putString(key, map.get(key).toString());
		    Log.e("shared_prefs", "key= " + key);
		}
		// Clearing "first" keeps onCreate from trying the restore again on later starts.
		edit.putBoolean("first", false);
		edit.commit();
	}

}
