/*
 * Lists hidden SMS conversations kept in the local KJDB table, one row per address with the newest
 * first. The user can open a conversation, add more through SMSListActivity, or enter an edit mode
 * to delete or restore the selected conversations. listShow is the adapter's backing list: it is
 * filled in findViewAndEvent, reloaded after either child activity returns, and shrunk in place
 * when rows are deleted or restored. Edit mode is driven by menu items at positions 0–2 together
 * with the relative1/relative2 visibility swap. Restore copies each selected conversation's rows
 * back into the system SMS provider, after a short delay, behind a progress dialog.
 */
package com.zalvivex.secret.c.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalvivex.secret.c.activity.HideSMSContentActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.activity.SMSListActivity;
import com.zalvivex.secret.c.adapter.SMSListAdapter;
import com.zalvivex.secret.c.data.SMSData;
import com.zalvivex.secret.c.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentSMSList extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request codes for the two child activities; onActivityResult reloads the list for either
	 * one, whatever the resultCode.
	 */
	public static final int requestCodeHideSMS=11,requestCodeSMSList=12;

	public FragmentSMSList() {
	}

	/**
	 * onAttach reads SECTION_NUMBER from the arguments, so the fragment has to be built through
	 * this constructor before it is attached.
	 */
	public FragmentSMSList(int sectionNumber) {
		Bundle args = new Bundle();
		args.putInt("SECTION_NUMBER", sectionNumber);
		setArguments(args);
	}

	private ListView listView;
	private SMSListAdapter adapter;
	/**
	 * Shared with SMSListAdapter. It is cleared, refilled and trimmed in place and then
	 * notifyDataSetChanged is called, so the field must never point to a new list.
	 */
	private ArrayList<SMSData> listShow = new ArrayList<SMSData>();
	private Button add;
	private Button del;
	private Button reback;
	/**
	 * Saved in onCreateOptionsMenu. Positions 0, 1 and 2 are used directly here and in
	 * exitEditState, so they must match the item order in R.menu.edit.
	 */
	private Menu menu;
	private RelativeLayout relative1;
	private RelativeLayout relative2;

	private KJDB db;
	private ProgressDialog pbarDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sms_list, container,
				false);
		findViewAndEvent(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt("SECTION_NUMBER"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onCreateOptionsMenu runs and menu is set before any edit-mode handling uses
		// it.
		setHasOptionsMenu(true);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestCodeHideSMS:
		case requestCodeSMSList:
			// Reloads with the same query as findViewAndEvent so the list reflects rows added or
			// removed by the child activity.
			listShow.clear();
			List<SMSData> result = db.findAllByWhere(SMSData.class,
					" hideType=1 group by address order by mils desc");
			for (SMSData item : result) {
				listShow.add(item);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit, menu);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit:
			// Edit mode is entered only when at least one conversation is listed.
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
			// "notAll" clears every selection and also leaves edit mode.
			exitEditState();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void findViewAndEvent(View rootView) {
		// db is created here, and onActivityResult, delete and restore all depend on it, so this
		// must run in onCreateView first.
		db = KJDB.create(getActivity());
		List<SMSData> result = db.findAllByWhere(SMSData.class,
				" hideType=1 group by address order by mils desc");
		for (SMSData item : result) {
			listShow.add(item);
		}
		
		this.listView = (ListView) rootView.findViewById(R.id.listFile);
		relative1 = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout1);
		relative2 = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout2);
		add = (Button) rootView.findViewById(R.id.addFile);
		adapter = new SMSListAdapter(getActivity(), listShow);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		add.setOnClickListener(this);

		del = (Button) rootView.findViewById(R.id.del);
		del.setOnClickListener(this);
		reback = (Button) rootView.findViewById(R.id.reback);
		reback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFile:
			startActivityForResult(
					new Intent(getActivity(), SMSListActivity.class),
					requestCodeSMSList);
			break;
		case R.id.del:
			if (adapter.isCheckedHas()) {
				for (int i = 0; i < listShow.size(); i++) {
					if (listShow.get(i).getIsSelected()) {
						SMSData sms = listShow.get(i);
						LogUtil.e("sddddddd", "contactId="+sms.getContactId());
						// Deletion is keyed by contactId, so it removes every hidden message of
						// that contact, not just the single grouped row shown.
						db.deleteByWhere(SMSData.class, "contactId="
								+ sms.getContactId() + " and hideType=1 ");
						listShow.remove(sms);
						// Stepping back after a removal keeps the element that shifted into index
						// i from being skipped: removing index 2 of 5 moves the old index 3 to 2,
						// which is checked next.
						i--;
					}
				}
			}
			// Edit mode is left even when nothing was checked.
			exitEditState();
			break;
		case R.id.reback:
			create();
			pbarDialog.show();
			Runnable task = new Runnable() {
				@Override
				public void run() {
					reBack();
					pbarDialog.cancel();
				}
			};
			// reBack runs on the handler's thread 50 ms later, after the dialog's show() call has
			// been queued, and the dialog is cancelled once it finishes.
			handler.postDelayed(task, 50);
			break;
		default:
			break;
		}
	}

	/**
	 * 从box中取出来，移动回sms数据库
	 */
	private void reBack() {
		ContentResolver contentResolver = getActivity().getContentResolver();
		ContentValues values = new ContentValues();
		// Restored messages are inserted into the system SMS provider through this content URI.
		Uri url = Uri.parse("content://sms");
		int cruNumber = 0;
		int maxNumber = 0;
		
		// maxNumber counts the selected conversations for the "(n/m)" progress label.
		for (int i = 0; i < listShow.size(); i++) {
			SMSData item = listShow.get(i);
			if (item.getIsSelected()) {
				maxNumber++;
			}
		}
		if (adapter.isCheckedHas()) {
			for (int i = 0; i < listShow.size(); i++) {
				SMSData item = listShow.get(i);
				if (item.getIsSelected()) {
					LogUtil.e("sddddddd", "contactId="+item.getContactId());
					List<SMSData> result = db.findAllByWhere(SMSData.class,
							"contactId=" + item.getContactId() + " and hideType=1");
					// The bar maximum is reset for each conversation to its message count, and
					// progress runs from 0 to size-1.
					pbarDialog.setMax(result.size());
					cruNumber++;
					Message msg = new Message();
					msg.what = 2;
					// For the second of three selected conversations this is " (2/3)"; message 2
					// turns it into " (2/3) Loading...".
					msg.obj = " (" + cruNumber + "/" + maxNumber + ")";
					handler.sendMessage(msg);
					for (int j = 0; j < result.size(); j++) {
						// One ContentValues object is reused, so it is cleared before each message
						// to keep values from carrying over.
						values.clear();
						pbarDialog.setProgress(j);
						SMSData itemReback = result.get(j);
						values.put("address", itemReback.getAddress());
						values.put("body", itemReback.getSmsbody());
						values.put("date", itemReback.getMils());
						values.put("type", itemReback.getType());
						values.put("read", itemReback.getRead());
						contentResolver.insert(url, values);
					}
					// After the copy, the contact's hidden rows are deleted locally, so a restored
					// conversation exists only in the system store.
					db.deleteByWhere(SMSData.class, "contactId="
							+ item.getContactId() + " and hideType=1 ");
					listShow.remove(item);
					// Same index step-back as in delete, so no selected conversation is skipped
					// after a removal.
					i--;
				}
			}
			// Sent once after every selected conversation is restored, so edit mode is left;
			// nothing is sent when no row was checked.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 1：退出编辑状态；2：更新进度提示
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// what 1 leaves edit mode; what 2 replaces the dialog text with msg.obj followed by "
			// Loading...".
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				exitEditState();
				break;
			case 2:
				pbarDialog.setMessage(msg.obj + " Loading...");
				break;

			}
		}
	};

	/**
	 * 退出编辑
	 */
	private void exitEditState() {
		// Restores the normal menu: only the edit item at position 0 stays visible.
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(0).setVisible(true);
		adapter.changeAllState(false);
		adapter.setCheckState(false);
		this.relative1.setVisibility(View.VISIBLE);
		this.relative2.setVisibility(View.GONE);
	}

	private void create() {
		pbarDialog = new ProgressDialog(getActivity());
		// 设置进度条风格，风格为长形，有刻度的
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pbarDialog.setMessage("Loading...");
		// Not cancelable by the user, so the dialog closes only through the cancel() in the
		// restore task.
		pbarDialog.setCancelable(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The contactId is sent as a String extra named "number".
		String contactId = listShow.get(position).getContactId() + "";
		startActivityForResult(
				new Intent(getActivity(), HideSMSContentActivity.class)
 .putExtra("number", contactId),
				requestCodeHideSMS);
	}
}
