/*
 * Shows one hidden picture from a vault folder full-screen and lets the user delete it, restore it
 * to its old path, or share it. findViewAndEvent reads the folder and start index from the
 * launching Intent, loads that folder's type=1 FileData rows into list, and draws list[pos]. The
 * delete and restore buttons change the database, the list and the files together, then showNext
 * moves on or closes the screen. Alongside this, onCreate starts an interstitial ad chain: an
 * InMobi request first, with a Millennial Media fetch only when that fails. Either ad stamps
 * mShowAds when it is shown.
 */
package com.zalvivex.secret.c.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;
import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.utils.FileUtils;
import com.zalvivex.secret.c.utils.Utils;
import com.zalvivex.secret.c.view.ScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * @desc 新锁图-界面图片显示Activity
 * 主要功能:
 * 1. 显示所选图片.
 * 2. 删除、恢复所选择图片
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account identifiers handed to the two ad SDKs when their interstitials are built.
     */
    public static String mmMyInMobPorID = "YOUR_INMOBI_PROPERTY_ID";
    public static String mmMyApid = "YOUR_MM_APID";
    /**
     * Time in milliseconds at which either listener last showed an interstitial. It is static, so
     * all instances of this class share it.
     */
    public static long mShowAds = 0;

    private ScaleImageView imageView;
    /**
     * Rows for the current folder in database order. pos indexes into this list, and del or reback
     * remove from it.
     */
    private ArrayList<FileData> list = new ArrayList<FileData>();
    private int pos = 0;

    private Button del;
    private Button reback;

    private Button share;

    private KJDB db;
    /**
     * Folder name from the launching Intent, used as the screen title and in every database
     * filter.
     */
    private String floder;
    /**
     * maxWidth holds the screen's shorter side and maxHeight its longer side, so decode bounds do
     * not depend on orientation.
     */
    private int maxWidth;
    private int maxHeight;
    private MMInterstitial mmMyInterstitial;
    private IMInterstitial inMobInterstitial;
    private int mInmobDebug = 0;

    /**
     * Starts the InMobi SDK with the property id. Debug logging is turned on only when mInmobDebug
     * is 1, and nothing here changes it from 0.
     */
    protected void initImMobG() {
        InMobi.initialize(this, mmMyInMobPorID);
        if (1 == mInmobDebug) {

            InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
        }
    }

    protected void initImMobInterstitial() {
        inMobInterstitial = new IMInterstitial(this, mmMyInMobPorID);
    }

    /**
     * Creates the interstitial first if needed, then installs a listener that acts only on load
     * and failure.
     */
    protected void initInMobAdListener() {
        if (null == inMobInterstitial) initImMobInterstitial();
        inMobInterstitial.setIMInterstitialListener(new IMInterstitialListener() {
            @Override
            public void onShowInterstitialScreen(IMInterstitial arg0) {
            }

            @Override
            public void onLeaveApplication(IMInterstitial arg0) {
            }

            @Override
            public void onDismissInterstitialScreen(IMInterstitial arg0) {
            }

            @Override
            public void onInterstitialLoaded(IMInterstitial arg0) {
                // The ad is shown as soon as it loads and the show time is recorded.
                arg0.show();
                mShowAds = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode arg1) {
                // On failure the code falls back to the Millennial Media interstitial, so that
                // network is asked only after InMobi fails.
                requestMMAds();
            }

            @Override
            public void onInterstitialInteraction(IMInterstitial arg0, Map<String, String> arg1) {
            }
        });
    }

    /**
     * Lazily builds the interstitial and its listener, so the listener is in place before loading
     * starts.
     */
    protected void requestInMobAds() {
        if (null == inMobInterstitial) {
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
     * Builds the Millennial Media interstitial with its request and apid. Its listener is attached
     * separately by initMMAdListener.
     */
    protected void initMMInterstitial() {
        mmMyInterstitial = new MMInterstitial(this);
        com.millennialmedia.android.MMRequest request = new com.millennialmedia.android.MMRequest();
        request.setIncome("65000");
        mmMyInterstitial.setMMRequest(request);
        mmMyInterstitial.setApid(mmMyApid);
    }

    protected void initMMAdListener() {

        if (null == mmMyInterstitial) initMMInterstitial();
        mmMyInterstitial.setListener(new RequestListener.RequestListenerImpl() {
            @Override
            public void onSingleTap(MMAd arg0) {
            }

            @Override
            public void requestFailed(MMAd arg0, MMException arg1) {
            }

            @Override
            public void requestCompleted(MMAd arg0) {
                // Displays the fetched ad as soon as the request completes and records the time.
                mmMyInterstitial.display();
                mShowAds = System.currentTimeMillis();
            }

            @Override
            public void MMAdRequestIsCaching(MMAd arg0) {
            }

            @Override
            public void MMAdOverlayLaunched(MMAd arg0) {
            }

            @Override
            public void MMAdOverlayClosed(MMAd arg0) {
            }


        });

    }

    /**
     * Same lazy pattern as requestInMobAds: build and attach the listener on first use, then
     * fetch.
     */
    protected void requestMMAds() {
        if (null == mmMyInterstitial) {
            initMMInterstitial();
            initMMAdListener();
        }
        mmMyInterstitial.fetch();
    }

    protected void initMM() {
        initMMInterstitial();
        initMMAdListener();
    }

    /**
     * Builds the viewer before any ad work. Millennial Media is prepared before InMobi, so the
     * failure fallback finds it ready, and only the InMobi request is sent here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimage);
        findViewAndEvent();

        // Posted to the button's queue, so it runs 50 ms after onCreate returns rather than during
        // it. It hides the first item of the menu field inherited from BaseActivity.
        share.postDelayed(new Runnable() {
            public void run() {
                menu.getItem(0).setVisible(false);
            }
        }, 50);
        initMM();
        initInMob();
        requestInMobAds();
    }

    public void findViewAndEvent() {

        // pos defaults to 0 when the Intent carries none, and it must index an existing row,
        // because list.get(pos) below throws for an empty list.
        pos = getIntent().getIntExtra("pos", 0);
        floder = getIntent().getStringExtra("floder");
        setTitle(floder);

        db = KJDB.create(ImageShowActivity.this);

        // Only type=1 rows whose parentFlolder equals this folder are loaded. The folder name goes
        // through KJDB.fmValues before being placed between the quotes.
        list.addAll(db.findAllByWhere(FileData.class, "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "'"));

        imageView = (ScaleImageView) findViewById(R.id.photo);
        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(this);
        del = (Button) findViewById(R.id.del);
        del.setOnClickListener(this);
        reback = (Button) findViewById(R.id.reback);
        reback.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);
        // For a 1080x1920 screen in either orientation, maxWidth is 1080 and maxHeight is 1920.
        maxWidth = displayMetrics.heightPixels < displayMetrics.widthPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        maxHeight = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;

        // Decodes the stored file at up to 1.5 times the screen size, about 1620x2880 for a
        // 1080x1920 screen.
        imageView.setImageBitmap(Utils.readBitMapFromSdcard(ImageShowActivity.this, list.get(pos).getNewPath(), (int) (maxWidth * 1.5f), (int) (maxHeight * 1.5f)));
    }

    /**
     * The action-bar home button closes the viewer with RESULT_OK and an empty Intent, like the
     * back key. Other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK, new Intent());
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Back finishes with RESULT_OK. Every key returns false, so none is reported as consumed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
        return false;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delete and restore both end in showNext so the view never keeps showing a removed entry.
     * Share sends the file at newPath as it is stored.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.reback:
                reback();
                showNext();
                break;
            case R.id.del:
                del();
                showNext();
                break;
            case R.id.share:
                share(ImageShowActivity.this, list.get(pos).getNewPath());
                break;
        }
    }

    /**
     * Removes every row in this folder with the same oldPath, drops the entry from list and
     * deletes the stored file.
     */
    private void del() {
        FileData file = list.get(pos);
        db.deleteByWhere(FileData.class, "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "' and oldPath='" + KJDB.fmValues(file.getOldPath()) + "'");
        list.remove(file);
        FileUtils.delete(file.getNewPath());
        // Asks the media scanner to rescan the deleted path so the media index drops it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getNewPath())));
    }

    /**
     * Removes the rows and list entry first, then moves the stored file back to its original path.
     */
    private void reback() {
        FileData file = list.get(pos);
        db.deleteByWhere(FileData.class, "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "' and oldPath='" + KJDB.fmValues(file.getOldPath()) + "'");
        list.remove(file);
        FileUtils.moveFile(file.getNewPath(), file.getOldPath());
        // Both paths are rescanned, so the vault copy leaves the media index and the restored one
        // enters it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getNewPath())));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getOldPath())));
    }

    /**
     * Called after an entry is removed. With no entries left the screen closes with RESULT_OK.
     * Otherwise pos now points at the next entry, clamped to the last one: with 3 entries and pos
     * 2, a delete leaves 2 entries and pos becomes 1.
     */
    private void showNext() {
        if (list.size() < 1) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        } else if (list.size() <= pos) {
            pos = list.size() - 1;
        }
        imageView.setImageBitmap(Utils.readBitMapFromSdcard(ImageShowActivity.this, list.get(pos).getNewPath(), (int) (maxWidth * 1.5f), (int) (maxHeight * 1.5f)));
    }

    /**
     * Does nothing when the file is missing. Otherwise it offers the file through a chooser as an
     * image/jpeg ACTION_SEND stream.
     */
    public void share(Context context, String path) {

        File file = new File(path);

        if (file.exists()) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/jpeg");

            context.startActivity(Intent.createChooser(intent, "photo"));
        }
    }
}
