/* Stand-in for Qiniu's upload SDK (com.qiniu.android, not served): asked before uploading. */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
