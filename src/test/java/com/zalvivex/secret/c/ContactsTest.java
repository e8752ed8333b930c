/*
 * Runs MainActivity's contacts section against fake contacts and call-log providers. setUp
 * registers PhoneStoreProvider under both authorities and inserts contact 7 (Ann) with two
 * numbers, the number 777 of contact 8, and four calls. It then opens the vault unhidden and
 * selects the section at list position 4. Each test first keeps Ann through the add button's
 * picker. It then drives the row's settings screen, its call list or the edit-mode delete, and
 * checks both the list and the KJDB tables.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.secret.c.activity.LocalCallsActivity;
import com.zalvivex.secret.c.activity.LocalSettingsActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.data.CallData;
import com.zalvivex.secret.c.data.ContactData;
import com.zalvivex.secret.c.data.EndCallData;
import com.zalvivex.secret.c.data.Numbers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import phonestore.PhoneStoreProvider;

/** The Contacts section: keeping a contact of the phone, blocking it, its calls, removing it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment contacts;
	private ListView list;
	private KJDB db;
	/**
	 * The vault's own id for the kept contact, set by keepAnn. The vault's tables are keyed by
	 * this id, not by 7.
	 */
	private int id;
	/**
	 * The settings intent, reused to hand LocalSettingsActivity's result back to main.
	 */
	private Intent opened;

	@Before
	public void setUp() {
		// One provider class serves both the contacts and the call-log authorities.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("com.android.contacts");
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("call_log");
		insert(Contacts.CONTENT_URI, Contacts._ID, 7, Contacts.DISPLAY_NAME, "Ann");
		insert(Phone.CONTENT_URI, Phone.CONTACT_ID, 7, Phone.NUMBER, "555", Phone.TYPE, Phone.TYPE_MOBILE);
		insert(Phone.CONTENT_URI, Phone.CONTACT_ID, 7, Phone.NUMBER, "666", Phone.TYPE, Phone.TYPE_HOME);
		insert(Phone.CONTENT_URI, Phone.CONTACT_ID, 8, Phone.NUMBER, "777", Phone.TYPE, Phone.TYPE_HOME);
		// Dates are in milliseconds. Ann's three calls come at 1000, 2000 and 3000.
		call("555", 1000, Calls.INCOMING_TYPE);
		call("666", 3000, Calls.MISSED_TYPE);
		call("777", 4000, Calls.INCOMING_TYPE); // another contact's
		call("555", 2000, Calls.OUTGOING_TYPE);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("hide", false)).setup();
		main = controller.get();
		((ListView) main.findViewById(R.id.section_list)).performItemClick(null, 4, 4);
		// Lets the section's fragment attach before it is looked up.
		idle();
		contacts = main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
		list = (ListView) contacts.getView().findViewById(R.id.listFile);
		db = KJDB.create(main);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void insert(Uri uri, Object... kv) {
		// kv alternates column and value, so its length must be even.
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.putObject((String) kv[i], kv[i + 1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	private void call(String number, int date, int type) {
		insert(Calls.CONTENT_URI, Calls.NUMBER, number, Calls.DATE, date, Calls.TYPE, type);
	}

	/** Add -> the phone's contact picker, answered with code and data. */
	private void pick(int code, Intent data) {
		contacts.getView().findViewById(R.id.addFile).performClick();
		// Add must launch ACTION_PICK on the contacts URI, for a result.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
		shadowOf(main).receiveResult(pick.intent, code, data);
	}

	/** A cancelled pick keeps nothing; picking Ann keeps her. */
	private void keepAnn() {
		pick(Activity.RESULT_CANCELED, null);
		assertEquals(0, list.getCount());
		// The picked URI ends in Ann's provider id, 7.
		pick(Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
		// The vault's id is read back from the kept row rather than assumed.
		id = ((ContactData) list.getItemAtPosition(0)).getId();
	}

	private View row() {
		return list.getAdapter().getView(0, null, list);
	}

	private ActivityController<LocalSettingsActivity> settings() {
		list.performItemClick(null, 0, 0);
		opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// The settings screen gets the vault id, as a string under number, and the name.
		assertEquals(String.valueOf(id), opened.getStringExtra("number"));
		assertEquals("Ann", opened.getStringExtra("name"));
		// The activity is built from the very intent main started.
		ActivityController<LocalSettingsActivity> c = Robolectric.buildActivity(LocalSettingsActivity.class, opened).setup();
		idle();
		return c;
	}

	@Test
	public void keepAContactAndSeeItListed() {
		keepAnn();
		assertEquals(1, list.getCount());
		assertEquals("Ann", ((TextView) row().findViewById(R.id.name)).getText().toString());
		// The row shows the first stored number, 555.
		assertEquals("555", ((TextView) row().findViewById(R.id.cont)).getText().toString());
		assertEquals(View.INVISIBLE, row().findViewById(R.id.date).getVisibility()); // not blocked
		// Ann's two numbers and her three calls are copied. 777 and its call belong to contact 8
		// and are left out.
		assertEquals(2, db.findAllByWhere(Numbers.class, "contactId=" + id).size());
		assertEquals(3, db.findAllByWhere(CallData.class, "contactId=" + id).size());
	}

	@Test
	public void blockItAlways() {
		keepAnn();
		ActivityController<LocalSettingsActivity> c = settings();
		LocalSettingsActivity s = c.get();
		s.findViewById(R.id.switch2).performClick(); // a time window (empty: never in it)...
		s.findViewById(R.id.switch1).performClick(); // ...goes off when blocking always
		// Blocking always is stored with the time window's flag turned off.
		EndCallData data = db.findAllByWhere(EndCallData.class, "contactId=" + id).get(0);
		assertTrue(data.getEndCallAll());
		assertFalse(data.getEndCallTime1());
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		c.pause().stop().destroy();
		// After destroy, the contact is marked as held up.
		assertTrue(db.findAllByWhere(ContactData.class, "id=" + id).get(0).getIsHoldUp());
		// The settings result reaches main through the same intent, and the row's date view then
		// shows the block.
		shadowOf(main).receiveResult(opened, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(View.VISIBLE, row().findViewById(R.id.date).getVisibility());
	}

	@Test
	public void setATimeWindowBoundThroughThePicker() {
		keepAnn();
		LocalSettingsActivity s = settings().get();
		int[] views = { R.id.textView01, R.id.textView02, R.id.textView03, R.id.textView04,
				R.id.textView05, R.id.textView06, R.id.textView07, R.id.textView08 };
		for (int i = 0; i < 8; i++) {
			s.findViewById(views[i]).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// The hour is 20+i/2 and the minute is 5i, so i=0 gives 20:00 and i=3 gives 21:15.
			picker.updateTime(20 + i / 2, 5 * i);
			picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
			// Minutes below 10 occur only for i=0 and 1 (0 and 5), and those are padded with a
			// leading 0.
			assertEquals((20 + i / 2) + ":" + (i < 2 ? "0" : "") + 5 * i,
					((TextView) s.findViewById(views[i])).getText().toString());
			EndCallData data = db.findAllByWhere(EndCallData.class, "contactId=" + id).get(0);
			// Each bound is stored as minutes of the day, in getTime1 to getTime8. For example,
			// 21:15 is 1275.
			assertEquals((20 + i / 2) * 60 + 5 * i, (long) (Long) ReflectionHelpers.callInstanceMethod(data, "getTime" + (i + 1)));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing photo file decodes to null
	public void itsCallsNewestFirst() {
		keepAnn();
		// A long click opens the contact's calls with startActivity, not for a result.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalCallsActivity.class.getName(), open.getComponent().getClassName());
		LocalCallsActivity calls = Robolectric.buildActivity(LocalCallsActivity.class, open).setup().get();
		idle();
		ListView lv = (ListView) calls.findViewById(R.id.listFile);
		assertEquals(3, lv.getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(3000 - 1000 * i, ((CallData) lv.getItemAtPosition(i)).getMils());
		assertEquals("Ann", calls.getTitle().toString());
		assertNotNull(((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.photo)).getDrawable()); // Ann has no photo
	}

	@Test
	public void removeIt() {
		keepAnn();
		settings(); // makes its EndCallData row
		Menu menu = ReflectionHelpers.getField(contacts, "menu");
		contacts.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		// Edit mode shows the check boxes, and checking row 0 selects it for del.
		row().findViewById(R.id.fileCheck).performClick();
		contacts.getView().findViewById(R.id.del).performClick();
		assertEquals(0, list.getCount());
		// The empty view shows once the list is empty.
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.relativeLayout1).getVisibility());
		// Removing the contact also clears its numbers, its calls and its block settings.
		assertEquals(0, db.findAllByWhere(ContactData.class, "id=id").size());
		assertEquals(0, db.findAllByWhere(Numbers.class, "contactId=" + id).size());
		assertEquals(0, db.findAllByWhere(CallData.class, "contactId=" + id).size());
		assertEquals(0, db.findAllByWhere(EndCallData.class, "contactId=" + id).size());
	}

	@Test
	public void removeAllAfterARotation() {
		keepAnn();
		controller.recreate(); // the system makes the section anew
		// The old references point at the destroyed activity and fragment, so each is looked up
		// again.
		main = controller.get();
		main.showSection(5);
		idle();
		contacts = main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
		list = (ListView) contacts.getView().findViewById(R.id.listFile);
		Menu menu = ReflectionHelpers.getField(contacts, "menu");
		contacts.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		// Select all checks every row, so del then empties the list.
		contacts.onOptionsItemSelected(menu.findItem(R.id.action_all));
		contacts.getView().findViewById(R.id.del).performClick();
		assertEquals(0, list.getCount());
	}
}
