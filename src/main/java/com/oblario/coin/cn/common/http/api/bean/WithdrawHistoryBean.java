/*
 * Model for a withdraw history reply: a list of records, each with a cash amount as a double plus
 * the creation time, status and reason as text. The fields are public and use snake_case, with
 * getters that return them unchanged.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class WithdrawHistoryBean {

    public List<IncentiveRecordsBean> incentive_records;

    public static class IncentiveRecordsBean {
        public double cash_num;

        public String created_time;

        public String withdraw_status;

        public String reason;

        public double getCashNum() {
            return cash_num;
        }

        public String getCreatedTime() {
            return created_time;
        }

        public String getWithdrawStatus() {
            return withdraw_status;
        }

        public String getReason() {
            return reason;
        }
    }
}
