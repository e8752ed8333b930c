/*
 * Robolectric tests of MainActivity as a whole. Each starts with content providers registered for
 * "sms" and "media", then builds the activity. open(n) switches sections by clicking row n-1 of
 * section_list and returns the fragment now in vault_container. The tests check each section's
 * fragment and title, that Back leaves edit mode before finishing, the home-key broadcast, and the
 * switch that disables CaculateActivity as a launcher component.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvivex.secret.c.activity.CaculateActivity;
import com.zalvivex.secret.c.activity.ChooseImageActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.activity.VideoActivity;
import com.zalvivex.secret.c.fragment.FragmentContactList;
import com.zalvivex.secret.c.fragment.FragmentFileList;
import com.zalvivex.secret.c.fragment.FragmentImageFloder;
import com.zalvivex.secret.c.fragment.FragmentResetPass;
import com.zalvivex.secret.c.fragment.FragmentSMSList;
import com.zalvivex.secret.c.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import phonestore.PhoneStoreProvider;

/** The vault: its sections, Back out of edit mode, the Home key, hiding the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
	private MainActivity main;

	@Before
	public void setUp() {
		// The providers are registered before MainActivity is built, so queries to these
		// authorities during setup reach PhoneStoreProvider.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("sms");
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("media");
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("hide", false)).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Sections are numbered from 1; the list position is one less.
	 */
	private Fragment open(int section) {
		((ListView) main.findViewById(R.id.section_list)).performItemClick(null, section - 1, section - 1);
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
	}

	@Test
	public void eachSectionOpensWithItsTitle() {
		String[] titles = main.getResources().getStringArray(R.array.vault_sections);
		// kinds is indexed by section minus one; Videos has no entry because it starts an activity
		// instead of showing a fragment.
		Class<?>[] kinds = { FragmentImageFloder.class, null, FragmentFileList.class, FragmentSMSList.class,
				FragmentContactList.class, FragmentResetPass.class, MainActivity.FragmentHideIcon.class };
		assertEquals(titles[0], main.getTitle().toString());
		// The loop runs from 7 down to 1, so Videos (2) is clicked right after Files (3), and the
		// fragment still shown must then be FragmentFileList.
		for (int n = 7; n >= 1; n--) {
			Fragment f = open(n);
			if (n == 2) {
				// Videos opens the vault's video folder and keeps the section shown (Files)
				Intent video = shadowOf(main).getNextStartedActivity();
				assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
				assertEquals("video", video.getStringExtra("floder"));
				assertTrue(f instanceof FragmentFileList);
				continue;
			}
			assertEquals(kinds[n - 1], f.getClass());
			assertEquals(titles[n - 1], main.getTitle().toString());
		}
		// After switching to section 6, back() must return the container to the Pictures fragment.
		open(6);
		main.back();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.vault_container) instanceof FragmentImageFloder);
	}

	@Test
	public void backLeavesEditModeFirst() {
		Fragment pictures = open(1);
		// A folder is made first, so the Pictures list has a row and edit mode can be entered.
		main.findViewById(R.id.addFile).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Trip");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Menu menu = ReflectionHelpers.getField(pictures, "menu");
		pictures.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		View editBar = main.findViewById(R.id.relativeLayout2);
		assertEquals(View.VISIBLE, editBar.getVisibility());
		// The first Back only hides the edit bar; only the second one finishes the activity.
		main.onBackPressed();
		assertEquals(View.GONE, editBar.getVisibility());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeKeyClosesTheScreen() {
		ChooseImageActivity choose = Robolectric.buildActivity(ChooseImageActivity.class).setup().get();
		// another system dialog closing (the recent apps key) leaves it open
		choose.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		idle();
		assertFalse(choose.isFinishing());
		choose.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		assertTrue(choose.isFinishing());
	}

	private int launcher() {
		// Until something sets it, the state is COMPONENT_ENABLED_STATE_DEFAULT, which is why the
		// cancel case checks only for not DISABLED rather than for ENABLED.
		return main.getPackageManager().getComponentEnabledSetting(new ComponentName(main, CaculateActivity.class));
	}

	private boolean saved() {
		// Reads hideIcon, false when absent, from the preferences file that getSharedPreferences
		// opens for a null name.
		return main.getSharedPreferences((String) null, Context.MODE_PRIVATE).getBoolean("hideIcon", false);
	}

	@Test
	public void hidingTheIconDisablesTheLauncher() {
		SwitchButton sw = (SwitchButton) open(7).getView().findViewById(R.id.hide_icon_switch);
		sw.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog and leave the switch off, the launcher not disabled and
		// nothing saved.
		dialog.findViewById(2).performClick(); // Cancel
		assertFalse(dialog.isShowing());
		assertFalse(sw.isChecked());
		assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcher());
		assertFalse(saved());

		sw.performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(1).performClick(); // OK
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcher());
		assertTrue(saved());
		// the section starts from the saved setting; switching off shows the icon again
		sw = (SwitchButton) open(7).getView().findViewById(R.id.hide_icon_switch);
		assertTrue(sw.isChecked());
		sw.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcher());
		assertFalse(saved());
	}
}
