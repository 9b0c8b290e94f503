/*
 * Keeps the app's persistent settings and state in three private SharedPreferences files, with
 * static methods only. The preferences file holds museum mode, the default document, the
 * statistics export directory and the update-check switch. The state file holds the active
 * document, the active language, the last update check and the migration flag. The third file
 * caches attach module states by module name. Every setter writes with commit(), and switching the
 * active document empties that cache.
 */
package de.ixlavan.sophia.app;

import android.content.Context;
import android.content.SharedPreferences;

import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.model.SACOLanguage;

import java.io.File;

/*
 * this class is used to make changes to the app state persistent (and globally accessible)
 */
public final class AppState {

	/*
	 * the name to check and store preferences
	 */
	private static final String APP_PREFERENCES = "SOPHiAndroid.prefs";

	
	/*
	 * the name to store state information like the current document that shall be opened
	 */
	private static final String APP_STATE = "SOPHiAndroid.state";

	
	/*
	 * the name of the private app data store to cache the attach module state
	 */
	private static final String ATTACH_STATE_CACHE = "SOPHiAndroid.attachModuleCache";
	
	
	/**
	 * PREF_ keys live in the APP_PREFERENCES file and STATE_ keys in the APP_STATE file; a key
	 * read from the other file would always return its default.
	 */
	private static final String PREF_DEFAULT_DOCUMENT_NAME = "SOPHiAndroid.defaultDocumentName";
	private static final String PREF_DEFAULT_DOCUMENT_VERSION = "SOPHiAndroid.defaultDocumentVersion";
	private static final String STATE_ACTIVE_DOCUMENT_NAME = "SOPHiAndroid.activeDocumentName";
	private static final String STATE_ACTIVE_DOCUMENT_VERSION = "SOPHiAndroid.activeDocumentVersion";
	private static final String STATE_ACTIVE_LANGUAGE_CODE = "SOPHiAndroid.activeLanguageCode";
	/**
	 * nothing here writes this key; it is only removed again in resetCurrentState.
	 */
	private static final String STATE_ACTIVE_TOUR_NAME = "SOPHiAndroid.activeTourName";
	
	
	/*
	 * this flag identifies if SOPHiAndroid is running in 'museum mode'
	 */
	private static final String PREF_MUSEUM_MODE = "SOPHiAndroid.useMuseumMode";
	
	/*
	 * the location where to export the statistics files
	 */
	private static final String PREF_STATISTICS_EXPORT_DIR = "SOPHiAndroid.statisticsExportDir";
	
	/*
	 * whether to automatically check for available SOPHiA update or not
	 */
	private static final String PREF_AUTO_CHECK_FOR_UPDATES = "SOPHiAndroid.automaticallyCheckForUpdates";
	
	/**
	 * stored as a long and read with default 0, so 0 means no check has been recorded.
	 */
	private static final String STATE_LAST_UPDATE_CHECK = "SOPHiAndroid.lastUpdateCheck";

	/**
	 * read with default true, so getMigrateUnmanagedDocuments reports true until something writes
	 * this flag.
	 */
	private static final String STATE_UNMANAGED_DOCUMENTS_MIGRATED = "SOPHiAndroid.unmanagedDocumentsMigrated";
	
	/**
	 * private so the class cannot be instantiated; every member is static.
	 */
	private AppState() {
	}

	/*
	 * get whether SOPHiAndroid is executed in museum mode
	 */
	public static boolean inMuseumMode(final Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// museum mode is off until setMuseumMode(ctx, true) has been committed.
		return prefs.getBoolean(PREF_MUSEUM_MODE, false);
	}

	public static void setMuseumMode(final Context ctx, final boolean enabled) {
		SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// commit() writes synchronously and returns whether the write succeeded; that result is
		// not used here.
		prefs.edit().putBoolean(PREF_MUSEUM_MODE, enabled).commit();
	}

	public static void setDefaultDocument(final DocumentInfo docInfo, final Context ctx) {
		// name and version go into one editor and one commit, so a reader never sees a new name
		// paired with an old version; docInfo and its identifier must be non-null.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_DEFAULT_DOCUMENT_NAME, docInfo.identifier.id);
		editor.putInt(PREF_DEFAULT_DOCUMENT_VERSION, docInfo.identifier.version);
		editor.commit();
	}

	public static boolean hasDefaultDocument(final Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// only the name key is checked, so this can be true while getDefaultDocumentIdentifier
		// still returns null because the stored version is missing or 0.
		return prefs.contains(PREF_DEFAULT_DOCUMENT_NAME);
	}
	
	public static DocumentIdentifier getDefaultDocumentIdentifier(final Context ctx) {
		DocumentIdentifier ident = null;
		
		SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		String defaultDocumentName = prefs.getString(PREF_DEFAULT_DOCUMENT_NAME, null);
		
		// need version info
		if(defaultDocumentName != null) {
			int version = prefs.getInt(PREF_DEFAULT_DOCUMENT_VERSION, 0);
			// 0 is both the default for a missing key and a rejected value, e.g. name "tour" with
			// version 0 yields null rather than an identifier.
			if(version != 0) {
				ident = new DocumentIdentifier(defaultDocumentName, version);
			}
		}
		
		return ident;
	}
	

	public static void setActiveDocument(final DocumentInfo docInfo, final Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE).edit();
		editor.putString(STATE_ACTIVE_DOCUMENT_NAME, docInfo.identifier.id).putInt(STATE_ACTIVE_DOCUMENT_VERSION, docInfo.identifier.version).commit();
		// the attach module cache is emptied on every switch of the active document, so cached
		// module states only ever belong to the current document.
		clearAttachModuleCache(ctx);
	}

	public static DocumentIdentifier getActiveDocumentIdentifier(final Context ctx) {
		DocumentIdentifier ident = null;
		
		SharedPreferences prefs = ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
		String docName = prefs.getString(STATE_ACTIVE_DOCUMENT_NAME, null);
		
		if(docName != null) {
			// same rule as the default document: a missing or zero version gives null even when a
			// name is stored.
			int version = prefs.getInt(STATE_ACTIVE_DOCUMENT_VERSION, 0);
			if(version != 0) {
				ident = new DocumentIdentifier(docName, version);
			}
		}
		
		return ident;
	}
	
	public static void setActiveLanguage(final SACOLanguage language, final Context ctx) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE).edit();
		// only the language code is stored, so the caller must rebuild the language object from
		// getActiveLanguageCode.
		editor.putString(STATE_ACTIVE_LANGUAGE_CODE, language.getLangCode());
		editor.commit();
	}
	
	public static String getActiveLanguageCode(final Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
		// null when no language was ever set or after resetCurrentState.
		return prefs.getString(STATE_ACTIVE_LANGUAGE_CODE, null);
	}
	
	/*
	 * reset the stored state information
	 */
	public static void resetCurrentState(final Context ctx) {
		// the active document, the last update check and the migration flag are left in place.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE).edit();
		
		// remove all previously set state information: the active language code and the active tour name
		editor.remove(STATE_ACTIVE_LANGUAGE_CODE).remove(STATE_ACTIVE_TOUR_NAME);
		
		editor.commit();
	}
	
	
	public static void cacheAttachModuleState(final Context ctx, final String moduleName, final String state) {
		// the module name is the key, so caching the same module again overwrites its previous
		// state.
		ctx.getSharedPreferences(ATTACH_STATE_CACHE, Context.MODE_PRIVATE).edit().putString(moduleName, state).commit();
	}

	public static String getCachedAttachModuleState(final Context ctx, final String moduleName) {
		// null for a module that was never cached or after clearAttachModuleCache.
		return ctx.getSharedPreferences(ATTACH_STATE_CACHE, Context.MODE_PRIVATE).getString(moduleName, null);
	}
	
	public static void clearAttachModuleCache(final Context ctx) {
		// clear() drops every entry in the cache file, whatever module stored it.
		ctx.getSharedPreferences(ATTACH_STATE_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	public static void setStatisticsExportLocation(final Context ctx, final File directory) {
		// stored as an absolute path string and turned back into a File by
		// getStatisticsExportLocation.
		ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit()
			.putString(PREF_STATISTICS_EXPORT_DIR, directory.getAbsolutePath())
			.commit();
	}
	
	public static File getStatisticsExportLocation(final Context ctx) {
		// expects setStatisticsExportLocation to have been called; with no stored path exportDir
		// is null and the File constructor throws NullPointerException.
		String exportDir = ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).getString(PREF_STATISTICS_EXPORT_DIR, null);
		return new File(exportDir);
	}
	
	public static boolean getAutoCheckForUpdates(final Context ctx) {
		// automatic update checks stay off until setAutoCheckForUpdates(ctx, true) is committed.
		return ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_AUTO_CHECK_FOR_UPDATES, false);
	}
	
	public static void setAutoCheckForUpdates(final Context ctx, final boolean autoCheck) {
		ctx.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit()
			.putBoolean(PREF_AUTO_CHECK_FOR_UPDATES, autoCheck)
			.commit();
	}
	
	public static long getLastUpdateTimestamp(final Context ctx) {
		return ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE).getLong(STATE_LAST_UPDATE_CHECK, 0);
	}
	
	public static void setLastUpdateTimestamp(final Context ctx, final long timeStamp) {
		ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE).edit().putLong(STATE_LAST_UPDATE_CHECK, timeStamp).commit();
	}

	public static boolean getMigrateUnmanagedDocuments(final Context ctx) {
		return ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE).getBoolean(STATE_UNMANAGED_DOCUMENTS_MIGRATED, true);
	}

	public static void setMigrateUnmanagedDocuments(final Context ctx, final boolean migrated) {
		ctx.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(STATE_UNMANAGED_DOCUMENTS_MIGRATED, migrated)
				.commit();
	}

}
