/*
 * Robolectric tests of VideoActivity, opened through the intent MainActivity starts for its Videos
 * section. hideOne builds that screen, writes 5000 known bytes to Movies/clip.mp4, and hides the
 * file by sending the broadcast the chooser would send. It records the scrambled result. The tests
 * then check the hidden file's name and bytes, playback through a temporary plain copy, restore
 * around a file of the same name, and hiding a recorded clip; every test depends on the fields
 * hideOne fills.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.zalvivex.secret.c.activity.ChooseVideoActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.activity.VideoActivity;
import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import phonestore.PhoneStoreProvider;

/** The Videos section: hiding a video, playing it, restoring it. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
	private ActivityController<VideoActivity> controller;
	private VideoActivity videos;
	/**
	 * The source clip; hidden is where it is expected once hidden, and scrambled is that file's
	 * bytes right after hiding.
	 */
	private File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
	private File hidden;
	private byte[] plain = new byte[5000];
	private byte[] scrambled;

	// Opened as MainActivity's Videos section opens it; the chooser's broadcast names one video.
	private void hideOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.section_list)).performItemClick(null, 1, 1);
		controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		videos = controller.get();
		// Expected hidden path: .<package>/<VIDEO_FLODER>/clip.mp4m under the external storage
		// root.
		hidden = new File(Environment.getExternalStorageDirectory(),
				"." + videos.getPackageName() + "/" + MainActivity.VIDEO_FLODER + "/clip.mp4m");
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i % 251);
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), plain);
		select(video.getPath());
		scrambled = Files.readAllBytes(hidden.toPath());
	}

	/**
	 * Sends the "lNc_videoSelectedAction" broadcast with the paths as its "list" extra, then runs
	 * the main looper so VideoActivity's receiver handles it.
	 */
	private void select(String... paths) {
		videos.sendBroadcast(new Intent("lNc_videoSelectedAction")
				.putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(paths))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int gridCount() {
		return ((GridView) videos.findViewById(R.id.gridView1)).getAdapter().getCount();
	}

	@Test
	public void hideVideo() throws Exception {
		hideOne();
		assertFalse(video.exists());
		// Only a prefix as long as plain is compared, so the check holds whatever length the
		// hidden file has.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(scrambled, plain.length)));
		assertEquals(1, gridCount());
	}

	// One of the same name from another folder is hidden beside it; one that is gone is not listed.
	@Test
	public void hideASecondOfOneNameAndOneGone() throws Exception {
		hideOne();
		File other = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), new byte[] { 1, 2, 3 });
		select(other.getPath(), new File(video.getParentFile(), "gone.mp4").getPath());
		assertFalse(other.exists());
		// The earlier hidden file keeps exactly its bytes, so the second clip.mp4 is stored under
		// another name; a count of 2 shows gone.mp4 added no cell.
		assertArrayEquals(scrambled, Files.readAllBytes(hidden.toPath()));
		assertEquals(2, gridCount());
	}

	@Test
	public void playVideo() throws Exception {
		hideOne();
		videos.onItemClick(null, null, 0, 0);
		ShadowActivity.IntentForResult player = shadowOf(videos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, player.intent.getAction());
		assertEquals("video/*", player.intent.getType());
		assertArrayEquals(plain, Files.readAllBytes(new File(player.intent.getData().getPath()).toPath()));
		// The lifecycle steps mirror leaving for the player and coming back; on return PlayPath
		// must be empty and the hidden file scrambled as before.
		controller.pause().stop();
		shadowOf(videos).receiveResult(player.intent, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		assertEquals("", FileEncryptAndDecrypt.PlayPath);
		assertArrayEquals(scrambled, Files.readAllBytes(hidden.toPath()));
	}

	@Test
	public void restoreVideo() throws Exception {
		hideOne();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ReflectionHelpers.getField(videos, "menu");
		GridView grid = (GridView) videos.findViewById(R.id.gridView1);
		// Edit mode, ticking cell 0 and pressing restore; the same Runnable serves both attempts.
		Runnable restore = () -> {
			videos.onOptionsItemSelected(menu.findItem(R.id.action_edit));
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewFromGridItemRowView).performClick();
			videos.findViewById(R.id.reback).performClick();
		};
		Files.write(video.toPath(), new byte[] { 7 }); // a new one of that name there: both stay
		// With a one-byte blocker at the original path, the blocker stays as written and the video
		// stays listed.
		restore.run();
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(video.toPath()));
		assertEquals(1, gridCount());
		video.delete();
		// Without the blocker, the hidden file goes away, the original comes back with its plain
		// bytes and the grid empties.
		restore.run();
		assertFalse(hidden.exists());
		assertArrayEquals(plain, Files.readAllBytes(video.toPath()));
		assertEquals(0, gridCount());
	}

	@Test
	public void recordAVideoAndHideIt() throws Exception {
		hideOne();
		// The media provider is registered only now, before ChooseVideoActivity is built.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("media");
		videos.findViewById(R.id.addFile).performClick();
		ChooseVideoActivity choose = Robolectric.buildActivity(ChooseVideoActivity.class,
				shadowOf(videos).getNextStartedActivity()).setup().get();
		shadowOf(choose).clickMenuItem(R.id.capture_video);
		Intent camera = shadowOf(choose).getNextStartedActivityForResult().intent;
		// The static fileUri gives where the recording is expected; writing plain there stands in
		// for the camera's output.
		File recorded = new File(ReflectionHelpers.<Uri>getStaticField(ChooseVideoActivity.class, "fileUri").getPath());
		Files.write(recorded.toPath(), plain);
		shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, null);
		// Five seconds lets the posted work that adds the recording to the chooser finish before
		// the hide button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		((ViewGroup) choose.findViewById(R.id.simple_fragment).getParent()).getChildAt(1).performClick();
		// The hide button is the second child of simple_fragment's parent; afterwards the
		// recording is moved into the video folder as its name plus "m", making two cells.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(recorded.exists());
		assertTrue(new File(hidden.getParentFile(), recorded.getName() + "m").exists());
		assertEquals(2, gridCount());
	}
}
