/*
 * Shows one box reward row from a layout (icon, button, arrow and button text) and switches its
 * drawables and text among three reward states. updateState picks the state from a status string
 * and stores the click listener; a tap on the button then hands the bound boxBean to that
 * listener. Child views are fetched through findCachedView, which remembers lookups by id, and a
 * styled boolean attribute can remove the arrow entirely.
 */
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

public final class BoxView extends ConstraintLayout {

    /**
     * Companion has no members; its public constructor takes the marker only so the static field
     * can be built.
     */
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;
    /**
     * The listener is read when the button is clicked, not when the click handler is registered,
     * so a later updateState call changes who receives the click.
     */
    private Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener;
    private boolean arrowVisible = true;
    /**
     * Stays -1 until setTargetCount is called, and this value is what the NotReady label shows.
     */
    private int targetCount = -1;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public BoxView(Context context) {
        // Mask 6 sets bits 2 and 4, so this gives a null attribute set and style 0.
        this(context, null, 0, 6, null);
    }

    public BoxView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attributes but forces style 0.
        this(context, attributeSet, 0, 4, null);
    }

    public BoxView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.BoxView);
        // Index 0 is the first attribute of the BoxView styleable, and a missing value means true;
        // the array is recycled at once because nothing else is read from it.
        this.arrowVisible = attributes.getBoolean(0, true);
        attributes.recycle();
        // Inflating with this view as parent attaches the children here, so child lookups made
        // before this line would find nothing.
        View.inflate(context, R.layout.layout_box_view, this);
        if (!this.arrowVisible) {
            // Only hidden when the attribute is false; GONE means the arrow takes no
            // space.
            AppCompatImageView arrow = (AppCompatImageView) findCachedView(R.id.boxArrow);
            if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
        }
        AppCompatImageView button = (AppCompatImageView) findCachedView(R.id.button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // If setBoxBean was never called, the listener receives null.
                    if (BoxView.this.getListener() != null) {
                        Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener = BoxView.this.getListener();
                        Unit invoke = listener != null ? listener.invoke(BoxView.this.getBoxBean()) : null;
                    }
                }
            });
        }
    }

    // Bits 2 and 4 of the mask select the default attribute set and style.
    public BoxView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * On a hit, the stored view is returned; on a miss, findViewById runs and its result is
     * stored. A stored null counts as a miss, so an id that was not found once is searched again
     * on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }

    /**
     * Null until setBoxBean is called; this is the value the button passes to the listener.
     */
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

    public final void setListener(Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener) {
        this.listener = listener;
    }

    public final void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    /**
     * A status other than the three handled strings leaves every drawable and the label unchanged,
     * but the listener is still replaced at the end. Both arguments must be non-null or the
     * Intrinsics checks throw.
     */
    public final void updateState(String status, Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(status, "status");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // The switch matches the string's hash first and each case confirms with equals, so
        // another string with the same hash reaches break without changing anything.
        switch (status.hashCode()) {
            case 1722070674:
                // Closed, enabled box, with the enabled arrow and the ready-to-open label.
                if (status.equals("ReadyReward")) {
                    AppCompatImageView icon = (AppCompatImageView) findCachedView(R.id.icon);
                    if (icon != null) {
                        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_box_enable_close));
                    }
                    AppCompatImageView button = (AppCompatImageView) findCachedView(R.id.button);
                    if (button != null) {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_box_enable_close));
                    }
                    AppCompatImageView arrow = (AppCompatImageView) findCachedView(R.id.boxArrow);
                    if (arrow != null) {
                        arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_enable));
                    }
                    TextView buttonText = (TextView) findCachedView(R.id.buttonText);
                    if (buttonText != null) {
                        buttonText.setText(getContext().getString(R.string.box_enable_close));
                        // The inner break and the outer one both leave the switch; if the button
                        // text is missing, only the label update is skipped.
                        break;
                    }
                }
                break;
            case 1628729008:
                // Locked box with disabled drawables; the label fills box_target_count with
                // targetCount, for example 5, or -1 if it was never set.
                if (status.equals("NotReady")) {
                    AppCompatImageView icon = (AppCompatImageView) findCachedView(R.id.icon);
                    if (icon != null) {
                        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_box_disable));
                    }
                    AppCompatImageView button = (AppCompatImageView) findCachedView(R.id.button);
                    if (button != null) {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_box_disable));
                    }
                    AppCompatImageView arrow = (AppCompatImageView) findCachedView(R.id.boxArrow);
                    if (arrow != null) {
                        arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_disable));
                    }
                    TextView buttonText = (TextView) findCachedView(R.id.buttonText);
                    if (buttonText != null) {
                        buttonText.setText(getContext().getString(R.string.box_target_count, new Object[]{Integer.valueOf(this.targetCount)}));
                        break;
                    }
                }
                break;
            case -174936018:
                // Opened box; the arrow uses the same enabled drawable as ReadyReward, and only
                // the icon, button and label differ.
                if (status.equals("Rewarded")) {
                    AppCompatImageView icon = (AppCompatImageView) findCachedView(R.id.icon);
                    if (icon != null) {
                        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_box_enable_open));
                    }
                    AppCompatImageView button = (AppCompatImageView) findCachedView(R.id.button);
                    if (button != null) {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_box_enable_open));
                    }
                    AppCompatImageView arrow = (AppCompatImageView) findCachedView(R.id.boxArrow);
                    if (arrow != null) {
                        arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_enable));
                    }
                    TextView buttonText = (TextView) findCachedView(R.id.buttonText);
                    if (buttonText != null) {
                        buttonText.setText(getContext().getString(R.string.box_enable_open));
                        break;
                    }
                }
                break;
        }
        // Assigned after the visuals, so the click handler reports to this listener from the next
        // tap.
        this.listener = listener;
    }
}
