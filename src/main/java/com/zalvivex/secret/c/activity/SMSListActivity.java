package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.adapter.SMSListAdapter;
import com.zalvivex.secret.c.data.SMSData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The phone's conversations, one row an address, newest first. The ticked ones are hidden: their
 * stored messages become hideType 1 and leave the phone's message store.
 */
public class SMSListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final Uri SMS = Uri.parse("content://sms");
	private Button add;
	private ListView listView;
	private ArrayList<SMSData> listShow = new ArrayList<SMSData>();
	private KJDB db;
	private SMSListAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sms_list);
		db = KJDB.create(this);
		readPhoneSMS();
		findViewAndEvent();
		// The options menu is built after onCreate returns: the boxes are always shown, so the
		// edit item gives way to "all".
		add.postDelayed(new Runnable() {

			@Override
			public void run() {
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(true);
			}
		}, 50);
	}

	/**
	 * Copies the phone's messages into the store as hideType 0 rows, in place of the last copy.
	 * Newest first, so that "group by address" (which keeps a group's first row) shows the newest.
	 */
	private void readPhoneSMS() {
		db.deleteByWhere(SMSData.class, "hideType=0");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Cursor cursor = getContentResolver().query(SMS,
				new String[] { "thread_id", "address", "body", "date", "type", "read" },
				null, null, "date desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String address = cursor.getString(1);
			// drafts have no address: no conversation to hide
			if (address == null) {
				continue;
			}
			SMSData data = new SMSData();
			data.setContactId(cursor.getInt(0));
			data.setAddress(address);
			data.setNumber(address);
			data.setName(address);
			data.setSmsbody(cursor.getString(2));
			data.setMils(cursor.getLong(3));
			data.setSmsdate(format.format(new Date(data.getMils())));
			data.setType(cursor.getInt(4));
			data.setRead(cursor.getInt(5));
			data.setHideType(0);
			db.save(data);
		}
		cursor.close();
	}

	private void findViewAndEvent() {
		List<SMSData> all = db.findAllByWhere(SMSData.class,
				" hideType=0 group by address order by mils desc");
		for (SMSData data : all) {
			listShow.add(data);
		}
		listView = (ListView) findViewById(R.id.listFile);
		adapter = new SMSListAdapter(this, listShow);
		adapter.setCheckState(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		add = (Button) findViewById(R.id.addFile);
		add.setText(getString(R.string.sms_hide));
		add.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue = true;
		switch (item.getItemId()) {
		case R.id.action_all:
			adapter.changeAllState(true);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(true);
			break;
		case R.id.action_notAll:
			adapter.changeAllState(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
			break;
		default:
			returnvalue = super.onOptionsItemSelected(item);
			break;
		}
		return returnvalue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFile:
			ContentResolver contentResolver = getContentResolver();
			for (int i = 0; i < listShow.size(); i++) {
				if (listShow.get(i).getIsSelected()) {
					String address = listShow.get(i).getAddress();
					List<SMSData> rows = db.findAllByWhere(SMSData.class,
							"address='" + KJDB.fmValues(address) + "' and hideType=0");
					// an address already hidden stays one conversation: its rows' contactId
					List<SMSData> hidden = db.findAllByWhere(SMSData.class, "address=? and hideType=1", address);
					for (SMSData row : rows) {
						row.setHideType(1);
						if (!hidden.isEmpty())
							row.setContactId(hidden.get(0).getContactId());
						db.update(row);
					}
					contentResolver.delete(SMS, "address=?", new String[] { address });
				}
			}
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(this, LocalSMSContentActivity.class)
				.putExtra("number", listShow.get(position).getAddress()));
	}

}
