package com.zalvivex.secret.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.secret.c.activity.HideSMSContentActivity;
import com.zalvivex.secret.c.activity.LocalSMSContentActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.activity.SMSListActivity;
import com.zalvivex.secret.c.data.SMSData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phonestore.PhoneStoreProvider;

/** The Messages section: hiding a conversation from the phone's store, reading, restoring, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment fragment;

	@Before
	public void setUp() {
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("sms");
		// Dates rise in insertion order and each message keeps its type, so restored order and
		// types can be checked exactly.
		sms("100", "hello", 1000, 1);
		sms("200", "other", 1500, 1);
		sms("100", "hi back", 2000, 2);
		sms(null, "draft", 2500, 3);
		sms("100", "bye", 3000, 1);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("hide", false)).setup();
		main = controller.get();
		((ListView) main.findViewById(R.id.section_list)).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		fragment = main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
	}

	/**
	 * read is always 1, and address may be null, as it is for the draft.
	 */
	private void sms(String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		v.put("read", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, v);
	}

	/** Bodies in the phone's store for an address, oldest first, with their types. */
	private List<String> phone(String address) {
		List<String> r = new ArrayList<String>();
		Cursor c = main.getContentResolver().query(SMS, new String[] { "body", "type" }, "address=?",
				new String[] { address }, "date asc");
		// Each entry is body and type joined by a slash, e.g. "hello/1".
		while (c.moveToNext())
			r.add(c.getString(0) + "/" + c.getInt(1));
		c.close();
		return r;
	}

	private ListView list(View root) {
		return (ListView) root.findViewById(R.id.listFile);
	}

	/**
	 * Builds the row view through the adapter and clicks its checkbox, since the list is not laid
	 * out and has no row views of its own to click.
	 */
	private static void tick(ListView lv, int position) {
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.fileCheck).performClick();
	}

	/** Add -> the phone's conversations: tick 100, hide; the result goes back to the section. */
	private void hide100(String newest) {
		// an earlier visit's copy is replaced, not doubled
		Robolectric.buildActivity(SMSListActivity.class).setup().get().finish();
		fragment.getView().findViewById(R.id.addFile).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		SMSListActivity picker = Robolectric.buildActivity(SMSListActivity.class, request.intent).setup().get();
		// Idling lets the picker fill its conversation list before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list(picker.getWindow().getDecorView());
		assertEquals(2, lv.getCount()); // the draft has no conversation
		assertEquals("100", ((SMSData) lv.getItemAtPosition(0)).getAddress()); // newest first
		assertEquals(newest, ((SMSData) lv.getItemAtPosition(0)).getSmsbody());
		// A row click only opens LocalSMSContentActivity for that number; ticking is done through
		// the checkbox.
		lv.performItemClick(null, 0, 0);
		Intent local = shadowOf(picker).getNextStartedActivity();
		assertEquals(LocalSMSContentActivity.class.getName(), local.getComponent().getClassName());
		assertEquals("100", local.getStringExtra("number"));
		tick(lv, 0);
		// In the picker, addFile confirms the ticked conversations and sets RESULT_OK.
		picker.findViewById(R.id.addFile).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private void restore() {
		editAndTick();
		fragment.getView().findViewById(R.id.reback).performClick();
		// reBack runs on the main thread after 50 ms and leaves edit mode through the main handler
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// relativeLayout2 must be gone once the delayed restore has run.
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.relativeLayout2).getVisibility());
	}

	private HideSMSContentActivity openConversation() {
		// Row 0 is the conversation with 100, opened for result in HideSMSContentActivity.
		list(fragment.getView()).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(HideSMSContentActivity.class, open.intent).setup().get();
	}

	private void editAndTick() {
		// menu is the fragment's private field, read by reflection; action_edit enters edit mode
		// before row 0 is ticked.
		Menu menu = ReflectionHelpers.getField(fragment, "menu");
		fragment.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		tick(list(fragment.getView()), 0);
	}

	@Test
	public void hideAConversationAndReadIt() {
		hide100("bye");
		// Hiding removes all three of 100's messages from the phone store and leaves 200's
		// message.
		assertEquals(0, phone("100").size());
		assertEquals(1, phone("200").size());
		ListView lv = list(fragment.getView());
		assertEquals(1, lv.getCount());
		assertEquals("100", ((SMSData) lv.getItemAtPosition(0)).getAddress());
		HideSMSContentActivity chat = openConversation();
		ListView msgs = list(chat.getWindow().getDecorView());
		// The conversation lists its three bodies oldest first.
		assertEquals(3, msgs.getCount());
		String[] bodies = { "hello", "hi back", "bye" };
		for (int i = 0; i < 3; i++) {
			View row = msgs.getAdapter().getView(i, null, msgs);
			assertEquals(bodies[i], ((TextView) row.findViewById(R.id.chatBody)).getText().toString());
		}
		// The back key ends the conversation screen with RESULT_OK.
		chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
	}

	@Test
	public void restoreAConversation() throws Exception {
		hide100("bye");
		restore();
		List<String> back = phone("100");
		// The bodies come back oldest first with their original types, including type 2 for "hi
		// back".
		assertEquals("[hello/1, hi back/2, bye/1]", back.toString());
		assertEquals(0, list(fragment.getView()).getCount());
		assertEquals(0, KJDB.create(main).findAllByWhere(SMSData.class, "hideType=1").size());
	}

	@Test
	public void deleteAConversation() {
		hide100("bye");
		editAndTick();
		// Deleting removes the conversation from the section and from KJDB without putting it back
		// in the phone store.
		fragment.getView().findViewById(R.id.del).performClick();
		assertEquals(0, list(fragment.getView()).getCount());
		assertEquals(0, KJDB.create(main).findAllByWhere(SMSData.class, "hideType=1").size());
		assertEquals(0, phone("100").size());
		assertTrue(fragment.getView().findViewById(R.id.relativeLayout1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void deleteAllAfterARotation() {
		hide100("bye");
		// recreate replaces the activity and its fragment, so both are looked up again and the
		// menu field is read from the new fragment.
		controller.recreate(); // the system makes the section anew
		main = controller.get();
		main.showSection(4);
		shadowOf(Looper.getMainLooper()).idle();
		fragment = main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
		Menu menu = ReflectionHelpers.getField(fragment, "menu");
		fragment.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		// action_all ticks every row, so del empties the section.
		fragment.onOptionsItemSelected(menu.findItem(R.id.action_all));
		fragment.getView().findViewById(R.id.del).performClick();
		assertEquals(0, list(fragment.getView()).getCount());
	}

	@Test
	public void hiddenAgainInANewThreadStaysOneConversation() throws Exception {
		hide100("bye");
		sms("100", "again", 4000, 1); // the phone gives it a new thread
		// Hiding 100 again adds the new message to the same conversation: one row and four
		// messages, and restore returns all four in date order.
		hide100("again");
		assertEquals(1, list(fragment.getView()).getCount());
		assertEquals(4, list(openConversation().getWindow().getDecorView()).getCount());
		restore();
		assertEquals("[hello/1, hi back/2, bye/1, again/1]", phone("100").toString());
	}
}
