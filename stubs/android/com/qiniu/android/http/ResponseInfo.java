/* Stand-in for Qiniu's upload SDK (com.qiniu.android, not served): the outcome of one upload. */
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The HTTP status, or -1 for a network error and -2 for a cancelled upload. */
    public final int statusCode;
    /** The storage service's error message, or null. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
