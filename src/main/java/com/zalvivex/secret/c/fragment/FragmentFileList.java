/*
 * Keeps a list of hidden ordinary files, the FileData rows of type 0 whose parentFlolder is
 * "files", and lets the user add, restore, delete and open them. Adding starts a picker activity.
 * Its result moves each picked file into a hidden directory under the mount point of the storage
 * it came from, encrypts it there, and saves a row. Restore and delete act on the rows the adapter
 * marks selected, keeping the list, the database and the files in step, and every path touched is
 * sent to the media scanner. Opening a file decrypts it in place and stores its path in shared
 * preferences, so it is encrypted again on resume.
 */
package com.zalvivex.secret.c.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.zalvivex.secret.c.activity.FilePickerActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.adapter.FileListAdapter;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;
import com.zalvivex.secret.c.utils.FileUtils;
import com.zalvivex.secret.c.utils.OpenFileUtils;
import com.zalvivex.secret.c.utils.SDCardInfo;
import com.zalvivex.secret.c.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class FragmentFileList extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** The system makes the fragment anew (after a rotation) with this and the saved arguments. */
	public FragmentFileList() {
	}

	/**
	 * Stores the section number in the arguments so onAttach can read it back, also after the
	 * fragment is rebuilt.
	 */
	public FragmentFileList(int sectionNumber) {
		super();
		Bundle args = new Bundle();
		args.putInt("SECTION_NUMBER", sectionNumber);
		setArguments(args);
	}

	private ListView listView;
	private FileListAdapter adapter;
	private KJDB db;
	/**
	 * Folder name saved in each row's parentFlolder and used as the last directory of the hidden
	 * path. The load query and the fallback delete both match on it.
	 */
	private String floder = "files";
	/**
	 * The same list object is given to the adapter, so the rows added or removed here are what the
	 * list view shows after the adapter refreshes.
	 */
	private ArrayList<FileData> list = new ArrayList<FileData>();
	private RelativeLayout relative1, relative2;
	private Button add;

	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_filelist,
				container, false);
		findViewAndEvent(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Lets the host leave edit state on a back press. It clears selections, restores the normal
	 * bars and returns true only when the adapter was in check state; otherwise it returns false
	 * so the host can handle back itself.
	 */
	public Boolean goBack() {
		Boolean back = false;
		if (adapter.getCheckState()) {
			back = true;
			adapter.changeAllState(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
			exitEditState();
		}
		return back;
	}

	private Menu menu;// 获取菜单项

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit, menu);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_edit:
			// Edit state is entered only when there is something to select. An empty list leaves
			// the menu unchanged.
			if (list.size() > 0) {
				item.setVisible(false);
				menu.getItem(1).setVisible(true);
				adapter.setCheckState(true);
				relative1.setVisibility(View.GONE);
				relative2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.action_all:
			adapter.changeAllState(true);
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(true);
			break;
		case R.id.action_notAll:
			adapter.changeAllState(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
			exitEditState();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be MainActivity for the cast that follows. It receives the section number
		// stored by the constructor.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt("SECTION_NUMBER"));
	}

	public void findViewAndEvent(View rootView) {
		// Saved rows are loaded before the adapter is built, so the list opens with every hidden
		// file of this folder. The folder name is escaped with KJDB.fmValues before it goes into
		// the quoted where literal.
		db = KJDB.create(getActivity());// 创建对象，传入上下文
		List<FileData> temp = db.findAllByWhere(FileData.class,
				"type=0 and parentFlolder='" + KJDB.fmValues(floder) + "'");
		for (FileData item : temp) {
			list.add(item);
		}
		listView = (ListView) rootView.findViewById(R.id.listFile);

		relative1 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
		relative2 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);

		add = (Button) rootView.findViewById(R.id.addFile);
		adapter = new FileListAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		add.setOnClickListener(this);

		del = (Button) rootView.findViewById(R.id.del);
		del.setOnClickListener(this);
		reback = (Button) rootView.findViewById(R.id.reback);
		reback.setOnClickListener(this);
	}

	/**
	 * Request codes that tell onActivityResult whether a picker result or an opened file has come
	 * back.
	 */
	private final static int EX_FILE_PICKER_RESULT = 0x0000;
	private final static int requestCodeOPEN = 0x0457;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EX_FILE_PICKER_RESULT) {
			if (data != null) {
				ExFilePickerParcelObject object = (ExFilePickerParcelObject) data
						.getParcelableExtra(ExFilePickerParcelObject.class
								.getCanonicalName());
				// All picked names share one parent directory, object.path, and object.count is
				// the number of names.
				if (object.count > 0) {
					String mount;
					FileData temp;
					for (int i = 0; i < object.count; i++) {
						// The hidden directory depends only on object.path, so it is the same for
						// each name. getMountPoint also creates the directory when it is missing.
						mount = getMountPoint(object.path);
						temp = new FileData();
						temp.setName(object.names.get(i));
						temp.setParentFlolder(floder);
						temp.setOldPath(object.path + "/" + object.names.get(i));
						// Example: picked directory "/storage/sdcard0/DCIM" with name "a.jpg"
						// gives old path "/storage/sdcard0/DCIM/a.jpg" and new path
						// "<mount>/.<package>/files/a.jpgm" ("1_a.jpgm" and so on when that is
						// taken). The trailing "m" is part of every stored new path.
						temp.setNewPath(FileUtils.freePath(mount, object.names.get(i)
								+ "m"));
						temp.setType(0);
						// The row is saved only when the move and encryption worked; a file they
						// fail on stays where it was.
						Boolean isOK = FileUtils.moveFile(temp.getOldPath(), temp.getNewPath());
						try {
							FileEncryptAndDecrypt.encrypt(temp.getNewPath());
						} catch (IOException e) {
							e.printStackTrace();
							if (isOK)
								FileUtils.moveFile(temp.getNewPath(), temp.getOldPath());
							isOK = false;
						}
						if (isOK) {
							list.add(temp);
							db.save(temp);
						}
						Log.e("OldPath: ", temp.getOldPath());
						Log.e("NewPath: ", temp.getNewPath());
						// Both the old and the new path are rescanned whether or not the hide
						// worked, so media listings follow what is actually on disk.
						exportFile(temp);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if(requestCode == requestCodeOPEN){
			try {
				FileEncryptAndDecrypt.encrypt(tempFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the hidden directory for a picked path: the internal card is used if the path
	 * contains its mount point, else the external card. Example: with internal mount
	 * "/storage/sdcard0", the path "/storage/sdcard0/DCIM" gives
	 * "/storage/sdcard0/.<package>/files".
	 */
	private String getMountPoint(String filePath) {
		HashMap<String, SDCardInfo> listSdcard = SDCardUtil
				.getSDCard(getActivity());
		String ParentFlolder;
		if (filePath.contains(listSdcard.get(SDCardUtil.SDCARD_INTERNAL)
				.getMountPoint())) {
			ParentFlolder = listSdcard.get(SDCardUtil.SDCARD_INTERNAL)
					.getMountPoint()
					+ "/."
					+ getActivity().getPackageName()
					+ "/"
					+ floder;
		} else {
			ParentFlolder = listSdcard.get(SDCardUtil.SDCARD_EXTERNAL)
					.getMountPoint()
					+ "/."
					+ getActivity().getPackageName()
					+ "/"
					+ floder;
		}
		// mkdirs creates the hidden directory and any missing parents, so the move that follows
		// has a target directory.
		if (!new File(ParentFlolder).exists()) {
			new File(ParentFlolder).mkdirs();
		}
		Log.e("ParentFlolder", ParentFlolder);
		return ParentFlolder;
	}

	private Button reback, del;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addFile:
			Intent i = new Intent(getActivity(), FilePickerActivity.class);
			i.putExtra("DisableNewFolderButton", true);
			i.putExtra("ViewType", 1);
			startActivityForResult(i, EX_FILE_PICKER_RESULT);
			break;
		case R.id.reback:
			if (adapter.isCheckedHas()) {
				// After a removal, position steps back one so the loop looks again at the index
				// the next row has shifted into. With rows 0 and 1 both selected, removing row 0
				// moves row 1 to index 0; position goes to -1, and the loop's increment brings it
				// back to 0.
				for (int position = 0; position < list.size(); position++) {
					if (list.get(position).getIsSelected()) {
						FileData temp = list.get(position);
						// A restore moves the file back, then decrypts it at its original path;
						// where that fails the file stays hidden (a file of its name there stays).
						if (!FileUtils.moveFile(temp.getNewPath(), temp.getOldPath()))
							continue;
						try {
							FileEncryptAndDecrypt.decrypt(temp.getOldPath());
						} catch (IOException e) {
							e.printStackTrace();
							FileUtils.moveFile(temp.getOldPath(), temp.getNewPath());
							continue;
						}
						// The row and the list entry are removed only after both the move and the
						// decryption worked, and both paths are then rescanned.
						deleteFileFromDB(temp);
						list.remove(temp);
						exportFile(temp);
						position--;
					}
				}
			}
			// Edit state ends after either action, even when nothing was selected.
			exitEditState();
			break;
		case R.id.del:
			if (adapter.isCheckedHas()) {
				// Uses the same index step-back as restore. Deleting removes the encrypted copy at
				// the new path and rescans only that path; nothing is put back at the old path.
				for (int position = 0; position < list.size(); position++) {
					if (list.get(position).getIsSelected()) {
						FileData temp = list.get(position);
						deleteFileFromDB(temp);
						list.remove(temp);
						FileUtils.delete(temp.getNewPath());
						exportFile(temp.getNewPath());
						position--;
					}
				}
			}
			exitEditState();
			break;
		}
	}

	/**
	 * A negative id is taken to mean the row's database id is not known, so the row is matched by
	 * folder and old path instead. Any other id deletes by id.
	 */
	private void deleteFileFromDB(FileData fd) {
		if (fd.getId() < 0) {
			db.deleteByWhere(
					FileData.class,
					"type=0 and parentFlolder='"
							+ KJDB.fmValues(floder)
							+ "' and oldPath='"
							+ KJDB.fmValues(fd.getOldPath()) + "'");
		} else {
			db.delete(fd);
		}
	}

	/**
	 * Asks the media scanner to rescan both paths of a file, so media listings follow the move in
	 * either direction.
	 */
	private void exportFile(FileData file) {
		exportFile(file.getNewPath());
		exportFile(file.getOldPath());
	}

	private void exportFile(String fileName) {
		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + fileName)));
	}

	private Uri exportToGallery(String filename) {
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, filename);
		Uri uri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + filename)));
		return uri;
	}

	/**
	 * Leaves edit state: hides menu items 1 and 2, shows item 0 again, clears every selection and
	 * the check state, and shows the normal bottom bar in place of the edit bar.
	 */
	private void exitEditState() {
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(0).setVisible(true);
		adapter.changeAllState(false);
		adapter.setCheckState(false);
		relative1.setVisibility(View.VISIBLE);
		relative2.setVisibility(View.GONE);
	}

	/**
	 * Path of a file left decrypted by an open, or null when none is waiting to be encrypted.
	 */
	private String tempFilePath = null;
	@Override
	public void onResume() {
		super.onResume();
		// Preferences are fetched on the first resume. onItemClick writes through edit, so it
		// relies on a resume having run first.
		if(sp == null || edit == null){
			sp = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE);
			edit = sp.edit();
		}
		
		// re-encrypt a file left decrypted by a previous open
		tempFilePath = sp.getString("encryptFile", tempFilePath);
		// The stored path wins over the field. The key is cleared only after encryption succeeds,
		// so a failure is retried on the next resume.
		if(tempFilePath != null){
			try {
				FileEncryptAndDecrypt.encrypt(tempFilePath);
				tempFilePath = null;
				edit.putString("encryptFile", tempFilePath);
				edit.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The file is decrypted at its hidden path, and the path is saved only after that works,
		// so a later resume or request result knows to encrypt it again.
		tempFilePath = list.get(position).getNewPath();
		try {
			FileEncryptAndDecrypt.decrypt(tempFilePath);
			edit.putString("encryptFile", tempFilePath);
			edit.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		OpenFileUtils open = new OpenFileUtils();
		File file = new File(tempFilePath);
		open.openSecretFile(getActivity(), file);
	}
}
