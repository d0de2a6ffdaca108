/*
 * Base type for response objects: Gson fills _success from the JSON, and set_success lets
 * ResponseParser force it.
 */
package com.solmelio.gansu.common.base;

/**
 * Base of every response. Gson fills _success from the server's JSON.
 */
public class CommonResponse {

    public boolean _success;

    public void set_success(boolean _success) {
        this._success = _success;
    }
}
