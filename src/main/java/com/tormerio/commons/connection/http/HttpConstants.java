/*
 * Names the two request methods HttpConnection sends, by enum name.
 */
package com.tormerio.commons.connection.http;

public class HttpConstants {

    public enum HttpMethod {
        GET, POST
    }
}
