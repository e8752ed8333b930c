/*
 * Shows the videos hidden in one named vault folder as a grid, and moves videos into and out of
 * that folder with encryption. Chosen paths arrive by broadcast, and add() moves each file to a
 * hidden directory on the same storage, encrypts it and saves a FileData row. The restore and
 * delete branches of onClick undo or drop those rows and files, and every file change is followed
 * by a media rescan. Tapping a tile decrypts the file in place for playback and stores its path in
 * preferences, so onResume can encrypt it again on return. On creation an InMobi interstitial is
 * requested, and a Millennial Media interstitial is fetched if that request fails.
 */
package com.zalvivex.secret.c.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.adapter.MediaGridViewAdapter;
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
import java.util.Map;

public class VideoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Folder name taken from the launching intent's "floder" extra; it becomes the title, the
     * parentFlolder filter in every query and the last segment of the hidden directory.
     */
    private String floder;
    private KJDB db;
    private RelativeLayout relative1, relative2;
    private GridView gridView;
    private Button add, del, reback;
    /**
     * Rows shown in the grid; the adapter is built over this list, and the onClick loops remove
     * entries from it by index.
     */
    private ArrayList<FileData> list = new ArrayList<FileData>();
    private MediaGridViewAdapter adapter;
    private MMInterstitial mmMyInterstitial;
    private IMInterstitial inMobInterstitial;

    // MM
    public static String mmMyApid = "YOUR_MM_APID";
    // InMob
    public static String mmMyInMobPorID = "YOUR_INMOBI_PROPERTY_ID";

    /**
     * Set to System.currentTimeMillis() whenever either interstitial is shown; nothing in this
     * class reads it.
     */
    public static long mShowAds = 0;
    /**
     * Debug logging for InMobi is turned on only when this is 1; nothing here changes it from 0.
     */
    private int mInmobDebug = 0;

    protected void initImMobG() {
        InMobi.initialize(this, mmMyInMobPorID);
        if(mInmobDebug == 1){
            InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
        }
    }

    protected void initImMobInterstitial() {
        inMobInterstitial = new IMInterstitial(this, mmMyInMobPorID);
    }

    /**
     * Creates the interstitial first if needed, so the listener always has an object to attach to.
     */
    protected void initInMobAdListener() {
        if (inMobInterstitial == null) {
            initImMobInterstitial();
        }
        inMobInterstitial.setIMInterstitialListener(new IMInterstitialListener() {

            @Override
            public void onShowInterstitialScreen(IMInterstitial imInterstitial) {

            }

            @Override
            public void onLeaveApplication(IMInterstitial imInterstitial) {

            }

            @Override
            public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {

            }

            @Override
            public void onInterstitialLoaded(IMInterstitial imInterstitial) {
                // Shows the ad as soon as it loads and stamps the show time.
                imInterstitial.show();
                mShowAds = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode) {
                // Falls back to the Millennial Media interstitial when InMobi reports a failure.
                requestMMAds();
            }

            @Override
            public void onInterstitialInteraction(IMInterstitial imInterstitial, Map<String, String> map) {

            }
        });
    }

    /**
     * When no interstitial exists yet, it is created and wired to the listener before loading, so
     * the loaded and failed callbacks still fire.
     */
    protected void requestInMobAds() {
        if (inMobInterstitial == null) {
            initImMobInterstitial();
            initInMobAdListener();
        }
        inMobInterstitial.loadInterstitial();
    }

    protected void initInMob() {
        initImMobG();
        initImMobInterstitial();
        initInMobAdListener();
    }

    /**
     * Builds the Millennial Media interstitial with its request and ad placement id; no fetch
     * happens until requestMMAds().
     */
    protected void initMMInterstitial() {
        mmMyInterstitial = new MMInterstitial(this);
        MMRequest request = new MMRequest();
        request.setIncome("65000");
        mmMyInterstitial.setMMRequest(request);
        mmMyInterstitial.setApid(mmMyApid);
    }

    protected void initMMAdListener() {
        if (mmMyInterstitial == null) {
            initMMInterstitial();
        }
        mmMyInterstitial.setListener(new RequestListener.RequestListenerImpl() {
            @Override
            public void requestCompleted(MMAd ad) {
                // Displays the ad once the fetch completes and stamps the show time, like the
                // InMobi path.
                mmMyInterstitial.display();
                mShowAds = System.currentTimeMillis();
            }

            @Override
            public void MMAdOverlayLaunched(MMAd ad) {

            }

            @Override
            public void MMAdRequestIsCaching(MMAd ad) {

            }

            @Override
            public void requestFailed(MMAd ad, MMException exception) {

            }

            @Override
            public void MMAdOverlayClosed(MMAd ad) {

            }

            @Override
            public void onSingleTap(MMAd ad) {

            }
        });
    }

    protected void requestMMAds() {
        if (mmMyInterstitial == null) {
            initMMInterstitial();
            initMMAdListener();
        }
        mmMyInterstitial.fetch();
    }

    protected void initMM() {
        initMMInterstitial();
        initMMAdListener();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagelist);
        findViewAndEvent();
        // Both ad clients are set up before the request, so an InMobi failure can fall through to
        // requestMMAds() with a ready listener.
        initMM();
        initInMob();
        requestInMobAds();
    }

    public void findViewAndEvent() {
        // 动态注册接收添加的视频的广播
        IntentFilter videoIntentFilter = new IntentFilter(
                "lNc_videoSelectedAction");
        // The permission argument limits delivery to senders that hold the package's SELECTION
        // permission.
        registerReceiver(videoBroadcastReceiver, videoIntentFilter,
                getPackageName() + ".permission.SELECTION", null);
        floder = getIntent().getStringExtra("floder");
        this.setTitle(floder);
        db = KJDB.create(this);
        // Loads only rows of type 2 for this folder; KJDB.fmValues is applied to the folder name
        // before it goes into the quoted clause.
        String where = "type=2"
                + " and parentFlolder='" + KJDB.fmValues(floder) + "'";
        List<FileData> all = db.findAllByWhere(FileData.class, where);
        for (FileData data : all) {
            list.add(data);
        }
        relative1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relative2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        gridView = (GridView) findViewById(R.id.gridView1);
        add = (Button) findViewById(R.id.addFile);
        adapter = new MediaGridViewAdapter(this, 0, list,
                R.drawable.sp);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        add.setOnClickListener(this);
        add.setText(getString(R.string.addVideo));
        del = (Button) findViewById(R.id.del);
        del.setOnClickListener(this);
        reback = (Button) findViewById(R.id.reback);
        reback.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑注册接收视频的广播
        unregisterReceiver(videoBroadcastReceiver);
    }

    BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "list" extra carries the absolute paths of the videos chosen for hiding.
            add(intent.getStringArrayListExtra("list"));

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and finishes; the method returns false for every key.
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
            // Edit mode opens only when the folder has videos; it shows check boxes and swaps the
            // bottom bar from relative1 to relative2.
            case R.id.action_edit:
                if (list.size() > 0) {
                    item.setVisible(false);
                    menu.getItem(1).setVisible(true);
                    adapter.setCheckState(true);
                    relative1.setVisibility(View.GONE);
                    relative2.setVisibility(View.VISIBLE);
                }
                break;
            // Selects every tile and swaps menu item 1 for item 2.
            case R.id.action_all:
                adapter.changeAllState(true);
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(true);
                break;

            case R.id.action_notAll:
                adapter.changeAllState(false);
                menu.getItem(1).setVisible(true);
                menu.getItem(2).setVisible(false);
                // Clearing the selection also leaves edit mode, restoring menu item 0 and the
                // first bar.
                exitEditState();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * The local list shadows the field, so only files that were both moved and encrypted reach
     * adapter.addAll and the database.
     */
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
            // Both paths are rescanned on every iteration, whether or not the move succeeded.
            exportFile(data.getNewPath());
            exportFile(data.getOldPath());
            Log.e("moveFile: ", "" + isOK);
            Log.e("OldPath: ", data.getOldPath());
            Log.e("NewPath: ", data.getNewPath());
        }
        adapter.addAll(list);
    }

    private void exportFile(String fileName) {
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + fileName));
        sendBroadcast(intent);
    }

    /**
     * Builds the record for one path, with type 2 to match the class's queries. For
     * "/sdcard/DCIM/a.mp4" the name is "a.mp4", and FileUtils.freePath gets the vault directory
     * and "a.mp4m" to produce the new path.
     */
    private FileData getFileData(String path) {
        FileData data = new FileData();
        data.setName(new File(path).getName());
        data.setOldPath(path);
        data.setNewPath(FileUtils.freePath(getMountPoint(path), data.getName() + "m"));
        data.setParentFlolder(floder);
        data.setType(2);
        return data;
    }

    /**
     * Picks the internal card when the path contains its mount point and the external card
     * otherwise, then appends "/.<package>/<floder>"; the leading dot makes a hidden directory.
     * With internal mount "/storage/emulated/0" and folder "Trips", this gives
     * "/storage/emulated/0/.com.zalvivex.secret.c/Trips", created if missing.
     */
    private String getMountPoint(String path) {
        HashMap<String, SDCardInfo> listSdcard = SDCardUtil.getSDCard(this);
        String ParentFlolder = "";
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
        Log.e("ParentFlolder", ParentFlolder);
        return ParentFlolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFile:
                startActivity(new Intent(this, ChooseVideoActivity.class));
                break;
            case R.id.reback:
                // Restore moves each selected file back to its old path and decrypts it there,
                // then drops its row and grid entry.
                if (adapter.isCheckedHas()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsSelected()) {
                            FileData data = list.get(i);
                            // not restored (no folder, or a file of that name there): still listed
                            if (!FileUtils.moveFile(data.getNewPath(),
                                    data.getOldPath()))
                                continue;
                            try {
                                // The "content:/" prefix is stripped before decrypting so a plain
                                // filesystem path is passed.
                                FileEncryptAndDecrypt.decrypt(data.getOldPath().replace("content:/", ""));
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
                            // Removal shifts the next row into index i, so i is stepped back. With
                            // [A,B,C] and A and B selected, A is removed at 0, i returns to 0 and
                            // B is checked there.
                            i--;
                        }
                    }
                }
                exitEditState();
                break;
            case R.id.del:
                // Delete removes the row and the encrypted vault copy only; the original path is
                // just rescanned.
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

    /**
     * A negative id is taken to mean no usable key, so the row is matched by type, folder and old
     * path instead; otherwise KJDB deletes it by the entity.
     */
    private void deleteFileFromDB(FileData data) {
        if (data.getId() < 0) {
            db.deleteByWhere(
                    FileData.class,
                    "type=2" + " and parentFlolder='"
                            + KJDB.fmValues(floder) + "' and oldPath='"
                            + KJDB.fmValues(data.getOldPath()) + "'");
        } else {
            db.delete(data);
        }
    }

    /**
     * Returns to browse mode: only menu item 0 is visible, all checks are cleared and the first
     * bottom bar is shown again.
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

    private final static int requestCodeOPEN = 1111;
    /**
     * Path of the vault file currently decrypted for playback; it is also kept under
     * "encryptVideo" in preferences so it survives the activity being recreated.
     */
    private String tempFilePath = null;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // When a result arrives with this request code, the played file is encrypted again.
            case requestCodeOPEN:
                try {
                    FileEncryptAndDecrypt.encrypt(tempFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences and their editor are created lazily here, before any tap can reach
        // onItemClick, which uses edit.
        if (sp == null || edit == null) {
            sp = getSharedPreferences((String) null, MODE_PRIVATE);
            edit = sp.edit();
        }
        // A stored path means a video was left decrypted by an earlier tap; it is re-encrypted and
        // the key is cleared.
        tempFilePath = sp.getString("encryptVideo", tempFilePath);
        if (tempFilePath != null) {
            try {
                FileEncryptAndDecrypt.PlayPath = "";
                FileEncryptAndDecrypt.encrypt(tempFilePath);
                // Writing null clears the key only after encryption succeeds; if encryption
                // throws, the path stays stored and the next resume tries again.
                tempFilePath = null;
                edit.putString("encryptVideo", tempFilePath);
                edit.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Decrypts the tapped file in place and records it as PlayPath before opening it in a
        // video player.
        tempFilePath = list.get(position).getNewPath();
        try {
            FileEncryptAndDecrypt.decrypt(tempFilePath.replace("content:/", ""));
            FileEncryptAndDecrypt.PlayPath = tempFilePath.replace("content:/", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is committed before the player opens, so onResume can find and re-encrypt the
        // file when the user returns.
        edit.putString("encryptVideo", tempFilePath);
        edit.commit();
        OpenFileUtils open = new OpenFileUtils();
        File f = new File(tempFilePath);
        open.openVideoFile(this, f);
    }

}
