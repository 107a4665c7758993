/*
 * Holds the diamond balance that FlowerUserManager saves as JSON. Gson maps the field under the
 * key "diamond", and equality, hash code and text form all depend only on that count.
 */
package com.oblario.coin.cn.main.profile;

import com.oblario.coin.cn.common.config.ConfigManager;
import com.google.gson.annotations.SerializedName;

/**
 * 本地缓存（仅 diamond）
 */
public final class LocalCache {
    @SerializedName("diamond")
    private int diamond;

    /**
     * Gson can use this constructor, so a stored JSON object without a diamond key keeps the
     * new-user reward from ConfigManager.
     */
    public LocalCache() {
        this(ConfigManager.instance.getNewUserRewardDiamond());
    }

    public LocalCache(int diamond) {
        this.diamond = diamond;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            return (other instanceof LocalCache) && this.diamond == ((LocalCache) other).diamond;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.diamond;
    }

    @Override
    public String toString() {
        return "LocalCache(diamond=" + this.diamond + ")";
    }
}
