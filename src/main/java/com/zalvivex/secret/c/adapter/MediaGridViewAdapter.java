/*
 * Shows image or video files as a three-column thumbnail grid with names and a check mark per
 * cell. A tap on a thumbnail either toggles that item's selection, in selection mode, or hands the
 * position to the host Activity. Selection state lives in the FileData items; after each change
 * the adapter rescans all items to set checkedAll and checkedHas, which callers read through
 * isCheckedAll and isCheckedHas.
 */
package com.zalvivex.secret.c.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.learnncode.mediachooser.fragment.VideoFragment;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.activity.ImageActivity;
import com.zalvivex.secret.c.activity.VideoActivity;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.interfaces.MyEditadapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnail grid for image or video items. getCount and getItem read items, so the list held by
 * ArrayAdapter itself stays empty.
 */
public class MediaGridViewAdapter extends ArrayAdapter<String> implements MyEditadapter, OnCheckedChangeListener, OnClickListener {

	/**
	 * Must be an ImageActivity or VideoActivity, since onClick casts it to one of these.
	 */
	private Activity mContext;
	private LayoutInflater viewInflater;
	private ArrayList<FileData> items;
	public VideoFragment videoFragment;
	private ImageLoader loader;
	private Boolean checkState = false;
	private Boolean checkedAll = false;
	private Boolean checkedHas = false;
	private static final int requestCodeFinish = 0;
	/**
	 * Screen width in pixels, read when a cell is first inflated and used for cell size.
	 */
	private int mWidth;

	public MediaGridViewAdapter(Activity context, int textViewResourceId,
			ArrayList<FileData> filePathList, int resId) {
		super(context, textViewResourceId);
		this.mContext = context;
		this.viewInflater = LayoutInflater.from(mContext);
		this.items = filePathList;
		// resId is the image ImageLoader is built with.
		loader = new ImageLoader(context, resId);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public String getItem(int position) {
		// Returns only the name, matching the ArrayAdapter<String> type.
		return this.items.get(position).getName();
	}

	/**
	 * Appends to the caller's own list, since items is that same object, then redraws. A null
	 * argument is ignored.
	 */
	public void addAll(ArrayList<FileData> filePathList) {
		if (filePathList != null) {
			this.items.addAll(filePathList);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			// Read before any cell is sized; the first getView call always inflates, so mWidth is
			// set before use.
			mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			convertView = viewInflater.inflate(R.layout.view_grid_item, parent,
					false);
			mViewHolder = new ViewHolder();
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageViewFromGridItemRowView);
			mViewHolder.fileSelect = (CheckedTextView) convertView
					.findViewById(R.id.checkBox1);
			mViewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// three thumbnails per screen width
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mViewHolder.imageView
				.getLayoutParams();
		// With a 1080-pixel screen each thumbnail is 360 by 360.
		p.width = mWidth / 3;
		p.height = mWidth / 3;
		mViewHolder.imageView.setLayoutParams(p);
		File imgPath = new File(items.get(position).getNewPath());
		// A recycled cell of an item whose file is gone keeps no thumbnail of another item.
		if (imgPath.exists()) {
			loader.DisplayImage("content:/" + imgPath.getPath(), mViewHolder.imageView, mWidth / 3);
		} else {
			mViewHolder.imageView.setImageDrawable(null);
		}

		mViewHolder.nameTextView.setText(imgPath.getName());
		// Position tags on the check mark and on the thumbnail let handlers find the item for a
		// recycled cell.
		mViewHolder.fileSelect.setTag(position);
		mViewHolder.fileSelect.setChecked(items.get(position)
				.getIsSelected());

		// onClick reads this tag to know which item was tapped.
		mViewHolder.imageView.setTag(position);

		mViewHolder.imageView.setOnClickListener(this);

		if (checkState == true) {
			mViewHolder.fileSelect.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.fileSelect.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
		CheckedTextView fileSelect;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.e("aaa", (Integer) buttonView.getTag() + "," + items.size() + "," + items.size());
		// Writes the state into the tagged item, then rescans all items so both flags match the
		// list.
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
	public void onClick(View v) {
		// In selection mode a tap toggles the item; otherwise type 1 goes to ImageActivity and any
		// other type to VideoActivity, passing the position as both position and id.
		if (checkState == true) {
			selectItem((Integer) v.getTag());
		} else {
			int pos = (Integer) v.getTag();
			int type = items.get(pos).getType();
			if (type == 1) {
				((ImageActivity) mContext).onItemClick(null, null, pos, pos);
			} else {
				((VideoActivity) mContext).onItemClick(null, null, pos, pos);
			}
		}
	}

	/**
	 * Flips one item and rescans: with selections true, false after flipping the second,
	 * checkedAll becomes true and checkedHas true. The redraw updates the check mark.
	 */
	private void selectItem(int pos) {
		boolean isChecked = items.get(pos).getIsSelected();
		items.get(pos).setIsSelected(!isChecked);
		checkedAll = true;
		checkedHas = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getIsSelected() == false) {
				checkedAll = false;
			} else {
				checkedHas = true;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets one item to b, rescans and redraws.
	 */
	private void selectItem(int pos, Boolean b) {
		items.get(pos).setIsSelected(b);
		checkedAll = true;
		checkedHas = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getIsSelected() == false) {
				checkedAll = false;
			} else {
				checkedHas = true;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
		notifyDataSetChanged();
	}

	@Override
	public void changeAllState(Boolean b) {
		// Each pass goes through selectItem, so the flags are recomputed after every item and end
		// matching b; on an empty list no pass runs and both flags keep their old values.
		for (int i = 0; i < items.size(); i++) {
			Log.e("aaaaaaaaaaa1: ", i + "," + items.size() + ","
					+ items.size() + "," + b);
			selectItem(i, b);
		}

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
