package com.oblario.coin.cn.common.http.api.bean;

/**
 * Reply to an action report; callers read nothing from it.
 */
public class ActionData {
}
