/*
 * Shows the stored messages for one phone number as a chat, oldest at the top and scrolled to the
 * newest. The number comes from the intent extra "number" and also becomes the title, and only
 * rows with hideType 0 are loaded. The options menu puts the adapter into check mode and selects
 * or clears every row. The add button saves each ticked message and finishes with RESULT_OK.
 */
package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.adapter.ChatMsgViewAdapter;
import com.zalvivex.secret.c.data.SMSData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalSMSContentActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Button add;
	private ListView listView;
	private ArrayList<SMSData> listShow = new ArrayList<SMSData>();
	private KJDB db;
	private String contactNumber;
	private ChatMsgViewAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_chat);
		contactNumber = getIntent().getStringExtra("number");
		setTitle(contactNumber);
		findViewAndEvent();
		// Deferred by 50 ms so it runs after onCreate returns, when Android has built the options
		// menu; item 0 is then hidden here.
		add.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				menu.getItem(0).setVisible(false);
			}
		}, 50);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue = true;
		switch (item.getItemId()) {
		case R.id.action_edit:
			// With no messages the edit action does nothing, so check mode is never entered on an
			// empty list.
			if (listShow.size() >0) {
				item.setVisible(false);
				menu.getItem(1).setVisible(true);
				adapter.setCheckState(true);
			}
			break;
		// Items 1 and 2 swap visibility so only the action that reverses the current selection is
		// offered.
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

	private void findViewAndEvent() {
		listView = (ListView) findViewById(R.id.listFile);
		listView.setOnItemClickListener(this);
		add = (Button) findViewById(R.id.addFile);
		add.setOnClickListener(this);
		add.setVisibility(View.GONE);
		setAdapter();
	}
	
	
	private void setAdapter() {
		db = KJDB.create(this);
		// The number passes through KJDB.fmValues before it is placed inside the quoted address
		// literal; only rows with hideType 0 are read.
		List<SMSData> all = db.findAllByWhere(SMSData.class,"address='"+KJDB.fmValues(contactNumber)+"' and hideType=0 order by mils asc");
		for (SMSData data : all) {
			listShow.add(data);
		}
	    // Sorted in place by mils ascending. Long.compare avoids subtracting two longs and casting
	    // to int, which could overflow or flip the sign.
	    Collections.sort(listShow,new Comparator<SMSData>() {

			@Override
			public int compare(SMSData lhs, SMSData rhs) {
				return Long.compare(lhs.getMils(), rhs.getMils());
			}
		});
		adapter = new ChatMsgViewAdapter(this, listShow);
		listView.setAdapter(adapter);
		// Positions the list on the last, newest message so the conversation opens at its end.
		listView.setSelection(listShow.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFile:
			// Only messages whose isSelected flag is set are saved; the screen then closes with
			// RESULT_OK whether or not any were ticked.
			if (adapter.isCheckedHas()) {
				for (int i = 0; i < listShow.size() ; i ++) {
					if (listShow.get(i).getIsSelected()) {
						SMSData data = listShow.get(i);
						db.save(data);
					}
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
		
	}

}
