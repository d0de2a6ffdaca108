/*
 * Builds request fields by merging a static map shared by all params with each instance's own
 * entries, and returns a fresh copy each time.
 */
package com.solmelio.gansu.dao.model.params.subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every params class: the common parameters that the app fills once, with the params' own
 * entries.
 */
public class CommonParams {

    /**
     * Static and mutable: its entries go out with every params object until it is cleared.
     */
    public static final Map<String, String> commonMap = new HashMap<>();

    protected final Map<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        Map<String, String> all = new HashMap<>(commonMap);
        // Own entries are added last, so they win on a duplicate key. Example: common siteId=7 and
        // own siteId=9 give 9.
        all.putAll(map);
        return all;
    }

    public void put(String key, String value) {
        map.put(key, value);
    }
}
