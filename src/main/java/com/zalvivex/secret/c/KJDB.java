package com.zalvivex.secret.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's small object store: one SQLite file (databases/kjdb.db), a table per data class
 * (named as the class) and a column per stored field (named as the field). id is the key SQLite
 * gives. Selection state, Bitmaps, static and transient fields are not stored. Each call opens
 * and closes the file, so a copy or a restore of it is always whole.
 */
public class KJDB {
	private static final String NAME = "kjdb.db";
	private Context context;

	private KJDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public static KJDB create(Context context) {
		return new KJDB(context);
	}

	/** Makes a value safe between single quotes: Tom's becomes Tom''s. */
	public static String fmValues(String value) {
		return value.replace("'", "''");
	}

	/** The rows matching where, which may end in "group by" or "order by", its ? bound to args; empty when none. */
	public <T> List<T> findAllByWhere(Class<T> c, String where, String... args) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = open(c);
		Cursor cursor = db.rawQuery("SELECT * FROM " + c.getSimpleName() + " WHERE " + where, args);
		try {
			while (cursor.moveToNext()) {
				T o = c.newInstance();
				for (Field f : fields(c)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == int.class || t == Integer.class)
						f.set(o, cursor.getInt(i));
					else if (t == long.class || t == Long.class)
						f.set(o, cursor.getLong(i));
					else if (t == boolean.class || t == Boolean.class)
						f.set(o, cursor.getInt(i) != 0);
					else if (t == double.class || t == Double.class)
						f.set(o, cursor.getDouble(i));
					else
						f.set(o, cursor.getString(i));
				}
				list.add(o);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/** Inserts a new row; the object itself is left as it was. */
	public void save(Object o) {
		SQLiteDatabase db = open(o.getClass());
		try {
			db.insert(o.getClass().getSimpleName(), null, values(o));
		} finally {
			db.close();
		}
	}

	public void update(Object o) {
		SQLiteDatabase db = open(o.getClass());
		try {
			db.update(o.getClass().getSimpleName(), values(o), "id=?", new String[] { id(o) });
		} finally {
			db.close();
		}
	}

	public void delete(Object o) {
		SQLiteDatabase db = open(o.getClass());
		try {
			db.delete(o.getClass().getSimpleName(), "id=?", new String[] { id(o) });
		} finally {
			db.close();
		}
	}

	public void deleteByWhere(Class<?> c, String where) {
		SQLiteDatabase db = open(c);
		try {
			db.delete(c.getSimpleName(), where, null);
		} finally {
			db.close();
		}
	}

	/** Opens the file and makes the class's table on first use. */
	private SQLiteDatabase open(Class<?> c) {
		SQLiteDatabase db = context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + c.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(c)) {
			Class<?> t = f.getType();
			if (!f.getName().equals("id"))
				sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
						: t == double.class || t == Double.class ? " REAL" : " INTEGER");
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
					|| f.getName().equals("isSelected") || f.getType() == Bitmap.class)
				continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	/** The stored fields but id, as values for insert and update. */
	private static ContentValues values(Object o) {
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields(o.getClass())) {
				String n = f.getName();
				Object x = f.get(o);
				if (n.equals("id"))
					continue;
				if (x == null)
					v.putNull(n);
				else if (x instanceof Boolean)
					v.put(n, (Boolean) x ? 1 : 0);
				else if (x instanceof Double)
					v.put(n, (Double) x);
				else if (x instanceof Number)
					v.put(n, ((Number) x).longValue());
				else
					v.put(n, x.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return v;
	}

	private static String id(Object o) {
		try {
			Field f = o.getClass().getDeclaredField("id");
			f.setAccessible(true);
			return String.valueOf(f.get(o));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
