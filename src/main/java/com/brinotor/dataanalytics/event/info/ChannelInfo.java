/*
 * Adds store, media, channel, agency and custom channel fields from ChannelUtils to an event's
 * JSON, each read with the app context.
 */
package com.brinotor.dataanalytics.event.info;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.ChannelUtils;
import com.tormerio.commons.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加 Channel 相关信息
 */
public class ChannelInfo {
    public static void attach(JSONObject json) {
        // One try covers all five puts, so a JSONException skips the fields after the failing one.
        try {
            json.put("channel_info_store", ChannelUtils.getStore(AppFramework.getContext()));
            json.put("channel_info_media", ChannelUtils.getMedia(AppFramework.getContext()));
            json.put("channel_info_channel", ChannelUtils.getChannel(AppFramework.getContext()));
            json.put("channel_info_agency", ChannelUtils.getAgency(AppFramework.getContext()));
            json.put("channel_info_custom", ChannelUtils.getCustom(AppFramework.getContext()));
        } catch (JSONException e) {
            Logger.error("DA_ChannelInfo", "attach exception: " + e.getMessage());
        }
    }
}
