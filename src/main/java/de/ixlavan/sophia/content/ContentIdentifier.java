/*
 * Carries a content item's type, id and version, and converts it to and from an Android Bundle
 * under fixed keys so it can be passed between components.
 */
package de.ixlavan.sophia.content;

import android.os.Bundle;

import java.util.Arrays;

/**
 * An immutable structure representing a content id
 */
public class ContentIdentifier {
    public final String type;
    public final String id;
    public final int version;
    private static final String TYPE = "type";
    private static final String ID = "ID";
    private static final String VERSION = "version";
    private int hashCode = 0;

    public ContentIdentifier(String type, String id, int version) {
        this.type = type;
        this.id = id;
        this.version = version;
    }

    public ContentIdentifier(Bundle data) {
        this(data.getString(TYPE), data.getString(ID), data.getInt(VERSION));
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ContentIdentifier) {
            ContentIdentifier otherId = (ContentIdentifier) obj;
            // Equality compares only version and id. Type is ignored, so two identifiers that
            // differ only in type are equal, and hashCode leaves type out as well.
            result = (version == otherId.version && id.equals(otherId.id));
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached, with zero meaning "not yet computed", so a hash
        // that really is zero is recomputed on every call.
        if (hashCode == 0) {
            hashCode = Arrays.hashCode(new Object[]{id, version});
        }

        return hashCode;
    }

    public Bundle getBundle() {
        Bundle result = new Bundle();
        result.putString(TYPE, type);
        result.putString(ID, id);
        result.putInt(VERSION, version);

        return result;
    }

    @Override
    public String toString() {
        return "ContentIdentifier: { type=" + type + " id=" + id + " version=" + version + " }";
    }
}
