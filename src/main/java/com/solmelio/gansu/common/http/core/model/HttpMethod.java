/*
 * Chooses how HttpRequest.request sends its data. DOWNLOAD takes the same path as GET.
 */
package com.solmelio.gansu.common.http.core.model;

public enum HttpMethod {
    GET, POST, POSTFILE, DOWNLOAD
}
