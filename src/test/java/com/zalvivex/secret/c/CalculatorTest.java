/*
 * Drives CaculateActivity under Robolectric by clicking its keys, which it finds by view tag, and
 * reading its private TextViews and ListView by reflection. start seeds the default settings file
 * with a password and builds a fresh activity on each call, so a test can restart against the same
 * stored state. Finished sums go into the KJDB store and into the pull-down history panel.
 * Unlocking is checked through the next started activity. The restore test fills the external
 * backup folder before the first start.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.secret.c.activity.CaculateActivity;
import com.zalvivex.secret.c.activity.LoginActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.activity.SetPassActivity2;
import com.zalvivex.secret.c.data.CaculateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

/** The calculator: keypad and history, unlock, restore, and the rules beneath them. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A null name maps to the file null.xml, which is why the restore test writes its backup
	 * settings under that name.
	 */
	private final SharedPreferences sp = app.getSharedPreferences((String) null, Context.MODE_PRIVATE);

	private CaculateActivity start(String pass) {
		// With null nothing is written, so the activity sees whatever the settings already hold,
		// which is nothing on a first start.
		if (pass != null)
			sp.edit().putBoolean("first", false).putBoolean("use", true).putString("pass", pass).commit();
		return Robolectric.buildActivity(CaculateActivity.class).setup().get();
	}

	/** Clicks the keys; + - * / stand for the full-width operators, other tags are one char. */
	private static void type(Activity a, String keys) {
		for (char c : keys.toCharArray()) {
			int i = "+-*/".indexOf(c);
			// For example "12+30=" clicks the tags 1, 2, full-width plus, 3, 0 and =.
			key(a, i < 0 ? String.valueOf(c) : String.valueOf("\uff0b\uff0d\u00d7\u00f7".charAt(i)));
		}
	}

	private static void key(Activity a, String tag) {
		// Throws a NullPointerException when no view carries the tag.
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	private static String text(Activity a, String field) {
		return ((TextView) ReflectionHelpers.getField(a, field)).getText().toString();
	}

	/** Pulls the top display down; returns the history's ListView. */
	private static ListView pull(CaculateActivity a) {
		View panel = ReflectionHelpers.getField(a, "caculateList");
		View top = ((ViewGroup) panel.getParent()).getChildAt(0);
		// A drag from y 0 to 700 opens the panel. Closed, the panel's height is 1, as the first
		// test checks after a row click.
		top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 700, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 700, 0));
		assertTrue(panel.getLayoutParams().height > 1);
		return ReflectionHelpers.getField(a, "listView");
	}

	private static String row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row, so the text matches the list as
		// it is now.
		return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
	}

	/** A dialog button: its click is posted to the main looper. */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a, Class<?> c) {
		// Takes and removes the next started activity, and fails when none was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void sumShowsAndGoesToHistoryNewestFirst() {
		CaculateActivity a = start("123456");
		type(a, "12+30=");
		// The answer field keeps the expression without its result.
		assertEquals("42", text(a, "display"));
		assertEquals("12\uff0b30", text(a, "answer"));
		KJDB db = KJDB.create(app);
		// The where clause id=id matches every row.
		CaculateData d = db.findAllByWhere(CaculateData.class, "id=id").get(0);
		assertEquals("12\uff0b30=42", d.getNum1() + d.getSign() + d.getNum2() + "=" + d.getResult());
		// Runs a second of posted work on the main looper before the next sum is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(a, "9-4=");
		ListView lv = pull(a);
		assertEquals(2, lv.getCount());
		// Rows show the parts spaced out, with the newest at position 0.
		assertEquals("9 \uff0d 4 = 5", row(lv, 0));
		assertEquals("12 \uff0b 30 = 42", row(lv, 1));
		// a row closes the panel; clear empties list and store
		lv.performItemClick(null, 0, 0);
		// 1 is the panel's closed height.
		assertEquals(1, ((View) ReflectionHelpers.getField(a, "caculateList")).getLayoutParams().height);
		((View) ReflectionHelpers.getField(a, "clear")).performClick();
		assertEquals(0, lv.getCount());
		assertEquals(0, db.findAllByWhere(CaculateData.class, "id=id").size());
	}

	@Test
	public void passwordThenPercentUnlocks() {
		CaculateActivity a = start("123456");
		type(a, "123456%");
		// The default of true proves the extra is present and false.
		assertFalse(next(a, MainActivity.class).getBooleanExtra("hide", true));
		// A different number of valid length, with the password in use, opens LoginActivity
		// instead.
		type(a, "C654321%");
		next(a, LoginActivity.class);
	}

	@Test
	public void restoreBringsBackPasswordAndRecords() throws Exception {
		// the backup: a store with one history row, settings with a password
		CaculateData d = new CaculateData();
		d.setTime(5);
		d.setNum1("2");
		d.setSign("\u00d7");
		d.setNum2("3");
		d.setResult("6");
		KJDB.create(app).save(d);
		File backup = new File(Environment.getExternalStorageDirectory(), "." + app.getPackageName() + "/backup");
		new File(backup, "databases").mkdirs();
		new File(backup, "shared_prefs").mkdirs();
		// Copies the live store into the backup, then deletes it, so only a restore can bring the
		// row back.
		Files.copy(app.getDatabasePath("kjdb.db").toPath(), new File(backup, "databases/kjdb.db").toPath());
		app.deleteDatabase("kjdb.db");
		// This file stands in for sp's file. It holds no first flag, yet the activity ends with
		// first set to false.
		FileWriter w = new FileWriter(new File(backup, "shared_prefs/null.xml"));
		w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
				+ "<string name=\"pass\">246810</string>\n<string name=\"memory\">7.0</string>\n</map>\n");
		w.close();

		// No settings are seeded, so the activity has to find and restore the backup by itself.
		CaculateActivity a = start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(sp.getBoolean("first", true));
		type(a, "246810%");
		next(a, MainActivity.class);
		ListView lv = pull(a);
		assertEquals(1, lv.getCount());
		assertEquals("2 \u00d7 3 = 6", row(lv, 0));
	}

	@Test
	public void precedenceDelSignAndClear() {
		CaculateActivity a = start("123456");
		// Evaluated left to right: (1+2)×3 = 9.
		type(a, "1+2*3=");
		assertEquals("9", text(a, "display"));
		// A second operator replaces the first, giving 5×2 = 10.
		type(a, "C5+*2=");
		assertEquals("10", text(a, "display"));
		type(a, "C123");
		key(a, "DEL");
		assertEquals("12", text(a, "display"));
		type(a, "\u00b1");
		assertEquals("-12", text(a, "display"));
		// A double clear resets the display to "0.".
		type(a, "CC");
		assertEquals("0.", text(a, "display"));
	}

	@Test
	public void memoryKeysKeepMemoryInSettings() {
		CaculateActivity a = start("123456");
		type(a, "7");
		key(a, "M+");
		type(a, "2");
		key(a, "M-");
		// M+ adds 7 and M- subtracts 2, which leaves 5.
		assertEquals("Memory=5", text(a, "memory"));
		type(a, "C");
		key(a, "MR");
		assertEquals("5", text(a, "display"));
		// A new activity reads the memory back from the settings.
		a = start(null);
		assertEquals("Memory=5", text(a, "memory"));
		key(a, "MC");
		assertEquals("Memory=0", text(a, "memory"));
		assertEquals(0.0, Double.parseDouble(sp.getString("memory", "")), 0);
	}

	@Test
	public void onlySixToTenDigitsBeforePercentCount() {
		CaculateActivity a = start("12345");
		// Five digits are too short for % to count, even though they match the stored password.
		type(a, "12345%");
		assertNull(shadowOf(a).getNextStartedActivity());
		sp.edit().putString("pass", "12345678901").commit();
		// Eleven digits are too long, even though they match the stored password.
		type(a, "C12345678901%");
		assertNull(shadowOf(a).getNextStartedActivity());
		// Ten digits count. They don't match, so LoginActivity opens.
		type(a, "C1234567890%");
		next(a, LoginActivity.class);
		// With the password turned off, % starts nothing.
		sp.edit().putBoolean("use", false).commit();
		type(a, "C123456%");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void firstStartDialog() {
		CaculateActivity a = start(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_dialog_title), shadowOf(d).getTitle().toString());
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The dialog stays up on Back.
		assertTrue(d.isShowing());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(sp.getBoolean("firstStart", true));
		// Declining writes firstStart but never the use flag.
		assertFalse(sp.contains("use"));
		assertNull(shadowOf(a).getNextStartedActivity());
		start(null);
		// A second start shows no new dialog, since firstStart is now false.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

		// Cleared settings bring the dialog back. Accepting it turns the password on and opens
		// SetPassActivity2 marked as first.
		sp.edit().clear().commit();
		a = start(null);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(sp.getBoolean("use", false));
		assertFalse(sp.getBoolean("firstStart", true));
		assertTrue(next(a, SetPassActivity2.class).getBooleanExtra("first", false));
	}

	@Test
	public void openHistoryLiesOverTheKeys() {
		CaculateActivity a = start("123456");
		type(a, "6*7=");
		ListView lv = pull(a);
		// Lets the opened panel lay out, so the clear button has a position on screen.
		shadowOf(Looper.getMainLooper()).idle();
		View clear = ReflectionHelpers.getField(a, "clear");
		int[] xy = new int[2];
		clear.getLocationInWindow(xy);
		float x = xy[0] + clear.getWidth() / 2f, y = xy[1] + clear.getHeight() / 2f;
		View decor = a.getWindow().getDecorView();
		// A tap at the clear button's centre, sent through the whole window, reaches clear rather
		// than a key beneath it. The display keeps 42 and the history empties.
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("42", text(a, "display"));
		assertEquals(0, lv.getCount());
	}

	@Test
	public void delOfTheSecondNumbersLastDigit() {
		CaculateActivity a = start("123456");
		type(a, "3+4");
		// DEL removes the second number's last digit, so 3+5 = 8.
		key(a, "DEL");
		type(a, "5=");
		assertEquals("8", text(a, "display"));
		type(a, "C25+10");
		// 10 loses its 0, so the sum is 25+1 = 26.
		key(a, "DEL");
		type(a, "=");
		assertEquals("26", text(a, "display"));
	}

	@Test
	public void repeatedEqualsChangesNothing() {
		CaculateActivity a = start("123456");
		type(a, "6*7==");
		// The second = changes neither the display nor the answer, and it stores no second record.
		assertEquals("42", text(a, "display"));
		assertEquals("6\u00d77", text(a, "answer"));
		assertEquals(1, KJDB.create(app).findAllByWhere(CaculateData.class, "id=id").size());
		// The next operator carries 42 on: 42+8 = 50.
		type(a, "+8=");
		assertEquals("50", text(a, "display"));
	}

	@Test
	public void groupedNumbersSignAndMemoryKeys() {
		CaculateActivity a = start("123456");
		// An empty second number repeats the first: 1234+1234 = 2,468, shown with a thousands
		// comma.
		type(a, "1234+=");
		assertEquals("2,468", text(a, "display"));
		// % turns the second number into a percentage: 1000÷0.08 = 12,500.
		type(a, "C1000/8%");
		assertEquals("12,500", text(a, "display"));
		// ± toggles the current number's sign. Pressing it twice on 5 restores 5, so the display
		// shows -5×5.
		type(a, "C5\u00b1*5\u00b1\u00b1");
		assertEquals("-5\u00d75", text(a, "display"));
		View plus = a.getWindow().getDecorView().findViewWithTag("M+");
		assertEquals(R.drawable.btn_memory_plus, shadowOf(plus.getBackground()).getCreatedFromResId());
	}
}
