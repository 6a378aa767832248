/* Stand-in for Huawei Scan Kit's scan options (com.huawei.hms.ml.scan); no option is read. */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
}
