/*
 * Renders one clock-in task row with its title, current/target text and bar, withdraw amount and
 * an ongoing tag, and hides the description text. bindData fills views only when the bound list
 * item wraps a ClockInTask. Child views come through a lazily created id-to-view cache. A tap on
 * the withdraw area passes the task to the ClockInViewModel taken from the host activity when the
 * view was built.
 */
package com.oblario.coin.cn.main.clockin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.CommonListItem;
import com.oblario.coin.cn.main.clockin.ClockInViewModel;
import com.oblario.coin.cn.main.clockin.data.ClockInTask;
import com.oblario.coin.cn.main.feedback2.ThrottledClickListener;
import com.ixvirel.coin.cn.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 打卡页面列表项
 */
public final class ClockInItemView extends BaseItemView {
    /**
     * Maps a view id to the view found for it and is created on the first getChildView call. A
     * null result is stored, but because get then returns null the id is searched again on the
     * next call.
     */
    private HashMap viewCache;
    /**
     * Stays null unless the view was built with an AppCompatActivity context.
     */
    private ClockInViewModel viewModel;


    @Override
    protected void bindData() {
        // item here is the inherited bound list item. The local of the same name below holds the
        // data it wraps.
        CommonListItem data = item;
        Object item = data.getData();
        // For any other data type the row's views keep whatever they showed before.
        if (item instanceof ClockInTask) {
            TextView tvTitleView = (TextView) getChildView(R.id.tv_title);
            if (tvTitleView != null) {
                tvTitleView.setText(((ClockInTask) item).getTitle());
            }

            TextView tvDeatailView = (TextView) getChildView(R.id.tv_content);
            if (tvDeatailView != null) {
                tvDeatailView.setText(((ClockInTask) item).getContent());
            }

            TextView tvProgress = (TextView) getChildView(R.id.tv_progress);
            if (tvProgress != null) {
                // Displays as （2/7） for current 2 and target 7, using full-width parentheses.
                tvProgress.setText("（" + ((ClockInTask) item).getCurrentCount() + "/" + ((ClockInTask) item).getTargetCount() + "）");
            }

            ProgressBar pbProgress = (ProgressBar) getChildView(R.id.pb);
            if (pbProgress != null) {
                // The max is set before the progress so that a count above the old max is not
                // clamped to it.
                pbProgress.setMax(((ClockInTask) item).getTargetCount());
            }

            ProgressBar pb = (ProgressBar) getChildView(R.id.pb);
            if (pb != null) {
                pb.setProgress(((ClockInTask) item).getCurrentCount());
            }

            TextView tvAmount = (TextView) getChildView(R.id.tv_withdraw_amount);
            if (tvAmount != null) {
                tvAmount.setText(((ClockInTask) item).getWithdrawAmount());
            }

            View bgWithdrawAmount = getChildView(R.id.bg_withdraw_amount);
            if (bgWithdrawAmount != null) {
                // A new listener is set on every bind, so a recycled row always withdraws the task
                // it was bound to last.
                bgWithdrawAmount.setOnClickListener(new ThrottledClickListener(new Runnable() {
                    @Override
                    public final void run() {
                        ClockInViewModel model = ClockInItemView.getViewModel(ClockInItemView.this);
                        // The model is null when the context was not an AppCompatActivity; the
                        // click then does nothing.
                        if (model != null) {
                            model.withdraw((ClockInTask) item);
                        }

                    }
                }));
            }

            // Hidden after its text is set above. The text stays in the view, but the row shows no
            // description.
            TextView tvContent = (TextView) getChildView(R.id.tv_content);
            if (tvContent != null) {
                tvContent.setVisibility(View.GONE);
            }

            TextView tvTag = (TextView) getChildView(R.id.tv_tag);
            if (tvTag != null) {
                // Every task row gets the ongoing background and text. Nothing in the task picks
                // another tag.
                tvTag.setBackgroundResource(R.drawable.bg_tag_ongoing);
            }

            View bgProgress = getChildView(R.id.bg_progress);
            if (bgProgress != null) {
                bgProgress.setVisibility(View.VISIBLE);
            }

            tvTag = (TextView) getChildView(R.id.tv_tag);
            if (tvTag != null) {
                tvTag.setText(R.string.ongoing);
            }

            ProgressBar progressBar = (ProgressBar) getChildView(R.id.pb);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Returns the cached view for the id and searches this view's hierarchy when no non-null entry
     * exists. It gives null if the inflated layout has no such id.
     */
    public View getChildView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static accessor that the click runnable uses to read the private view model.
     */
    public static final ClockInViewModel getViewModel(ClockInItemView view) {
        return view.viewModel;
    }

    /**
     * Inflates item_clock_in into this view itself, so getChildView searches that layout.
     */
    public ClockInItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.item_clock_in, this);
        // The model is looked up only for an AppCompatActivity context, so rows share the host's
        // instance.
        if (context instanceof AppCompatActivity) {
            this.viewModel = ViewModelProviders.of((FragmentActivity) context).get(ClockInViewModel.class);
        }

    }

    /**
     * Bit 2 of the mask swaps attrs for null and bit 4 swaps defStyle for 0. ClockInAdapter passes
     * 6, so both take their defaults.
     */
    public ClockInItemView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    /**
     * Passes mask 4, which keeps attrs and sets defStyle to 0.
     */
    public ClockInItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

}
