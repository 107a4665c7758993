/*
 * Shows the clock-in page: a header that sums up progress toward a target count, a list of
 * clock-in tasks, and cash rewards started from counter values the view model emits. onCreate
 * finishes the page at once unless ConfigManager reports its config as loaded. Otherwise it sets
 * up the list and the back button, then binds the view model. bindViewModel attaches both
 * observers before calling refresh, so values produced by that call reach them. The records
 * observer fills the header and hands the task rows to the list adapter. The counter observer
 * starts a reward and then clears the value.
 */
package com.oblario.coin.cn.main.clockin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.list.BaseListAdapter;
import com.oblario.coin.cn.common.list.CommonListItem;
import com.oblario.coin.cn.main.clockin.ClockInViewModel;
import com.oblario.coin.cn.main.clockin.data.ClockInSummary;
import com.oblario.coin.cn.main.clockin.data.ClockInTask;
import com.oblario.coin.cn.main.flowergame.RewardHelper;
import com.oblario.coin.cn.main.flowergame.RewardLauncher.FlowerGameSource;
import com.tormerio.app.framework.AppFramework;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Threads;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import net.vallara.autopilot.Autopilot;

/**
 * 打卡页面
 */
public final class ClockInActivity extends BaseActivity {

    /**
     * Single shared holder for the launch helper. The null argument only selects the public
     * constructor, which delegates to the private one.
     */
    public static final ClockInActivityCompanion companion = new ClockInActivityCompanion(null);

    /**
     * Static entry point that forwards to the companion, which starts this page from the given
     * activity.
     */
    public static final void start(Activity activity) {
        companion.start(activity);
    }

    /**
     * Set in bindViewModel and scoped to this activity's store. Rows built in an AppCompatActivity
     * context look up the same class there, so they share this instance.
     */
    private ClockInViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clock_in);
        // Without loaded config the page finishes before any view or view-model setup. No
        // observers are attached and nothing is requested.
        if (!ConfigManager.instance.isLoaded()) {
            this.finish();
        } else {
            this.initViews();
            this.bindViewModel();
            Autopilot.getInstance().getTopic("topic-80j0cl0p3").getDouble("show_style", 1.0D);
        }
    }

    private void initViews() {
        // Each inherited cached lookup is null-checked, so a layout without the id just skips that
        // step.
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recycler);
        if (recyclerView != null) {
            // The records observer later finds this adapter and fills it. Without it, that
            // observer's instanceof check fails and no rows are shown.
            recyclerView.setAdapter(new ClockInAdapter());
        }
        recyclerView = (RecyclerView) findCachedViewById(R.id.recycler);
        if (recyclerView != null) {
            // The decoration gives the first row a top gap and every row a bottom gap, both scaled
            // to screen width.
            recyclerView.addItemDecoration(new ClockInItemDecoration());
        }
        View ivBack = findCachedViewById(R.id.iv_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The delayed post happens only when show_style equals 2.0. With the default
                    // 1.0 the page just finishes.
                    if (Autopilot.getInstance().getTopic("topic-80j0cl0p3").getDouble("show_style", 1.0) == 2.0) {
                        Threads.postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        }, 1000L);
                    }
                    ClockInActivity.this.finish();
                }
            });
        }
        Button btnTest = (Button) findCachedViewById(R.id.btn_test);
        if (btnTest != null) {
            // The test button stays in the layout but is always hidden here.
            btnTest.setVisibility(View.GONE);
        }

    }

    private void bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(ClockInViewModel.class);
        // The records value is a pair: first is the summary for the header and second is the task
        // list for the rows.
        viewModel.getRecords().observe(this, new Observer() {
            // The header shows the title and the day count, then the action name after a
            // full-width opening parenthesis. It then shows the current count and a target part
            // closed with the localized times string and a full-width closing parenthesis. For
            // example, current 3 and target 5 give 3 and then /5, the times string and ）.
            public final void renderSummary(Pair<ClockInSummary, ? extends ArrayList<ClockInTask>> it) {
                TextView tableView = (TextView) findCachedViewById(R.id.tv_title);

                if (tableView != null) {
                    tableView.setText(it.getFirst().getTitle());
                }

                TextView daysView = (TextView) findCachedViewById(R.id.tv_clock_in_days);
                if (daysView != null) {
                    daysView.setText(String.valueOf(it.getFirst().getClockInDays()));
                }

                TextView actionView = (TextView) findCachedViewById(R.id.tv_action_name);
                if (actionView != null) {
                    actionView.setText("（" + it.getFirst().getActionName());
                }

                TextView countView = (TextView) findCachedViewById(R.id.tv_current_count);
                if (countView != null) {
                    countView.setText(String.valueOf(it.getFirst().getCurrentCount()));
                }

                TextView targetView = (TextView) findCachedViewById(R.id.tv_target);
                if (targetView != null) {
                    targetView.setText("/" + it.getFirst().getTargetCount() +
                            AppFramework.getContext().getString(R.string.times) + "）");
                }

                // The max is set before the progress so that a count above the old max is not
                // clamped. With target 5 and current 3 the bar is three fifths full.
                ProgressBar pbProgress = (ProgressBar) findCachedViewById(R.id.pb);
                if (pbProgress != null) {
                    pbProgress.setMax(it.getFirst().getTargetCount());
                }

                pbProgress = (ProgressBar) findCachedViewById(R.id.pb);
                if (pbProgress != null) {
                    pbProgress.setProgress(it.getFirst().getCurrentCount());
                }

                // Each task is wrapped as a list item of view type 1. ClockInAdapter builds the
                // same row view whatever the type.
                ArrayList<CommonListItem> list = new ArrayList<>();
                for (ClockInTask task : it.getSecond()) {
                    list.add(new CommonListItem(task, 1));
                }

                RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recycler);
                RecyclerView.Adapter adapter;
                if (recyclerView != null) {
                    adapter = recyclerView.getAdapter();
                } else {
                    adapter = null;
                }

                // The whole item list is replaced on every emission. If the recycler or its
                // adapter is missing, the rows are skipped but the header is still filled.
                if (adapter instanceof BaseListAdapter) {
                    ((BaseListAdapter) adapter).setItems(list);
                }

            }

            @Override
            public void onChanged(Object value) {
                this.renderSummary((Pair) value);
            }
        });

        viewModel.getCounter().observe(this, new Observer() {
            // Each counter value opens a "cash" reward of that amount, tagged CLOCK_IN. The value is
            // then cleared, so a recreated page does not open the same reward again.
            public final void handleCounter(Integer it) {
                if (it == null) {
                    return;
                }
                RewardHelper.grantReward$default(RewardHelper.instance, ClockInActivity.this, "cash", it.intValue(), FlowerGameSource.CLOCK_IN, null, 16, null);
                viewModel.getCounter().setValue(null);
            }

            @Override
            public void onChanged(Object value) {
                this.handleCounter((Integer) value);
            }
        });

        // Called only after both observers are attached, so the values it produces are delivered
        // to them.
        viewModel.refresh();
    }

    /**
     * Holds the launch helper. The constructor that takes a marker only delegates to the private
     * one.
     */
    public static final class ClockInActivityCompanion {
        private ClockInActivityCompanion() {
        }

        public ClockInActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Activity aty) {
            // No extras are added, because the page loads all its data through the view model.
            Intent intent = new Intent(aty, ClockInActivity.class);
            aty.startActivity(intent);
        }
    }

}
