/*
 * Model for a wallet history reply: a list of entries, each with display text, a creation time and
 * a change amount. The fields are public and use snake_case, and the camelCase getters return them
 * unchanged.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class WalletHistoryBean {

    public List<HistoriesBean> histories;

    public static class HistoriesBean {
        public String since_display;

        public long create_time;

        public int change;

        public String getSinceDisplay() {
            return since_display;
        }

        public long getCreateTime() {
            return create_time;
        }

        public int getChange() {
            return change;
        }
    }
}
