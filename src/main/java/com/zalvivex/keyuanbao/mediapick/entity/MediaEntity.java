package com.zalvivex.keyuanbao.mediapick.entity;

import java.io.Serializable;

/** One picked picture or video: its path on disk and its file name. */
public class MediaEntity implements Serializable {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
