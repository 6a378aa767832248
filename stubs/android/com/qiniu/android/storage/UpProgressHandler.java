/* Stand-in for Qiniu's upload SDK (com.qiniu.android, not served): upload progress, percent from 0 to 1. */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
