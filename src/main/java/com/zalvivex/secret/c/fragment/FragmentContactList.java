/*
 * Manages the vault's contact list inside MainActivity. Picking a contact from the phone returns
 * through onActivityResult to addContact, which copies the contact, its numbers, photo and
 * matching call-log entries into KJDB keyed by the new ContactData id, after which the list is
 * read again. The edit menu switches the adapter into selection mode, where the del button removes
 * each ticked contact with its Numbers, CallData and EndCallData rows and its photo file. A tap
 * opens the contact's settings and a long press its calls, both passing the vault id as "number".
 */
package com.zalvivex.secret.c.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.activity.LocalCallsActivity;
import com.zalvivex.secret.c.activity.LocalSettingsActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.adapter.PhoneNumberListAdapter;
import com.zalvivex.secret.c.data.CallData;
import com.zalvivex.secret.c.data.ContactData;
import com.zalvivex.secret.c.data.EndCallData;
import com.zalvivex.secret.c.data.Numbers;
import com.zalvivex.secret.c.utils.ContactPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The vault's contacts: each one kept from the phone's contacts with its numbers (Numbers), its
 * calls of the phone's call log (CallData) and its photo (where ContactPhoto reads it).
 */
public class FragmentContactList extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * The request codes tell onActivityResult whether a picked contact or a return from the
	 * settings screen has arrived.
	 */
	public static final int requestCodePick = 21, requestCodeSetting = 22;

	public FragmentContactList() {
	}

	/**
	 * The section number is kept in the arguments, where onAttach reads it to hand to
	 * MainActivity.
	 */
	public FragmentContactList(int sectionNumber) {
		Bundle args = new Bundle();
		args.putInt("SECTION_NUMBER", sectionNumber);
		setArguments(args);
	}

	private ListView listView;
	private PhoneNumberListAdapter adapter;
	private ArrayList<ContactData> listShow = new ArrayList<ContactData>();
	private Button add;
	private Button del;
	private Menu menu;
	private RelativeLayout relative1;
	private RelativeLayout relative2;

	private KJDB db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact_list, container,
				false);
		findViewAndEvent(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast that follows means this fragment can only be attached to MainActivity, and its
		// arguments must have been set.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt("SECTION_NUMBER"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestCodePick:
			// A cancelled pick brings no OK result or no data, and nothing is added.
			if (resultCode == Activity.RESULT_OK && data != null) {
				addContact(data.getData());
				reload();
			}
			break;
		case requestCodeSetting:
			// The settings screen may have changed the contact, so the list is read again whatever
			// the result code.
			reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit, menu);
		// The menu is kept because edit mode shows and hides items by index: 0 edit, 1 all and 2
		// not all, as the cases below use them.
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit:
			// With no contacts, edit mode is not entered, yet the item still counts as handled.
			if (listShow.size() > 0) {
				item.setVisible(false);
				menu.getItem(1).setVisible(true);
				adapter.setCheckState(true);
				this.relative1.setVisibility(View.GONE);
				this.relative2.setVisibility(View.VISIBLE);
			}
			return true;
		case R.id.action_all:
			adapter.changeAllState(true);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(true);
			return true;
		case R.id.action_notAll:
			adapter.changeAllState(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
			// Clearing every tick also leaves edit mode.
			exitEditState();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void findViewAndEvent(View rootView) {
		db = KJDB.create(getActivity());
		// "id=id" holds for every row, so this reads the whole ContactData table.
		listShow.addAll(db.findAllByWhere(ContactData.class, "id=id"));
		this.listView = (ListView) rootView.findViewById(R.id.listFile);
		relative1 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
		relative2 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
		adapter = new PhoneNumberListAdapter(getActivity(), listShow);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		add = (Button) rootView.findViewById(R.id.addFile);
		add.setOnClickListener(this);
		del = (Button) rootView.findViewById(R.id.del);
		del.setOnClickListener(this);
	}

	private void reload() {
		// The same list object is cleared and refilled, because the adapter holds a reference to
		// it.
		listShow.clear();
		listShow.addAll(db.findAllByWhere(ContactData.class, "id=id"));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true when edit mode was active and has now been left.
	 */
	public Boolean goBack() {
		Boolean back = false;
		// A false result means edit mode was off and nothing was changed.
		if (adapter.getCheckState()) {
			back = true;
			exitEditState();
		}
		return back;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFile:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), requestCodePick);
			break;
		case R.id.del:
			// With nothing ticked, no rows are deleted and only edit mode ends.
			if (adapter.isCheckedHas()) {
				for (int i = 0; i < listShow.size(); i++) {
					ContactData c = listShow.get(i);
					if (c.getIsSelected()) {
						db.delete(c);
						// The vault id links the other tables, so deleting by it removes the
						// contact's numbers, calls and blocking settings along with it.
						db.deleteByWhere(Numbers.class, "contactId=" + c.getId());
						db.deleteByWhere(CallData.class, "contactId=" + c.getId());
						db.deleteByWhere(EndCallData.class, "contactId=" + c.getId());
						if (c.getPhotoUrl() != null)
							new File(c.getPhotoUrl()).delete();
						listShow.remove(i);
						// Stepping back after remove keeps the item that slid into slot i: with a
						// and b both ticked, a goes at 0, i returns to 0, and b is removed there
						// too.
						i--;
					}
				}
			}
			// exitEditState's changeAllState redraws the shared list, so the removed rows vanish
			// from the screen.
			exitEditState();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the picked contact of the phone: its ContactData row, a Numbers row a number, its
	 * photo, and a CallData row a call of the call log to one of its numbers.
	 */
	private void addContact(Uri uri) {
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		// A null cursor, or one with no row, adds nothing.
		if (cursor == null)
			return;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		// phoneId is the contacts provider's id, used for the number and photo lookups; the vault
		// id comes later from KJDB.
		long phoneId = cursor.getLong(0);
		String name = cursor.getString(1);
		cursor.close();

		ArrayList<String> numbers = new ArrayList<String>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(phoneId) }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
				types.add(cursor.getInt(1));
			}
			cursor.close();
		}

		ContactData contact = new ContactData();
		contact.setName(name);
		// The first number, if any, becomes the contact's shown number; a contact with none gets
		// "".
		contact.setNumber(numbers.size() > 0 ? numbers.get(0) : "");
		contact.setIsHoldUp(false);
		db.save(contact);
		// KJDB leaves the saved object as it was: the newest row carries the id.
		contact = db.findAllByWhere(ContactData.class, "id=id order by id desc").get(0);
		int id = contact.getId();

		for (int i = 0; i < numbers.size(); i++) {
			Numbers n = new Numbers();
			n.setContactId(id);
			n.setNumber(numbers.get(i));
			// types is filled in step with numbers, so index i gives the same phone row's type.
			n.setType(types.get(i));
			db.save(n);
		}

		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneId);
		// The provider gives null when the contact has no photo; then photoUrl stays null and no
		// file is written.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		if (in != null) {
			Bitmap photo = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (photo != null) {
				// The file path comes from the vault id; its folders are made first so
				// FileOutputStream can create the file.
				File file = ContactPhoto.file(id);
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					photo.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					// photoUrl is saved only after the file is written, so a failed write leaves
					// it null and the delete path skips the file.
					contact.setPhotoUrl(file.getPath());
					db.update(contact);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A contact with no numbers has no calls looked up.
		if (numbers.size() > 0) {
			// One placeholder for each number: three numbers give "?,?,?", and numbers.toArray
			// supplies the values in the same order.
			StringBuilder marks = new StringBuilder("?");
			for (int i = 1; i < numbers.size(); i++)
				marks.append(",?");
			cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER,
					CallLog.Calls.DATE, CallLog.Calls.TYPE },
					CallLog.Calls.NUMBER + " in (" + marks + ")",
					numbers.toArray(new String[numbers.size()]), null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CallData call = new CallData();
					call.setContactId(id);
					call.setName(name);
					call.setNumber(cursor.getString(0));
					call.setMils(cursor.getLong(1));
					call.setType(cursor.getInt(2));
					db.save(call);
				}
				cursor.close();
			}
		}
	}

	/**
	 * Leaves edit mode.
	 */
	private void exitEditState() {
		// Back to the normal menu, with only the edit item shown.
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(0).setVisible(true);
		// Ticks are cleared before the boxes are hidden, so the next edit mode starts with none.
		adapter.changeAllState(false);
		adapter.setCheckState(false);
		this.relative1.setVisibility(View.VISIBLE);
		this.relative2.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactData c = listShow.get(position);
		// The vault id goes in the "number" extra as text, not a phone number.
		startActivityForResult(new Intent(getActivity(), LocalSettingsActivity.class)
				.putExtra("number", String.valueOf(c.getId()))
				.putExtra("name", c.getName()), requestCodeSetting);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(getActivity(), LocalCallsActivity.class)
				.putExtra("number", String.valueOf(listShow.get(position).getId())));
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
