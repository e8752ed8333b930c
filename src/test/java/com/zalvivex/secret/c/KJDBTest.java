/*
 * Checks KJDB directly against the Robolectric application: quoting of values in where clauses,
 * raw SQL tails passed to findAllByWhere, and how deleting an object differs from deleteByWhere.
 * Each test saves FileData or SMSData rows and reads them back with findAllByWhere.
 */
package com.zalvivex.secret.c;

import static org.junit.Assert.assertEquals;

import com.zalvivex.secret.c.data.FileData;
import com.zalvivex.secret.c.data.SMSData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The store's rules that the screens' own tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class KJDBTest {
	private KJDB db;

	@Before
	public void setUp() {
		db = KJDB.create(RuntimeEnvironment.getApplication());
	}

	/**
	 * Saves a type-1 row for the given folder and path and returns the object that was passed to
	 * save, not a row read back.
	 */
	private FileData file(String floder, String oldPath) {
		FileData f = new FileData();
		f.setType(1);
		f.setParentFlolder(floder);
		f.setOldPath(oldPath);
		db.save(f);
		return f;
	}

	/**
	 * fmValues is applied to the folder so that a quote in it stays inside the SQL literal.
	 */
	private String where(String floder) {
		return "type=1 and parentFlolder='" + KJDB.fmValues(floder) + "'";
	}

	@Test
	public void quoteInFolderNameStaysOneValue() {
		// "Tom" is a prefix of "Tom's", so both the search and the delete must hit only the exact
		// value.
		file("Tom's", "/a");
		file("Tom", "/b");
		List<FileData> found = db.findAllByWhere(FileData.class, where("Tom's"));
		assertEquals(1, found.size());
		assertEquals("Tom's", found.get(0).getParentFlolder());
		db.deleteByWhere(FileData.class, where("Tom's"));
		assertEquals(0, db.findAllByWhere(FileData.class, where("Tom's")).size());
		assertEquals(1, db.findAllByWhere(FileData.class, where("Tom")).size());
	}

	@Test
	public void groupByAddressGivesOneRowAnAddress() {
		// Rows get mils 1 to 4, and only the first three have hideType 1, so 300 is filtered out.
		String[] addresses = { "100", "100", "200", "300" };
		for (int i = 0; i < addresses.length; i++) {
			SMSData s = new SMSData();
			s.setAddress(addresses[i]);
			s.setMils(i + 1);
			s.setHideType(i < 3 ? 1 : 0);
			db.save(s);
		}
		// The text after the where condition is passed through as SQL, so group by gives one row
		// per address, and 200 (mils 3) ranks above 100 (mils 1 and 2).
		List<SMSData> rows = db.findAllByWhere(SMSData.class, " hideType=1 group by address order by mils desc");
		assertEquals(2, rows.size());
		assertEquals("200", rows.get(0).getAddress());
		assertEquals("100", rows.get(1).getAddress());
	}

	@Test
	public void deleteByIdAgainstByWhere() {
		FileData notReadBack = file("F", "/a");
		file("F", "/a");
		file("F", "/b");
		// save leaves the object's id at -1, so deleting that object matches no row and all three
		// rows remain.
		assertEquals(-1, notReadBack.getId());
		db.delete(notReadBack);
		assertEquals(3, db.findAllByWhere(FileData.class, where("F")).size());
		// A row read back carries its id, so delete removes just that row, one of the two '/a'
		// rows; deleteByWhere then removes the other.
		FileData readBack = db.findAllByWhere(FileData.class, where("F") + " and oldPath='/a'").get(0);
		db.delete(readBack);
		List<FileData> left = db.findAllByWhere(FileData.class, where("F"));
		assertEquals(2, left.size());
		db.deleteByWhere(FileData.class, where("F") + " and oldPath='/a'");
		left = db.findAllByWhere(FileData.class, where("F"));
		assertEquals(1, left.size());
		assertEquals("/b", left.get(0).getOldPath());
	}
}
