/*
 * Opens an existing SQLite content file named SOPHiAContent.sqlite in a given directory and keeps
 * one cached connection that both getters share and close() releases. When the file exists it is
 * opened straight from its path, which skips the base helper's create and version logic. Otherwise
 * the base helper is used, and its onCreate and onUpgrade throw, so this class never creates or
 * migrates a schema. Both getters and close are synchronized on the helper, so they do not
 * interleave on the cached handle.
 */
package de.ixlavan.sophia.document.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String SQLITE_DB_NAME = "SOPHiAContent.sqlite";
    private SQLiteDatabase database;
    private final File databaseFile;

    public DatabaseOpenHelper(Context context, String searchPath) {
        super(context, searchPath + File.separator + SQLITE_DB_NAME, null, 1);
        databaseFile = new File(searchPath + File.separator + SQLITE_DB_NAME);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // A cached handle is returned as is, even when it was opened read-write.
        if (database != null) return database;
        if (databaseFile.exists())
            database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        else
            database = super.getReadableDatabase();
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null) {
            if (!database.isReadOnly()) return database;
            // A read-only handle cannot be upgraded in place, so it is closed and reopened
            // read-write below.
            database.close();
            database = null;
        }
        if (databaseFile.exists())
            database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        else
            database = super.getWritableDatabase();
        // The writable handle replaces the cache, so later getReadableDatabase calls also receive
        // it.
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        throw new UnsupportedOperationException("Creating SOPHiA databases is not supported.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new UnsupportedOperationException("Altering SOPHiA databases is not supported.");
    }

    @Override
    public synchronized void close() {
        // The base close only releases handles the base helper opened itself, so a handle opened
        // directly from the file is closed separately.
        super.close();
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
