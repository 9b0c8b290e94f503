/*
 * Wraps one SOPHiA document whose SQLite database lives under its content directory, giving
 * language-aware queries over its model entities and file locations for its assets. open must run
 * first: it creates the database helper and validates it, and close or a failed validation drops
 * the helper, cached lists and active language together. Selecting a language stores its id and
 * code, which find, getEntity and getAccessCodes add as a language filter, and loads a UI string
 * table that getString falls back from to app resources. Generic lookups reach each model class
 * through a reflectively called static getAll.
 */
package de.ixlavan.sophia.document;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.ixlavan.sophia.document.database.DatabaseOpenHelper;
import de.ixlavan.sophia.model.DocumentBase;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOAAttachBundle;
import de.ixlavan.sophia.model.SACOAAudioTrack;
import de.ixlavan.sophia.model.SACOAImage;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAThumbnailImage;
import de.ixlavan.sophia.model.SACOAVideoTrack;
import de.ixlavan.sophia.model.SACOAsset;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.model.SophiaModelValidator;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Document extends DocumentBase {
    public static final String ATTACH_DIR = "Attach";
    public static final String AUDIO_DIR = "Audio";
    public static final String THUMB_DIR = "Thumbnail";
    public static final String IMAGE_DIR = "Image";
    public static final String VIDEO_DIR = "Video";
    private static final String LOG_TAG = Document.class.getSimpleName();
    private static BitmapFactory.Options BITMAP_DECODE_OPTIONS = new BitmapFactory.Options();

    static {
        BITMAP_DECODE_OPTIONS.inDither = false;
        BITMAP_DECODE_OPTIONS.inPurgeable = true;
        BITMAP_DECODE_OPTIONS.inInputShareable = true;
    }

    private final DocumentInfo info;
    private final Context context;
    private SACOLanguage activeLanguage;
    /**
     * activeLanguage is the user's choice, while activeLanguageId and activeLanguageCode are the
     * values queries use; setEnableLanguageFilter can clear them while activeLanguage stays set.
     */
    private Integer activeLanguageId;
    private String activeLanguageCode;
    private Map<String, String> languageTable;
    private List<SACOLanguage> languages;
    private List<SACOContainer> rootContainers;
    private boolean isOpen = false;
    /**
     * Null until open succeeds and again after release; volatile so a reference written by one
     * thread is seen by others.
     */
    private volatile DatabaseOpenHelper dbHelper = null;

    /**
     * Create a new SOPHiA document
     */
    public Document(Context context, DocumentInfo info) {
        this.info = info;
        this.context = context;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    public DocumentInfo getInfo() {
        return info;
    }

    public List<SACOLanguage> getLanguages() {
        // Loaded once and cached until resources are released; a copy is returned so callers
        // cannot change the cache.
        if (languages == null) {
            languages = find(SACOLanguage.class, null);
        }

        return new LinkedList<>(languages);
    }

    public List<SACOContainer> getRootContainers() {
        if (rootContainers == null) {
            // A null parent relation selects top-level containers. The list is cached, so it keeps
            // the language filter active on first load until resources are released.
            rootContainers = find(SACOContainer.class, new Filter(
                    SACOEntity.REL_PARENT_CONTAINER, null));
        }

        return new LinkedList<>(rootContainers);
    }

    /**
     * @return the language code of the language prefered by the user
     */
    public String getActiveLanguageCode() {
        return activeLanguageCode;
    }

    /**
     * @return the language prefered by the user
     */
    public SACOLanguage getActiveLanguage() {
        return activeLanguage;
    }

    public Map<String, String> getUIStrings() {
        return languageTable != null ? new HashMap<>(languageTable) : new HashMap<String, String>();
    }

    /**
     * Set the language prefered by the user
     *
     * @param language the new language
     */
    public void activateLanguage(SACOLanguage language) {
        activeLanguage = language;
        // setEnableLanguageFilter reads activeLanguage, so it must run after the assignment above
        // to copy the new language's id and code.
        setEnableLanguageFilter(true);
        languageTable = ModelUtil.getUIStrings(language);
    }

    public void clearActiveLanguage() {
        activeLanguage = null;
        setEnableLanguageFilter(false);

        languageTable = null;
    }

    public void setEnableLanguageFilter(boolean enableLanguageFilter) {
        // The filter is on only when requested and a language is active; otherwise queries run
        // across all languages.
        if (enableLanguageFilter && activeLanguage != null) {
            activeLanguageCode = activeLanguage.getLangCode();
            activeLanguageId = activeLanguage.getId();
        } else {
            activeLanguageCode = null;
            activeLanguageId = null;
        }
    }

    public boolean activateLanguageByCode(String languageCode) {
        if (activeLanguageCode != null && activeLanguageCode.equals(languageCode)) {
            return true;
        }

        if (languages == null) {
            languages = find(SACOLanguage.class, null);
        }

        for (SACOLanguage language : languages) {
            if (language.getLangCode().equals(languageCode)) {
                activateLanguage(language);

                return true;
            }
        }

        // No match leaves the current language unchanged.
        return false;
    }

    public boolean hasString(String key) {
        return languageTable != null && languageTable.containsKey(key);
    }

    public String getString(String key) {
        String result = null;

        if (languageTable != null) {
            result = languageTable.get(key);
        }

        // A key missing from the document's table, or having no active language, falls back to the
        // application's string resources.
        if (result == null) {
            result = ResourceUtil.getString(key, context);
        }

        return result;
    }

    @Override
    public void open() {
        // Calling open on an already open document does nothing.
        if (!isOpen) {
            dbHelper = new DatabaseOpenHelper(context, info.contentPath.getAbsolutePath());
            // Validation reads through the new helper; on failure the helper is closed again, so
            // the document stays closed with no database held.
            isOpen = new SophiaModelValidator().isValid(dbHelper.getReadableDatabase());

            if (!isOpen) {
                Log.e(LOG_TAG, "Failed to validate document: " + info.toString());
                releaseResources();
            }
        }
    }

    @Override
    public void close() {
        super.close();

        releaseResources();

        isOpen = false;
    }

    private void releaseResources() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        rootContainers = null;
        languages = null;

        // Releasing also drops the active language, so a reopened document starts without one.
        clearActiveLanguage();
    }

    public List<String> getAccessCodes(SACOContainer cont) {
        List<String> result;

        // With no container, codes are read straight from the database for all entities, limited
        // to the active language if one is set; with a container they are gathered from its
        // subtree, with no language filter added here.
        if (cont == null) {
            Filter filter = null;

            if (activeLanguageId != null) {
                filter = new Filter(SACOEntity.REL_LANGUAGE, activeLanguageId);
            }

            result = SACOEntity.collectValues(SACOEntity.ATTR_ACCESS_CODE,
                    dbHelper.getReadableDatabase(), filter);
        } else {
            HashSet<String> codes = new HashSet<>();
            // The HashSet removes duplicate codes, so the list has no repeats and no fixed order.
            getChildrenCodes(cont, new HashSet<SACOContainer>(), codes);
            result = new LinkedList<>(codes);
        }

        return result;
    }

    private void getChildrenCodes(SACOContainer container, HashSet<SACOContainer> visited,
            HashSet<String> codes) {
        // Marking the container before visiting its children stops the recursion from looping if
        // containers reach each other in a cycle; children that are not containers give their code
        // but are not descended into.
        visited.add(container);

        for (SACOEntity entity : container.getChildren()) {
            String code = entity.getAccessCode();

            if (code != null) {
                codes.add(code);
            }

            if (entity instanceof SACOContainer && !visited.contains(entity)) {
                getChildrenCodes((SACOContainer) entity, visited, codes);
            }
        }
    }

    /**
     * @param code The access code of the requested entity
     */
    public SACOEntity getEntity(String code) {
        Filter filter = new Filter(SACOEntity.ATTR_ACCESS_CODE, code);

        if (activeLanguageId != null) {
            filter.add(SACOEntity.REL_LANGUAGE, activeLanguageId);
        }

        List<? extends SACOEntity> result = SACOEntity.getAll(this,
                dbHelper.getReadableDatabase(), filter);
        // Several entities can share one code; only the first returned is used, and null when none
        // match.
        return result != null && result.size() > 0 ? result.get(0) : null;
    }

    /**
     * @param type   The type of entity to be found
     * @param filter A filter to be used in addition to the active language
     */
    public <T extends ModelProxy> List<T> find(Class<T> type, Filter filter) {
        List<T> result = new LinkedList<>();

        try {
            // Each model class must declare a static getAll taking the document, database and
            // filter; invoke with a null receiver calls that static method.
            Method method = type.getDeclaredMethod("getAll", DocumentBase.class, SQLiteDatabase.class, Filter.class);
            Filter requestFilter = filter;

            // The language filter is added only for entity types, so other types are queried
            // without it; the caller's filter is appended to it.
            if (SACOEntity.class.isAssignableFrom(type) && activeLanguageId != null) {
                requestFilter = new Filter(SACOEntity.REL_LANGUAGE, activeLanguageId).add(filter);
            }

            List<T> genericList = (List<T>) method.invoke(null, this,
                    dbHelper.getReadableDatabase(), requestFilter);

            if (genericList != null) {
                for (T d : genericList) {
                    result.add(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public <T extends ModelProxy> T findFirst(Class<T> type, Filter filter) {
        List<T> result = find(type, filter);

        return result.size() > 0 ? result.get(0) : null;
    }

    public <T extends ModelProxy> T findFirst(Class<T> type, Object... filterParam) {
        return findFirst(type, Filter.create(filterParam));
    }

    private String getAssetFileName(SACOAsset asset) {
        // The document URL is preferred, with the original URL as fallback; the result is null
        // when the asset has neither.
        String fileName = asset.getDocumentURL();

        if (fileName == null) {
            fileName = asset.getOriginalURL();
        }

        if (fileName != null) {
            int fileSepIndex = fileName.lastIndexOf("/");
            // The name is cut from the last slash, keeping the slash, or from index 2 if there is
            // none; the last two characters are dropped and the rest is URL-decoded.
            fileName = URLDecoder.decode(fileName.substring(fileSepIndex < 0 ? 2 : fileSepIndex,
                    fileName.length() - 2));
        }

        return fileName;
    }

    public File getPath(SACOAsset asset) {
        // Dispatches on the runtime asset class to the matching private overload; other asset
        // kinds get null.
        if (asset instanceof SACOAVideoTrack) {
            return getPath((SACOAVideoTrack) asset);
        } else if (asset instanceof SACOAAudioTrack) {
            return getPath((SACOAAudioTrack) asset);
        } else if (asset instanceof SACOAImage) {
            return getPath((SACOAImage) asset);
        } else if (asset instanceof SACOAAttachBundle) {
            return getPath((SACOAAttachBundle) asset);
        }

        return null;
    }

    private File getPath(SACOAVideoTrack asset) {
        return new File(info.contentPath, VIDEO_DIR + File.separator + getAssetFileName(asset));
    }

    private File getPath(SACOAAudioTrack asset) {
        return new File(info.contentPath, AUDIO_DIR + File.separator + getAssetFileName(asset));
    }

    private File getPath(SACOAImage asset) {
        String type;

        // Only thumbnail and standard images have a folder; any other image subtype is logged and
        // gets null.
        if (asset instanceof SACOAThumbnailImage) {
            type = THUMB_DIR;
        } else if (asset instanceof SACOAStandardImage) {
            type = IMAGE_DIR;
        } else {
            Log.e(LOG_TAG, "Unsupported image type: " + asset.getClass().getSimpleName());
            return null;
        }

        return new File(info.contentPath, type + File.separator + getAssetFileName(asset));
    }

    private File getPath(SACOAAttachBundle asset) {
        String fileName = asset.getDocumentURL();

        if (fileName == null) {
            asset.getOriginalURL();
        }

        // Attachments resolve under the Attach folder, using the same file name rule as other
        // assets.
        return new File(info.contentPath, ATTACH_DIR + File.separator + getAssetFileName(asset));
    }
}
