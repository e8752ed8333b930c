package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.secret.c.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * Picks files of one folder, starting at the external storage: a tap on a folder goes in, the
 * first entry ("..") or Back goes up, a tap on a file ticks it. OK returns the folder, the ticked
 * names and their count; Back in the start folder returns nothing.
 */
public class FilePickerActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private File start, current;
	private ArrayList<File> entries = new ArrayList<File>();
	private ArrayList<String> ticked = new ArrayList<String>();
	private TextView pathView;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_picker);
		pathView = (TextView) findViewById(R.id.pickerPath);
		ListView listView = (ListView) findViewById(R.id.pickerList);
		adapter = new EntryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.pickerOk).setOnClickListener(this);
		start = Environment.getExternalStorageDirectory();
		show(start);
	}

	/** Lists a folder: folders first, then files, each by name. */
	private void show(File folder) {
		current = folder;
		ticked.clear();
		entries.clear();
		File[] files = folder.listFiles();
		if (files != null) {
			entries.addAll(Arrays.asList(files));
		}
		Collections.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		if (!isStart()) {
			entries.add(0, folder.getParentFile());
		}
		pathView.setText(folder.getPath());
		adapter.notifyDataSetChanged();
	}

	private boolean isStart() {
		return current.equals(start);
	}

	private boolean isUp(int position) {
		return position == 0 && !isStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = entries.get(position);
		if (isUp(position) || f.isDirectory()) {
			show(f);
		} else {
			if (!ticked.remove(f.getName())) {
				ticked.add(f.getName());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		if (isStart()) {
			super.onBackPressed();
		} else {
			show(current.getParentFile());
		}
	}

	@Override
	public void onClick(View v) {
		ExFilePickerParcelObject object = new ExFilePickerParcelObject(
				current.getPath(), new ArrayList<String>(ticked), ticked.size());
		setResult(RESULT_OK, new Intent().putExtra(
				ExFilePickerParcelObject.class.getCanonicalName(), object));
		finish();
	}

	class EntryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.file_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.fileName);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.fileCheck);
			// the row takes the tap, the box only shows it
			check.setClickable(false);
			File f = entries.get(position);
			if (isUp(position)) {
				name.setText(getString(R.string.picker_up));
				check.setVisibility(View.INVISIBLE);
			} else if (f.isDirectory()) {
				name.setText(f.getName() + "/");
				check.setVisibility(View.INVISIBLE);
			} else {
				name.setText(f.getName());
				check.setVisibility(View.VISIBLE);
				check.setChecked(ticked.contains(f.getName()));
			}
			return convertView;
		}
	}
}
