/*
 * Data model for the signed-in user, the user's currency balances and item counts. Unlike the
 * other beans, every nested object and most strings are given preset values at construction, so a
 * fresh instance has no null user, currencies or items. SerializedName maps the JSON keys UserID,
 * Updated and Created onto lower-case fields.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserData {

    /**
     * These initializers run in the no-arg constructor, so when Gson builds the object that way,
     * keys missing from the JSON keep these values.
     */
    public UserBean user=new UserBean();

    public CurrenciesBean currencies=new CurrenciesBean();

    public List<ItemsBean> items=new ArrayList<>();

    /**
     * The top-level user_token is separate from UserBean.user_token, and the two start with
     * different defaults.
     */
    public String user_token="token";

    public int rewarded_order_count;

    public static class UserBean {

        public String user_name;
        public String app_id;
        public String user_token;
        public String customer_user_id;
        public String platform;
        public String head_image_url;
        public String wx_id;
        public String qq_id;
        @SerializedName("UserID")
        public String userID;
        public int status;
        public int reward_status;

        @SerializedName("Updated")
        public String updated;
        @SerializedName("Created")
        public String created;

        public int invite_status;
        public int is_invited;
        public String invite_code;
        public String phone_id;

        /**
         * Presets identity strings and sets empty image and social ids; status, reward and invite
         * flags are left at 0.
         */
        public UserBean() {
            userID = "userId";
            app_id = "appId";
            user_token = "userToken";
            customer_user_id = "customer_user_id";
            platform = "platform";
            head_image_url="";
            user_name = "游客888";
            invite_code = "888";
            phone_id = "111";
            wx_id="";
            qq_id="";
        }
    }

    public static class CurrenciesBean {

        /**
         * Every balance starts at 100 until a response replaces it.
         */
        public int cash = 100;
        public int diamond = 100;
        public int ingot = 100;
        public int golden_leaf=100;

    }

    public static class ItemsBean {
        public String name;
        public int count;
        public String display_name;
    }
}
