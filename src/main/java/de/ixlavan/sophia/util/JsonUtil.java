/*
 * Turns a container tree into JSON objects and merges JSON values. encode starts at depth 2, so
 * the container and its direct children are written in full while a child container gets only the
 * number of its own children. Each entity carries type, identifier, text fields, thumbnail and
 * image objects, and any custom name/value pairs with both parts non-null. The array and object
 * merge helpers change their first argument in place and return it.
 */
package de.ixlavan.sophia.util;

import android.util.Log;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOAImage;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAsset;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOStandardPresentation;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String LOG_TAG = "JsonUtil";

    /**
     * Keys written for every entity; custom field names are put after these, so a custom name
     * equal to one of them overwrites that value.
     */
    private static final String KEY_TYPE = "type";

    private static final String KEY_IDENTIFIER = "identifier";

    private static final String KEY_DISPLAY_NAME = "displayName";

    private static final String KEY_ACCESS_CODE = "accessCode";

    private static final String KEY_SORT_HINT = "sortHint";

    private static final String KEY_SHORT_DESCRIPTION = "shortDescriptionText";

    private static final String KEY_LONG_DESCRIPTION = "longDescriptionText";

    private static final String KEY_THUMBNAIL = "thumbnail";

    private static final String KEY_IMAGE = "image";

    private static final String KEY_WIDTH = "width";

    private static final String KEY_HEIGHT = "height";

    private static final String KEY_URL = "url";

    private static final String KEY_CHILDREN = "children";

    private static final String KEY_PRESENTATIONS = "presentations";

    public static JSONObject encode(SACOContainer container) {
        return toJson(container);
    }

    /**
     * On a JSONException the error is logged and the partly filled object is returned, never null.
     */
    private static JSONObject toJson(SACOContainer container) {
        final JSONObject json = new JSONObject();

        try {
            // Default recursion depth is 2 levels, includes container's child names.
            encodeContainer(container, json, 2);
        } catch (JSONException e) {
            Log.e(LOG_TAG, String.format("Failed to encode container '%s'", container.getIdentifier()), e);
        }

        return json;
    }

    private static void encodeEntity(SACOEntity entity, JSONObject dst) throws JSONException {
        // Uses the runtime class, so each subclass is written under its own simple name.
        dst.put(KEY_TYPE, entity.getClass().getSimpleName());
        dst.put(KEY_IDENTIFIER, entity.getIdentifier());
        dst.put(KEY_ACCESS_CODE, entity.getAccessCode());
        dst.put(KEY_DISPLAY_NAME, entity.getDisplayName());
        dst.put(KEY_SORT_HINT, entity.getSortHint());
        dst.put(KEY_SHORT_DESCRIPTION, entity.getShortDescriptionText());
        dst.put(KEY_LONG_DESCRIPTION, entity.getLongDescriptionText());
        // JSONObject.put removes the key for a null value, so an entity without thumbnail or
        // image, or with a null text field, simply lacks that key.
        dst.put(KEY_THUMBNAIL, encodeImage(entity.getThumbnail()));
        dst.put(KEY_IMAGE, encodeImage(entity.getImage()));
        // Add non-empty custom fields as strings to the JSON output.
        addStrings(entity.getCustom0Name(), entity.getCustom0Value(), dst);
        addStrings(entity.getCustom1Name(), entity.getCustom1Value(), dst);
        addStrings(entity.getCustom2Name(), entity.getCustom2Value(), dst);
        addStrings(entity.getCustom3Name(), entity.getCustom3Value(), dst);
        addStrings(entity.getCustom4Name(), entity.getCustom4Value(), dst);
        addStrings(entity.getCustom5Name(), entity.getCustom5Value(), dst);
        addStrings(entity.getCustom6Name(), entity.getCustom6Value(), dst);
        addStrings(entity.getCustom7Name(), entity.getCustom7Value(), dst);
        addStrings(entity.getCustom8Name(), entity.getCustom8Value(), dst);
        addStrings(entity.getCustom9Name(), entity.getCustom9Value(), dst);
    }

    private static void addStrings(String key, String value, JSONObject dst) throws JSONException {
        // Only null is filtered; an empty name or value is still written.
        if (key != null && value != null) dst.put(key, value);
    }

    /**
     * Returns null for a missing image so the caller's put leaves the key out.
     */
    private static JSONObject encodeImage(SACOAImage image) throws JSONException {
        JSONObject json = null;
        if (image != null) {
            json = new JSONObject();
            encodeAsset(image, json);
            json.put(KEY_WIDTH, image.getWidth());
            json.put(KEY_HEIGHT, image.getHeight());
            // Only standard images carry a display name; other images get size, type, identifier
            // and url alone.
            if (image instanceof SACOAStandardImage) {
                json.put(KEY_DISPLAY_NAME, ((SACOAStandardImage) image).getDisplayName());
            }
        }
        return json;
    }

    private static void encodeAsset(SACOAsset asset, JSONObject dst) throws JSONException {
        dst.put(KEY_TYPE, asset.getClass().getSimpleName());
        dst.put(KEY_IDENTIFIER, asset.getIdentifier());
        // The asset's document must be a Document, otherwise the cast throws.
        Document document = (Document) asset.getDocument();
        String url = null;
        try {
            final File path = document.getPath(asset);
            // A null path or a MalformedURLException leaves url null, so the url key is left out.
            if (path != null) url = path.toURL().toString();
        } catch (MalformedURLException ignored) {
        }
        dst.put(KEY_URL, url);
    }

    private static void encodeExhibit(SACOExhibit exhibit, JSONObject dst) throws JSONException {
        encodeEntity(exhibit, dst);
        final List<SACOStandardPresentation> presentations = exhibit.getPresentations();
        // A null list writes no presentations key; each presentation is encoded as a plain entity
        // without nesting.
        if (presentations != null) {
            final JSONArray array = new JSONArray();
            for (SACOStandardPresentation presentation : presentations) {
                final JSONObject child = new JSONObject();
                encodeEntity(presentation, child);
                array.put(child);
            }
            dst.put(KEY_PRESENTATIONS, array);
        }
    }

    /**
     * Depth trace from encode: the root is called with 2 and lists its children in full; a child
     * container is called with 1 and so writes its child count, e.g. "children": 5, instead of an
     * array.
     */
    private static void encodeContainer(SACOContainer container, JSONObject dst, int depth) throws JSONException {
        encodeEntity(container, dst);
        if (depth > 1) {
            final JSONArray array = new JSONArray();
            // getChildren must not return null, since both branches call methods on it.
            for (SACOEntity child : container.getChildren()) {
                final JSONObject childJson = new JSONObject();
                if (child instanceof SACOContainer)
                    encodeContainer((SACOContainer) child, childJson, depth - 1);
                else if (child instanceof SACOExhibit) {
                    encodeExhibit((SACOExhibit) child, childJson);
                } else {
                    encodeEntity(child, childJson);
                }
                array.put(childJson);
            }
            dst.put(KEY_CHILDREN, array);
        } else {
            dst.put(KEY_CHILDREN, container.getChildren().size());
        }
    }

    /**
     * Appends all of the elements of the srcJsonArray to the end of the dstJsonArray.
     * Append means "the array will be expanded by the size of srcJsonArray".
     *
     * @param dstJsonArray the array to merge into
     * @param srcJsonArray the array to get elements from
     * @return the dstJsonArray merged with the srcJsonArray
     * @throws JSONException
     */
    public static JSONArray concatArrays(JSONArray dstJsonArray, JSONArray srcJsonArray) throws JSONException {

        // Length is read once, so passing the same array as both arguments doubles it and stops:
        // [a, b] becomes [a, b, a, b]. Otherwise dst [a, b] with src [c] gives [a, b, c], and src
        // stays unchanged.
        int srcLength = srcJsonArray.length();

        for (int i = 0; i < srcLength; i++) {
            dstJsonArray.put(srcJsonArray.get(i));
        }
        return dstJsonArray;
    }

    /**
     * Merge one array in another. Each value is puted to the position i in the array.
     *
     * @param dstJsonArray the array to merge into
     * @param srcJsonArray the array to get elements from
     * @return the dstJsonArray merged with the srcJsonArray
     * @throws JSONException
     */
    public static JSONArray mergeArrays(JSONArray dstJsonArray, JSONArray srcJsonArray) throws JSONException {

        // Overwrites by index rather than appending: dst [a, b, c] with src [x, y] gives [x, y,
        // c]; a shorter dst grows to src's length.
        int srcLength = srcJsonArray.length();

        for (int i = 0; i < srcLength; i++) {
            dstJsonArray.put(i, srcJsonArray.get(i));
        }
        return dstJsonArray;
    }

    /**
     * Merges the two json objects. The new json must not be null.
     *
     * @param oldJson   The json to be merged with
     * @param newJson   The new json to be merged up
     * @param deepMerge If true deep merging are done, e.g. merge recursive and no override every where
     * @return the merged oldJson
     * @throws JSONException
     */
    public static JSONObject mergeObjects(JSONObject oldJson, JSONObject newJson, boolean deepMerge)
            throws JSONException {

        // The same instance on both sides needs no work and is returned as is. A null newJson
        // throws at keys().
        if (newJson != oldJson) { // kein update noetig

            for (Iterator<String> iter = newJson.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = newJson.get(key);
                // The deep path runs only when deepMerge is set and both old and new values are
                // non-null; otherwise the new value, including JSONObject.NULL, replaces the old
                // one.
                if (deepMerge && oldJson.has(key) && !oldJson.isNull(key) && !JSONObject.NULL.equals(value)) {
                    Object origValue = oldJson.get(key);
                    if (origValue instanceof JSONObject && value instanceof JSONObject) {
                        // Nested objects merge recursively: old {"a":{"x":1,"y":2}} with new
                        // {"a":{"y":3}} gives {"a":{"x":1,"y":3}}, while a shallow merge gives
                        // {"a":{"y":3}}.
                        oldJson.put(key, mergeObjects((JSONObject) origValue,
                                (JSONObject) value, deepMerge));
                    } else if (origValue instanceof JSONArray
                            && value instanceof JSONArray) {
                        // Arrays merge by index through mergeArrays, so trailing old elements
                        // survive.
                        oldJson.put(key, mergeArrays((JSONArray) origValue,
                                (JSONArray) value));
                    } else {
                        // Values of differing kinds, or plain values, are replaced by the new one.
                        oldJson.put(key, value);
                    }
                } else {
                    oldJson.put(key, value);
                }
            }
        }
        return oldJson;
    }
}
