/*
 * Holds an Android context and a failure callback for subclasses. Both may be null.
 */
package com.solmelio.gansu.common.http.dao;

import android.content.Context;

import com.solmelio.gansu.common.http.core.HttpCallback;

public class BaseDao {

    protected Context context;
    protected HttpCallback httpCallback;

    public BaseDao(Context context, HttpCallback httpCallback) {
        this.context = context;
        this.httpCallback = httpCallback;
    }
}
