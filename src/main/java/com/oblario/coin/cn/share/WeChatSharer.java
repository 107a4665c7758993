/*
 * Wraps the WeChat OpenSDK API in a lazily created singleton. The API object is built once with
 * the app id from config, and shareText sends plain text to a WeChat chat and then records a
 * "wechat_share" action.
 */
package com.oblario.coin.cn.share;

import com.oblario.coin.cn.analytics.ActionManager;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.Config;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatSharer {

    private static volatile WeChatSharer instance;

    private final IWXAPI api;

    private WeChatSharer() {
        // The app id defaults to an empty string when config has none; false turns off the SDK's
        // signature check.
        api = WXAPIFactory.createWXAPI(AppFramework.getContext(), Config.getString("", new String[]{"Application", "WeChatAppId"}), false);
    }

    public static WeChatSharer getInstance() {
        if (instance == null) {
            synchronized (WeChatSharer.class) {
                if (instance == null) {
                    instance = new WeChatSharer();
                }
            }
        }
        return instance;
    }

    public void shareText( String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObj;
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // WXSceneSession targets a chat with a contact rather than Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // Recorded right after sendReq, whatever sendReq returns.
        ActionManager.INSTANCE.performAction("wechat_share");
    }

}
