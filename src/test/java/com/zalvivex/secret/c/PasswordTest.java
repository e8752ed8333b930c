/*
 * Walks the password screens under Robolectric by clicking keys found by their tags, and checks
 * what ends up in the preferences ("first", "use", "pass"). From CaculateActivity, the password
 * typed between the "C" and "%" keys starts MainActivity with hide false, while a wrong entry
 * ended with "%" leads to LoginActivity. The tests cover first-start setup, login, resetting
 * inside the vault, refusals for bad length or mismatch, and state that comes back after
 * preferences and app data are wiped.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.secret.c.activity.CaculateActivity;
import com.zalvivex.secret.c.activity.LoginActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.activity.SetPassActivity2;
import com.zalvivex.secret.c.data.FileFloder;
import com.zalvivex.secret.c.fragment.FragmentImageFloder;
import com.zalvivex.secret.c.fragment.FragmentResetPass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

/** Setting, asking for and resetting the password, each followed through to the vault. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences are opened with a null name, the same file the tests seed and read.
	 */
	private final SharedPreferences sp = app.getSharedPreferences((String) null, Context.MODE_PRIVATE);

	/** Clicks the keys tagged with each char. */
	private static void type(Activity a, String keys) {
		for (char c : keys.toCharArray())
			a.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
	}

	private static void enter(Activity a, String pass) {
		type(a, pass);
		// After the digits, the key tagged "OK" submits the entry.
		a.getWindow().getDecorView().findViewWithTag("OK").performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String toast(int id) {
		return app.getString(id);
	}

	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private void setPass(String pass) {
		// Seeds the state left after a first start: first is false, use is true, and the password
		// is stored as given.
		sp.edit().putBoolean("first", false).putBoolean("use", true).putString("pass", pass).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertUnlocks(CaculateActivity c, String pass) {
		// A correct password between "C" and "%" must start MainActivity with hide false.
		type(c, "C" + pass + "%");
		assertFalse(next(c, MainActivity.class).getBooleanExtra("hide", true));
	}

	/** The first start's dialog: OK opens the password screen. */
	private SetPassActivity2 firstStartPassword(CaculateActivity c) {
		// Clicking OK on the first-start dialog starts SetPassActivity2, which is then built from
		// that intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return Robolectric.buildActivity(SetPassActivity2.class, next(c, SetPassActivity2.class)).setup().get();
	}

	@Test
	public void setOnFirstStartThenUnlock() {
		CaculateActivity c = Robolectric.buildActivity(CaculateActivity.class).setup().get();
		SetPassActivity2 s = firstStartPassword(c);
		enter(s, "135790");
		// The first entry only switches the prompt to pass_hint_again; the matching second entry
		// saves the password, clears first, shows the toast and finishes the screen.
		assertEquals(toast(R.string.pass_hint_again), text(s, R.id.editText2));
		enter(s, "135790");
		assertEquals("135790", sp.getString("pass", null));
		assertFalse(sp.getBoolean("first", true));
		assertEquals(toast(R.string.toast_pass_input_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		assertUnlocks(c, "135790");
	}

	@Test
	public void loginAfterWrongPercent() {
		setPass("123456");
		CaculateActivity c = Robolectric.buildActivity(CaculateActivity.class).setup().get();
		// A wrong entry ended with "%" opens LoginActivity instead of the vault.
		type(c, "111111%");
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next(c, LoginActivity.class)).setup().get();
		enter(l, "222222");
		assertEquals(toast(R.string.toast_plase_check_aga), ShadowToast.getTextOfLatestToast());
		// A wrong login shows a toast and empties the entry field; the right one opens the vault
		// and finishes the login screen.
		assertEquals("", text(l, R.id.editText1));
		enter(l, "123456");
		assertFalse(next(l, MainActivity.class).getBooleanExtra("hide", true));
		assertTrue(l.isFinishing());
	}

	@Test
	public void resetInVaultThenUnlockWithNew() {
		setPass("123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("hide", false))
				.setup().get();
		((ListView) m.findViewById(R.id.section_list)).performItemClick(null, 5, 5);
		// Row 5 of the section list opens FragmentResetPass.
		idle();
		assertTrue(section(m) instanceof FragmentResetPass);
		// The new password is entered twice on the vault screen itself; the section then switches
		// to FragmentImageFloder, and a fresh calculator unlocks with it.
		enter(m, "777777");
		enter(m, "777777");
		idle();
		assertEquals("777777", sp.getString("pass", null));
		assertEquals(toast(R.string.toast_pass_input_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(section(m) instanceof FragmentImageFloder);
		assertUnlocks(Robolectric.buildActivity(CaculateActivity.class).setup().get(), "777777");
	}

	private static Fragment section(MainActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.vault_container);
	}

	@Test
	public void shortOrLongEntryRefusedMismatchStartsOver() {
		SetPassActivity2 s = Robolectric.buildActivity(SetPassActivity2.class,
				new Intent(app, SetPassActivity2.class).putExtra("first", true)).setup().recreate().get();
		// Entries of 5 and 11 digits are both refused with toast_lenght_check, and the prompt
		// stays at pass_hint; the 7-digit entries below are accepted.
		for (String bad : new String[] { "12345", "12345678901" }) {
			ShadowToast.reset();
			enter(s, bad);
			assertEquals(toast(R.string.toast_lenght_check), ShadowToast.getTextOfLatestToast());
			assertEquals(toast(R.string.pass_hint), text(s, R.id.editText2));
			// Clicks the key tagged "x" eleven times, as many as the longest entry tried, between
			// attempts.
			type(s, "xxxxxxxxxxx");
		}
		enter(s, "1234567");
		enter(s, "7654321");
		// A second entry that differs shows a toast, resets the prompt and empties the field, so
		// setting starts over and again needs two matching entries.
		assertEquals(toast(R.string.toast_plase_check_aga), ShadowToast.getTextOfLatestToast());
		assertEquals(toast(R.string.pass_hint), text(s, R.id.editText2));
		assertEquals("", text(s, R.id.editText1));
		enter(s, "7654321");
		enter(s, "7654321");
		assertEquals("7654321", sp.getString("pass", null));
	}

	@Test
	public void backupComesBackAfterAFreshInstall() throws Exception {
		CaculateActivity c = Robolectric.buildActivity(CaculateActivity.class).setup().get();
		SetPassActivity2 s = firstStartPassword(c);
		enter(s, "135790");
		enter(s, "135790");
		type(c, "C135790%");
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class,
				next(c, MainActivity.class)).setup();
		// In the first section, addFile asks for a folder name, and "Trip" is confirmed.
		m.get().findViewById(R.id.addFile).performClick();
		AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(folder).getView()).setText("Trip");
		folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ListView) m.get().findViewById(R.id.section_list)).performItemClick(null, 6, 6);
		idle();
		// Row 6 holds hide_icon_switch; turning it on opens a dialog whose view with id 1 is
		// clicked, and main is then paused and stopped.
		m.get().findViewById(R.id.hide_icon_switch).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		m.pause().stop();

		// Wipes the preferences and every path under dataDir, deepest first so each directory is
		// already empty when it is deleted.
		sp.edit().clear().commit();
		Files.walk(new File(app.getApplicationInfo().dataDir).toPath()).sorted(Comparator.reverseOrder())
				.forEach(p -> p.toFile().delete());
		ShadowAlertDialog.reset();
		c = Robolectric.buildActivity(CaculateActivity.class).setup().get();
		// With that data gone, no first-start dialog appears and the old password still unlocks.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertUnlocks(c, "135790");
		MainActivity v = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		idle();
		ListView floders = (ListView) v.findViewById(R.id.listFile);
		// The folder "Trip" is listed first, and the switch is still on.
		assertEquals("Trip", ((FileFloder) floders.getItemAtPosition(0)).getFloferName());
		((ListView) v.findViewById(R.id.section_list)).performItemClick(null, 6, 6);
		idle();
		assertTrue(((CompoundButton) v.findViewById(R.id.hide_icon_switch)).isChecked());
	}
}
