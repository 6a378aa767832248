/*
 * Stand-in for Qiniu's upload SDK (com.qiniu.android, not served): upload settings. The storage
 * host is the backend stand-in, whose address comes from the system property keyuanbao.server.
 */
package com.qiniu.android.storage;

public final class Configuration {
    final int connectTimeout;
    final int responseTimeout;
    final String upHost;

    private Configuration(Builder b) {
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        String base = System.getProperty("keyuanbao.server", "http://localhost:8765/");
        upHost = base.endsWith("/") ? base : base + "/";
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        /** Seconds. */
        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /** Seconds. */
        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
