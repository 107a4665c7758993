/*
 * Marker interface for the HTTP API that declares no members.
 */
package com.oblario.coin.cn.common.http.api;

public interface ApiContract {
}
