/*
 * Lists hidden files by name with a tick box each, for choosing files in a selection mode. It
 * works as ChatMsgViewAdapter does: getView binds each box to its row position, onCheckedChanged
 * stores the tick in the shared FileData and recounts, and setCheckState and changeAllState switch
 * the mode or every item and redraw. Unlike that adapter it also exposes getCheckState, so a
 * caller can ask whether selection mode is on.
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
import android.widget.TextView;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.interfaces.MyEditadapter;

import java.util.ArrayList;

/**
 * Hidden files, one row a file name, with a selection mode.
 */
public class FileListAdapter extends BaseAdapter implements OnCheckedChangeListener, MyEditadapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<FileData> items;
	private Boolean checkState = false;
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;

	public FileListAdapter(Context context, ArrayList<FileData> items) {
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
			convertView = inflater.inflate(R.layout.file_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.fileName);
			holder.fileSelect = (CheckBox) convertView
					.findViewById(R.id.fileCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileData data = items.get(position);
		holder.name.setText(data.getName());
		// The tag must be set before setChecked, because the listener reads it when a recycled box
		// changes state.
		holder.fileSelect.setOnCheckedChangeListener(this);
		holder.fileSelect.setTag(position);
		holder.fileSelect.setChecked(data.getIsSelected());

		if (checkState == true) {
			holder.fileSelect.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the box's room, so the names do not shift when selection mode is
			// switched on or off.
			holder.fileSelect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public CheckBox fileSelect;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position tag picks the FileData to change; a recycled row's box gets its new tag
		// before setChecked, so the item it showed before is left alone.
		items.get((Integer) buttonView.getTag()).setIsSelected(isChecked);
		countChecked();
	}

	/** checkedAll: no file unticked; checkedHas: some file ticked. */
	private void countChecked() {
		// Empty list: the loop never runs, so checkedAll is true and checkedHas false, and a
		// caller testing isCheckedHas finds nothing to act on.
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

	/**
	 * True only while selection mode is on, as last passed to setCheckState; it starts false.
	 */
	public Boolean getCheckState() {
		return checkState;
	}

	@Override
	public void changeAllState(Boolean b) {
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
