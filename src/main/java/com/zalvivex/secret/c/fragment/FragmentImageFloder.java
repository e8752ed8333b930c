/*
 * Lists image folders, the FileFloder rows of type 1, and lets the user create, open, restore or
 * delete them. A folder's files are the FileData rows of type 1 whose parentFlolder equals the
 * folder's name. Creating goes through a dialog whose text becomes the folder name. Tapping a
 * folder starts ImageActivity with that name and refreshes the list when it returns RESULT_OK.
 * Restore and delete work on the selected folders: first on their file rows and files, then on the
 * folder row and its hidden directories on both storage cards.
 */
package com.zalvivex.secret.c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.activity.ImageActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.adapter.ImageFloderListAdapter;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.data.FileFloder;
import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;
import com.zalvivex.secret.c.utils.FileUtils;
import com.zalvivex.secret.c.utils.SDCardInfo;
import com.zalvivex.secret.c.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentImageFloder extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
    private ImageFloderListAdapter adapter;
    private KJDB db;
    private  ArrayList<FileFloder> list = new ArrayList<FileFloder>();
    private RelativeLayout relative1, relative2;
    private Button add;
    /**
     * Request code for ImageActivity. onActivityResult refreshes the list only for this code
     * together with RESULT_OK.
     */
    private final int requestImageCode = 111;
    
	/** The system makes the fragment anew (after a rotation) with this and the saved arguments. */
	public FragmentImageFloder() {
	}

	/**
	 * Stores the section number in the arguments for onAttach, also after the fragment is rebuilt.
	 */
	public FragmentImageFloder(int sectionNumber) {
		Bundle args = new Bundle();
		args.putInt("SECTION_NUMBER", sectionNumber);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_imagefloderlist, container, false);
		findViewAndEvent(rootView);
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be MainActivity for the cast that follows. It receives the stored section
		// number.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt("SECTION_NUMBER"));
	}
	
    public void findViewAndEvent(View v) {
    	db = KJDB.create(getActivity());//创建对象，传入上下文
    	// Every folder row of type 1 is loaded into the list that the adapter is given below, so
    	// later adds and removes on list are what the view shows.
    	List<FileFloder> temp = db.findAllByWhere(FileFloder.class,"type=1");
    	for(FileFloder item : temp){
    		list.add(item);
    	}
        listView = (ListView) v.findViewById(R.id.listFile);
        
        relative1 = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
        relative2 = (RelativeLayout) v.findViewById(R.id.relativeLayout2);
        
        add = (Button) v.findViewById(R.id.addFile);
        add.setOnClickListener(this);
        add.setText(getString(R.string.alert_dialog_createImageFloder));
        
        del = (Button) v.findViewById(R.id.del);
        del.setOnClickListener(this);
        reback = (Button) v.findViewById(R.id.reback);
        reback.setOnClickListener(this);
        
        adapter = new ImageFloderListAdapter(getActivity(), list,
				R.drawable.tp);
        adapter.setFileType(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A transparent cache color hint shows no solid color behind rows while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
    
    private Menu menu;//获取菜单项

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 填充菜单布局
        inflater.inflate(R.menu.edit, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.action_edit:
        	// Edit state is entered only when there is at least one folder.
        	if(list.size() > 0){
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

    public Boolean goBack(){
    	Boolean back = false;
		// Returns true after leaving edit state only when the adapter was in check state. A false
		// result tells the host to handle back itself.
		if(adapter.getCheckState()){
			back = true;
			adapter.changeAllState(false);
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
	        exitEditState();
		}
		return back;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == requestImageCode) {
        	if(resultCode == Activity.RESULT_OK){
        		adapter.notifyDataSetChanged();
        	}
    	}
    }

    private Button reback, del;
    
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addFile:
			createDialog().show();
			break;
		case R.id.reback:
			if(adapter.isCheckedHas()){
				// position steps back one after a removal so the row that shifts into that index
				// is checked too. A kept folder is not removed, so the index then advances
				// normally.
				for(int position = 0; position < list.size(); position++){
					if(list.get(position).getIsSelected()){
						FileFloder temp = list.get(position);
						// A folder's files are found by its name, escaped with KJDB.fmValues for
						// the quoted literal.
						String where = "type=1 and parentFlolder='" + KJDB.fmValues(temp.getFloferName()) + "'";
						List<FileData> tempList = db.findAllByWhere(FileData.class, where);
						// kept turns true when any file of this folder could not be restored.
						boolean kept = false;
						for(FileData item : tempList){
							// Each file is moved back, decrypted at its original path, and both
							// paths are rescanned. One that fails goes back and keeps its row.
							if (!FileUtils.moveFile(item.getNewPath(), item.getOldPath())) {
								kept = true;
								continue;
							}
							try {
								FileEncryptAndDecrypt.decrypt(item.getOldPath());
								db.delete(item);
							} catch (IOException e) {
								e.printStackTrace();
								FileUtils.moveFile(item.getOldPath(), item.getNewPath());
								kept = true;
							}
							exportFile(item.getNewPath());
							exportFile(item.getOldPath());
						}
						// A folder that still holds a file stays. Else its rows, the folder row
						// and its directories go.
						if (kept)
							continue;
						// Clears any rows of the folder that still match, before the folder row
						// itself is deleted.
						db.deleteByWhere(FileData.class, where);
						list.remove(temp);
						db.delete(temp);
						delMountPoint(temp.getFloferName());
						position--;
					}
				}
			}
			// Edit state ends after either action, even when nothing was selected.
			exitEditState();
			break;
		case R.id.del:
			if(adapter.isCheckedHas()){
				for(int position = 0; position < list.size(); position++){
					if(list.get(position).getIsSelected()){
						FileFloder temp = list.get(position);
						String where = "type=1 and parentFlolder='" + KJDB.fmValues(temp.getFloferName()) + "'";
						List<FileData> tempList = db.findAllByWhere(FileData.class, where);
						// Delete removes only the encrypted copies at their new paths and rescans
						// them; nothing is put back at the old paths.
						for(FileData item : tempList){
							FileUtils.delete(item.getNewPath());
							exportFile(item.getNewPath());
						}
						// The folder row, its list entry, its file rows and its directories all
						// go, with no check on whether the file deletes worked.
						db.delete(temp);
						list.remove(temp);
						db.deleteByWhere(FileData.class, where);
						delMountPoint(temp.getFloferName());
						position--;
					}
				}
			}
			exitEditState();
			break;
		}    
	}
	
	private void exportFile(String fileName){
		getActivity().sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
	}
	
	/**
	 * Builds mount/.package/folder on the internal card and then on the external card, and deletes
	 * each one that exists; File.delete removes a directory only when it is empty. Example: folder
	 * "Trip" gives "<internal>/.<package>/Trip" and "<external>/.<package>/Trip", and the external
	 * path is returned.
	 */
	private String delMountPoint(String floder) {
		HashMap<String, SDCardInfo> listSdcard = SDCardUtil.getSDCard(getActivity());
		String ParentFlolder = listSdcard.get(SDCardUtil.SDCARD_INTERNAL).getMountPoint()
				+ "/." + getActivity().getPackageName() + "/" + floder;
		if(new File(ParentFlolder).exists()){
			new File(ParentFlolder).delete();
		}
		ParentFlolder = listSdcard.get(SDCardUtil.SDCARD_EXTERNAL).getMountPoint()
				+ "/." + getActivity().getPackageName() + "/" + floder;
		if(new File(ParentFlolder).exists()){
			new File(ParentFlolder).delete();
		}
		Log.e("ParentFlolder", ParentFlolder);
		return ParentFlolder;
	}
	/**
	 * Leaves edit state: hides menu items 1 and 2, shows item 0, clears every selection and the
	 * check state, and swaps the edit bar back to the normal bar.
	 */
	private void exitEditState(){
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(0).setVisible(true);
		adapter.changeAllState(false);
		adapter.setCheckState(false);
		relative1.setVisibility(View.VISIBLE);
		relative2.setVisibility(View.GONE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		// The folder name goes as the "floder" extra, and the request code lets onActivityResult
		// refresh the list.
		startActivityForResult(new Intent(getActivity(), ImageActivity.class)
				.putExtra("floder", list.get(position).getFloferName()), requestImageCode);
	}
	
	/**
	 * Builds the create-folder dialog. A name counts only when it is not blank after trimming, and
	 * it is then saved as typed, untrimmed.
	 */
	private Dialog createDialog() {
		final EditText edit = new EditText(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(null)
				.setTitle(getString(R.string.alert_dialog_createImageFloder))
				.setView(edit)
				.setPositiveButton(R.string.alert_dialog_create,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(edit.getText().toString().trim().length() > 0){
									addFolder(edit.getText().toString());
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		// The dialog is created before the editor listener is set, so the listener can dismiss it.
		final Dialog dialog = builder.create();
		edit.setSingleLine();
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
                // Both the IME Done action and a hardware Enter key press create the folder.
                // The dialog closes even when the name was blank.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                	Log.e("aaaaaaa", "event != null && event.getKeyCode() == KeyEvent.ACTION_DOWNE");
                	if(edit.getText().toString().trim().length() > 0){
						addFolder(edit.getText().toString());
                	}
					dialog.dismiss();
                    return true;
                }
				return false;
			}
		});
		return dialog;
	}
	
	/**
	 * Saves the row under a placeholder name and reads it back by that name to get the stored row
	 * with its id. It then renames that row and updates it, and adds the reloaded object to the
	 * list, so later deletes act on the same database row.
	 */
	private void addFolder(String name){
		// save under a placeholder name first, then reload the row to get its id
		String tempName = "_myfld";
		FileFloder temp = new FileFloder();
		temp.setFloferName(tempName);
		temp.setType(1);
		db.save(temp);
		// get(0) takes the first row the query returns for the placeholder name.
		temp = db.findAllByWhere(FileFloder.class, "type=1 and floferName='" + tempName + "'").get(0);
		temp.setFloferName(name);
		list.add(temp);
		db.update(temp);
		adapter.notifyDataSetChanged();
	}
}
