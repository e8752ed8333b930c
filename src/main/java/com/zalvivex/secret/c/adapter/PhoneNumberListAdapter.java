/*
 * Lists contacts with photo, name and number, with a marker for contacts flagged as held up and a
 * checkbox for selection mode. Rows are recycled through a ViewHolder in each row's tag. Checkbox
 * changes are written into the ContactData items, after which all items are rescanned to set
 * checkedAll and checkedHas; changeAllState and setCheckState change selection or mode and redraw.
 */
package com.zalvivex.secret.c.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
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
import com.zalvivex.secret.c.data.ContactData;
import com.zalvivex.secret.c.interfaces.MyEditadapter;

import java.util.ArrayList;

public class PhoneNumberListAdapter extends BaseAdapter implements
		OnCheckedChangeListener, MyEditadapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's own list; selection flags are stored in its items.
	 */
	private ArrayList<ContactData> items;
	private Boolean checkState = false;
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;

	public PhoneNumberListAdapter(Context context,
			ArrayList<ContactData> items) {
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
			convertView = inflater.inflate(R.layout.phone_number_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.cont);
			holder.lanJie = (TextView) convertView.findViewById(R.id.date);
			holder.fileSelect = (CheckBox) convertView
					.findViewById(R.id.fileCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactData c = items.get(position);

		// A non-null value is decoded as a file path on each getView call.
		String photoUri = c.getPhotoUrl();

		if (photoUri != null) {
			holder.photo.setImageBitmap(BitmapFactory.decodeFile(photoUri));
		} else {
			holder.photo.setImageResource(R.drawable.ic_contact_picture);
		}

		holder.name.setText(c.getName());
		holder.address.setText(c.getNumber());
		holder.fileSelect.setOnCheckedChangeListener(this);
		// The tag is set before setChecked so the callback it fires updates this row's item, not a
		// recycled row's old one.
		holder.fileSelect.setTag(position);
		holder.fileSelect.setChecked(c.getIsSelected());

		// In selection mode the marker is always hidden while the checkbox shows; outside it, the
		// marker shows only for contacts whose getIsHoldUp is true.
		if (checkState == true) {
			holder.lanJie.setVisibility(View.INVISIBLE);
			holder.fileSelect.setVisibility(View.VISIBLE);
		} else {
			holder.fileSelect.setVisibility(View.INVISIBLE);
			if (c.getIsHoldUp() == true) {
				holder.lanJie.setVisibility(View.VISIBLE);
			} else {
				holder.lanJie.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView address;
		public CheckBox fileSelect;
		public TextView lanJie;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position; rescanning all items makes checkedAll true only with none
		// unselected and checkedHas true with at least one selected.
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

	public Boolean getCheckState() {
		return checkState;
	}

	@Override
	public void changeAllState(Boolean b) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setIsSelected(b);
		}
		// An empty list gives true and false, the same as the rescan in onCheckedChanged.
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
