/*
 * Turns JSON text into a version-update or splash-ad result. Both entry points share parse, which
 * logs malformed JSON and falls back to an empty object whose _success is false.
 */
package com.solmelio.gansu.dao.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.utils.LogUtils;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;

/**
 * Static JSON documents have no success flag: a parsed object counts as success.
 */
public class ResponseParser {

    private static final Gson GSON = new Gson();

    public static VersionUpdateResult parseVersionUpdate(String json) {
        return parse(json, VersionUpdateResult.class);
    }

    public static SplashADResult parseSplashAd(String json) {
        return parse(json, SplashADResult.class);
    }

    /**
     * Bounded by CommonResponse so that set_success can be called on the result.
     */
    private static <T extends CommonResponse> T parse(String json, Class<T> clazz) {
        T result = null;
        try {
            result = GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtils.error("ResponseParser " + e.getMessage());
        }
        // null covers both empty input and a caught parse error. Parsing "{}" then gives a default
        // object with _success false.
        if (result == null) {
            return GSON.fromJson("{}", clazz);
        }
        // Any parsed object is forced to true, overriding a false flag in the JSON. Example: the
        // text "{}" parses to a non-null object, so it counts as success.
        result.set_success(true);
        return result;
    }
}
