/*
 * Lists one conversation's SMSData messages as chat rows and lets the user tick them. getView lays
 * each row out by message type and binds its check box to the row's position, and onCheckedChanged
 * writes the tick back into that item and recounts, so isCheckedAll and isCheckedHas follow the
 * items. setCheckState shows or removes the boxes and changeAllState ticks or clears every item,
 * and both redraw the list. The items list is shared with the owner, so selections live in the
 * SMSData objects, not in the views.
 */
package com.zalvivex.secret.c.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.data.SMSData;
import com.zalvivex.secret.c.interfaces.MyEditadapter;

import java.util.ArrayList;

/**
 * One conversation, one row a message: received ones (type 1) on the left, sent ones (type 2)
 * on the right in another colour, each with its body and date; check boxes in selection mode.
 */
public class ChatMsgViewAdapter extends BaseAdapter implements OnCheckedChangeListener, MyEditadapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<SMSData> items;
	/**
	 * checkedAll and checkedHas change only in countChecked, so both stay false until the first
	 * tick or changeAllState, even for an empty list.
	 */
	private Boolean checkState = false;
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;

	public ChatMsgViewAdapter(Context context, ArrayList<SMSData> items) {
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
			convertView = inflater.inflate(R.layout.chat_item, null);
			holder.row = (LinearLayout) convertView.findViewById(R.id.chatRow);
			holder.bubble = convertView.findViewById(R.id.chatBubble);
			holder.text = (TextView) convertView.findViewById(R.id.chatBody);
			holder.date = (TextView) convertView.findViewById(R.id.chatDate);
			holder.fileSelect = (CheckBox) convertView
					.findViewById(R.id.fileCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SMSData smsdata = items.get(position);
		// Only type 1 goes on the left as received; any other type value is drawn on the right as
		// sent.
		if (smsdata.getType() == 1) {
			holder.row.setGravity(Gravity.LEFT);
			holder.bubble.setBackgroundColor(context.getResources().getColor(R.color.chat_received));
		} else {
			holder.row.setGravity(Gravity.RIGHT);
			holder.bubble.setBackgroundColor(context.getResources().getColor(R.color.chat_sent));
		}
		holder.text.setText(smsdata.getSmsbody());
		holder.date.setText(smsdata.getSmsdate());

		// The tag must be set before setChecked, because the listener reads it when a recycled box
		// changes state.
		holder.fileSelect.setOnCheckedChangeListener(this);
		holder.fileSelect.setTag(position);
		holder.fileSelect.setChecked(smsdata.getIsSelected());

		// GONE rather than INVISIBLE, so outside selection mode the box takes no room in the row.
		if (checkState == true) {
			holder.fileSelect.setVisibility(View.VISIBLE);
		} else {
			holder.fileSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public LinearLayout row;
		public View bubble;
		public TextView text;
		public TextView date;
		public CheckBox fileSelect;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag holds the position set in getView, so the tick goes to the item the row shows
		// now, not the one it showed before it was recycled.
		items.get((Integer) buttonView.getTag()).setIsSelected(isChecked);
		countChecked();
	}

	/** checkedAll: no message unticked; checkedHas: some message ticked. */
	private void countChecked() {
		// Example: ticks [true, false] give checkedAll false and checkedHas true; on an empty list
		// the loop never runs, leaving checkedAll true and checkedHas false.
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
		// The items are changed directly, not through the boxes' listener, so the flags are
		// recounted here before the redraw.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setIsSelected(b);
		}
		countChecked();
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
