// Replacement for the media chooser library's grids: the shared part of ImageFragment
// and VideoFragment. Lists the files the phone's media store reports for storeUri() that exist, newest first,
// in a grid built in code; a tap ticks or unticks a tile.
package com.learnncode.mediachooser.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public abstract class MediaFragment extends Fragment implements AdapterView.OnItemClickListener {
	protected ArrayList<String> paths = new ArrayList<String>();
	protected ArrayList<String> selected = new ArrayList<String>();
	protected int size;
	private BaseAdapter adapter;

	protected abstract Uri storeUri();

	// Adds what the tile shows above its name (a thumbnail for pictures).
	protected abstract void fillTile(LinearLayout tile, String path);

	// Tells the host, if it listens, how many are ticked.
	protected abstract void notifyHost(int count);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = getActivity().getContentResolver().query(storeUri(),
				new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED },
				null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				// a file moved away since the store was scanned is not offered
				if (c.getString(0) != null && new File(c.getString(0)).exists()) {
					paths.add(c.getString(0));
				}
			}
			c.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				String path = paths.get(position);
				boolean ticked = selected.contains(path);
				LinearLayout tile = new LinearLayout(getActivity());
				tile.setOrientation(LinearLayout.VERTICAL);
				tile.setBackgroundColor(ticked ? Color.rgb(51, 181, 229) : Color.TRANSPARENT);
				fillTile(tile, path);
				CheckedTextView name = new CheckedTextView(getActivity());
				name.setText(new File(path).getName());
				name.setCheckMarkDrawable(ticked ? android.R.drawable.checkbox_on_background
						: android.R.drawable.checkbox_off_background);
				name.setChecked(ticked);
				tile.addView(name);
				return tile;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		return grid;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		if (!selected.remove(path)) {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		notifyHost(selected.size());
	}

	// Puts a new file first, ticked.
	public void addItem(String path) {
		paths.add(0, path);
		selected.add(path);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
