package com.oblario.coin.cn.main.lottery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.ixvirel.coin.cn.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Box widget whose icon, button, arrow and label follow one of three status strings. The box bean,
 * target count and listener are set separately and must be in place before a click or a "NotReady"
 * update.
 */
public final class BoxView extends ConstraintLayout {

    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;
    private Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener;
    private boolean arrowVisible = true;
    /**
     * Stays -1 until setTargetCount is called. "NotReady" prints this value, so set it first.
     */
    private int targetCount = -1;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker fVar) {
            this();
        }
    }

    public BoxView(Context context) {
        this(context, null, 0, 6, null);
    }

    public BoxView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BoxView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.BoxView);
        // Styleable index 0 controls the arrow; it is shown unless the layout turns it off.
        this.arrowVisible = obtainStyledAttributes.getBoolean(0, true);
        obtainStyledAttributes.recycle();
        View.inflate(context, R.layout.layout_box_view, this);
        if (!this.arrowVisible) {
            // Only hidden when the attribute is false; value 8 is GONE, so the arrow takes no
            // space.
            AppCompatImageView appCompatImageView = (AppCompatImageView) findCachedView(R.id.boxArrow);
            if (appCompatImageView != null) {
                appCompatImageView.setVisibility(8);
            }
        }
        AppCompatImageView appCompatImageView2 = (AppCompatImageView) findCachedView(R.id.button);
        if (appCompatImageView2 != null) {
            appCompatImageView2.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The click passes the current boxBean, which is null until setBoxBean runs.
                    // Nothing happens if no listener is set, and the listener's result is ignored.
                    if (BoxView.this.getListener() != null) {
                        Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener = BoxView.this.getListener();
                        Unit invoke = listener != null ? listener.invoke(BoxView.this.getBoxBean()) : null;
                    }
                }
            });
        }
    }

    // Bits 2 and 4 of the mask select the default attribute set and style.
    public BoxView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker fVar) {
        this(context, (i2 & 2) != 0 ? (AttributeSet) null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Lookups are cached for the life of this view. A view found once keeps being returned even if
     * it is later removed. A null result is stored too, but the next call looks the id up again.
     */
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public final ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean getBoxBean() {
        return this.boxBean;
    }

    private ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean boxBean;

    public final Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> getListener() {
        return (Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit>) this.listener;
    }

    public final int getTargetCount() {
        return this.targetCount;
    }

    public final void setBoxBean(ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean boxRewardListBean) {
        this.boxBean = boxRewardListBean;
    }

    public final void setListener(Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> bVar) {
        this.listener = bVar;
    }

    public final void setTargetCount(int i) {
        this.targetCount = i;
    }

    public final void updateState(String str, Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> bVar) {
        AppCompatImageView appCompatImageView;
        Intrinsics.checkParameterIsNotNull(str, "status");
        Intrinsics.checkParameterIsNotNull(bVar, "listener");
        // A matching hash is confirmed with equals before acting. A status string not listed here
        // leaves all views unchanged.
        switch (str.hashCode()) {
            case 1722070674:
                if (str.equals("ReadyReward")) {
                    AppCompatImageView appCompatImageView8 = (AppCompatImageView) findCachedView(R.id.icon);
                    if (appCompatImageView8 != null) {
                        appCompatImageView8.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_box_enable_close));
                    }
                    AppCompatImageView appCompatImageView9 = (AppCompatImageView) findCachedView(R.id.button);
                    if (appCompatImageView9 != null) {
                        appCompatImageView9.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_box_enable_close));
                    }
                    // "ReadyReward" and "Rewarded" both use the enabled arrow; only "NotReady"
                    // uses the disabled one.
                    AppCompatImageView appCompatImageView10 = (AppCompatImageView) findCachedView(R.id.boxArrow);
                    if (appCompatImageView10 != null) {
                        appCompatImageView10.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_enable));
                    }
                    TextView textView3 = (TextView) findCachedView(R.id.buttonText);
                    if (textView3 != null) {
                        textView3.setText(getContext().getString(R.string.box_enable_close));
                        break;
                    }
                }
                break;
            case 1628729008:
                if (str.equals("NotReady")) {
                    AppCompatImageView appCompatImageView11 = (AppCompatImageView) findCachedView(R.id.icon);
                    if (appCompatImageView11 != null) {
                        appCompatImageView11.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_box_disable));
                    }
                    AppCompatImageView appCompatImageView12 = (AppCompatImageView) findCachedView(R.id.button);
                    if (appCompatImageView12 != null) {
                        appCompatImageView12.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_box_disable));
                    }
                    appCompatImageView = (AppCompatImageView) findCachedView(R.id.boxArrow);
                    if (appCompatImageView != null) {
                        appCompatImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_disable));
                    }
                    TextView textView4 = (TextView) findCachedView(R.id.buttonText);
                    if (textView4 != null) {
                        // Formats targetCount into the label, so it shows -1 if setTargetCount was
                        // never called.
                        textView4.setText(getContext().getString(R.string.box_target_count, new Object[]{Integer.valueOf(this.targetCount)}));
                        break;
                    }
                }
                break;
            case -174936018:
                if (str.equals("Rewarded")) {
                    AppCompatImageView appCompatImageView13 = (AppCompatImageView) findCachedView(R.id.icon);
                    if (appCompatImageView13 != null) {
                        appCompatImageView13.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_box_enable_open));
                    }
                    AppCompatImageView appCompatImageView14 = (AppCompatImageView) findCachedView(R.id.button);
                    if (appCompatImageView14 != null) {
                        appCompatImageView14.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_box_enable_open));
                    }
                    AppCompatImageView appCompatImageView15 = (AppCompatImageView) findCachedView(R.id.boxArrow);
                    if (appCompatImageView15 != null) {
                        appCompatImageView15.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_enable));
                    }
                    TextView textView5 = (TextView) findCachedView(R.id.buttonText);
                    if (textView5 != null) {
                        textView5.setText(getContext().getString(R.string.box_enable_open));
                        break;
                    }
                }
                break;
        }
        // The listener is replaced on every call after the views are updated, even for an unknown
        // status.
        this.listener = bVar;
    }
}
