/*
 * Robolectric tests that drive the vault's Pictures section and its file scrambling. Each test
 * except the last one calls openChooser, directly or through hideTwo. It builds MainActivity,
 * makes the folder "Trip" through the add dialog and opens it in ImageActivity. It writes two PNGs
 * into DCIM, registers them with a media provider and opens ChooseImageActivity on them. The
 * helpers keep that state in the fields, so they must run in that order. The tests then check
 * which files exist and whether they decode, along with grid and list counts and database rows;
 * the last one calls FileEncryptAndDecrypt directly.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.secret.c.activity.ChooseImageActivity;
import com.zalvivex.secret.c.activity.ImageActivity;
import com.zalvivex.secret.c.activity.ImageShowActivity2;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.data.FileFloder;
import com.zalvivex.secret.c.fragment.FragmentImageFloder;
import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import phonestore.PhoneStoreProvider;

/** The Pictures section: hiding, viewing and restoring, deleting a folder; the scrambled store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/**
	 * Set by openChooser and the helpers after it; nothing here is valid until openChooser has
	 * run.
	 */
	private ActivityController<MainActivity> vault;
	private MainActivity main;
	private FragmentImageFloder floders;
	private ListView folderList;
	private Intent openFolder;
	private ImageActivity images;
	private ChooseImageActivity choose;
	private ActivityController<ImageShowActivity2> shown;
	/**
	 * Index 0 and 1 name the two pictures; bytes keeps each PNG as first written, so a restore can
	 * be checked byte for byte.
	 */
	private File[] pics = new File[2];
	private byte[][] bytes = new byte[2][];

	/**
	 * Advances the main looper's clock by 100 ms, running tasks posted or due within that span;
	 * called after each action whose effects are posted rather than done at once.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Path where picture i is expected once hidden: the external storage root, then "." plus the
	 * package name, then Trip, then the file name with "m" appended, e.g. .<package>/Trip/p0.pngm.
	 */
	private File hidden(int i) {
		return new File(Environment.getExternalStorageDirectory(),
				"." + main.getPackageName() + "/Trip/" + pics[i].getName() + "m");
	}

	// Folder "Trip" made in the Pictures section's dialog and opened; the chooser opened on two pictures.
	private void openChooser() throws Exception {
		vault = Robolectric.buildActivity(MainActivity.class).setup();
		main = vault.get();
		idle();
		// The cast assumes the Pictures fragment is the one shown in vault_container straight
		// after setup.
		floders = (FragmentImageFloder) main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
		folderList = (ListView) main.findViewById(R.id.listFile);
		// The add button opens an AlertDialog whose custom view is the EditText; the positive
		// button creates the folder under the typed name.
		main.findViewById(R.id.addFile).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Trip");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Row 0 is the only folder, Trip; the intent is kept in openFolder so
		// hideTwoPicturesIntoNewFolder can send ImageActivity's result back to MainActivity.
		folderList.performItemClick(null, 0, 0);
		openFolder = shadowOf(main).getNextStartedActivityForResult().intent;
		images = Robolectric.buildActivity(ImageActivity.class, openFolder).setup().get();

		// Registers PhoneStoreProvider under the "media" authority, so the MediaStore inserts
		// below and the chooser's queries reach it.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("media");
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < 2; i++) {
			pics[i] = new File(dir, "p" + i + ".png");
			FileOutputStream out = new FileOutputStream(pics[i]);
			// Widths 8 and 9 make the two PNGs differ in bytes, so each restored file can be
			// matched to its own source in bytes.
			Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bytes[i] = Files.readAllBytes(pics[i].toPath());
			ContentValues v = new ContentValues();
			v.put(MediaStore.MediaColumns.DATA, pics[i].getPath());
			// pics[1] gets the larger DATE_ADDED; restoreAfterTheChooserOpensAgain relies on it
			// being at position 0 of the chooser.
			v.put(MediaStore.MediaColumns.DATE_ADDED, i);
			main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		startChooser();
	}

	// Add pictures, in the open folder.
	private void startChooser() {
		// The add button in the open folder starts ChooseImageActivity; its started intent is
		// passed on unchanged, so the chooser receives whatever extras ImageActivity put on it.
		images.findViewById(R.id.addFile).performClick();
		choose = Robolectric.buildActivity(ChooseImageActivity.class,
				shadowOf(images).getNextStartedActivity()).setup().get();
		idle();
	}

	// The chooser's button hides what is ticked.
	private void hideTicked() {
		((ViewGroup) choose.findViewById(R.id.simple_fragment).getParent()).getChildAt(1).performClick();
		idle();
	}

	// Both pictures ticked in the chooser and hidden.
	private void hideTwo() throws Exception {
		openChooser();
		// The chooser fragment's root view is a GridView; performItemClick ticks a tile by
		// position.
		GridView tiles = (GridView) choose.imageFragment.getView();
		tiles.performItemClick(null, 0, 0);
		tiles.performItemClick(null, 1, 1);
		hideTicked();
	}

	private ImageShowActivity2 view(int pos) {
		// onItemClick is called directly with position pos, then the started intent's "pos" extra
		// is checked to carry the same index.
		images.onItemClick(null, null, pos, pos);
		Intent show = shadowOf(images).getNextStartedActivityForResult().intent;
		assertEquals(pos, show.getIntExtra("pos", -1));
		// The controller is kept in shown so shareSendsAPlainCopy can later drive the viewer
		// through pause, stop and destroy.
		shown = Robolectric.buildActivity(ImageShowActivity2.class, show).setup();
		idle();
		return shown.get();
	}

	private int gridCount() {
		return ((GridView) images.findViewById(R.id.gridView1)).getAdapter().getCount();
	}

	@Test
	public void hideTwoPicturesIntoNewFolder() throws Exception {
		hideTwo();
		for (int i = 0; i < 2; i++) {
			// The original is gone, the hidden copy exists, and decodeFile returns null on it
			// because its bytes are scrambled.
			assertFalse(pics[i].exists());
			assertTrue(hidden(i).exists());
			assertNull(BitmapFactory.decodeFile(hidden(i).getPath()));
		}
		assertEquals(2, gridCount());
		// Back on ImageActivity sets a result; forwarding that result code to MainActivity by hand
		// is what refreshes the folder row, which must then read "(2)".
		images.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(main).receiveResult(openFolder, shadowOf(images).getResultCode(), new Intent());
		View row = folderList.getAdapter().getView(0, null, folderList);
		assertEquals("Trip", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.fileNum)).getText().toString());
		// Nothing is asserted afterwards; the check is only that recreating the activity with a
		// hidden folder present does not throw.
		vault.recreate(); // turned: the section is made anew
	}

	@Test
	public void viewAndRestoreOne() throws Exception {
		hideTwo();
		ImageShowActivity2 viewer = view(1);
		// The viewer's pager keeps its pages in a map field named objects; page 1 must already
		// hold a decoded bitmap.
		ImageView page = (ImageView) ReflectionHelpers.<java.util.Map<Integer, Object>>getField(
				viewer.findViewById(R.id.id_viewPager), "objects").get(1);
		assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
		for (File p : pics) Files.write(p.toPath(), new byte[] { 7 }); // new ones of those names: all stay
		viewer.findViewById(R.id.reback).performClick();
		// Each blocker is one byte, so a sum of 2 shows neither was overwritten; both hidden
		// copies must also stay scrambled.
		assertEquals(2, pics[0].length() + pics[1].length());
		assertNull(BitmapFactory.decodeFile(hidden(0).getPath()));
		assertNull(BitmapFactory.decodeFile(hidden(1).getPath()));
		for (File p : pics) p.delete();
		viewer.findViewById(R.id.reback).performClick();
		// Which page the restore button acts on is not pinned here, so the restored index is read
		// from whichever original reappeared.
		int back = pics[0].exists() ? 0 : 1;
		assertArrayEquals(bytes[back], Files.readAllBytes(pics[back].toPath()));
		assertFalse(hidden(back).exists());
		assertTrue(hidden(1 - back).exists() && BitmapFactory.decodeFile(hidden(1 - back).getPath()) == null);
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The viewer's result is passed back to ImageActivity by hand; only then does the grid
		// drop to one cell.
		shadowOf(images).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), new Intent());
		assertEquals(1, gridCount());
	}

	// One hidden, the chooser opened again and the other hidden: the first is restored from the grid.
	@Test
	public void restoreAfterTheChooserOpensAgain() throws Exception {
		openChooser();
		((GridView) choose.imageFragment.getView()).performItemClick(null, 0, 0); // newest: pics[1]
		hideTicked();
		startChooser();
		GridView tiles = (GridView) choose.imageFragment.getView();
		// The tiles are matched by path rather than by position, because the newly reopened
		// chooser lists a different set; getItemAtPosition gives the path string.
		for (int i = 0; i < tiles.getCount(); i++)
			if (pics[0].getPath().equals(tiles.getItemAtPosition(i))) tiles.performItemClick(null, i, i);
		hideTicked();
		// The menu field is read by reflection to enter edit mode, where tapping a cell's image
		// ticks it instead of opening it.
		images.onOptionsItemSelected(ReflectionHelpers.<Menu>getField(images, "menu").findItem(R.id.action_edit));
		GridView grid = (GridView) images.findViewById(R.id.gridView1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageViewFromGridItemRowView).performClick();
		images.findViewById(R.id.reback).performClick();
		// Grid cell 0 must be the picture hidden first, pics[1]: it comes back with its first
		// bytes, and pics[0] must not be restored.
		assertArrayEquals(bytes[1], Files.readAllBytes(pics[1].toPath()));
		assertFalse(hidden(1).exists() || pics[0].exists());
		assertEquals(1, gridCount());
	}

	@Test
	public void shareSendsAPlainCopy() throws Exception {
		hideTwo();
		ImageShowActivity2 viewer = view(0);
		viewer.findViewById(R.id.share).performClick();
		// Share starts an ACTION_CHOOSER intent; the inner intent in EXTRA_INTENT carries the
		// copy's file URI in EXTRA_STREAM.
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] copy = Files.readAllBytes(new File(stream.getPath()).toPath());
		// Either original may match, because which page the viewer opens on is not fixed here; the
		// hidden files must stay scrambled meanwhile.
		assertTrue(Arrays.equals(bytes[0], copy) || Arrays.equals(bytes[1], copy));
		assertNull(BitmapFactory.decodeFile(hidden(0).getPath()));
		assertNull(BitmapFactory.decodeFile(hidden(1).getPath()));
		// Destroying the viewer must delete the plain copy it shared.
		shown.pause().stop().destroy();
		assertFalse(new File(stream.getPath()).exists());
	}

	@Test
	public void takeAPictureAndHideIt() throws Exception {
		openChooser();
		// no folder can be made for the shot: no camera
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MediaChooser");
		// Pictures/MediaChooser becomes a symlink to a path under a regular file, so the link
		// dangles and no directory can be made there; the capture item must then start nothing.
		Files.createSymbolicLink(folder.toPath(), new File(pics[0], "x").toPath());
		// Clears activities started earlier, so the null check that follows sees only what the
		// capture item started.
		shadowOf(choose).clearNextStartedActivities();
		shadowOf(choose).clickMenuItem(R.id.capture_image);
		assertNull(shadowOf(choose).getNextStartedActivity());
		folder.delete();
		shadowOf(choose).clickMenuItem(R.id.capture_image);
		Intent camera = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// ChooseImageActivity keeps the capture's target in a static fileUri field; writing
		// bytes[0] there stands in for the camera's output.
		File shot = new File(ReflectionHelpers.<Uri>getStaticField(ChooseImageActivity.class, "fileUri").getPath());
		Files.write(shot.toPath(), bytes[0]);
		shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, null);
		// Five seconds, not the usual 100 ms, so the posted work that adds the capture to the
		// chooser finishes before the hide button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		hideTicked();
		assertFalse(shot.exists());
		assertTrue(new File(hidden(0).getParentFile(), shot.getName() + "m").exists());
		assertEquals(1, gridCount());
	}

	@Test
	public void aCellOfAPictureGoneOpensThatPicture() throws Exception {
		hideTwo();
		hidden(0).delete();
		hidden(1).delete();
		GridView grid = (GridView) images.findViewById(R.id.gridView1);
		// The view from position 0 is passed back as the convertView for position 1, as a GridView
		// recycles cells; a click must still open position 1, even with both hidden files deleted.
		View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		cell.findViewById(R.id.imageViewFromGridItemRowView).performClick();
		assertEquals(1, shadowOf(images).getNextStartedActivityForResult().intent.getIntExtra("pos", -1));
	}

	// All folders ticked and restored: first while new pictures of those names are where they were.
	@Test
	public void restoreFolder() throws Exception {
		hideTwo();
		// Edit mode, then select all, then restore: this selects every folder, and the Runnable
		// repeats that sequence on each run.
		Menu menu = ReflectionHelpers.getField(floders, "menu");
		Runnable restore = () -> {
			floders.onOptionsItemSelected(menu.findItem(R.id.action_edit));
			floders.onOptionsItemSelected(menu.findItem(R.id.action_all));
			main.findViewById(R.id.reback).performClick();
		};
		for (File p : pics) Files.write(p.toPath(), new byte[] { 7 });
		restore.run();
		// With one-byte blockers in place, neither file is overwritten, the folder row stays, and
		// both FileData rows with type 1 remain.
		assertEquals(2, pics[0].length() + pics[1].length());
		assertEquals(1, folderList.getAdapter().getCount());
		assertEquals(2, KJDB.create(main).findAllByWhere(FileData.class, "type=1").size());
		for (File p : pics) p.delete();
		restore.run();
		// Once the blockers are gone, the second run removes the folder row and brings back both
		// pictures with their first bytes.
		assertEquals(0, folderList.getAdapter().getCount());
		assertArrayEquals(bytes[0], Files.readAllBytes(pics[0].toPath()));
		assertArrayEquals(bytes[1], Files.readAllBytes(pics[1].toPath()));
	}

	@Test
	public void deleteFolder() throws Exception {
		hideTwo();
		Menu menu = ReflectionHelpers.getField(floders, "menu");
		floders.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		((CheckBox) folderList.getAdapter().getView(0, null, folderList).findViewById(R.id.fileCheck)).performClick();
		// Edit mode plus ticking row 0's checkbox selects Trip; the delete button removes it.
		main.findViewById(R.id.del).performClick();
		assertEquals(0, folderList.getAdapter().getCount());
		KJDB db = KJDB.create(main);
		assertEquals(0, db.findAllByWhere(FileFloder.class, "type=1").size());
		assertEquals(0, db.findAllByWhere(FileData.class, "type=1").size());
		// Deleting removes both hidden files and the Trip directory itself, besides both kinds of
		// database rows.
		assertFalse(hidden(0).exists() || hidden(1).exists() || hidden(0).getParentFile().exists());
	}

	@Test
	public void scrambleRules() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "f.bin");
		// A 3-byte and a 3000-byte file each go through the same checks.
		for (int size : new int[] { 3, 3000 }) {
			byte[] plain = new byte[size];
			// The content is i*7 cut to a byte, e.g. i=40 gives 280, stored as 24; this keeps the
			// content from being all zeros.
			for (int i = 0; i < size; i++) plain[i] = (byte) (i * 7);
			Files.write(f.toPath(), plain);
			FileEncryptAndDecrypt.encrypt(f.getPath());
			byte[] once = Files.readAllBytes(f.toPath());
			assertFalse(Arrays.equals(plain, once));
			// A second encrypt must leave the file as the first one left it, and two decrypts must
			// give back the plain bytes exactly.
			FileEncryptAndDecrypt.encrypt(f.getPath());
			assertArrayEquals(once, Files.readAllBytes(f.toPath()));
			FileEncryptAndDecrypt.decrypt(f.getPath());
			FileEncryptAndDecrypt.decrypt(f.getPath());
			assertArrayEquals(plain, Files.readAllBytes(f.toPath()));
		}
		// While PlayPath names a file, encrypt leaves that file unchanged.
		FileEncryptAndDecrypt.PlayPath = f.getPath();
		byte[] plain = Files.readAllBytes(f.toPath());
		FileEncryptAndDecrypt.encrypt(f.getPath());
		assertArrayEquals(plain, Files.readAllBytes(f.toPath()));
		// PlayPath is static and shared by every test in this JVM, so it is set back to the empty
		// string; VideosTest expects it empty after playback.
		FileEncryptAndDecrypt.PlayPath = "";
		String missing = new File(f.getParentFile(), "none").getPath();
		// A path that does not exist must make both encrypt and decrypt throw IOException.
		try {
			FileEncryptAndDecrypt.encrypt(missing);
			fail();
		} catch (IOException expected) {
		}
		try {
			FileEncryptAndDecrypt.decrypt(missing);
			fail();
		} catch (IOException expected) {
		}
	}
}
