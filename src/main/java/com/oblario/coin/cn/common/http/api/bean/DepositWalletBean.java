/*
 * Data model for the deposit wallet: withdraw record strings and a list of incentives. Each
 * incentive carries a cash amount and currency, a per-period count against a limit, and
 * requirements that compare a required value with the current one.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class DepositWalletBean {

    public List<String> withdraw_records;

    public List<IncentivesBean> incentives;

    public static class IncentivesBean {
        public String name;

        public String display_name;

        public String description;

        public double cash_num;

        public String currency_type;

        public List<String> tag;

        public int limit_count;

        public int current_count_in_period;

        public String status;

        public int seq_id;

        public List<RequirementsBean> requirements;

        public static class RequirementsBean {

            public String name;

            public String description;

            public int require_value;

            public int current_value;
        }
    }
}
