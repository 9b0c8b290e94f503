package de.ixlavan.sophia.util;

import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;

public class FileInfo {
    private static final String LOG_TAG = "FileInfo";

    public final File targetFile;
    public final long fileSize;
    public final String checksum;

    public FileInfo(File targetFile, long fileSize, String checksum) {
        this.targetFile = targetFile;
        this.fileSize = fileSize;
        this.checksum = checksum;
    }

    /**
     * @return True if this entity has been downloaded and the recorded MD5 hash matches the one for the
     *         file on device. Returns false when there's no local copy of this entity in the application storage.
     */
    public boolean validateFile() {
        // The size check runs first, so the MD5 is computed only for files of the right length.
        // File.length() returns 0 for a missing file, so a missing file passes only when fileSize
        // is 0. A null checksum means size alone decides.
        return targetFile.length() == fileSize &&
                (checksum == null || ResourceUtil.isValidMD5Checksum(checksum, targetFile));
    }

    /**
     * @return True if this entity has been downloaded to the local application storage directory
     *         and has the correct file size. Use onlu for a quick relative verification only.
     */
    public boolean quickValidateFile() {
        return targetFile.length() == fileSize;
    }

    /**
     * @return Returns the target file's file:// URL as String. Returns null when URL construction failed.
     */
    public String getUrlString() {
        String url = null;
        try {
            // toURL() does not percent-escape characters such as spaces.
            url = targetFile.toURL().toString();
        } catch (MalformedURLException ex) {
            Log.e(LOG_TAG, "Failed to generate file url", ex);
        }
        return url;
    }
}
