/*
 * Fills a list with one row per call record from the given CallData list: contact photo,
 * call-direction icon, name, number and a two-line timestamp, plus a checkbox for selection mode.
 * Rows are recycled through a ViewHolder kept in each row's tag. Each checkbox reports to this
 * adapter, which writes the state into the matching item and recomputes the checkedAll and
 * checkedHas flags that callers read; changeAllState and setCheckState change selection or mode
 * and then redraw.
 */
package com.zalvivex.secret.c.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.data.CallData;
import com.zalvivex.secret.c.interfaces.MyEditadapter;
import com.zalvivex.secret.c.utils.ContactPhoto;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CallRecentAdapter extends BaseAdapter implements OnCheckedChangeListener,
		MyEditadapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's own list, not a copy, so selection flags are written straight into the caller's
	 * items.
	 */
	private ArrayList<CallData> items;
	/**
	 * True while in selection mode, when checkboxes show and dates are hidden.
	 */
	private Boolean checkState = false;
	/**
	 * True when no item is unselected, which includes an empty list.
	 */
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;

	public CallRecentAdapter(Context context, ArrayList<CallData> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.phone_call_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.cont);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.fileSelect = (CheckBox) convertView
					.findViewById(R.id.fileCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CallData c = items.get(position);
		// The Date constructor reads getMils as milliseconds since the epoch.
		Date d = new Date(c.getMils());
		// The embedded newline puts the time (24-hour clock) on a second line under the date.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd \nHH:mm:ss");
		String s = f.format(d);

		// The stock picture covers a null photo, so a recycled row never keeps the previous
		// contact's photo.
		Bitmap b = ContactPhoto.get(c.getContactId());
		if (null != b) {
			holder.photo.setImageBitmap(b);
		} else {
			holder.photo.setImageResource(R.drawable.ic_contact_picture);
		}

		int reId = 0;
		switch (c.getType()) {
		case CallLog.Calls.INCOMING_TYPE:
			reId = R.drawable.incomingcall;
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			reId = R.drawable.outgoingcall;

			break;
		case CallLog.Calls.MISSED_TYPE:
			reId = R.drawable.missedcall;
			break;
		// Voicemail, like any unknown type, shares the missed-call icon.
		case CallLog.Calls.VOICEMAIL_TYPE:
			reId = R.drawable.missedcall;
			break;
		default:
			reId = R.drawable.missedcall;
			break;
		}
		holder.type.setImageResource(reId);

		holder.name.setText(c.getName());
		holder.text.setText(c.getNumber());
		holder.date.setText(s);

		// Listener and tag are set before setChecked, so any callback setChecked fires updates
		// this row's item, not the position a recycled view last showed.
		holder.fileSelect.setOnCheckedChangeListener(this);
		holder.fileSelect.setTag(position);
		holder.fileSelect.setChecked(c.getIsSelected());

		// INVISIBLE rather than GONE keeps the row layout fixed while checkbox and date trade
		// places.
		if (checkState == true) {
			holder.fileSelect.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.INVISIBLE);
		} else {
			holder.fileSelect.setVisibility(View.INVISIBLE);
			holder.date.setVisibility(View.VISIBLE);

		}
		return convertView;
	}

	class ViewHolder {
		public ImageView photo;
		public ImageView type;
		public TextView name;
		public TextView text;
		public TextView date;
		public CheckBox fileSelect;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Rescanning every item keeps both flags exact: selections true, false, true give
		// checkedAll false and checkedHas true.
		items.get((Integer) buttonView.getTag()).setIsSelected(isChecked);
		checkedAll = true;
		checkedHas = false;

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getIsSelected() == false) {
				checkedAll = false;
			} else {
				checkedHas = true;
			}
		}
	}

	@Override
	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
		notifyDataSetChanged();
	}

	@Override
	public void changeAllState(Boolean b) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setIsSelected(b);
		}
		// Matches what the rescan would give: true and true for b true on a non-empty list, false
		// and false for b false, true and false for an empty list.
		checkedAll = b || items.isEmpty();
		checkedHas = b && !items.isEmpty();
		notifyDataSetChanged();
	}

	@Override
	public Boolean isCheckedAll() {
		return checkedAll;
	}

	@Override
	public Boolean isCheckedHas() {
		return checkedHas;
	}

}
