package com.zalvivex.keyuanbao.utils;

import com.zalvivex.keyuanbao.model.MapModel;

import java.util.ArrayList;

/** Data handed between screens that is too large for an Intent. */
public class IntentDataConstants {
    private static final ArrayList<MapModel> mapModel = new ArrayList<>();

    public static ArrayList<MapModel> getMapModel() {
        return mapModel;
    }
}
