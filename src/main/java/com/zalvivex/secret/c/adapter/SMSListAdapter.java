/*
 * Lists SMS entries with avatar, sender, message body and a shortened date, plus a checkbox for
 * selection mode. Rows are recycled through a ViewHolder in each row's tag. Checkbox changes are
 * stored in the SMSData items and all items are rescanned to set checkedAll and checkedHas;
 * changeAllState and setCheckState change selection or mode and redraw.
 */
package com.zalvivex.secret.c.adapter;

import android.content.Context;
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
import com.zalvivex.secret.c.data.SMSData;
import com.zalvivex.secret.c.interfaces.MyEditadapter;

import java.util.ArrayList;

public class SMSListAdapter extends BaseAdapter implements OnCheckedChangeListener, MyEditadapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's own list; selection flags are stored in its items.
	 */
	private ArrayList<SMSData> items;
	private Boolean checkState = false;
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;

	public SMSListAdapter(Context context, ArrayList<SMSData> items) {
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
			convertView = inflater.inflate(R.layout.sms_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.cont);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.fileSelect = (CheckBox) convertView
					.findViewById(R.id.fileCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SMSData smsdata = items.get(position);
		
		
		// A stock avatar covers a null bitmap, so a recycled row never keeps the last sender's
		// picture.
		if(smsdata.getDecodeStream()!=null){
			holder.photo.setImageBitmap(smsdata.getDecodeStream());
		}
		else{
			holder.photo.setImageResource(R.drawable.mini_avatar_shadow);
		}
	
		// The number stands in when there is no name.
		holder.name.setText(smsdata.getName()!=null ? smsdata.getName()
				: smsdata.getNumber());
		holder.text.setText(smsdata.getSmsbody());
		// show at most the first 10 characters of the date
		holder.date.setText(smsdata.getSmsdate().subSequence(0, smsdata.getSmsdate().length()>10?10:smsdata.getSmsdate().length()));

		holder.fileSelect.setOnCheckedChangeListener(this);
		// The tag is set before setChecked so the callback it fires updates this row's item.
		holder.fileSelect.setTag(position);
		holder.fileSelect.setChecked(smsdata.getIsSelected());

		if (checkState == true) {
			holder.fileSelect.setVisibility(View.VISIBLE);
		} else {
			holder.fileSelect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView text;
		public TextView date;
		public CheckBox fileSelect;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position; rescanning all items gives, for selections false, true,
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
		// For b true on a non-empty list both flags become true, for b false both false, and an
		// empty list gives true and false.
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
