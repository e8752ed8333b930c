package com.zalvivex.secret.c.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.adapter.MediaGridViewAdapter;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;
import com.zalvivex.secret.c.utils.FileUtils;
import com.zalvivex.secret.c.utils.SDCardInfo;
import com.zalvivex.secret.c.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pictures of one vault folder (extra "floder") as a grid: adds pictures picked in
 * ChooseImageActivity, opens one in ImageShowActivity2, restores or deletes the ticked ones.
 */
public class ImageActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private final static int requestCodeSHOW = 1112;
    private String floder;
    private KJDB db;
    private RelativeLayout relative1, relative2;
    private GridView gridView;
    private Button add, del, reback;
    private ArrayList<FileData> list = new ArrayList<FileData>();
    private MediaGridViewAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagelist);
        findViewAndEvent();
    }

    public void findViewAndEvent() {
        // 动态注册接收添加的图片的广播
        IntentFilter imageIntentFilter = new IntentFilter(
                "lNc_imageSelectedAction");
        registerReceiver(imageBroadcastReceiver, imageIntentFilter,
                getPackageName() + ".permission.SELECTION", null);
        floder = getIntent().getStringExtra("floder");
        this.setTitle(floder);
        db = KJDB.create(this);
        loadList();
        relative1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relative2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        gridView = (GridView) findViewById(R.id.gridView1);
        add = (Button) findViewById(R.id.addFile);
        adapter = new MediaGridViewAdapter(this, 0, list,
                R.drawable.tp);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        add.setOnClickListener(this);
        add.setText(getString(R.string.addImage));
        del = (Button) findViewById(R.id.del);
        del.setOnClickListener(this);
        reback = (Button) findViewById(R.id.reback);
        reback.setOnClickListener(this);
    }

    private void loadList() {
        list.clear();
        String where = "type=1"
                + " and parentFlolder='" + KJDB.fmValues(floder) + "'";
        List<FileData> all = db.findAllByWhere(FileData.class, where);
        for (FileData data : all) {
            list.add(data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑注册接收图片的广播
        unregisterReceiver(imageBroadcastReceiver);
    }

    BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            add(intent.getStringArrayListExtra("list"));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK, new Intent());
            this.finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                break;
            case R.id.action_edit:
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
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    private void add(ArrayList<String> filePathList) {
        ArrayList<FileData> list = new ArrayList<FileData>();
        for (int i = 0; i < filePathList.size(); i++) {
            FileData data = getFileData(filePathList.get(i));
            Boolean isOK = FileUtils.moveFile(data.getOldPath(),
                    data.getNewPath());
            try {
                FileEncryptAndDecrypt.encrypt(data.getNewPath());
            } catch (IOException e) {
                e.printStackTrace();
                if (isOK)
                    FileUtils.moveFile(data.getNewPath(), data.getOldPath());
                isOK = false;
            }
            // kept only when moved and scrambled; else the file stays where it was
            if (isOK) {
                list.add(data);
                db.save(data);
            }
            exportFile(data.getNewPath());
            exportFile(data.getOldPath());
            Log.e("moveFile: ", "" + isOK);
        }
        adapter.addAll(list);
    }

    private void exportFile(String fileName) {
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + fileName));
        sendBroadcast(intent);
    }

    private FileData getFileData(String path) {
        FileData data = new FileData();
        data.setName(new File(path).getName());
        data.setOldPath(path);
        data.setNewPath(FileUtils.freePath(getMountPoint(path), data.getName() + "m"));
        data.setParentFlolder(floder);
        data.setType(1);
        return data;
    }

    private String getMountPoint(String path) {
        HashMap<String, SDCardInfo> listSdcard = SDCardUtil.getSDCard(this);
        String ParentFlolder;
        if (path.contains(listSdcard.get(SDCardUtil.SDCARD_INTERNAL)
                .getMountPoint()))
            ParentFlolder = listSdcard.get(SDCardUtil.SDCARD_INTERNAL)
                    .getMountPoint()
                    + "/."
                    + getPackageName()
                    + "/"
                    + floder;
        else
            ParentFlolder = listSdcard.get(SDCardUtil.SDCARD_EXTERNAL)
                    .getMountPoint()
                    + "/."
                    + getPackageName()
                    + "/"
                    + floder;
        if (!new File(ParentFlolder).exists())
            new File(ParentFlolder).mkdirs();
        return ParentFlolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFile:
                startActivity(new Intent(this, ChooseImageActivity.class));
                break;
            case R.id.reback:
                if (adapter.isCheckedHas()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsSelected()) {
                            FileData data = list.get(i);
                            // not restored (no folder, or a file of that name there): still listed
                            if (!FileUtils.moveFile(data.getNewPath(),
                                    data.getOldPath()))
                                continue;
                            try {
                                FileEncryptAndDecrypt.decrypt(data.getOldPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // not restored: back into the vault, still listed
                                FileUtils.moveFile(data.getOldPath(), data.getNewPath());
                                continue;
                            }
                            deleteFileFromDB(data);
                            list.remove(data);
                            exportFile(data.getNewPath());
                            exportFile(data.getOldPath());
                            i--;
                        }
                    }
                }
                exitEditState();
                break;
            case R.id.del:
                if (adapter.isCheckedHas()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsSelected()) {
                            FileData data = list.get(i);
                            deleteFileFromDB(data);
                            list.remove(data);
                            FileUtils.delete(data.getNewPath());
                            exportFile(data.getNewPath());
                            i--;
                        }
                    }
                }
                exitEditState();
                break;
        }
    }

    /** Rows added here since the list was read have no id yet: they are matched by path. */
    private void deleteFileFromDB(FileData data) {
        if (data.getId() < 0) {
            db.deleteByWhere(
                    FileData.class,
                    "type=1" + " and parentFlolder='"
                            + KJDB.fmValues(floder) + "' and oldPath='"
                            + KJDB.fmValues(data.getOldPath()) + "'");
        } else {
            db.delete(data);
        }
    }

    private void exitEditState() {
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setVisible(true);
        adapter.changeAllState(false);
        adapter.setCheckState(false);
        relative1.setVisibility(View.VISIBLE);
        relative2.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeSHOW) {
            // the viewer may have restored or deleted pictures
            loadList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        startActivityForResult(new Intent(this, ImageShowActivity2.class)
                .putExtra("pos", position).putExtra("floder", floder),
                requestCodeSHOW);
    }

}
