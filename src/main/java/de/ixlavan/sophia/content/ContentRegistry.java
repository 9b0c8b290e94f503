/*
 * Keeps a small SQLite table of content items, one row per id and version, recording each item's
 * install state, type, file path and a free-form data string. Callers register or change an item
 * through updateContent and then read its state, path or data by identifier. Lookups by identifier
 * match on id and version only, never on type. Rows read back become DocumentIdentifier when their
 * type is the document type and plain ContentIdentifier otherwise. The database helper is created
 * in the constructor and closed by cleanup.
 */
package de.ixlavan.sophia.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.ixlavan.sophia.document.DocumentIdentifier;

import java.util.LinkedList;
import java.util.List;

public class ContentRegistry {
    private static boolean DEBUG = false;
    private static final String LOG_TAG = "ContentRegistry";

    private static final String COL_ID = "id";
    private static final String COL_VERSION = "version";
    private static final String COL_STATE = "state";
    private static final String COL_TYPE = "type";
    private static final String COL_PATH = "path";
    private static final String COL_DATA = "data";
    private static final String CONTENT_TABLE = "content";
    private static final String WHERE_ID_AND_VERSION = COL_ID + "=? AND " + COL_VERSION + "=?";
    /**
     * Only the id is a bound argument here; the INSTALLED state name is written into the SQL text,
     * so renaming that enum constant changes which rows match.
     */
    private static final String WHERE_ID_AND_STATE_INSTALLED =
            COL_ID + "=? AND " + COL_STATE + "='" + ContentState.INSTALLED.name() + "'";

    private final ContentHelper openHelper;

    public ContentRegistry(Context context) {
        openHelper = new ContentHelper(context);
    }

    public void cleanup() {
        openHelper.close();
    }

    public ContentState getContentState(ContentIdentifier id) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        // Defaults to UNAVAILABLE, so an identifier with no row reports that state; a stored name
        // is parsed back with ContentState.valueOf, which throws if the text matches no constant.
        ContentState result = ContentState.UNAVAILABLE;

        try {
            cursor = db.query(CONTENT_TABLE, new String[]{COL_STATE}, WHERE_ID_AND_VERSION,
                    new String[]{id.id, String.valueOf(id.version)}, null, null, null);

            if (cursor.moveToFirst()) {
                result = ContentState.valueOf(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public ContentIdentifier[] getInstalledContentVersions(String id) {
        ContentIdentifier[] result;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            result = null;
            cursor = db.query(CONTENT_TABLE, new String[]{COL_TYPE, COL_ID, COL_VERSION},
                    WHERE_ID_AND_STATE_INSTALLED, new String[]{id}, null, null, null);

            // The array is sized from the row count before iterating, and moveToNext starts before
            // the first row, so every row fills one slot; for example, two installed versions of
            // id "x" give an array of length 2.
            if (cursor.getCount() > 0) {
                int counter = 0;
                result = new ContentIdentifier[cursor.getCount()];

                while (cursor.moveToNext()) {
                    result[counter++] = createContentIdentifier(cursor.getString(0),
                            cursor.getString(1), cursor.getInt(2));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // With no matching rows an empty array is returned, never null.
        if (result == null) {
            result = new ContentIdentifier[0];
        }

        return result;
    }

    public void updateContent(ContentIdentifier id, ContentState contentState, String path,
            String data) {
        SQLiteDatabase db = openHelper.getWritableDatabase();

        // UNAVAILABLE is stored as the absence of a row, so choosing it deletes the entry rather
        // than saving a state value.
        if (contentState == ContentState.UNAVAILABLE) {
            unregister(id);
        } else {
            ContentValues values = new ContentValues(5);
            values.put(COL_ID, id.id);
            values.put(COL_VERSION, id.version);
            values.put(COL_TYPE, id.type);
            values.put(COL_STATE, contentState.name());
            values.put(COL_PATH, path);
            values.put(COL_DATA, data);
            // CONFLICT_REPLACE works with the UNIQUE(id, version) constraint: writing an existing
            // id and version replaces the whole row, so path and data are overwritten too, even
            // with null.
            db.insertWithOnConflict(CONTENT_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void unregister(ContentIdentifier id) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.delete(CONTENT_TABLE, WHERE_ID_AND_VERSION,
                new String[]{id.id, String.valueOf(id.version)});
    }

    public String getContentPath(ContentIdentifier id) {
        // Stays null when no row matches or the row has no path.
        String result = null;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(CONTENT_TABLE, new String[]{COL_PATH},
                    WHERE_ID_AND_VERSION, new String[]{id.id, String.valueOf(id.version)}, null,
                    null, null);

            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * @return true if more than one registered content uses the same path as the given one
     */
    public boolean isSharedContentPath(ContentIdentifier id) {
        String contentPath = getContentPath(id);
        boolean result = false;

        // An unregistered item, or one without a path, is never reported as shared.
        if (contentPath != null) {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            Cursor cursor = null;

            try {
                // The count includes the item's own row, which is why sharing needs a count above
                // one; for example, two versions stored at the same path give 2 and so true, while
                // a path used only by this item gives 1 and so false.
                cursor = db.rawQuery(String.format("SELECT count(*) FROM %s WHERE %s=?",
                        CONTENT_TABLE, COL_PATH), new String[]{contentPath});

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0) > 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    public void setContentData(ContentIdentifier id, String data) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put(COL_DATA, data);
        // Changes only the data column of an existing row; if no row matches, nothing is inserted.
        db.update(CONTENT_TABLE, values, WHERE_ID_AND_VERSION,
                new String[]{id.id, String.valueOf(id.version)});
    }

    public String getContentData(ContentIdentifier id) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = null;
        String result = null;

        try {
            cursor = db.query(CONTENT_TABLE, new String[]{COL_DATA}, WHERE_ID_AND_VERSION,
                    new String[]{id.id, String.valueOf(id.version)}, null, null, null);

            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public List<ContentIdentifier> getRegisteredContents() {
        List<ContentIdentifier> result = new LinkedList<>();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            // No selection, so every row is returned whatever its state.
            cursor = db.query(CONTENT_TABLE, new String[]{COL_TYPE, COL_ID, COL_VERSION}, null,
                    null, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(createContentIdentifier(cursor.getString(0), cursor.getString(1),
                            cursor.getInt(2)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    private static class ContentHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "content-registry";
        /**
         * The UNIQUE pair on id and version lets insertWithOnConflict replace rows and keeps each
         * identifier to at most one row.
         */
        private static final String CREATE_CONTENT_TABLE_STATEMENT =
                "CREATE TABLE " + CONTENT_TABLE + " (" + COL_ID + " TEXT NOT NULL," + COL_VERSION
                        + " INTEGER NOT NULL," + COL_STATE
                        + " TEXT NOT NULL," + COL_TYPE + " TEXT," + COL_PATH + " TEXT DEFAULT NULL,"
                        + COL_DATA + " TEXT DEFAULT NULL," + "UNIQUE(" + COL_ID + "," + COL_VERSION
                        + "));";

        public ContentHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CONTENT_TABLE_STATEMENT);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static ContentIdentifier createContentIdentifier(String type, String id, int version) {
        // Rows whose type equals the document content type become DocumentIdentifier instances;
        // all others stay plain ContentIdentifier.
        return DocumentIdentifier.DOCUMENT_CONTENT.equals(type) ? new DocumentIdentifier(id,
                version) : new ContentIdentifier(type, id, version);
    }
}
