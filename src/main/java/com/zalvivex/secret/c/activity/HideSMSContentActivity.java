package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.adapter.ChatMsgViewAdapter;
import com.zalvivex.secret.c.data.SMSData;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden messages (hideType 1) of one conversation, extra "number" being its contactId,
 * oldest first.
 */
public class HideSMSContentActivity extends BaseActivity {

	private Button add;
	private ListView listView;
	private ArrayList<SMSData> listShow = new ArrayList<SMSData>();
	private KJDB db;
	private ChatMsgViewAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_chat);
		findViewAndEvent(getIntent().getStringExtra("number"));
		// The options menu is built after onCreate returns, so hiding item 0 waits 50 ms for the
		// menu to exist.
		add.postDelayed(new Runnable() {

			@Override
			public void run() {
				menu.getItem(0).setVisible(false);
			}
		}, 50);
	}

	private void findViewAndEvent(String contactId) {
		listView = (ListView) findViewById(R.id.listFile);
		add = (Button) findViewById(R.id.addFile);
		add.setVisibility(View.GONE);
		db = KJDB.create(this);
		// contactId is the conversation's numeric thread id, so it goes unquoted
		List<SMSData> all = db.findAllByWhere(SMSData.class,
				"contactId=" + contactId + " and hideType=1 order by mils asc");
		for (SMSData data : all) {
			listShow.add(data);
		}
		if (listShow.size() > 0) {
			setTitle(listShow.get(0).getAddress());
		}
		adapter = new ChatMsgViewAdapter(this, listShow);
		listView.setAdapter(adapter);
		listView.setSelection(listShow.size() - 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
