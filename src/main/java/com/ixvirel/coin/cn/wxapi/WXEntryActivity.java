/*
 * Empty subclass that exposes the shared WXEntryBaseActivity under this package's wxapi path.
 */
package com.ixvirel.coin.cn.wxapi;

import com.oblario.coin.cn.share.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity {
}
