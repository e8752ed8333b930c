/*
 * Lets the user pick images from a media-chooser ImageFragment or take a new photo with the
 * camera, then broadcasts the chosen paths and finishes. onCreate sets the static fm, puts the
 * fragment into R.id.simple_fragment, registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS and
 * starts a two-step interstitial chain. An InMobi ad is requested first; if it fails, a Millennial
 * Media ad is fetched, and whichever loads is shown at once and stamps mShowAds. The camera path
 * saves its target Uri in the static fileUri before startActivityForResult with code 100, and
 * onActivityResult reads it back five seconds later to add the photo to the fragment.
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
import com.learnncode.mediachooser.fragment.ImageFragment;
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

public class ChooseImageActivity extends ActionBarActivity implements
		ImageFragment.OnImageSelectedListener {

	/**
	 * InMobi property ID, passed both to InMobi.initialize and to every IMInterstitial built here;
	 * public static, so one value serves every instance.
	 */
	public static String mmMyInMobPorID = "YOUR_INMOBI_PROPERTY_ID";
	public static String mmMyApid = "YOUR_MM_APID";
	/**
	 * Wall-clock milliseconds of the last interstitial shown by either network; it stays 0 until
	 * one is shown, and this class only writes it.
	 */
	public static long mShowAds = 0;

	private MMInterstitial mmMyInterstitial;

	private IMInterstitial inMobInterstitial;

	/**
	 * Static, so the Uri chosen in onOptionsItemSelected is still here when onActivityResult runs;
	 * it is null when no folder could be made, and then the camera is not started.
	 */
	private static Uri fileUri;

	public ImageFragment imageFragment;
	/**
	 * Static so the static changeFragment overloads can reach it; it is set in onCreate, so those
	 * overloads must not run before that.
	 */
	public static FragmentManager fm;
	protected Menu menu;
	/**
	 * Bound to the thread that builds the activity, so the delayed Runnable in onActivityResult
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	TextView titleView;
	/**
	 * Only the value 1 turns on InMobi debug logging in initImMobG.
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
	 * Replaces any existing interstitial, which drops its listener; initInMob and requestInMobAds
	 * therefore call initInMobAdListener right after.
	 */
	protected void initImMobInterstitial() {
		inMobInterstitial = new IMInterstitial(this, mmMyInMobPorID);
	}

	/**
	 * Builds the interstitial on demand, so calling this first cannot hit a null field.
	 */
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

					// Shows the ad as soon as it loads and records the time in the shared static
					// mShowAds.
					@Override
					public void onInterstitialLoaded(IMInterstitial arg0) {
						arg0.show();
						mShowAds = System.currentTimeMillis();
					}

					// InMobi failure falls back to a Millennial Media fetch; MM failure does
					// nothing, so at most two ads are tried per request.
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
	 * Creation and listener setup run only when no interstitial exists, so an existing one keeps
	 * its listener and a loaded ad is still shown.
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
	 * Builds a fresh MM interstitial whose request carries a fixed income value and whose ad unit
	 * is mmMyApid; the listener is attached separately in initMMAdListener.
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
			// Displays the ad as soon as the fetch completes and records the time, as the InMobi
			// path does.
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

			// No further fallback: a failed MM fetch ends the chain silently.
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
	 * fm must be set before initFragment, because changeFragment reads it; both networks are set
	 * up before requestInMobAds so a loaded ad already has a listener to show it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_choose_image);
		ActionBar bar = getSupportActionBar();
		Bitmap titleBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.rectangle);
		// Keeps the TextView returned by Utils.changTitleColor so setTitle(CharSequence) can
		// update it.
		titleView = Utils.changTitleColor(bar, new BitmapDrawable(
				titleBackground), getString(R.string.addImage));
		bar.setHomeAsUpIndicator(R.drawable.btn_back);
		fm = getSupportFragmentManager();
		imageFragment = new ImageFragment();
		initFragment(imageFragment);
		registerHomeKeyReceiver(this);

		// 加载广告
		initMM();
		initInMob();

		// 然后单独处理广告的请求流程,，默认的优先请求InMob广告
		requestInMobAds();
	}

	/**
	 * Writes into titleView as well, which is set in onCreate, so this must only run after that.
	 */
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		titleView.setText(title);
	}

	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

	/**
	 * Pairs with the registration in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterHomeKeyReceiver(this);
	}

	/**
	 * 注册home键监听
	 */
	protected void registerHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "registerHomeKeyReceiver");
		// The receiver gets this activity, but it is registered on the given context;
		// unregisterHomeKeyReceiver must be called with the same context.
		mHomeKeyReceiver = new HomeWatcherReceiver(this);
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * 注销home键监听
	 */
	protected void unregisterHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "unregisterHomeKeyReceiver");
		// Skips unregistering when registration never happened.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// 100 is the capture code from onOptionsItemSelected; other codes and cancelled captures
		// are ignored.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// Asks the media scanner to index the new photo.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
				final AlertDialog alertDialog = MediaChooserConstants.getDialog(this).create();
				alertDialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String selectedImagePath = fileUri.toString().replaceFirst("file:///", "/").trim();
						imageFragment.addItem(selectedImagePath);
						alertDialog.cancel();
					}
				}, 5000);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.image, menu);
		this.menu = menu;
		// Hides the second item of R.menu.image; index 1 needs that menu to hold at least two
		// items.
		this.menu.getItem(1).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.capture_image:
			final Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Type 1 asks for an IMG_<time>.jpg file.
			fileUri = getOutputMediaFileUri(1);
			// no folder to save into (storage missing): no camera
			if (fileUri == null)
				break;
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(cameraIntent, 100);
			break;
		}
		// The super result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	public static void changeFragment(final Fragment targetFragment) {
		changeFragment(targetFragment, false);
	}

	public static void initFragment(final Fragment targetFragment) {
		changeFragment(targetFragment, true);
	}

	/**
	 * With init true the fragment replaces the container without a back-stack entry; otherwise
	 * Back undoes the replace and returns to the previous fragment.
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
	 * For capture image from camera
	 */
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Uses MediaChooserConstants.folderName under the public Pictures directory, making it if
	 * missing; returns null when it cannot be made or type is neither 1 nor 2. Names have
	 * one-second resolution, so two captures in the same second get the same file.
	 */
	private static File getOutputMediaFile(int type) {

		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				MediaChooserConstants.folderName);

		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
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
	public void onImageSelected(int index) {
	}

	/**
	 * Broadcasts the selected paths under extra "list" only when at least one is selected; else
	 * the toast asks for one. The activity finishes in every case.
	 */
	public void onClick(View v) {
		// A null fragment, null list or empty list all lead to the toast branch.
		if (imageFragment != null && imageFragment.getSelectedImageList() != null
				&& imageFragment.getSelectedImageList().size() > 0) {

			Intent intent = new Intent();
			intent.setAction("lNc_imageSelectedAction");
			intent.putStringArrayListExtra("list",
					imageFragment.getSelectedImageList());
			sendBroadcast(intent);
		} else {
			Toast.makeText(this, getString(R.string.plaese_select_file),
					Toast.LENGTH_SHORT).show();
		}

		finish();
	}
}
