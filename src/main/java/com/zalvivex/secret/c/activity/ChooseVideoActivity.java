/*
 * Lets the user pick videos from a media-chooser VideoFragment or record a new one with the
 * camera, then broadcasts the chosen paths and finishes. onCreate sets the static fm, installs the
 * fragment in R.id.simple_fragment, registers an ACTION_CLOSE_SYSTEM_DIALOGS receiver and asks
 * InMobi for an interstitial. A failed InMobi load falls back to one Millennial Media fetch, and
 * each network shows its ad as soon as it arrives. Recording stores the output Uri in the static
 * fileUri, starts the camera with code 200, and onActivityResult adds that file to the fragment
 * after a five-second dialog.
 */
package com.zalvivex.secret.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.learnncode.mediachooser.MediaChooserConstants;
import com.learnncode.mediachooser.fragment.VideoFragment;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.receiver.HomeWatcherReceiver;
import com.zalvivex.secret.c.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ChooseVideoActivity extends ActionBarActivity implements
		VideoFragment.OnVideoSelectedListener {
	/**
	 * Static so the Uri from onOptionsItemSelected survives until onActivityResult; null when no
	 * save folder exists, in which case recording is not started.
	 */
	private static Uri fileUri;
	/**
	 * Read by the static changeFragment overloads; only valid after onCreate has set it.
	 */
	public static FragmentManager fm;
	protected Menu menu;
	private final Handler handler = new Handler();
	TextView titleView;
	public VideoFragment videoFragment;
	
	public static String mmMyInMobPorID = "YOUR_INMOBI_PROPERTY_ID";
	public static String mmMyApid = "YOUR_MM_APID";
	/**
	 * Milliseconds at which either network last showed an ad; 0 until then and only written here.
	 */
	public static long mShowAds = 0;
	private MMInterstitial mmMyInterstitial;
	private IMInterstitial inMobInterstitial;
	/**
	 * The value 1 switches on InMobi debug logging; any other value leaves it off.
	 */
	private int mInmobDebug = 0; // 0 - close debug
	protected HomeWatcherReceiver mHomeKeyReceiver = null;
	protected final String LOG_TAG = "HomeReceiver";
	
	protected void initImMobG() {
		InMobi.initialize(this, mmMyInMobPorID);
		if (mInmobDebug == 1) {
			InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		}
	}

	/**
	 * A new interstitial has no listener, so callers follow this with initInMobAdListener.
	 */
	protected void initImMobInterstitial() {
		inMobInterstitial = new IMInterstitial(this, mmMyInMobPorID);
	}

	protected void initInMobAdListener() {
		if (inMobInterstitial == null) {
			initImMobInterstitial();
		}

		inMobInterstitial.setIMInterstitialListener(new IMInterstitialListener() {
					@Override
					public void onShowInterstitialScreen(
							IMInterstitial arg0) { // 广告被点开
					}

					@Override
					public void onLeaveApplication(IMInterstitial arg0) { // 广告已经退出
					}

					@Override
					public void onDismissInterstitialScreen(IMInterstitial arg0) { // 广告被关闭
					}

					// Loading is enough to show the ad; the time goes into the shared static
					// mShowAds.
					@Override
					public void onInterstitialLoaded(IMInterstitial arg0) {
						arg0.show();
						mShowAds = System.currentTimeMillis();
					}

					// The only fallback: InMobi failure starts a Millennial Media fetch, whose own
					// failure is ignored.
					@Override
					public void onInterstitialFailed(IMInterstitial arg0,
							IMErrorCode arg1) {
						requestMMAds();
					}

					@Override
					public void onInterstitialInteraction(IMInterstitial arg0,
							Map<String, String> arg1) {
					}
				});
	}

	/**
	 * Init runs only when no interstitial exists, so an existing listener is not replaced before
	 * loading.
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
	 * The request carries a fixed income value and the ad unit is mmMyApid; display logic lives in
	 * initMMAdListener.
	 */
	protected void initMMInterstitial() {
		mmMyInterstitial = new MMInterstitial(this);

		MMRequest mmRequest = new MMRequest();
		mmRequest.setIncome("65000");
		mmMyInterstitial.setMMRequest(mmRequest);

		mmMyInterstitial.setApid(mmMyApid);
	}
	
	protected void initMMAdListener() {
		if (mmMyInterstitial == null) {
			initMMInterstitial();
		}
		mmMyInterstitial.setListener(new RequestListener.RequestListenerImpl() {
			// Shows the MM ad immediately on a completed fetch and stamps mShowAds.
			@Override
			public void requestCompleted(MMAd arg0) {
				mmMyInterstitial.display();
				mShowAds = System.currentTimeMillis();
			}

			@Override
			public void MMAdOverlayLaunched(MMAd arg0) {
			}

			@Override
			public void MMAdRequestIsCaching(MMAd arg0) {
			}

			@Override
			public void requestFailed(MMAd arg0, MMException arg1) {
			}

			@Override
			public void MMAdOverlayClosed(MMAd arg0) {
			}

			@Override
			public void onSingleTap(MMAd arg0) {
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

	/**
	 * fm is assigned before initFragment uses it, and both ad networks get listeners before the
	 * first request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_video);
		final ActionBar bar = getSupportActionBar();
		Bitmap titleBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.rectangle);
		titleView = Utils.changTitleColor(bar, new BitmapDrawable(
				titleBackground), getString(R.string.addVideo));
		bar.setHomeAsUpIndicator(R.drawable.btn_back);
		fm = getSupportFragmentManager();
		videoFragment = new VideoFragment();
		initFragment(videoFragment);
		registerHomeKeyReceiver(this);
		// 加载广告
		initMM();
		initInMob();

		// 然后单独处理广告的请求流程,，默认的优先请求InMob广告
		requestInMobAds();
	}

	/**
	 * Mirrors the title into the custom titleView from onCreate, so calls before onCreate would
	 * find it null.
	 */
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		titleView.setText(title);
	}

	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterHomeKeyReceiver(this);
	}
	
	/**
	 * 注册home键监听
	 */
	protected void registerHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "registerHomeKeyReceiver");
		mHomeKeyReceiver = new HomeWatcherReceiver(this);
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		// Must be unregistered on the same context; onDestroy passes this, matching onCreate.
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * 注销home键监听
	 */
	protected void unregisterHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "unregisterHomeKeyReceiver");
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// 200 matches the recording request; anything else, or a cancelled recording, is ignored.
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
				final AlertDialog alertDialog = MediaChooserConstants.getDialog(this).create();
				alertDialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final String selectedVideoPath = fileUri.toString().replaceFirst("file:///", "/").trim();
						videoFragment.addItem(selectedVideoPath);
						alertDialog.cancel();
					}
				}, 5000);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.capture_video:
			final Intent cameraIntent = new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE);
			// Type 2 asks for a VID_<time>.mp4 file.
			fileUri = getOutputMediaFileUri(2);
			// no folder to save into (storage missing): no camera
			if (fileUri == null)
				break;
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// Code 200 is what onActivityResult checks for.
			startActivityForResult(cameraIntent, 200);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void changeFragment(final Fragment targetFragment) {
		changeFragment(targetFragment, false);
	}

	public static void initFragment(final Fragment targetFragment) {
		changeFragment(targetFragment, true);
	}

	/**
	 * init true replaces the container with no back-stack entry; false adds one so Back restores
	 * the previous fragment.
	 */
	private static void changeFragment(final Fragment targetFragment,
			final boolean init) {
		final FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.simple_fragment, targetFragment);
		if (!init) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	/**
	 * For capture video from camera
	 */
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {

		File mediaFile = null;
		final File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				MediaChooserConstants.folderName);

		// The folder sits under the public Pictures directory for videos too; if it neither exists
		// nor can be made, null is returned and no camera starts.
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			if (type == 1) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".jpg");
			} else if (type == 2) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "VID_" + timeStamp + ".mp4");
			}
		}
		return mediaFile;
	}

	@Override
	public void onVideoSelected(int index) {
	}

	/**
	 * Sends "lNc_videoSelectedAction" with extra "list" only for a non-empty selection; else the
	 * toast asks for one. The activity finishes either way.
	 */
	public void onClick(View v) {
		// The list getter runs up to three times; null fragment, null list and empty list all fall
		// through to the toast.
		if (videoFragment != null && videoFragment.getSelectedVideoList() != null && videoFragment.getSelectedVideoList().size() > 0) {
			final Intent intent = new Intent();
			intent.setAction("lNc_videoSelectedAction");
			intent.putStringArrayListExtra("list", videoFragment.getSelectedVideoList());
			sendBroadcast(intent);
		} else {
			Toast.makeText(this, getString(R.string.plaese_select_file), Toast.LENGTH_SHORT).show();
		}
		
		finish();
	}
}
