/*
 * Keeps the signed-in user's profile and the flower game's currencies on the device. It holds a
 * cached UserData object in memory, cash, ingot and diamond counts in the "file_user" Preferences,
 * and a diamond-only LocalCache stored as JSON through PrefStore. login fills the in-memory user
 * and restores the cache, and setUserData makes the stored diamond count override the one in the
 * user data. addCurrency is where every balance change goes before GameEventDispatcher is told.
 * Reward paths such as claimFlowerReward go through grantTaskReward and addCurrency, then bump
 * item counts in the cached user. All state is static, and no method here synchronizes.
 */
package com.oblario.coin.cn.main.profile;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.http.api.bean.UserData;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.ecpm.EcpmRankManager;
import com.oblario.coin.cn.main.flowergame.bridge.GameEventDispatcher;
import com.google.gson.Gson;
import com.tormerio.app.framework.AppFramework;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Preferences;

import java.util.List;

/**
 * 用户数据管理
 * - 管理 flower 专属的 user data 缓存和 diamond 计算
 */
public final class FlowerUserManager {
    /**
     * In-memory user from the last login; null means not loaded, and every getter that reads it
     * then falls back to an empty string.
     */
    private static UserData cachedUser;
    public static final FlowerUserManager INSTANCE = new FlowerUserManager();
    private static final String TAG = FlowerUserManager.class.getSimpleName();
    private static final Preferences prefs = Preferences.get("file_user");
    /**
     * Resolved from string resources on first use only, so the application context must be
     * available by the time login reports a failure.
     */
    private static final Lazy<String> networkErrorMessage = LazyKt.lazy(new Function0<String>() {
        @Override
        public String invoke() {
            return AppFramework.getContext().getString(R.string.tips_network_error);
        }
    });

    /**
     * Built by the no-argument constructor, so until loadLocalCache finds stored JSON it holds the
     * new-user diamond reward from ConfigManager.
     */
    private static LocalCache localCache = new LocalCache();

    /**
     * Deferred currency change; an empty type, or a negative amount or balance, means nothing is
     * pending.
     */
    private static String pendingType = "";
    private static int pendingAmount = -1;
    private static int pendingBalance = -1;

    private FlowerUserManager() {
    }

    private void loadLocalCache() {
        // An empty string means nothing was saved, and the current localCache is then kept as is.
        String json = PrefStore.INSTANCE.getStringOrDefault("file_user", "KEY_CACHED_DATA", "", false);
        if (json.length() > 0) {
            localCache = new Gson().fromJson(json, LocalCache.class);
        }
    }

    /**
     * Writes the whole cache as JSON under KEY_CACHED_DATA; from then on hasCachedData reports
     * true.
     */
    private void saveLocalCache() {
        String json = new Gson().toJson(localCache);
        PrefStore.INSTANCE.putString("file_user", "KEY_CACHED_DATA", json, false);
    }

    /**
     * Checks the stored JSON rather than the in-memory cache, so it reports whether a saved cache
     * is present.
     */
    private boolean hasCachedData() {
        return PrefStore.INSTANCE.getStringOrDefault("file_user", "KEY_CACHED_DATA", "", false).length() > 0;
    }

    public String getUserId() {
        return prefs.getString("KEY_USER_ID", "");
    }

    public String getToken() {
        return prefs.getString("KEY_TOKEN", "");
    }

    public boolean hasToken() {
        return getToken().length() > 0;
    }

    public boolean isUserLoaded() {
        return cachedUser != null;
    }

    public String getUserName() {
        String user_name;
        UserData userData = cachedUser;
        // Returns an empty string when the user, its nested user bean or the name is null.
        return (userData == null || userData.user == null || (user_name = userData.user.user_name) == null) ? "" : user_name;
    }

    public String getHeadImageUrl() {
        String head_image_url;
        UserData userData = cachedUser;
        return (userData == null || userData.user == null || (head_image_url = userData.user.head_image_url) == null) ? "" : head_image_url;
    }

    public int getDiamond() {
        // Reads the preference value, not localCache or the cached user, and this is the count
        // that spendDiamonds checks against.
        return prefs.getInt("diamond", 0);
    }

    public int getCash() {
        return prefs.getInt("cash", 0);
    }

    public int getIngot() {
        return prefs.getInt("ingot", 0);
    }

    public String getInviteCode() {
        String invite_code;
        UserData userData = cachedUser;
        return (userData == null || userData.user == null || (invite_code = userData.user.invite_code) == null) ? "" : invite_code;
    }

    /**
     * Stores the user and overwrites its diamond field with the preference count, so the locally
     * kept balance replaces any diamond value in the user data.
     */
    private void setUserData(UserData userData) {
        cachedUser = userData;
        if (userData != null) {
            UserData.CurrenciesBean currenciesBean = userData.currencies;
            if (currenciesBean != null) {
                currenciesBean.diamond = getDiamond();
            }
        }
    }

    /**
     * Increments every item whose name matches, not just the first one, and does nothing without a
     * loaded user or item list.
     */
    private void bumpItemCount(String name) {
        UserData userData = cachedUser;
        if (userData != null) {
            List<UserData.ItemsBean> items = userData.items;
            if (items != null) {
                for (UserData.ItemsBean bean : items) {
                    if (Intrinsics.areEqual(bean.name, name)) {
                        bean.count++;
                    }
                }
            }
        }
    }

    public String getUserDataJson() {
        UserData userData = cachedUser;
        if (userData != null) {
            return new Gson().toJson(userData);
        }
        return "";
    }

    public String getItemsJson() {
        UserData userData = cachedUser;
        if (userData != null) {
            List<UserData.ItemsBean> items = userData.items;
            if (items != null) {
                return new Gson().toJson(items);
            }
        }
        return "";
    }

    /**
     * Seeds the diamond balance with the new-user reward only while no cache has been saved, and
     * saveLocalCache at the end makes later calls do nothing. Example: with a reward of 50 on a
     * fresh install, the cached user, localCache and the preference are all set to 50; a second
     * call finds the saved JSON and skips.
     */
    public void syncDiamonds() {
        if (!hasCachedData()) {
            UserData userData = cachedUser;
            if (userData != null && userData.currencies != null) {
                userData.currencies.diamond = ConfigManager.instance.getNewUserRewardDiamond();
            }
            localCache.setDiamond(ConfigManager.instance.getNewUserRewardDiamond());
            prefs.putInt("diamond", ConfigManager.instance.getNewUserRewardDiamond());
            saveLocalCache();
        }
    }

    /**
     * 直接发放 100 个 rewardType 类型的奖励，并通过 result 回调 (rewardType, 100)
     */
    public void grantTaskReward(boolean show_video, String taskName, String rewardType, int rewardValue
            , Function2<? super String, ? super Integer, Unit> result) {
        // Because the total passed on is 0, a cash or ingot grant reaches the dispatcher with 0
        // rather than the new balance.
        addCurrency(rewardType, 100, 0);
        result.invoke(rewardType, 100);
    }

    /**
     * 增减货币。
     *
     * @param type  货币类型: "cash", "diamond", "ingot"
     * @param delta 变化量
     * @param total cash、ingot 时通知给 GameEventDispatcher 的数量
     */
    public void addCurrency(String type, int delta, int total) {
        // Each case label is confirmed with equals, so a string that only shares the hash, or any
        // type other than the three, changes nothing and sends no event.
        switch (type.hashCode()) {
            case 3046195:
                if (type.equals("cash")) {
                    // The cached user's cash changes only when the user and its currencies exist.
                    // The preference is updated either way, and the dispatcher gets the caller's
                    // total, not the new balance.
                    UserData userData = cachedUser;
                    if (userData != null && userData.currencies != null) {
                        UserData.CurrenciesBean currenciesBean = userData.currencies;
                        Integer cash = null;
                        if (userData != null && userData.currencies != null) {
                            cash = userData.currencies.cash + delta;
                        }
                        currenciesBean.cash = cash;
                    }
                    prefs.putInt("cash", getCash() + delta);
                    GameEventDispatcher.instance.onCurrenciesUpdate(type, total);
                    return;
                }
                break;
            case 1655054676:
                if (type.equals("diamond")) {
                    // Diamonds change in both localCache and the preference, each by its own
                    // stored value plus delta, and the event reports localCache's new count while
                    // total is ignored. Example: localCache 120 and preference 120 with delta -30
                    // give 90 in both and an event carrying 90.
                    localCache.setDiamond(localCache.getDiamond() + delta);
                    prefs.putInt("diamond", getDiamond() + delta);
                    saveLocalCache();
                    GameEventDispatcher.instance.onCurrenciesUpdate(type, localCache.getDiamond());
                    return;
                }
                break;
            case 100349255:
                if (type.equals("ingot")) {
                    // Same steps as cash: the cached user changes only if present, the preference
                    // always changes, and the dispatcher gets total.
                    UserData userData = cachedUser;
                    if (userData != null && userData.currencies != null) {
                        UserData.CurrenciesBean currenciesBean = userData.currencies;
                        Integer ingot = null;
                        if (userData != null && userData.currencies != null) {
                            ingot = userData.currencies.ingot + delta;
                        }
                        currenciesBean.ingot = ingot;
                    }
                    prefs.putInt("ingot", getIngot() + delta);
                    GameEventDispatcher.instance.onCurrenciesUpdate(type, total);
                    return;
                }
                break;
        }
    }

    /**
     * Refuses only when amount exceeds the preference balance, so an equal amount is allowed and
     * leaves zero. Example: balance 100 and amount 30 return true and leave 70; amount 150 returns
     * false and changes nothing.
     */
    public boolean spendDiamonds(int amount) {
        if (amount > getDiamond()) {
            return false;
        }
        addDiamonds(-amount);
        return true;
    }

    private void addDiamonds(int amount) {
        // Passes the balance before the change as total, but the diamond branch of addCurrency
        // reports localCache's count instead.
        addCurrency("diamond", amount, getDiamond());
    }

    /**
     * Applies the pending change only when all three fields hold set values, then resets them to
     * empty and -1 in every case, so a pending change runs at most once.
     */
    public void flushPendingAction() {
        if (pendingType.length() > 0 && pendingAmount >= 0 && pendingBalance >= 0) {
            addCurrency(pendingType, pendingAmount, pendingBalance);
        }
        pendingType = "";
        pendingAmount = -1;
        pendingBalance = -1;
    }

    /**
     * 登出
     */
    public void logout() {
        // Clears only the login keys and the in-memory user; currency preferences and the diamond
        // cache stay in place.
        prefs.remove("KEY_USER_ID");
        prefs.remove("KEY_TOKEN");
        cachedUser = null;
        GameEventDispatcher.instance.onLogout();
    }

    private String getNetworkErrorMessage() {
        return networkErrorMessage.getValue();
    }

    /**
     * Reports false at once when the configured flower list is null or empty. Otherwise it uses
     * the first entry whose flower_name equals name, and if none matches, success is never called.
     */
    public void claimFlowerReward(final String name, final Function1<? super Boolean, Unit> success) {
        List<ConfigData.ClientConfigBean.FlowerItemListBean> list = ConfigManager.instance.getFlowerItemList();
        if (list == null || list.isEmpty()) {
            success.invoke(false);
            return;
        }
        ConfigData.ClientConfigBean.FlowerItemListBean bean = null;
        for (ConfigData.ClientConfigBean.FlowerItemListBean element : list) {
            if (Intrinsics.areEqual(element.flower_name, name)) {
                bean = element;
                break;
            }
        }
        if (bean != null) {
            String taskName = bean.task_name;
            // Grants 100 cash through grantTaskReward, whose callback always passes 100, so amount
            // >= 0 holds, items named name are bumped and success receives true.
            grantTaskReward(false, taskName, "cash", 0, new Function2<String, Integer, Unit>() {
                @Override
                public Unit invoke(String rewardType, Integer amount) {
                    onRewardResult(rewardType, amount);
                    return Unit.INSTANCE;
                }

                public void onRewardResult(String rewardType, int amount) {
                    boolean claimed = false;
                    if (amount >= 0) {
                        bumpItemCount(name);
                        claimed = true;
                    }
                    success.invoke(claimed);
                }
            });
        }
    }

    /**
     * Exactly one branch runs, in this order: an already loaded user wins over new credentials,
     * credentials win over a stored token, and the lazy network error message is reported only
     * when all of these fail. result may be null in every branch.
     */
    public void login(String userName, String password, boolean isRegister, Function2<? super Boolean, ? super String, Unit> result) {
        if (isUserLoaded()) {
            if (result != null) {
                result.invoke(true, "");
            }
        } else if (userName != null && userName.length() > 0 && password != null && password.length() > 0) {
            AppAnalytics.events.trackUserSegment(EcpmRankManager.instance.getSegmentId(), "");
            // The token and user id come from a freshly built UserData, so what gets stored is
            // whatever its defaults hold; the id falls back to an empty string when user or userID
            // is null.
            UserData userData = new UserData();
            prefs.putString("KEY_TOKEN", userData.user_token);
            prefs.putString("KEY_USER_ID", userData.user != null && userData.user.userID != null ? userData.user.userID : "");
            // Restores the saved diamond cache, then setUserData copies the preference diamond
            // count into the new user.
            loadLocalCache();
            setUserData(userData);
            if (result != null) {
                result.invoke(true, "success");
            }
        } else if (getToken().length() > 0) {
            loadLocalCache();
            setUserData(new UserData());
            if (result != null) {
                result.invoke(true, "success");
            }
        } else if (result != null) {
            result.invoke(false, getNetworkErrorMessage());
        }
    }
}
