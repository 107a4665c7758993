package com.oblario.coin.cn.common.http.api.bean;

/**
 * Reply to a withdraw apply; callers read nothing from it.
 */
public class WithdrawBean {
}
