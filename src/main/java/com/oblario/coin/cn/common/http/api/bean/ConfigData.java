/*
 * Data model for the server's client configuration, with fields named after the JSON keys they
 * hold. Nested bean classes describe each feature block: reward pools, lottery wheel, withdraw
 * tags, flower items, daily tasks and the clock-in task list. RandomRewardBean is reused for three
 * blocks that share one shape. Gson's SerializedName maps the JSON key switch, a Java keyword,
 * onto switchX.
 */
package com.oblario.coin.cn.common.http.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigData {

    public int timestamp;

    /**
     * May be null if the response lacks client_config; when Gson fills this model, absent object
     * and list keys stay null and absent numbers stay 0, so callers must check nested beans before
     * use.
     */
    public ClientConfigBean client_config;

    public static class ClientConfigBean {

        public BugBean bug;

        public boolean game_switch;

        public DailyNotificationBean daily_notification;

        /**
         * bubble_bee, float_red_packet and float_box all use RandomRewardBean, so a field added
         * there appears in all three blocks.
         */
        public RandomRewardBean bubble_bee;

        public PlantFlowerRedPacketBean plant_flower_red_packet;

        public RandomRewardBean float_red_packet;

        public GoldenLeafBean golden_leaf;

        public LotteryWheelBean lottery_wheel;

        public RedPacketBean red_packet;

        public WithdrawBean withdraw;

        public List<DailyTaskListBean> daily_task_list;

        public List<FlowerItemListBean> flower_item_list;
        public int new_user_reward_diamond;

        public FreeDiamondBean free_diamond;

        public HarvestFlowerRedPacketBean harvest_flower_red_packet;

        public RandomRewardBean float_box;
        public int accelerate_cost_diamond;

        public CountDownRedPacketBean count_down_red_packet;

        public AccelerateAllBean accelerate_all;

        public ClockInBean clock_in;

        public List<String> action_list;

        public static class BugBean {
            public double watch_ad_ratio;
            public int appear_interval_minutes;
            public String task_name;
        }

        public static class DailyNotificationBean {
            public int count_down_trigger_seconds;
            public String task_name;
        }

        /**
         * Shared shape for a timed reward: how long it stays, the interval between appearances, a
         * daily cap, and a pool of reward entries.
         */
        public static class RandomRewardBean {
            public int stay_seconds;
            public int interval_seconds;
            public int daily_count;

            public List<RewardBean> reward;

            /**
             * Each entry carries a weight, a min_value..max_value range and a type, along with
             * single and multi task names.
             */
            public static class RewardBean {
                public String task_name;
                public String task_name_multi;
                public int weight;
                public int min_value;
                public int max_value;
                public String type;
            }
        }

        public static class PlantFlowerRedPacketBean {
            public String task_name;
            public String task_name_multi;
            public int plant_flower_interval;
        }

        public static class GoldenLeafBean {
            public int seq_id;
            public String title;
            public int target;
            public String display_reward_value;
            /**
             * switch is a reserved word in Java, so the JSON key is bound to switchX.
             */
            @SerializedName("switch")
            public boolean switchX;

            public List<TaskListBean> task_list;

            public static class TaskListBean {
                public String title;
                public String content;
                public int reward;
            }
        }

        public static class LotteryWheelBean {
            public int daily_limit;

            /**
             * Regular wheel prizes, each with a weight.
             */
            public List<RewardListBean> reward_list;

            /**
             * Box rewards tied to a wheel_target count, with their own status string.
             */
            public List<BoxRewardListBean> box_reward_list;
            /**
             * List of ad-view counts kept as boxed Integers; entries can be null if the JSON holds
             * nulls.
             */
            public List<Integer> need_to_watch_ad_video_times;

            public static class RewardListBean {
                public int reward_value;
                public String task_name;
                public int weight;
                public String reward_type;
            }

            public static class BoxRewardListBean {
                public int reward_value;
                public String task_name;
                public String status;
                public int wheel_target;
                public String reward_type;
            }
        }

        public static class RedPacketBean {
            public int daily_limit;
        }

        public static class WithdrawBean {
            public int daily_apply_limit;

            public List<TagsBean> tags;

            public static class TagsBean {
                public int seq_id;
                public String tag_description;
            }
        }

        public static class FlowerItemListBean {
            public double harvest_bug_ratio;
            public String task_name;
            public double harvest_price;
            public double fertilize_ratio;
            public int position_id;
            /**
             * Holds two integer lists, minutes and numbers; nothing here ties their lengths
             * together.
             */
            public CoolDownRulesBean cool_down_rules;
            public String name_description;
            public double replace_soil_ratio;
            public double generate_bug_ratio;
            public String flower_name;

            public static class CoolDownRulesBean {
                public List<Integer> minutes;
                public List<Integer> numbers;
            }
        }

        public static class FreeDiamondBean {
            public int daily_limit;
            public int reward;
        }

        public static class HarvestFlowerRedPacketBean {
            public int harvest_flower_interval;
            public String task_name;
        }

        public static class CountDownRedPacketBean {
            public int daily_limit;
            public int count_down_minutes;
            public String task_name;
            public String task_name_multi;
        }

        public static class AccelerateAllBean {
            public int daily_limit;
            public int cost_diamond;
        }

        /**
         * One daily task: action_name and action_target give the action and its target count, and
         * reward_type with reward_value give its reward.
         */
        public static class DailyTaskListBean {
            public int reward_value;
            public String reward_type;
            public String task_name;
            public String task_id;
            public String daily_task_description;
            public String action_name;
            public String display_name;
            public int action_target;
        }

        public static class ClockInBean {
            public String action_display_name;
            /**
             * Same keyword mapping as in GoldenLeafBean.
             */
            @SerializedName("switch")
            public boolean switchX;
            public String action;
            public int target;
            public String title;

            public List<TaskListBean> task_list;

            /**
             * Clock-in steps, each with its own target and displayed reward text.
             */
            public static class TaskListBean {
                public String title;
                public String content;
                public int target;
                public String task_name;
                public String display_reward_value;
            }
        }
    }
}
