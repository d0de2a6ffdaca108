/*
 * Evicts the idle pooled connections of HttpRequest's shared client, so the next calls open new
 * connections.
 */
package com.solmelio.gansu.dao.helper;

import com.solmelio.gansu.common.http.core.HttpRequest;

public class StartupHelper {

    /**
     * Drops the idle pooled connections, so that startup opens fresh ones.
     */
    public static void prepare() {
        HttpRequest.getClient().connectionPool().evictAll();
    }
}
