/*
 * Lists the stored call records of one contact, newest first, and lets the user tick rows through
 * the options menu. The intent extra "number" holds the contact id that filters the records.
 * setAdapter loads them once during onCreate. The options menu switches the adapter into check
 * mode and between select-all and deselect-all, and the add button saves ticked records and
 * returns RESULT_OK to the caller.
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
import com.zalvivex.secret.c.adapter.CallRecentAdapter;
import com.zalvivex.secret.c.data.CallData;

import java.util.ArrayList;
import java.util.List;

public class LocalCallsActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	private Button add;
	private ListView listView;
	private CallRecentAdapter adapter;
	private ArrayList<CallData> listShow = new ArrayList<CallData>();
	private KJDB db;
	private String contactId;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_recent);
		contactId = getIntent().getStringExtra("number");
		findViewAndEvent();
		// Deferred by 50 ms so it runs after onCreate returns, when Android has built the options
		// menu; item 0 is then hidden for this screen.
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
			// Check mode is only entered when there is at least one record; otherwise nothing
			// changes and the edit item stays visible.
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
		// Rows whose contactId equals the extra, ordered by mils descending so the latest call
		// comes first.
		List<CallData> all = db.findAllByWhere(CallData.class,"contactId="+contactId+" order by mils desc");
		for (CallData data : all) {
			listShow.add(data);
			// Runs for every row, so the title ends as the name of the last row, the oldest call;
			// with no rows the title is left unchanged.
			setTitle(data.getName());
		}
		adapter = new CallRecentAdapter(this, listShow);
		listView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFile:
			// Only rows whose isSelected flag is set are saved; either way the screen closes with
			// RESULT_OK.
			if (adapter.isCheckedHas()) {
				for (int i = 0; i < listShow.size() ; i ++) {
					if (listShow.get(i).getIsSelected()) {
						CallData data = listShow.get(i);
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
