/*
 * Wrapper around a DBManager's writable database: each call gets the database from the helper and
 * runs one insert, update, delete or raw query. The two query methods turn rows into objects
 * through a caller's RowMapper and close their cursor themselves. find instead returns its open
 * cursor.
 */
package com.cyvator.yiweike.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table operations on a DBManager's database; values always go in as bind arguments.
 */
public class SQLiteTemplate {
    private final DBManager manager;

    public interface RowMapper<T> {
        /**
         * index is the cursor's row position, 0 for the first row.
         */
        T mapRow(Cursor cursor, int index);
    }

    private SQLiteTemplate(DBManager manager) {
        this.manager = manager;
    }

    public static SQLiteTemplate getInstance(DBManager manager) {
        // Each call makes a new template, but every template over one manager works on that
        // manager's database.
        return new SQLiteTemplate(manager);
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper opens the database on first use and hands back the same open one
        // afterwards.
        return manager.getWritableDatabase();
    }

    /** @return the new row's id, -1 on failure */
    public long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    /** The row whose _id is id; the caller closes the cursor. */
    public Cursor find(String table, String id) {
        return db().query(table, null, "_id=?", new String[]{id}, null, null, null);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public int updateById(String table, String id, ContentValues values) {
        // Returns the number of rows changed, 0 when no row has that id.
        return update(table, values, "_id=?", new String[]{id});
    }

    public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row of the table.
        return db().delete(table, whereClause, whereArgs);
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // mapRow must read the current row without moving the cursor, or the loop skips
                // rows.
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** @return the first row mapped, null when there is none */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // Only the first row is mapped; any further rows are ignored.
            return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
        } finally {
            cursor.close();
        }
    }
}
