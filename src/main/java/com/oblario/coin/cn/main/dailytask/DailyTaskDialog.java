/*
 * Shows a dialog that lists the daily tasks from the remote config. onShow sets up the close
 * button and the recycler view, creates the adapter, and then calls initLayout. initLayout builds
 * one TaskItem per config entry, taking progress from ActionManager and status from
 * DailyTaskHelper, groups the items and hands them to the adapter. Each TaskItem is an anonymous
 * subclass whose callbacks lead back into the dialog: collecting logs analytics, onProgress grants
 * the reward, and onAction may open the clock-in screen before closing. initLayout writes into the
 * adapter, so it must run after onShow has created it.
 */
package com.oblario.coin.cn.main.dailytask;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.base.BaseDialog;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.common.list.CommonListItem;
import com.oblario.coin.cn.main.clockin.view.ClockInActivity;
import com.oblario.coin.cn.main.flowergame.RewardHelper;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Toasts;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskDialog extends BaseDialog {

    /**
     * Created in onShow; it stays null until then, and initLayout depends on it.
     */
    private TaskAdapter adapter;
    /**
     * Starts at zero. initLayout raises it once for each task that is ready to collect, and
     * collectReward lowers it once for each granted reward.
     */
    public int pendingCount;

    private void onCloseClick(View view) {
        startDisappear();
    }

    private void reportTaskFinish(TaskItem taskItem) {
        AppAnalytics.trackWindow("DailyTask", "TaskFinish", taskItem.taskId);
    }

    /**
     * Reached through TaskItem.onProgress only after TaskItemView has received a non-negative
     * amount, so a failed collection never decrements pendingCount.
     */
    private void collectReward(String rewardType, int reward) {
        Toasts.showToast(R.string.task_collect_success);
        pendingCount--;
        RewardHelper.instance.grantReward(getActivity(), rewardType, reward, null, null);
    }

    private void onRewardFailed(TaskItem task) {
    }

    private void initLayout() {
        // When the config returns null or an empty list, the adapter is never given items and the
        // list stays empty.
        List<ConfigData.ClientConfigBean.DailyTaskListBean> taskList = ConfigManager.instance.getDailyTaskList();
        // Declared final so that the onCollect closures can read it. It is filled only after every
        // item exists, so by the time of a click it holds all rows.
        final List<CommonListItem> allTasks = new ArrayList<>();
        List<CommonListItem> rewardedTasks = new ArrayList<>();
        List<CommonListItem> notRewardedTasks = new ArrayList<>();
        List<CommonListItem> otherTasks = new ArrayList<>();
        List<CommonListItem> watchVideoTasks = new ArrayList<>();
        if (!(taskList == null || taskList.size() <= 0)) {
            for (final ConfigData.ClientConfigBean.DailyTaskListBean bean : taskList) {
                TaskItem item = new TaskItem() {
                    @Override
                    public void onCollect(TaskItem task) {
                        // Counts rows whose status is not "ongoing". This runs before the reward
                        // result arrives, so the clicked row still counts as not_rewarded. For
                        // example, with five tasks where two are rewarded and one is not_rewarded,
                        // taskcount is 3.
                        int taskcount = 0;
                        for (CommonListItem commonListItem : allTasks) {
                            if (!((TaskItem) commonListItem.getData()).status.equals("ongoing"))
                                taskcount++;
                        }
                        DataAnalytics.logEventWithParams("Task_DailyTask_Reward_Click", "task", task.taskName, "taskcount", String.valueOf(taskcount));
                        DailyTaskDialog.this.reportTaskFinish(task);
                        DataAnalytics.logEventWithParams("Task_Finished_Click");
                    }

                    @Override
                    public void onAction() {
                        // Only "clock_in" opens another screen; for every other action the dialog
                        // just closes.
                        if (bean.action_name.equals("clock_in")) {
                            ClockInActivity.start(getActivity());
                        }
                        startDisappear();
                    }

                    @Override
                    public void onProgress(String rewardType, double reward) {
                        // The cast truncates any fraction, so a reward of 2.7 is granted as 2.
                        DailyTaskDialog.this.collectReward(rewardType, (int) reward);
                    }

                    @Override
                    public void onCollectFailed(TaskItem task) {
                        DailyTaskDialog.this.onRewardFailed(task);
                    }
                };
                item.activity = getActivity();
                item.type = 1;
                item.title = bean.display_name;
                item.taskName = bean.task_name;
                item.taskId = bean.task_id;
                item.actionName = bean.action_name;
                item.rewardType = bean.reward_type;
                item.rewardValue = bean.reward_value;
                item.target = bean.action_target;
                // The progress is the current action count, and the target comes from the config;
                // TaskItemView compares the two.
                item.progress = ActionManager.INSTANCE.getActionCount(bean.action_name);
                item.status = DailyTaskHelper.instance.getTaskStatus(bean.action_name, bean.display_name, bean.action_target);
                // Java matches the case labels no matter where default sits, so default is reached
                // only for statuses other than "not_rewarded" and "rewarded". Those ongoing tasks
                // are split by whether the action name contains "watch_video_".
                switch (item.status) {
                    default:
                        if (item.actionName.contains("watch_video_")) {
                            watchVideoTasks.add(new CommonListItem(item, 0));
                            break;
                        } else {
                            otherTasks.add(new CommonListItem(item, 0));
                            break;
                        }
                    case "not_rewarded":
                        notRewardedTasks.add(new CommonListItem(item, 0));
                        pendingCount++;
                        break;
                    case "rewarded":
                        rewardedTasks.add(new CommonListItem(item, 0));
                        break;
                }
            }
            // Collectable first, then video tasks, other ongoing tasks, and finished ones last.
            allTasks.addAll(notRewardedTasks);
            allTasks.addAll(watchVideoTasks);
            allTasks.addAll(otherTasks);
            allTasks.addAll(rewardedTasks);
            // Groups are concatenated in the order above, and each group keeps the config order of
            // its tasks.
            adapter.setItems(allTasks);

        }
    }

    public DailyTaskDialog(Activity activity) {
        super(activity);
    }


    @Override
    protected void onShow() {
        super.onShow();
        // Alpha 0x33 (51/255, about 20%) gives a light black scrim behind the dialog.
        setBackgroundColor(Color.parseColor("#33000000"));
        findView(com.vioet.leo.coin.cn.R.id.iv_close).setOnClickListener(view -> DailyTaskDialog.this.onCloseClick(view));


        bindClick(new View[]{findView(com.vioet.leo.coin.cn.R.id.iv_close)});
        RecyclerView recyclerView = findView(com.vioet.leo.coin.cn.R.id.daily_task_recycler_view);
        // The adapter and layout manager are set before initLayout, which fills the adapter.
        adapter = new TaskAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        initLayout();
        AppAnalytics.trackWindow("DailyTask", "Show");
    }


    @Override
    public String getDialogType() {
        return "dailytask";
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_dialogfragment;
    }

    @Override
    protected int getAppearAnimRes() {
        return R.animator.dialog_task_appear;
    }

    @Override
    protected int getDisappearAnimRes() {
        return R.animator.dialog_task_disappear;
    }
}
