package de.ixlavan.sophia.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteFileInfo extends FileInfo {

    public final URL url;

    /**
     * Computed lazily without synchronization. Concurrent callers may each compute it, but they
     * get the same hash.
     */
    private String identifier;

    private final String urlString;

    /**
     * Throws MalformedURLException for an invalid URL. urlString holds URL.toString(), not
     * necessarily the argument as given.
     */
    public RemoteFileInfo(final String url, final File targetFile, final long fileSize, final String checksum) throws MalformedURLException {
        super(targetFile, fileSize, checksum);
        this.url = new URL(url);
        this.urlString = this.url.toString();
    }

    private RemoteFileInfo(final File targetFile, final RemoteFileInfo sourceInfo) {
        super(targetFile, sourceInfo.fileSize, sourceInfo.checksum);
        this.url = sourceInfo.url;
        // The cached identifier is not copied. It is recomputed on demand from the same urlString,
        // so the value is identical.
        this.urlString = sourceInfo.urlString;
    }

    /**
     * @return Returns the MD5 hash of the file's URL String.
     */
    public String getIdentifier() {
        if (identifier == null)
            identifier = ResourceUtil.getMD5Hash(urlString);
        return identifier;
    }

    /**
     * Creates a new RemoteFileInfo object targeting the given file and using the info from this.
     *
     * @param targetFile Used to build new RemoteFileInfo object.
     * @return Return clone with replaced target file.
     */
    public RemoteFileInfo retarget(final File targetFile) {
        return new RemoteFileInfo(targetFile, this);
    }

    /**
     * Tests whether the given info describes the same remote file (URL, checksum and file size).
     *
     * @param sourceInfo the info to compare with
     * @return True if both infos describe the same remote file
     */
    public boolean sameAs(final RemoteFileInfo sourceInfo) {
        // The URL strings are compared, so no host name is looked up.
        return urlString.equals(sourceInfo.urlString) && (checksum == null || checksum.equals(sourceInfo.checksum)) && fileSize == sourceInfo.fileSize;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String toString() {
        return new StringBuilder(RemoteFileInfo.class.getSimpleName()).append("{ ")
                .append("URL: ").append(urlString)
                .append(", identifier: ").append(identifier)
                .append(", targetFile: ").append(targetFile.getAbsolutePath())
                .append(", fileSize: ").append(fileSize)
                .append(", checksum: ").append(checksum)
                .append(" }").toString();
    }
}
