/*
 * Holds the client configuration parsed with Gson from a bundled asset file, in a single eager
 * instance. load reads and parses the file synchronously on the calling thread, keeps the result
 * only if it has a client_config section, and then reports success to the callback. Every getter
 * checks for a missing config and returns 0, false or null, so callers can read before loading
 * without a crash.
 */
package com.oblario.coin.cn.common.config;

import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.google.gson.Gson;
import com.tormerio.app.framework.AppFramework;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 客户端配置：从随包的 client_config.json 读入 ConfigData，加载前各项返回 0 或 null
 */
public final class ConfigManager {
    /**
     * Eager singleton; all reads go through this one instance.
     */
    public static final ConfigManager instance = new ConfigManager();
    private static final String CONFIG_FILE = "client_config.json";

    /**
     * Null until a load succeeds; a later failed load leaves the earlier value in place.
     */
    private ConfigData.ClientConfigBean clientConfig;

    private ConfigManager() {
    }

    /**
     * Reads the config again on every call and reports the result on the caller's thread.
     */
    public void load(Function1<? super Boolean, Unit> callback) {
        ConfigData data = null;
        // try-with-resources closes the reader and the asset stream even when parsing throws; a
        // missing file or malformed JSON leaves data null.
        try (Reader reader = new InputStreamReader(AppFramework.getContext().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, ConfigData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file that parses but has no client_config counts as a failure, the same as a missing
        // file.
        if (data != null && data.client_config != null) {
            clientConfig = data.client_config;
        }
        // True only when this call parsed a config, even if an earlier load's config is still
        // held.
        callback.invoke(data != null && data.client_config != null);
    }

    public boolean isLoaded() {
        return clientConfig != null;
    }

    public boolean isGameOn() {
        // False until a config is loaded.
        return clientConfig != null && clientConfig.game_switch;
    }

    public List<String> getActionList() {
        return clientConfig == null ? null : clientConfig.action_list;
    }

    public List<ConfigData.ClientConfigBean.DailyTaskListBean> getDailyTaskList() {
        return clientConfig == null ? null : clientConfig.daily_task_list;
    }

    public int getAccelerateDailyLimit() {
        // accelerate_all is a nested object that may be absent; either null check gives 0.
        return clientConfig == null || clientConfig.accelerate_all == null ? 0 : clientConfig.accelerate_all.daily_limit;
    }

    public ConfigData.ClientConfigBean.RandomRewardBean getFloatBox() {
        return clientConfig == null ? null : clientConfig.float_box;
    }

    public ConfigData.ClientConfigBean.DailyNotificationBean getDailyNotification() {
        return clientConfig == null ? null : clientConfig.daily_notification;
    }

    public int getNewUserRewardDiamond() {
        return clientConfig == null ? 0 : clientConfig.new_user_reward_diamond;
    }

    public List<ConfigData.ClientConfigBean.FlowerItemListBean> getFlowerItemList() {
        return clientConfig == null ? null : clientConfig.flower_item_list;
    }

    public ConfigData.ClientConfigBean.WithdrawBean getWithdraw() {
        return clientConfig == null ? null : clientConfig.withdraw;
    }

    public ConfigData.ClientConfigBean.LotteryWheelBean getLotteryWheel() {
        return clientConfig == null ? null : clientConfig.lottery_wheel;
    }

    public ConfigData.ClientConfigBean.ClockInBean getClockIn() {
        return clientConfig == null ? null : clientConfig.clock_in;
    }
}
