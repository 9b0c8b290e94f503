/*
 * Checks that a database's stored versions match the ones a subclass expects. Both version tables
 * must exist, the stored model version must equal getModelVersion, and every entity row must match
 * its entry in the expected map. The number of rows must also equal the map's size. The first
 * mismatch is logged and the method returns false.
 */
package de.ixlavan.sophia.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Map;

public abstract class ModelValidator {
    private static final String LOG_TAG = "ModelValidator";

    public boolean isValid(SQLiteDatabase database) {
        // Exactly two names match only when both version tables exist.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND (name='_sophia_entity_versions' OR name='_sophia_model_versions')", null);
        int tableCount = cursor.getCount();
        cursor.close();
        if (tableCount != 2) {
            Log.e(LOG_TAG, "The model version tables could not be found.");
            return false;
        }
        cursor = database.rawQuery("SELECT version FROM _sophia_model_versions LIMIT 1", null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            Log.e(LOG_TAG, "Model version not found.");
            return false;
        }
        String modelVersion = cursor.getString(0);
        cursor.close();
        if (!modelVersion.equals(getModelVersion())) {
            Log.e(LOG_TAG, String.format("Incompatible model version. Expected %s, found %s.", getModelVersion(), modelVersion));
            return false;
        }
        cursor = database.rawQuery("SELECT name, version FROM _sophia_entity_versions", null);
        int matching = 0;
        Map<String, String> versionMap = getTypeVersionMap();
        while (cursor.moveToNext()) {
            String type = cursor.getString(0);
            String version = cursor.getString(1);
            // A type missing from the expected map looks up null, which never equals a found
            // version, so the database is rejected.
            if (!version.equals(versionMap.get(type))) {
                cursor.close();
                Log.e(LOG_TAG, String.format("Incompatible type versions. Type: %s, Expected: %s, Found: %s.",
                        type, versionMap.get(type), version));
                return false;
            }
            ++matching;
        }
        cursor.close();
        // Example: an expected map of 3 types and a table with 2 matching rows gives 2 ≠ 3, so the
        // check returns false.
        if (matching != versionMap.size()) {
            Log.e(LOG_TAG, String.format("Failed to validate all model types. Total: %d, Validated: %d.", versionMap.size(), matching));
            return false;
        }
        return true;
    }

    protected abstract Map<String, String> getTypeVersionMap();

    protected abstract String getModelVersion();
}
