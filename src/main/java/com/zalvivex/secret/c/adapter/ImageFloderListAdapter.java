/*
 * Lists folders, each row showing the folder name, the count of stored files of the current type
 * in it, and the first such file as a thumbnail. Every row runs its own database query on type and
 * folder name. Selection works as in the other adapters here: checkboxes write into the FileFloder
 * items and rescan to keep checkedAll and checkedHas current, and setCheckState switches checkbox
 * visibility.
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

import com.fedorvlasov.lazylist.ImageLoader;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.data.FileFloder;
import com.zalvivex.secret.c.interfaces.MyEditadapter;

import java.util.ArrayList;
import java.util.List;

public class ImageFloderListAdapter extends BaseAdapter implements
		OnCheckedChangeListener, MyEditadapter {
	private LayoutInflater inflater;
	private ArrayList<FileFloder> items;
	private ImageLoader loader;
	/**
	 * Screen width in pixels; a third of it is the thumbnail size passed to the loader.
	 */
	private int mWidth;
	/**
	 * Placeholder image, used by the loader and for folders with no matching files.
	 */
	private int resId;
	private Boolean checkState = false;
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;
	private KJDB db;
	/**
	 * Filter on the type column; 0 until setFileType is called, which must happen before rows are
	 * drawn to count the wanted type.
	 */
	private int FileType = 0;

	public ImageFloderListAdapter(Context context, ArrayList<FileFloder> items,int resId) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
		loader = new ImageLoader(context, resId);
		db = KJDB.create(context);
		this.resId = resId;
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
			convertView = inflater.inflate(R.layout.image_floder_item, null);
			holder.fileIcon = (ImageView) convertView
					.findViewById(R.id.fileIcon);
			holder.FileName = (TextView) convertView
					.findViewById(R.id.fileName);
			holder.FileNum = (TextView) convertView.findViewById(R.id.fileNum);
			holder.fileSelect = (CheckBox) convertView
					.findViewById(R.id.fileCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The folder name goes through KJDB.fmValues before being quoted in the where clause.
		String floderName = items.get(position).getFloferName();
		List<FileData> fileData = db.findAllByWhere(FileData.class, "type="
				+ FileType + " and parentFlolder='"
				+ KJDB.fmValues(floderName) + "'");
		// An empty result sets the placeholder so a recycled row drops the old thumbnail.
		if(fileData.size()>0)
		{
			String fileUrl = fileData.get(0).getNewPath();
			loader.DisplayImage("content:/" + fileUrl, holder.fileIcon, mWidth/3);
		}
		else
		{
			holder.fileIcon.setImageResource(resId);
		}
		holder.FileName.setText(floderName);
		// The count is the query result size, e.g. four matches show "(4)".
		holder.FileNum.setText("(" + fileData.size() + ")");
		holder.fileSelect.setOnCheckedChangeListener(this);
		// The tag is set before setChecked so the fired callback updates this row's item.
		holder.fileSelect.setTag(position);
		holder.fileSelect.setChecked(items.get(position).getIsSelected());
		if (checkState == true) {
			holder.fileSelect.setVisibility(View.VISIBLE);
		} else {
			holder.fileSelect.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView fileIcon;
		public TextView FileName;
		public TextView FileNum;
		public CheckBox fileSelect;
	}

	public void setFileType(int type) {
		this.FileType = type;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position; rescanning all items gives checkedAll true only with none
		// unselected, and checkedHas true with at least one selected.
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
		return this.checkState;
	}

	@Override
	public void changeAllState(Boolean b) {
		// The flags follow at once: no redrawn row's checkbox need fire onCheckedChanged.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setIsSelected(b);
		}
		// An empty list gives true and false, as the rescan would.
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
