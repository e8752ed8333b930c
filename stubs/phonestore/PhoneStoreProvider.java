// Stand-in for the phone's own stores (messages content://sms, contacts content://com.android.contacts,
// call log content://call_log, media store content://media), which the test host lacks.
// One provider for all four authorities over one SQLite file: a table per path (authority and
// path segments, a trailing number selecting that _id), columns added as rows bring new keys,
// selections and sort orders run as given. A message put in without thread_id gets its address's
// thread, else a new one. The media store's scan_file call adds a row for the file to the table of
// its kind (pictures, videos, other files) and answers with that row's Uri.
// Register: Robolectric.buildContentProvider(PhoneStoreProvider.class).create("sms") (and so on).
package phonestore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneStoreProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "phonestore.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// What a uri names: its table and the condition (_id) it adds.
	private static class Target {
		String table;
		String where;
		List<String> args = new ArrayList<String>();
		Uri base;
	}

	private Target target(Uri uri) {
		Target t = new Target();
		List<String> segs = new ArrayList<String>(uri.getPathSegments());
		Uri.Builder base = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority());
		if (!segs.isEmpty() && segs.get(segs.size() - 1).matches("\\d+")) {
			t.where = "_id=?";
			t.args.add(segs.remove(segs.size() - 1));
		}
		StringBuilder name = new StringBuilder(uri.getAuthority());
		for (String s : segs) {
			name.append('_').append(s);
			base.appendPath(s);
		}
		t.table = name.toString().replaceAll("[^A-Za-z0-9_]", "_");
		t.base = base.build();
		return t;
	}

	private static String and(String a, String b) {
		if (a == null || a.length() == 0) return b;
		if (b == null || b.length() == 0) return a;
		return "(" + a + ") AND (" + b + ")";
	}

	private static String[] concat(List<String> a, String[] b) {
		List<String> r = new ArrayList<String>(a);
		if (b != null) r.addAll(Arrays.asList(b));
		return r.toArray(new String[r.size()]);
	}

	private Set<String> columns(SQLiteDatabase db, String table) {
		Set<String> cols = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		while (c.moveToNext()) {
			cols.add(c.getString(c.getColumnIndex("name")).toLowerCase());
		}
		c.close();
		return cols;
	}

	// Adds the plain column names not yet in the table (the phone's tables have them, empty), typed
	// by the value given, so that comparisons convert as in the phone's typed tables.
	private void addColumns(SQLiteDatabase db, String table, Iterable<String> names, ContentValues values) {
		Set<String> cols = columns(db, table);
		for (String n : names) {
			if (n.matches("[A-Za-z_][A-Za-z0-9_]*") && cols.add(n.toLowerCase())) {
				Object v = values == null ? null : values.get(n);
				String type = v instanceof String ? " TEXT" : v instanceof Float || v instanceof Double ? " REAL"
						: v instanceof Number || v instanceof Boolean ? " INTEGER" : v instanceof byte[] ? " BLOB" : "";
				db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + n + "\"" + type);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (columns(db, t.table).isEmpty()) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}
		if (projection != null) {
			addColumns(db, t.table, Arrays.asList(projection), null);
		}
		Cursor c = db.query(t.table, projection, and(t.where, selection), concat(t.args, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		values = new ContentValues(values);
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + t.table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		if ("sms".equals(t.table) && !values.containsKey("thread_id")) {
			values.put("thread_id", 0L);
			addColumns(db, t.table, values.keySet(), values);
			String address = values.getAsString("address");
			long thread = address == null ? 0 : DatabaseUtils.longForQuery(db,
					"SELECT IFNULL(MAX(thread_id), 0) FROM sms WHERE address=?", new String[] { address });
			if (thread == 0) {
				thread = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
			}
			values.put("thread_id", thread);
		}
		addColumns(db, t.table, values.keySet(), values);
		long id = db.insert(t.table, null, values);
		if (id < 0) {
			return null;
		}
		Uri row = Uri.withAppendedPath(t.base, String.valueOf(id));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (columns(db, t.table).isEmpty()) {
			return 0;
		}
		addColumns(db, t.table, values.keySet(), values);
		int n = db.update(t.table, values, and(t.where, selection), concat(t.args, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (columns(db, t.table).isEmpty()) {
			return 0;
		}
		int n = db.delete(t.table, and(t.where, selection), concat(t.args, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	// MediaStore.scanFile: arg is the file's path; the new row's Uri comes back under EXTRA_STREAM.
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		String type = String.valueOf(URLConnection.guessContentTypeFromName(arg));
		Uri table = type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Files.getContentUri("external");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, arg);
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, insert(table, values));
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
