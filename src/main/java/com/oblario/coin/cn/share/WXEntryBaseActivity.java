/*
 * Each intent that starts or reaches this activity is passed to the WeChat API built in onCreate,
 * which calls onReq or onResp with this activity as handler; an intent the API does not handle, or
 * one that throws, closes the screen at once.
 */
package com.oblario.coin.cn.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormerio.commons.config.Config;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.utils.HSBundle;

/**
 * Receives WeChat's replies. A login reply is posted as "notification_we_chat_login_result" with
 * its code ("" when the login failed); every reply closes this screen.
 */
public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App id comes from the config; the last argument turns signature checking off.
        api = WXAPIFactory.createWXAPI(this, Config.getString("", new String[]{"Application", "WeChatAppId"}), false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only ERR_OK keeps the code; any other error code, such as a cancel or a denial,
            // becomes "".
            String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            HSBundle bundle = new HSBundle();
            // Also maps a null code on success to "", so listeners always receive a non-null
            // string.
            bundle.putString("bundle_login_result_code", code == null ? "" : code);
            NotificationCenter.sendNotification("notification_we_chat_login_result", bundle);
        }
        finish();
    }
}
