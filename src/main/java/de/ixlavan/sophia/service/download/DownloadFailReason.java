/*
 * Reasons a download can fail, each flagged permanent or not; only non-permanent ones get a retry
 * delay in Download.fail.
 */
package de.ixlavan.sophia.service.download;

public enum DownloadFailReason {
    // Maybe recoverable fail reason
    INTERRUPTED(false),

    // Permanent fail reasons
    INVALID_SERVER_RESPONSE(true), DISK_IO(true), TOO_MANY_RETIRES(true),
    ;

    public final boolean isPermanentFail;

    DownloadFailReason(boolean isPermanent) {
        this.isPermanentFail = isPermanent;
    }
}
