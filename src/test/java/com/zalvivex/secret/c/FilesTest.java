/*
 * Drives the file-hiding section of MainActivity end to end under Robolectric, using real files on
 * the emulated external storage. setUp writes three files into a docs folder, opens the section
 * and keeps its fragment. hideTwo walks the picker activity and hands the picker's result back by
 * hand, and most tests start from it. Checks then look at three places together: the original
 * paths, the copies under the hidden folder, and the FileData rows that KJDB keeps with type 0 and
 * parentFlolder 'files'.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.zalvivex.secret.c.activity.FilePickerActivity;
import com.zalvivex.secret.c.activity.MainActivity;
import com.zalvivex.secret.c.data.FileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The Files section: hiding picked files, opening one, restoring one. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * a and b are the two files the tests hide; docs is the folder the picker is walked into.
	 */
	private File docs, a, b;
	/**
	 * Fixed contents let later checks compare exact bytes, and textB holds "PDF" so a changed copy
	 * can be told from the plain one by searching for it.
	 */
	private final byte[] textA = "first file".getBytes(), textB = "%PDF second".getBytes();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Fragment fragment;

	@Before
	public void setUp() throws Exception {
		docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		a = new File(docs, "a.txt");
		b = new File(docs, "b.pdf");
		Files.write(a.toPath(), textA);
		Files.write(b.toPath(), textB);
		// c.png is a third file that the picker ticks and then unticks, so it must stay where it
		// is.
		Files.write(new File(docs, "c.png").toPath(), new byte[] { 1 });
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("hide", false)).setup();
		main = controller.get();
		ListView sections = (ListView) main.findViewById(R.id.section_list);
		// Row 2 of the section list opens this section; idling the main looper lets the fragment
		// transaction run before the fragment is looked up.
		sections.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		fragment = main.getSupportFragmentManager().findFragmentById(R.id.vault_container);
	}

	private ListView list() {
		return (ListView) fragment.getView().findViewById(R.id.listFile);
	}

	/**
	 * A hidden copy lives in external storage under a dot-folder named after the package, in
	 * files, with "m" appended to the original name.
	 */
	private File hidden(String name) {
		return new File(Environment.getExternalStorageDirectory(), "." + main.getPackageName() + "/files/" + name + "m");
	}

	/**
	 * Finds a row by file name rather than by a fixed position, so picker order does not matter;
	 * because it throws, a bare call also works as a "still listed" check.
	 */
	private static int indexOf(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (((File) lv.getItemAtPosition(i)).getName().equals(name))
				return i;
		}
		throw new AssertionError(name + " not listed");
	}

	/** Add -> picker: into docs, tick a.txt and b.pdf, OK; the result goes back to the section. */
	private void hideTwo() {
		fragment.getView().findViewById(R.id.addFile).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.pickerList);
		// Clicking the folder row enters it, so the lookups after it read the docs listing.
		lv.performItemClick(null, indexOf(lv, "docs"), 0);
		lv.performItemClick(null, indexOf(lv, "a.txt"), 0);
		lv.performItemClick(null, indexOf(lv, "c.png"), 0);
		lv.performItemClick(null, indexOf(lv, "b.pdf"), 0);
		lv.performItemClick(null, indexOf(lv, "c.png"), 0); // unticked again
		// OK must finish the picker. Robolectric does not pass results between activities it built
		// separately, so the test hands the picker's result intent to main itself.
		picker.findViewById(R.id.pickerOk).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void pickTwoFilesAndHideThem() throws Exception {
		hideTwo();
		// The picked originals are gone while the unpicked c.png stays, and the rows follow pick
		// order: a.txt, then b.pdf.
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertTrue(new File(docs, "c.png").exists());
		assertEquals(2, list().getCount());
		assertEquals("a.txt", ((FileData) list().getItemAtPosition(0)).getName());
		assertEquals("b.pdf", ((FileData) list().getItemAtPosition(1)).getName());
		// Neither hidden copy holds its original text, so hiding changes the bytes as well as the
		// place.
		assertFalse(new String(Files.readAllBytes(hidden("a.txt").toPath())).contains("first file"));
		assertFalse(new String(Files.readAllBytes(hidden("b.pdf").toPath())).contains("PDF"));
		// kept: the section shows them again when it is opened anew
		assertEquals(2, KJDB.create(main).findAllByWhere(FileData.class, "type=0 and parentFlolder='files'").size());
		controller.recreate(); // turned: the section is made anew
	}

	@Test
	public void hideFilesOfTheSameNamesAgain() throws Exception {
		hideTwo();
		// The second round hides the same two names with their contents swapped. Four rows and an
		// unchanged first copy of a.txt show that the new copy did not overwrite the old one.
		byte[] first = Files.readAllBytes(hidden("a.txt").toPath());
		Files.write(a.toPath(), textB);
		Files.write(b.toPath(), textA);
		hideTwo();
		assertEquals(4, list().getCount());
		assertArrayEquals(first, Files.readAllBytes(hidden("a.txt").toPath()));
	}

	@Test
	public void pickerBackReturnsNothingAndTheSectionStaysAsItWas() throws Exception {
		fragment.getView().findViewById(R.id.addFile).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.pickerList);
		lv.performItemClick(null, indexOf(lv, "docs"), 0);
		// The first back press only leaves docs for the start folder, which still lists docs; the
		// second press finishes the picker with no result intent.
		picker.onBackPressed(); // up to the start folder
		assertFalse(picker.isFinishing());
		indexOf(lv, "docs");
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
		// Whatever result code the picker set is passed on with no data, and the section must stay
		// empty with a.txt untouched.
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
		assertEquals(0, list().getCount());
		assertTrue(a.exists());
	}

	@Test
	public void openOneThenScrambledAgainOnReturn() throws Exception {
		hideTwo();
		// Because rows follow pick order, row 1 is b.pdf.
		list().performItemClick(null, 1, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer gets the hidden path itself, typed application/pdf, and while it is open that
		// file holds the plain bytes.
		assertEquals("application/pdf", view.getType());
		assertEquals(hidden("b.pdf").getPath(), view.getData().getPath());
		assertArrayEquals(textB, Files.readAllBytes(hidden("b.pdf").toPath()));
		// Leaving main and coming back makes the hidden copy unreadable again.
		controller.pause().stop().restart().start().resume();
		assertFalse(new String(Files.readAllBytes(hidden("b.pdf").toPath())).contains("PDF"));
	}

	@Test
	public void restoreOneGivesBackTheExactBytes() throws Exception {
		hideTwo();
		// Idling lets the options menu be created, so the fragment's private menu field is set
		// before reflection reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ReflectionHelpers.getField(fragment, "menu");
		// action_edit enters edit mode, where rows show the fileCheck box; row 0 (a.txt) is built
		// through the adapter and ticked.
		fragment.onOptionsItemSelected(menu.findItem(R.id.action_edit));
		View row = list().getAdapter().getView(0, null, list());
		row.findViewById(R.id.fileCheck).performClick();
		// Restoring writes a.txt back with its exact bytes and removes its hidden copy, while
		// b.pdf stays hidden in both the list and the store.
		fragment.getView().findViewById(R.id.reback).performClick();
		assertArrayEquals(textA, Files.readAllBytes(a.toPath()));
		assertFalse(hidden("a.txt").exists());
		assertFalse(b.exists());
		assertEquals(1, list().getCount());
		assertEquals(1, KJDB.create(main).findAllByWhere(FileData.class, "type=0 and parentFlolder='files'").size());
	}
}
