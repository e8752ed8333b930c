/*
 * Swipeable viewer for a vault folder whose picture files are stored encrypted. onCreate loads the
 * folder's type=1 FileData rows and opens a pager at the index from the Intent. MyPagerAdapter
 * decrypts each file in place, decodes it, re-encrypts it and caches the bitmap. Delete, restore
 * and share act on the pager's current page. Restore decrypts before moving and changes the
 * database only after the move succeeds. Sharing sends a decrypted copy under .secret, which
 * onDestroy removes. The same InMobi-then-Millennial Media interstitial chain as the single-image
 * viewer starts in onCreate.
 */
package com.zalvivex.secret.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;
import com.zalvivex.secret.c.utils.FileUtils;
import com.zalvivex.secret.c.utils.Utils;
import com.zalvivex.secret.c.view.MyJazzyViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc 私密保险箱-图片查看Activity，支持左右滑动，分享。
 */
public class ImageShowActivity2 extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "MainActivity";
    public static String mmMyInMobPorID = "YOUR_INMOBI_PROPERTY_ID";
    public static String mmMyApid = "YOUR_MM_APID";
    /**
     * Last interstitial display time in milliseconds, written by either ad listener. Static, so it
     * is shared by all instances of this class.
     */
    public static long mShowAds = 0;
    private MyJazzyViewPager mViewPager;
    private PagerAdapter adapter;
    /**
     * Backing data for the pager. getCount reads its size, so each removal is followed by a new
     * adapter in showNext.
     */
    private ArrayList<FileData> list = new ArrayList<FileData>();
    /**
     * Starting page from the Intent. onClick later overwrites it with the pager's current item.
     */
    private int pos = 0;

    private Button del;
    private Button reback;

    private Button share;
    private KJDB db;
    private String floder;
    /**
     * Shorter and longer screen sides, used as decode bounds.
     */
    private int maxWidth;
    private int maxHeight;
    private MMInterstitial mmMyInterstitial;
    private IMInterstitial inMobInterstitial;
    private int mInmobDebug = 0;

    /**
     * Initialises the InMobi SDK. Debug logging only when mInmobDebug is 1, which nothing here
     * sets.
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
     * Builds the interstitial if it is missing and installs a listener that reacts only to load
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
                // Shown immediately on load, with the time stored in mShowAds.
                arg0.show();
                mShowAds = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode arg1) {
                // An InMobi failure triggers a Millennial Media fetch as the fallback.
                requestMMAds();
            }

            @Override
            public void onInterstitialInteraction(IMInterstitial arg0, Map<String, String> arg1) {
            }
        });
    }

    /**
     * Lazily creates the interstitial with its listener before loading.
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
     * Creates the Millennial Media interstitial with its request and apid. The listener is
     * attached separately.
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
                // Displays the ad as soon as the fetch completes and stamps the time.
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
     * Builds the interstitial and listener on first use, then fetches.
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
     * Loads the rows before the adapter is set, since the pager asks the adapter for pages and
     * counts immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showimage2);
        floder = getIntent().getStringExtra("floder");
        pos = getIntent().getIntExtra("pos", 0);
        setTitle(floder);
        db = KJDB.create(ImageShowActivity2.this);

        // type=1 rows of this folder only. The folder name is passed through KJDB.fmValues before
        // being quoted.
        list.addAll(db.findAllByWhere(FileData.class, "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "'"));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);
        // Shorter screen side, for example 1080 on a 1080x1920 display in either orientation.
        maxWidth = displayMetrics.heightPixels < displayMetrics.widthPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        maxHeight = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;

        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(this);
        del = (Button) findViewById(R.id.del);
        del.setOnClickListener(this);
        reback = (Button) findViewById(R.id.reback);
        reback.setOnClickListener(this);
        mViewPager = (MyJazzyViewPager) findViewById(R.id.id_viewPager);
        adapter = new MyPagerAdapter();
        mViewPager.setAdapter(adapter);
        // Opens at the requested page. pos comes from the Intent and defaults to 0.
        mViewPager.setCurrentItem(pos);

        // Runs 50 ms after onCreate returns and hides the first item of the menu held by
        // BaseActivity.
        share.postDelayed(new Runnable() {
            public void run() {
                menu.getItem(0).setVisible(false);
            }
        }, 50);

        // The fallback network is prepared first, then InMobi is initialised and asked for an ad.
        initMM();
        initInMob();
        requestInMobAds();
    }

    /**
     * Each page is a new ImageView. Bitmaps are cached by file path for this adapter's lifetime,
     * so revisiting a page does not decrypt again. showNext replaces the adapter, and the cache
     * with it.
     */
    class MyPagerAdapter extends PagerAdapter {

        private Map<String, Bitmap> map = new HashMap<String, Bitmap>();

        /**
         * The object returned by instantiateItem is the page view itself, so identity decides the
         * match.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only the view is removed. Its bitmap stays in the map for when the page returns.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageShowActivity2.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);

            String path = list.get(position).getNewPath();

            Bitmap bitmap = map.get(path);

            // On a cache miss the file is decrypted in place, decoded, and encrypted again. A
            // failed decrypt is only logged and decoding is still attempted.
            if (null == bitmap) {

                try {
                    FileEncryptAndDecrypt.decrypt(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Bounds are 1.1 times the screen, about 1188x2112 for a 1080x1920 screen, smaller
                // than the single-image viewer's 1.5.
                bitmap = Utils.readBitMapFromSdcard(ImageShowActivity2.this, path, (int) (maxWidth * 1.1f), (int) (maxHeight * 1.1f));
                map.put(path, bitmap);

                try {
                    FileEncryptAndDecrypt.encrypt(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            imageView.setImageBitmap(bitmap);

            // Gives the pager this page's view and position before returning it as the page key.
            mViewPager.setObjectForPosition(imageView, position);
            return imageView;
        }

        public int getCount() {
            return list.size();
        }
    }

    /**
     * Back closes with RESULT_OK. false is returned for every key.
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
        // the plain copy made for sharing stays no longer than the viewer
        new File(Environment.getExternalStorageDirectory(), ".secret/image.jpg").delete();
    }

    /**
     * Home behaves like back. Other items are handled by the base class.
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

    public void onClick(View v) {

        // Taken from the pager so all three buttons act on the page being viewed, not the page
        // that was opened.
        pos = mViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.reback:
                // Guarded so a button press on an empty pager does not reach list.get.
                if (list.size() > 0) {
                    reback();
                    showNext();
                }
                break;
            case R.id.del:
                if (list.size() > 0) {
                    del();
                    showNext();
                }
                break;
            case R.id.share:
                // The stored file is decrypted in place only long enough to copy it to
                // .secret/image.jpg, then encrypted again. The copy is what gets shared.
                String path = list.get(pos).getNewPath();
                File f = new File(path);
                try {
                    FileEncryptAndDecrypt.decrypt(path);
                } catch (IOException e) {

                    e.printStackTrace();
                }
                String ParentFlolder = Environment.getExternalStorageDirectory().getPath();
                String newPath = ParentFlolder + "/.secret/image.jpg";
                File file = new File(newPath);
                FileUtils.copyFile(file, f);
                try {
                    FileEncryptAndDecrypt.encrypt(path);
                } catch (IOException e) {

                    e.printStackTrace();
                }
                share(ImageShowActivity2.this, newPath);
                break;
        }
    }

    /**
     * The stored file is deleted still encrypted. Every row in this folder with the same oldPath
     * is removed, along with the list entry.
     */
    private void del() {
        FileData file = list.get(pos);
        db.deleteByWhere(FileData.class, "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "' and oldPath='" + KJDB.fmValues(file.getOldPath()) + "'");
        list.remove(file);
        FileUtils.delete(file.getNewPath());
        // Rescans the deleted path so the media index drops it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getNewPath())));
    }

    /**
     * Order matters: decrypt, then move, and only after a successful move change the database and
     * list, so a failure leaves the entry in the vault still encrypted.
     */
    private void reback() {

        FileData file = list.get(pos);
        try {
            FileEncryptAndDecrypt.decrypt(file.getNewPath());
        } catch (IOException e) {
            e.printStackTrace();
            return; // not restored: it stays in the vault
        }
        if (!FileUtils.moveFile(file.getNewPath(), file.getOldPath())) {
            try {
                FileEncryptAndDecrypt.encrypt(file.getNewPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return; // not restored (no folder, or a file of that name there)
        }
        db.deleteByWhere(FileData.class, "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "' and oldPath='" + KJDB.fmValues(file.getOldPath()) + "'");
        list.remove(file);
        // Both paths are rescanned so the index forgets the vault path and picks up the restored
        // file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getNewPath())));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getOldPath())));
    }

    /**
     * Clamps pos after a removal, for example 3 entries with pos 2 become 2 entries with pos 1.
     * With none left the activity finishes, and the pager is still reset with zero pages.
     */
    private void showNext() {

        if (list.size() < 1) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (list.size() <= pos) {
            pos = list.size() - 1;
        }
        // A fresh adapter is needed because the list changed size, and it rebuilds the pages from
        // the updated list.
        adapter = new MyPagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(pos);
    }

    /**
     * Shares the file only if it exists, as an image/jpeg stream through a chooser.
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
