/*
 * Failure hook that HttpRequest calls with its last status and a message.
 */
package com.solmelio.gansu.common.http.core;

/**
 * Told by HttpRequest when a request fails: the HTTP status, or -1 when no response came.
 */
public interface HttpCallback {

    void onFailure(int code, String message);
}
