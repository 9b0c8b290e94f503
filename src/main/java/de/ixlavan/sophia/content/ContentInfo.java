/*
 * Pairs a content identifier with the directory holding its files. Equality and hashing cover both
 * values, and the hash is cached after its first non-zero computation.
 */
package de.ixlavan.sophia.content;

import java.io.File;
import java.util.Arrays;

public class ContentInfo {
    public ContentIdentifier identifier;
    public File contentPath;
    private int hashCode = 0;

    public ContentInfo(ContentIdentifier identifier, File contentPath) {
        this.identifier = identifier;
        this.contentPath = contentPath;
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            hashCode = Arrays.hashCode(new Object[]{contentPath, identifier});
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is reached only after instanceof succeeds, so null or an object of another
        // class yields false.
        return obj instanceof ContentInfo && identifier.equals(
                ((ContentInfo) obj).identifier)
                && contentPath.equals(((ContentInfo) obj).contentPath);
    }
}
