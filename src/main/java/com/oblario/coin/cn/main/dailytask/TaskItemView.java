/*
 * Renders one daily-task row, showing its name, coin or diamond reward, progress and a button
 * chosen by status. Collecting calls onCollect, asks FlowerUserManager to grant the reward, and on
 * success marks the task rewarded through DailyTaskHelper and forwards the amount to onProgress.
 * An ongoing video task under cooldown shows a countdown instead, and a CountDownTimer calls
 * bindData each second to redraw it. cooldownTimer is the state shared by startCooldown, the timer
 * callbacks and cancelCooldown.
 */
package com.oblario.coin.cn.main.dailytask;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.utils.CoinFormatter;
import com.oblario.coin.cn.common.utils.ViewUtils;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.tormerio.app.framework.AppFramework;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Toasts;

import kotlin.Unit;

public class TaskItemView  extends BaseItemView {
    private final TextView nameView;
    private final TextView rewardView;
    private final ImageView coinIcon;
    private final ImageView diamondIcon;
    private final TextView progressText;
    private final ProgressBar progressBar;
    private final View actionButton;
    private final View collectedView;
    private final TextView coolDownText;
    /**
     * Non-null only while a countdown runs, which keeps each view to one timer at a time.
     */
    private CountDownTimer cooldownTimer;

    /**
     * A negative result shows a failure toast, calls onCollectFailed and leaves the row as it is.
     * Otherwise the task is stored and shown as rewarded and the result is forwarded to
     * onProgress. The return value is always null.
     */
    private Unit onCollectResult(TaskItem taskItem, String rewardType, Integer amount) {
        // A negative amount is the failure signal from grantTaskReward.
        if (amount < 0) {
            Toasts.showToast(R.string.task_collect_failure);
            taskItem.onCollectFailed(taskItem);
            return null;
        }
        // The title is stored because getTaskStatus matches on display_name, which the dialog
        // copies into title.
        DailyTaskHelper.instance.markRewarded(taskItem.actionName, taskItem.title);
        taskItem.status = "rewarded";
        // The row is updated in place instead of through bindData.
        actionButton.setVisibility(View.INVISIBLE);
        collectedView.setVisibility(View.VISIBLE);
        taskItem.onProgress(rewardType, amount);
        return null;
    }

    private void startCooldown(int seconds) {
        // While a timer is running, later calls from bindData do not restart it.
        if (cooldownTimer != null)
            return;

        // For 5 seconds the timer runs 5,100 ms and ticks every 1,000 ms.
        cooldownTimer = new CountDownTimer((long)seconds * 1000 + 100, 1000) {
            @Override
            public void onFinish() {
                // Clearing the timer first lets the following bindData start a new cooldown if one
                // is still due.
                cancelCooldown();
                bindData();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick re-reads the remaining seconds and redraws the countdown text.
                bindData();
            }
        };

        cooldownTimer.start();
    }

    private void onCollectClicked(TaskItem taskItem, View view) {
        taskItem.onCollect(taskItem);
        // onCollect runs before the grant request, and the reward value is truncated to an int for
        // the request.
        FlowerUserManager.INSTANCE.grantTaskReward(true,taskItem.taskName, taskItem.rewardType, (int) taskItem.rewardValue, (rewardType, amount) -> TaskItemView.this.onCollectResult(taskItem, rewardType, amount));
    }

    private static void onActionClick(TaskItem taskItem, View view) {
        taskItem.onAction();
    }

    private void checkActivity(TaskItem taskItem) {
        Context context = getContext();
        if (context instanceof Activity) {

        }
    }

    private void onCollectCheck(TaskItem taskItem, View view) {
        checkActivity(taskItem);
    }

    public TaskItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.task_normal_item_view, this);
        nameView = findViewById(com.vioet.leo.coin.cn.R.id.tv_name);
        rewardView = findViewById(com.vioet.leo.coin.cn.R.id.tv_rewards_value);
        coinIcon = findViewById(com.vioet.leo.coin.cn.R.id.iv_small_coin);
        progressText = findViewById(com.vioet.leo.coin.cn.R.id.tv_progress);
        progressBar = findViewById(com.vioet.leo.coin.cn.R.id.progress);
        actionButton = findViewById(com.vioet.leo.coin.cn.R.id.button);
        collectedView = findViewById(com.vioet.leo.coin.cn.R.id.tv_collected);
        diamondIcon = findViewById(com.vioet.leo.coin.cn.R.id.iv_small_diamond);
        coolDownText = findViewById(com.vioet.leo.coin.cn.R.id.tv_cool_down);
        ViewUtils.applyPressEffect(actionButton);
    }

    @Override
    protected void bindData() {
        // Rows whose data is missing or is not a TaskItem are left unchanged.
        if (item == null || item.getData() == null || !(item.getData() instanceof TaskItem))
            return;

        final TaskItem taskItem = (TaskItem) item.getData();
        // The bar's max is the target. The text below clamps progress, so progress 7 with target 5
        // shows 5 of 5.
        progressBar.setMax(taskItem.target);
        progressBar.setProgress(taskItem.progress);
        nameView.setText(taskItem.title);
        progressText.setText(AppFramework.getApplication().getString(R.string.golden_leaf_progress, Math.min(taskItem.progress, taskItem.target), taskItem.target));
        // Any reward type other than "coin" shows the diamond icon.
        if (taskItem.rewardType.equals("coin")) {
            coinIcon.setVisibility(View.VISIBLE);
            diamondIcon.setVisibility(View.GONE);
        } else {
            coinIcon.setVisibility(View.GONE);
            diamondIcon.setVisibility(View.VISIBLE);
        }
        rewardView.setText(CoinFormatter.format(taskItem.rewardValue));
        // Rows are recycled, so the listener and all three status views are reset before the
        // status picks which one to show.
        actionButton.setOnClickListener(null);
        actionButton.setVisibility(View.INVISIBLE);
        collectedView.setVisibility(View.INVISIBLE);
        coolDownText.setVisibility(View.INVISIBLE);

        if (taskItem.status.equals("ongoing")) {
            if (taskItem.actionName.startsWith("watch_video_")) {
                int seconds = TaskItem.getCooldownSeconds(taskItem);
                if (seconds != 0) {
                    coolDownText.setVisibility(View.VISIBLE);

                    // getCooldownSeconds returns at most 8, so min is 0 in practice; 8 seconds
                    // gives 0 min 8 sec.
                    int min = seconds / 60;
                    int sec = seconds % 60;

                    coolDownText.setText(AppFramework.getApplication().getString(R.string.cool_down_min_sec, min, sec));
                    startCooldown(seconds);
                    // Returning here keeps the button hidden while the countdown runs.
                    return;
                }

                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.task_get);
                // This uses the same background as a collectable task but sends clicks to
                // onCollectCheck instead of onCollectClicked.
                actionButton.setOnClickListener((view) -> onCollectCheck(taskItem, view));

            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.task_no_get);
                actionButton.setOnClickListener((view) -> onActionClick(taskItem, view));
            }
        } else if (taskItem.status.equals("rewarded")) {
            collectedView.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.task_get);
            actionButton.setOnClickListener((view) -> onCollectClicked(taskItem, view));
        }

    }

    /**
     * Setting the field to null lets the next startCooldown create a new timer.
     */
    private void cancelCooldown() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
            cooldownTimer = null;
        }
    }
}
