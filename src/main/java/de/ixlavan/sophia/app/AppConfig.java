/*
 * Loads the app's JSON configuration into settings, content entries and tab definitions, and
 * writes it back. The working copy lives in the app's files directory. It is copied from a
 * language-specific asset on first use. A newer bundled revision, or a newer pending update saved
 * by savePendingUpdate, is merged into it and rewritten. read may then merge an external file in
 * memory, groups content entries by ID, and binds each tab to the highest version of the content
 * it names, dropping tabs whose content is not found. write serializes an AppConfig back into that
 * same working copy in the form read accepts.
 */
package de.ixlavan.sophia.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.util.JsonUtil;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig
{
	/**
	 * Folder looked for on the external storage root; the external config inside it uses
	 * CONFIG_FILE_NAME_BASE_NAME with no language prefix.
	 */
	public final static String    CONTENT_DIR_NAME = "SOPHiA";
	public final static String    CONFIG_FILE_NAME_BASE_NAME = "SOPHiA-Config.json";
	
	/**
	 * Format of bundled config asset names: language code, underscore, base name, so "de" gives
	 * "de_SOPHiA-Config.json". getActiveLangCode relies on that underscore to cut the code back
	 * out.
	 */
	private final static String   APP_CONFIG_FILE_NAME = "%s_" + CONFIG_FILE_NAME_BASE_NAME;
	/**
	 * Prepended to the bundled asset name to name the pending-update file, e.g.
	 * "update_de_SOPHiA-Config.json" in the files directory.
	 */
	private final static String   UPDATE_CACHE_PREFIX = "update_";
	
	public enum   TabType              { CONTENT, HTML };
	public enum   AccessMode           { DEFAULT, LIST, KEYPAD };
	public enum   HTMLLinkBehaviour    { OFF, INTERNAL, EXTERNAL };
	
	/**
	 * Content kinds, each carrying the string stored under the content-type JSON key. fromName
	 * maps that string back: exactly "HTML" gives HTML, and any other value gives DOCUMENT.
	 */
	public enum   ContentType
	{
		HTML("HTML"), DOCUMENT("sophia");
		
		/**
		 * Distinct from the constant name. JSON stores this value ("HTML" or "sophia"), while
		 * createBundle stores name() ("HTML" or "DOCUMENT").
		 */
		private final String name;
		
		ContentType(String name) { this.name = name; }
		
		static final ContentType fromName(String name) { return HTML.name.equals(name) ? HTML : DOCUMENT; }
	}
	
	/**
	 * Global settings from the settings section. imprintContent is the highest version of the
	 * content carrying the imprint ID, or null when no entry has that ID. configRevision is 0 when
	 * the JSON has none.
	 */
	public static class   StoreSettings
	{
		public final boolean      scanForLocalDocuments;
		public final TabContent   imprintContent;
		public final String       imprintFileName;
		public final int          configRevision;

		public StoreSettings(boolean scanForLocalDocs, TabContent imprintContent, String imprintFileName, int configRevision)
		{
			this.scanForLocalDocuments = scanForLocalDocs;
			this.imprintContent = imprintContent;
			this.imprintFileName = imprintFileName;
			this.configRevision = configRevision;
		}
	}
	
	/**
	 * Fields shared by both tab kinds. For a document tab, htmlContent is null when its HTML
	 * content ID is absent or matches no entry. iconFileName is null when the JSON lacks it, while
	 * htmlFileName then falls back to the empty string.
	 */
	public static abstract class   TabConfig
	{
		public final String       tabName;
		public final String       tabTitle;
		public final String       iconFileName;
		public final String       iconURL;
		public final TabContent   htmlContent;
		public final String       htmlFileName;
		
		public TabConfig(String tabName, String tabTitle, String iconFileName, String iconURL, TabContent content, String htmlFileName)
		{
			this.tabName = tabName;
			this.tabTitle = tabTitle;
			this.iconFileName = iconFileName;
			this.iconURL = iconURL;
			this.htmlContent = content;
			this.htmlFileName = htmlFileName;
		}
	}

	/**
	 * Tab showing a document. read only builds one when the document content ID resolves, so
	 * documentContent is set there. accessMode is KEYPAD or DEFAULT, taken from the
	 * keypad-override flag.
	 */
	public static class   DocumentTabConfig extends TabConfig
	{
		public final TabContent   documentContent;
		public final AccessMode   accessMode;
		public final boolean      useKeypadSwitch;
		public DocumentTabConfig(String tabName, String tabTitle, String iconFileName, String iconURL, TabContent documentContent, AccessMode accessMode, boolean useKeypadSwitch, TabContent htmlContent, String htmlFileName)
		{
			super(tabName, tabTitle, iconFileName, iconURL, htmlContent, htmlFileName);
			this.documentContent = documentContent;
			this.accessMode = accessMode;
			this.useKeypadSwitch = useKeypadSwitch;
		}
	}
	
	/**
	 * Tab showing HTML content. htmlLinkBehaviour is null when the JSON carries no link-behaviour
	 * value.
	 */
	public static class   HTMLTabConfig extends TabConfig
	{
		public final HTMLLinkBehaviour htmlLinkBehaviour;
		public HTMLTabConfig(String tabName, String tabTitle, String iconFileName, String iconURL, TabContent htmlContent, String htmlFileName, HTMLLinkBehaviour linkBehaviour)
		{
			super(tabName, tabTitle, iconFileName, iconURL, htmlContent, htmlFileName);
			this.htmlLinkBehaviour = linkBehaviour;
		}
	}
	
	/**
	 * One version of one content item from the content section. Several TabContent objects can
	 * share an id with different versions; read keeps all of them, and tabs use the highest. Only
	 * isHidden and isProtected can change after construction.
	 */
	public static class TabContent
	{
		/**
		 * Bundle keys shared by createBundle and fromBundle; both must use the same set for a
		 * round trip to restore every field.
		 */
		private final static String TYPE = "type";
		private final static String NAME = "name";
		private final static String ID = "id";
		private final static String VERSION = "version";
		private final static String URL = "url";
		private final static String SIZE = "size";
		private final static String HASH = "hash";
		private final static String LOCAL_PATH = "localPath";
		private final static String ALLOW_WWAN = "allowWWAN";
		private final static String IS_HIDDEN = "isHidden";
		private final static String IS_PROTECTED = "isProtected";
		
		public final ContentType  type;
		public final String       name;
		public final String       id;
		public final int          version;
		public final long         size;
		public final String       url;
		public final String       hash;
		public final boolean      allowWWANDownload;
		public final String       localPath;
		public boolean        isHidden;
		public boolean        isProtected;

		private TabContent(ContentType type, String name, String id, int version, long size, String url, String hash, String localPath, boolean allowWWAN, boolean isHidden, boolean isProtected)
		{
			this.type = type;
			this.name = name;
			this.id = id;
			this.version = version;
			this.size = size;
			this.url = url;
			this.hash = hash;
			this.allowWWANDownload = allowWWAN;
			this.localPath = localPath;
			this.isHidden = isHidden;
			this.isProtected = isProtected;
		}
		
		/**
		 * Maps the type to an identifier. HTML content gets a plain ContentIdentifier tagged
		 * "HTML", and document content gets a DocumentIdentifier, which the assignment shows is a
		 * ContentIdentifier too.
		 */
		public ContentIdentifier   getContentIdentifier()
		{
			ContentIdentifier identifier = null;
			
			switch (this.type)
			{
			case HTML:
				identifier = new ContentIdentifier("HTML", this.id, this.version);
				break;
				
			case DOCUMENT:
				identifier = new DocumentIdentifier(this.id, this.version);
				break;
			}	
			
			return identifier;
		}
		
		@SuppressLint("DefaultLocale")
		public boolean hasRemoteSource()
		{
			return this.url.toLowerCase().startsWith("http");
		}
	
		/**
		 * Packs every field into a Bundle so the content can pass between Android components. The
		 * type goes in as its enum constant name, which fromBundle turns back with valueOf.
		 */
		public Bundle   createBundle()
		{
			Bundle  bundle = new Bundle();
			
			bundle.putString(TabContent.TYPE, this.type.name());
			bundle.putString(TabContent.NAME, this.name);
			bundle.putString(TabContent.ID, this.id);
			bundle.putInt(TabContent.VERSION, this.version);
			bundle.putString(TabContent.URL, this.url);
			bundle.putLong(TabContent.SIZE, this.size);
			bundle.putString(TabContent.HASH, this.hash);
			bundle.putBoolean(TabContent.ALLOW_WWAN, this.allowWWANDownload);
			bundle.putString(TabContent.LOCAL_PATH, this.localPath);
			bundle.putBoolean(TabContent.IS_HIDDEN, this.isHidden);
			bundle.putBoolean(TabContent.IS_PROTECTED, this.isProtected);
			
			return bundle;
		}
		
		/**
		 * Rebuilds a TabContent from a createBundle result, and gives null for a null bundle. In a
		 * bundle without the type string, valueOf fails with an exception. Missing numbers and
		 * flags read as 0 or false.
		 */
		public static TabContent   fromBundle(Bundle bundle)
		{
			if (bundle == null) return null;
			return new TabContent(ContentType.valueOf(bundle.getString(TabContent.TYPE)),
			                      bundle.getString(TabContent.NAME),
			                      bundle.getString(TabContent.ID),
			                      bundle.getInt(TabContent.VERSION),
			                      bundle.getLong(TabContent.SIZE),
			                      bundle.getString(TabContent.URL),
			                      bundle.getString(TabContent.HASH),
			                      bundle.getString(TabContent.LOCAL_PATH),
			                      bundle.getBoolean(TabContent.ALLOW_WWAN),
			                      bundle.getBoolean(TabContent.IS_HIDDEN),
			                      bundle.getBoolean(TabContent.IS_PROTECTED));
		}
	}
	
	/** JSON */
	private static final String   CONFIG_VERSION = "SAPPConfigVersion";
	
	/** JSON */
	private static final String   SETTINGS_SECTION = "SAPPConfigGlobal";
	/**
	 * Keys inside the settings section. read requires the scan flag and the imprint file name; the
	 * imprint content ID and the revision are optional.
	 */
	private static final String   SETTING_SCAN_FOR_LOCAL_DOCS = "SAPPGlobalScanDocuments";
	private static final String   SETTING_IMPRINT_CONTENT_ID = "SAPPGlobalImprintHTMLContentID";
	private static final String   SETTING_IMPRINT_FILE_NAME = "SAPPGlobalImprintHTMLFileName";
	private static final String   SETTING_CONFIG_REVISION = "SAPPGlobalConfigRevision";
	
	/** JSON */
	private static final String   CONTENT_SECTION = "SAPPConfigContent";
	/**
	 * Keys of each entry in the content section. The entry's own key in that section is ignored
	 * when reading, because entries are grouped by the value under CONTENT_ID.
	 */
	private static final String   CONTENT_TYPE = "SAPPContentType";
	private static final String   CONTENT_ID = "SAPPContentID";
	private static final String   CONTENT_VERSION = "SAPPContentRemoteVersion";
	private static final String   CONTENT_URL = "SAPPContentRemoteURL";
	private static final String   CONTENT_SIZE = "SAPPContentRemoteSize";
	private static final String   CONTENT_HASH = "SAPPContentRemoteHash";
	private static final String   CONTENT_ALLOW_WWAN_DOWNLOAD = "SAPPContentWWANDownload";
	private static final String   CONTENT_NAME = "SAPPContentDisplayName";
	private static final String   CONTENT_LOCAL_PATH = "SAPPContentLocalFileName";
	private static final String   CONTENT_IS_HIDDEN = "SAPPContentHidden";
	private static final String   CONTENT_IS_PROTECTED = "SAPPContentProtected";
	
	/** JSON */
	private static final String   TABS_SECTION = "SAPPConfigTabs";
	/**
	 * Keys of each tab object. mergeConfigs matches old and new tabs by the value under TAB_NAME.
	 */
	private static final String   TAB_NAME = "SAPPTabTitle";
	private static final String   TAB_TITLE = "SAPPTabNavigationTitle";
	private static final String   TAB_TYPE = "SAPPTabType";
	private static final String   TAB_DOCUMENT_CONTENT_ID = "SAPPTabContentID";
	private static final String   TAB_USE_KEYPAD_MODE = "SAPPTabKeypadOverride";
	private static final String   TAB_USE_KEYPAD_SWITCH = "SAPPTabKeypadSwitch";
	private static final String   TAB_HTML_CONTENT_ID = "SAPPTabHTMLContentID";
	private static final String   TAB_HTML_LINK_BEHAVIOUR = "SAPPTabEnableLinks";
	private static final String   TAB_ICON_URL = "SAPPTabIconRemoteURL";
	private static final String   TAB_ICON_FILE_NAME = "SAPPTabIconFileName";
	private static final String   TAB_HTML_FILE_NAME = "SAPPTabHTMLFileName";
	
	/**
	 * Value of the top-level config version key, which read requires.
	 */
	public final int           version;
	public final StoreSettings settings;
	
	/**
	 * All versions of all content entries, flattened from the per-ID groups built in read. Their
	 * order follows HashMap iteration and is not fixed.
	 */
	private final List<TabContent>   contents;
	/**
	 * Tabs in their JSON order, leaving out the tabs that read dropped.
	 */
	private final List<TabConfig>    tabs;
	
	private AppConfig(int version, StoreSettings settings, List<TabContent> contents, List<TabConfig> tabs)
	{
		this.version = version;
		this.contents = contents;
		this.tabs = tabs;
		this.settings = settings;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller reach this object
	 * and a later write.
	 */
	public List<TabConfig>	getTabConfigs()
	{
		return this.tabs;
	}

	/**
	 * Returns the stored list itself; write serializes every entry in it, all versions included.
	 */
	public List<TabContent> getTabContents()
	{
		return this.contents;
	}

	/**
	 * Returns the CONTENT_DIR_NAME folder on the external storage root. Returns null when there is
	 * no storage root or when the folder does not exist as a directory.
	 */
	public static File   getExternalDocumentsDir(Context context)
	{
		File    externalStorage = Environment.getExternalStorageDirectory();
		File    extRootDir = null;
		
		if (externalStorage != null)
		{
			extRootDir = new File(externalStorage, CONTENT_DIR_NAME);
			extRootDir = (extRootDir.exists() && extRootDir.isDirectory() ? extRootDir : null);
		}
		return extRootDir;
	}
	
	/**
	 * Where savePendingUpdate parks a downloaded config and where applyUpdate looks for it. The
	 * name follows the bundled asset name, so it changes with the selected language.
	 */
	public static File  getPendingUpdateFile(Context context)
	{
		return new File(context.getFilesDir(), UPDATE_CACHE_PREFIX + getBundledConfigFileName(context));
	}

	/**
	 * The external config sits in the external folder under the plain base name. The result is
	 * null when the folder or file is missing, or when the path is not a regular file.
	 */
	public static File   getExternalConfigFile(Context context)
	{
		File    externalRoot = getExternalDocumentsDir(context);
		File    configFile = null;
		
		if (externalRoot != null)
		{
			configFile = new File(externalRoot, CONFIG_FILE_NAME_BASE_NAME);
			configFile = (configFile.exists() && configFile.isFile() ? configFile : null);
		}
		return configFile;
	}
	
	/**
	 * Picks the bundled config asset in three passes over the asset root. The first pass looks for
	 * the exact name for the default locale's language, the second for the English name, and the
	 * third for the first name containing the base name. Example: on a French device with only
	 * "de_…" and "en_…" assets, the second pass returns "en_SOPHiA-Config.json". A listing error
	 * is printed and gives null, as does finding no match.
	 */
	private static String   getBundledConfigFileName(Context context)
	{
		AssetManager    assets = context.getAssets();
		
		try
		{
			String[]    files = assets.list("");
			String      fileName = null;

			// Look for the default configuration file based on the current OS language
			for (String file : files)
			{
				if (file.equals(String.format(APP_CONFIG_FILE_NAME, Locale.getDefault().getLanguage())))
				{
					fileName = file;
					break;
				}
			}

			// didn't find any, look for the default English config file
			if (fileName == null)
			{
				for (String file : files)
				{
					if (file.equals(String.format(APP_CONFIG_FILE_NAME, Locale.ENGLISH.getLanguage())))
					{
						fileName = file;
						break;
					}
				}

				// didn't find any, get the first config file that we can find
				if (fileName == null)
				{
					for (String file : files)
					{
						if (file.contains(CONFIG_FILE_NAME_BASE_NAME))
						{
							fileName = file;
							break;
						}
					}
				}
			}
			return fileName;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Language code of the selected asset, taken as the text before the first underscore, so
	 * "de_SOPHiA-Config.json" gives "de". Without a bundled config, English is reported.
	 */
	public static String   getActiveLangCode(Context context)
	{
		String    fileName = getBundledConfigFileName(context);
		return (fileName == null) ? Locale.ENGLISH.getLanguage() : fileName.substring(0, fileName.indexOf("_"));
	}
	
	/**
	 * Reads the scan flag from the settings section, false when the key is absent. A missing
	 * settings section throws JSONException. read uses this flag to decide whether an external
	 * file may override the app config.
	 */
	private static boolean   allowExternalConfig(JSONObject json) throws JSONException
	{
		JSONObject		section = json.getJSONObject(SETTINGS_SECTION);
		return (section != null ? section.optBoolean(SETTING_SCAN_FOR_LOCAL_DOCS, false) : false);
	}

	/**
	 * Opens the selected asset. An open failure is logged with the default locale and rethrown as
	 * FileNotFoundException naming the asset, so callers see one exception type.
	 */
	private static InputStream getBundledConfigStream(Context context) throws FileNotFoundException
	{
		AssetManager    assets = context.getAssets();
		String          fileName = getBundledConfigFileName(context);
		
		try
		{
			// Try to open the file
			return assets.open(fileName);
		}
		catch (IOException e)
		{
			Log.e(AppConfig.class.getSimpleName(), "Failed to open the config file for locale: " + Locale.getDefault().toString());
		}
		throw new FileNotFoundException("Failed to open config: " + fileName);
	}
	
	/**
	 * The working copy takes the asset's name. A language change that selects another asset
	 * therefore makes getAppConfig start a new working copy.
	 */
	private static File   getAppConfigFile(Context context)
	{
		return new File(context.getFilesDir(), getBundledConfigFileName(context));
	}
	
	/**
	 * Returns the working copy, creating or refreshing it first. On first use the asset text is
	 * parsed before it is written, so malformed bundled JSON throws and no file is written. Later
	 * calls re-read the asset and merge it only when its revision is strictly higher. A copy at
	 * revision 3 with an asset at 5 is merged and rewritten; a copy at 5 with an asset at 5 is
	 * left alone.
	 */
	private static JSONObject   getAppConfig(Context context) throws JSONException, IOException
	{
		File	  localConfigFile = getAppConfigFile(context);
		JSONObject    appConfig;
		
		// check if the config file exists in the application data store
		if (!localConfigFile.exists())
		{
			// copy the configuration file from assets to the app's data store
			String    jsonContent = ResourceUtil.readStream(getBundledConfigStream(context));
			
			appConfig = new JSONObject(jsonContent);
			// The raw asset text is stored, not the re-serialized object, so the file keeps the
			// asset's formatting.
			ResourceUtil.writeTextFile(localConfigFile, jsonContent);
		}
		else
		{
			JSONObject    defaultConfig = new JSONObject(ResourceUtil.readStream(getBundledConfigStream(context)));
			int           oldRevision;
			int           newRevision;
			
			appConfig = new JSONObject(ResourceUtil.readTextFile(localConfigFile));
			oldRevision = getConfigRevision(appConfig);
			newRevision = getConfigRevision(defaultConfig);
			
			// compare the revision of the app configuration and the one packaged with the app
			if (oldRevision < newRevision)
			{
				mergeConfigs(appConfig, defaultConfig);
				ResourceUtil.writeTextFile(localConfigFile, appConfig.toString());
			}
		}
		return appConfig;
	}
	
	/**
	 * Revision from the settings section, 0 when the key is absent. A missing settings section
	 * throws JSONException rather than giving 0.
	 */
	private static int   getConfigRevision(JSONObject json) throws JSONException
	{
		JSONObject    settings = json.getJSONObject(SETTINGS_SECTION);
		return (settings != null ? settings.optInt(SETTING_CONFIG_REVISION, 0) : 0);
	}
	
	/**
	 * Merges newConfig into oldConfig in place. Settings and content are merged key by key through
	 * JsonUtil, using different flags. A tab from newConfig replaces the old tab of the same name and
	 * is appended otherwise. A section missing from oldConfig is taken over whole from newConfig. A
	 * section missing from newConfig leaves the old one as it is.
	 */
	private static void mergeConfigs(JSONObject oldConfig, JSONObject newConfig) throws JSONException
	{
		JSONObject    oldJsonData = oldConfig.optJSONObject(SETTINGS_SECTION);
		JSONObject    newJsonData = newConfig.optJSONObject(SETTINGS_SECTION);
		
		if ((oldJsonData != null) && (newJsonData != null))
			JsonUtil.mergeObjects(oldJsonData, newJsonData, true);
		else if (newJsonData != null)
			oldConfig.put(SETTINGS_SECTION, newJsonData);
		
		oldJsonData = oldConfig.optJSONObject(CONTENT_SECTION);
		newJsonData = newConfig.optJSONObject(CONTENT_SECTION);
		if ((oldJsonData != null) && (newJsonData != null))
			JsonUtil.mergeObjects(oldJsonData, newJsonData, false);
		else if (newJsonData != null)
			oldConfig.put(CONTENT_SECTION, newJsonData);
		
		JSONArray     oldJsonArray = oldConfig.optJSONArray(TABS_SECTION);
		JSONArray     newJsonArray = newConfig.optJSONArray(TABS_SECTION);
		if ((oldJsonArray != null) && (newJsonArray != null))
			for (int i = 0; i < newJsonArray.length(); ++i)
			{
				// A tab replaces the old tab of the same name; any other tab is appended.
				JSONObject    newTab = newJsonArray.optJSONObject(i);
				// j stops at the first old tab with the same TAB_NAME, or at the array length when
				// none matches. A new entry that is not an object never matches.
				int           j = 0;
				while (j < oldJsonArray.length() && !(newTab != null && oldJsonArray.optJSONObject(j) != null
						&& newTab.optString(TAB_NAME).equals(oldJsonArray.optJSONObject(j).optString(TAB_NAME))))
					++j;
				// Putting at index length appends, so old [A, B] with new [B', C] becomes [A, B',
				// C]. Appended tabs join the search for later new tabs, so a name repeated in
				// newConfig replaces the tab appended just before.
				oldJsonArray.put(j, newJsonArray.get(i));
			}
		else if (newJsonArray != null)
			oldConfig.put(TABS_SECTION, newJsonArray);
	}

	/**
	 * Stores an incoming config as the pending update only if its revision beats the one already
	 * waiting, or beats the working copy's when nothing waits. Example: with working copy 4 and
	 * pending 6, an incoming 5 gives false and 6 is kept; with nothing pending, 5 is saved.
	 * getAppConfig may create or refresh the working copy as a side effect.
	 */
	public static boolean   savePendingUpdate(Context context, JSONObject json) throws IOException, JSONException
	{
		int    newRevision;
		int    oldRevision;
		File   cacheFile = getPendingUpdateFile(context);
		boolean saved = false;

		newRevision = getConfigRevision(json);
		if (!cacheFile.exists())
		{
			oldRevision = getConfigRevision(getAppConfig(context));
		}
		else
		{
			JSONObject cachedJson = new JSONObject(ResourceUtil.readTextFile(cacheFile));
			oldRevision = getConfigRevision(cachedJson);
		}

		if (oldRevision < newRevision)
		{
			// store the update JSON in the app's files directory
			ResourceUtil.writeTextFile(cacheFile, json.toString());
			saved = true;
		}
		return saved;
	}

	/**
	 * Merges the pending update into the working copy when the update's revision is higher,
	 * rewrites the copy, and returns whether that happened. The pending file is deleted in both
	 * cases, so an update that is not newer is discarded rather than kept. getAppConfig runs
	 * first, so a newer bundled revision is merged in before the comparison.
	 */
	public static boolean   applyUpdate(Context context) throws IOException, JSONException
	{
		boolean	  updated = false;
		File      cacheFile = getPendingUpdateFile(context);

		if (cacheFile.exists() && cacheFile.isFile())
		{
			JSONObject cachedJson = new JSONObject(ResourceUtil.readTextFile(cacheFile));
			JSONObject appJson = getAppConfig(context);
			int oldRevision = getConfigRevision(appJson);
			int newRevision = getConfigRevision(cachedJson);

			if (oldRevision < newRevision)
			{
				mergeConfigs(appJson, cachedJson);
				ResourceUtil.writeTextFile(getAppConfigFile(context), appJson.toString());
			}
			// always delete the cached update
			cacheFile.delete();
			updated = oldRevision < newRevision;
		}
		return updated;
	}
	
	/**
	 * Builds an AppConfig from the working copy. When allowExternalOverride is set and the working
	 * copy's scan flag is true, a readable external file is merged in. That merge stays in memory
	 * and is not saved, and any failure reading or parsing the external file is swallowed, so the
	 * app config is used alone. A missing required key or an unknown tab type throws, so one bad
	 * entry fails the whole read.
	 */
	@SuppressLint("DefaultLocale")
	public static AppConfig   read(Context context, boolean allowExternalOverride) throws IOException, JSONException
	{
		// get our app configuration
		JSONObject    appJson = getAppConfig(context);
		
		// check if external configuration overrides are allowed
		if (allowExternalOverride && allowExternalConfig(appJson))
		{
			JSONObject    externalJson = null;
			
			// possibly override the application config with an external file
			try
			{
				File    externalConfig = getExternalConfigFile(context);
				
				if (externalConfig != null)
					externalJson = new JSONObject(ResourceUtil.readTextFile(externalConfig));
			}
			catch (Exception e)
			{
			}
			if (externalJson != null)
				mergeConfigs(appJson, externalJson);
		}
		
		// read the app version information
		int          version = appJson.getInt(CONFIG_VERSION);
		
		// read the store settings
		JSONObject   jsonData = appJson.getJSONObject(SETTINGS_SECTION);
		// The scan flag must be present here, unlike in allowExternalConfig, which defaults it to
		// false.
		boolean      scanForLocalDocs = jsonData.getBoolean(SETTING_SCAN_FOR_LOCAL_DOCS);
		String       imprintContentID = jsonData.optString(SETTING_IMPRINT_CONTENT_ID);
		String       imprintFileName = jsonData.getString(SETTING_IMPRINT_FILE_NAME);
		int          configRevision = jsonData.optInt(SETTING_CONFIG_REVISION, 0);
		
		// read the content entries
		HashMap<String, List<TabContent>>    contents = new HashMap<String, List<TabContent>>();
		// Entries are grouped by their CONTENT_ID value, not by their key in the section. Two keys
		// carrying the same ID become two versions of one content, which is the shape write
		// produces with its "id version" keys.
		jsonData = appJson.getJSONObject(CONTENT_SECTION);
		Iterator<String>  iterator = jsonData.keys();
		
		while (iterator.hasNext())
		{
			JSONObject    json = jsonData.getJSONObject(iterator.next());
			
			ContentType    type = ContentType.fromName(json.getString(CONTENT_TYPE));
			String         id = json.getString(CONTENT_ID);
			String         name = json.getString(CONTENT_NAME);
			int            contentVersion = json.getInt(CONTENT_VERSION);
			String         url = json.getString(CONTENT_URL);
			long           size = json.getLong(CONTENT_SIZE);
			String         hash = json.getString(CONTENT_HASH);
			boolean        allowWWAN = json.getBoolean(CONTENT_ALLOW_WWAN_DOWNLOAD);
			String         localPath = json.getString(CONTENT_LOCAL_PATH);
			boolean        isHidden = json.optBoolean(CONTENT_IS_HIDDEN);
			boolean        isProtected = json.optBoolean(CONTENT_IS_PROTECTED);
			List<TabContent>   contentList = contents.get(id);
			
			if (contentList == null)
				contents.put(id, contentList = new LinkedList<TabContent>());
			// Every entry is kept, even a repeated version; findHighestVersion then takes the
			// first of equal versions.
			contentList.add(new TabContent(type, name, id, contentVersion, size, url, hash, localPath, allowWWAN, isHidden, isProtected));
		}
		// The imprint content resolves to the highest version among entries carrying the imprint
		// ID, or to null when none has it.
		StoreSettings	settings = new StoreSettings(scanForLocalDocs, findHighestVersion(contents.get(imprintContentID)), imprintFileName, configRevision);
		
		// read the tab configurations
		LinkedList<TabConfig>    tabs = new LinkedList<TabConfig>();
		JSONArray    jsonArray = appJson.getJSONArray(TABS_SECTION);
		
		for (int i = 0, count = jsonArray.length(); i < count; ++i)
		{
			JSONObject    json = jsonArray.getJSONObject(i);
			
			if (JSONObject.NULL.equals(json))
				continue;
			
			// The type text is upper-cased with the default locale, so "content" and "Html" are
			// both accepted. Any other value makes valueOf throw IllegalArgumentException.
			TabType    tabType = TabType.valueOf(json.getString(TAB_TYPE).toUpperCase());
			String       tabName = json.getString(TAB_NAME);
			String       tabTitle = json.getString(TAB_TITLE);
			// The icon file name becomes null when absent, which write preserves by leaving the
			// key out.
			String       iconFileName = json.optString(TAB_ICON_FILE_NAME, null);
			String       iconURL = json.getString(TAB_ICON_URL);
			String       htmlFileName = json.optString(TAB_HTML_FILE_NAME);
			TabConfig    tabConfig = null;
			
			switch (tabType)
			{
			case CONTENT:
				{
					// Content tabs require a document ID. The HTML content ID is optional, and
					// when it names no entry, htmlContent stays null.
					String       documentID = json.getString(TAB_DOCUMENT_CONTENT_ID);
					String       htmlContentID = json.optString(TAB_HTML_CONTENT_ID);
					boolean      keypadMode = json.optBoolean(TAB_USE_KEYPAD_MODE);
					boolean        keypadSwitch = json.optBoolean(TAB_USE_KEYPAD_SWITCH);
					AccessMode     accessMode = AccessMode.DEFAULT;
					
					// Only the override flag selects the mode here: true gives KEYPAD, and false
					// or missing gives DEFAULT.
					if (keypadMode)
						accessMode = AccessMode.KEYPAD;
					
					TabContent     documentContent = findHighestVersion(contents.get(documentID));
					TabContent     htmlContent = findHighestVersion(contents.get(htmlContentID));
					
					// A content tab whose document ID matches no entry is dropped silently rather
					// than raising an error.
					if (documentContent != null)
						tabConfig = new DocumentTabConfig(tabName, tabTitle, iconFileName, iconURL, documentContent, accessMode, keypadSwitch, htmlContent, htmlFileName);
				}
				break;
				
			case HTML:
				{
					String    contentId = json.getString(TAB_HTML_CONTENT_ID);
					// The link behaviour is upper-cased with Locale.US, so "internal" gives
					// INTERNAL. An unknown value throws; an absent one leaves null.
					String    htmlLinkBehaviour = json.optString(TAB_HTML_LINK_BEHAVIOUR, null);
					HTMLLinkBehaviour    linkBehaviour = null;
					
					if (htmlLinkBehaviour != null)
						linkBehaviour = HTMLLinkBehaviour.valueOf(htmlLinkBehaviour.toUpperCase(Locale.US));
					
					List<TabContent>    contentList = contents.get(contentId);
					
					// An HTML tab whose content ID matches no entry is dropped. A found list holds
					// at least one entry, so htmlContent is set.
					if (contentList != null)
						tabConfig = new HTMLTabConfig(tabName, tabTitle, iconFileName, iconURL, findHighestVersion(contentList), htmlFileName, linkBehaviour);
				}
				break;
			}
			if (tabConfig != null)
				tabs.add(tabConfig);
		}
		// Flattens every group, so getTabContents lists all versions, not only the highest ones.
		List<TabContent>   finalContentList = new LinkedList<TabContent>();
		
		for (String id : contents.keySet())
		{
			List<TabContent>    versionList = contents.get(id);
			
			finalContentList.addAll(versionList);
		}
		return new AppConfig(version, settings, finalContentList, tabs);
	}
	
	/**
	 * Rewrites the app copy of the config from the object, pretty-printed with an indent of 2.
	 * This is the same file getAppConfig reads. Content entries are keyed by ID and version, so
	 * every version is stored.
	 */
	public static void   write(Context context, AppConfig config) throws JSONException, IOException
	{
		// set the version
		JSONObject    json = new JSONObject();
		json.put(CONFIG_VERSION, config.version); 
		
		// write the store settings
		JSONObject    settings = new JSONObject();
		settings.put(SETTING_SCAN_FOR_LOCAL_DOCS, config.settings.scanForLocalDocuments);
		// The imprint ID is written only when imprint content resolved, so an unresolved ID from
		// the JSON is not carried over.
		if (config.settings.imprintContent != null)
			settings.put(SETTING_IMPRINT_CONTENT_ID, config.settings.imprintContent.id);
		settings.put(SETTING_IMPRINT_FILE_NAME, config.settings.imprintFileName);
		settings.put(SETTING_CONFIG_REVISION, config.settings.configRevision);
		json.put(SETTINGS_SECTION, settings);
		
		// write the content entries
		JSONObject             jsonObject = new JSONObject();
		for (TabContent content : config.getTabContents())
		{
			JSONObject    contentJson = new JSONObject();
			// Stores the enum's name field, "HTML" or "sophia", which read passes to fromName.
			// This differs from the constant name used in bundles.
			contentJson.put(CONTENT_TYPE, content.type.name);
			contentJson.put(CONTENT_ID, content.id);
			contentJson.put(CONTENT_VERSION, content.version);
			contentJson.put(CONTENT_NAME, content.name);
			contentJson.put(CONTENT_URL, content.url);
			contentJson.put(CONTENT_SIZE, content.size);
			contentJson.put(CONTENT_HASH, content.hash);
			contentJson.put(CONTENT_ALLOW_WWAN_DOWNLOAD, content.allowWWANDownload);
			contentJson.put(CONTENT_LOCAL_PATH, content.localPath);
			contentJson.put(CONTENT_IS_HIDDEN, content.isHidden);
			contentJson.put(CONTENT_IS_PROTECTED, content.isProtected);
			
			// The key only has to be unique, so every version of a content is kept.
			jsonObject.put(content.id + " " + content.version, contentJson);
		}
		json.put(CONTENT_SECTION, jsonObject);
		
		// write the tab configs
		JSONArray    tabsJson = new JSONArray();
		for (TabConfig tabConfig : config.getTabConfigs())
		{
			JSONObject    tabJson = new JSONObject();
			tabJson.put(TAB_NAME, tabConfig.tabName);
			tabJson.put(TAB_TITLE, tabConfig.tabTitle);
			// org.json removes a key when given a null value, so a null icon file name is written
			// as no key and reads back as null.
			tabJson.put(TAB_ICON_FILE_NAME, tabConfig.iconFileName);
			tabJson.put(TAB_ICON_URL, tabConfig.iconURL);
			tabJson.put(TAB_HTML_FILE_NAME, tabConfig.htmlFileName);
			// A document tab without HTML content gets no HTML content ID, which read then treats
			// as absent.
			if (tabConfig.htmlContent != null)
				tabJson.put(TAB_HTML_CONTENT_ID, tabConfig.htmlContent.id);

			if (tabConfig instanceof HTMLTabConfig)
			{
				// TabType.HTML.toString() gives "HTML", which read upper-cases and maps back to
				// TabType.HTML.
				tabJson.put(TAB_TYPE, TabType.HTML.toString());
				// A tab read without a link behaviour is written without one.
				HTMLLinkBehaviour    linkBehaviour = ((HTMLTabConfig) tabConfig).htmlLinkBehaviour;
				tabJson.put(TAB_HTML_LINK_BEHAVIOUR, linkBehaviour == null ? null : linkBehaviour.toString());
			}
			else if (tabConfig instanceof DocumentTabConfig)
			{
				tabJson.put(TAB_TYPE, TabType.CONTENT.toString());
				DocumentTabConfig    docTabConfig = (DocumentTabConfig) tabConfig;
				
				tabJson.put(TAB_DOCUMENT_CONTENT_ID, docTabConfig.documentContent.id);
				// The override flag is true only for KEYPAD. Any other access mode is written as
				// false and reads back as DEFAULT.
				tabJson.put(TAB_USE_KEYPAD_MODE, docTabConfig.accessMode == AccessMode.KEYPAD);
				tabJson.put(TAB_USE_KEYPAD_SWITCH, docTabConfig.useKeypadSwitch);
			}
			tabsJson.put(tabJson);
		}
		json.put(TABS_SECTION, tabsJson);
		// The target is chosen by the current language, the same way getAppConfigFile picks the
		// working copy.
		ResourceUtil.writeTextFile(new File(context.getFilesDir(), getBundledConfigFileName(context)), json.toString(2));
	}
	
	/**
	 * Returns the entry with the largest version. On ties the earliest in the list wins, because
	 * only a strictly larger version replaces it. Versions 2, 5, 5 give the first 5; a null or
	 * empty list gives null.
	 */
	private static TabContent   findHighestVersion(List<TabContent> contents)
	{
		TabContent    highestVersion = null;
		
		if (contents != null)
		{
			for (TabContent version : contents)
			{
				if ((highestVersion == null) ||
						(version.version > highestVersion.version))
					highestVersion = version;
			}
		}
		return highestVersion;
	}
}
