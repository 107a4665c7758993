/*
 * Withdraw option card for the quick row of the withdraw page. It inflates its own layout into
 * itself and exposes setters for the amount text, the description, the button listener and the tag
 * text. The tag text is written into the last-times view, which is hidden when the text is empty.
 * The amount's last character is drawn at a smaller fixed size. The page builds one card per
 * pending incentive and uses the button listener to select it.
 */
package com.oblario.coin.cn.main.profile;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirel.coin.cn.R;
import com.selvivo.util.DisplayUtils;

public class WithdrawMoneyQuicklyItemView extends RelativeLayout {
    private TextView amountText;
    private TextView returnCoinText;
    private View button;
    private boolean enabled = true;
    private TextView lastTimesText;

    /**
     * Passes defStyleAttr 0; the withdraw page creates these cards with null attributes.
     */
    public WithdrawMoneyQuicklyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithdrawMoneyQuicklyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root makes the layout's views direct children, so initViews
        // can find them immediately.
        LayoutInflater.from(context).inflate(R.layout.withdraw_quickly_amount_item, this);
        initViews();
    }

    private void initViews() {
        amountText = findViewById(com.vioet.leo.coin.cn.R.id.tv_money);
        button = findViewById(com.vioet.leo.coin.cn.R.id.button);
        returnCoinText = findViewById(com.vioet.leo.coin.cn.R.id.return_coin_text);
        lastTimesText = findViewById(com.vioet.leo.coin.cn.R.id.last_times_count);
    }

    /**
     * The listener goes on the inner button only, not on the whole card.
     */
    public void setButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setReturnCoinText(String text) {
        returnCoinText.setText(text);
    }

    /**
     * The tag text goes into the last-times view; null or "" hides it with GONE, so it takes no
     * space.
     */
    public void setTagInfo(String text) {
        if (TextUtils.isEmpty(text)) {
            lastTimesText.setVisibility(GONE);
        } else {
            lastTimesText.setVisibility(VISIBLE);
            lastTimesText.setText(text);
        }
    }

    /**
     * Needs a non-empty text because the span starts at length - 1. A 4-character amount gets its
     * fourth character drawn at 12dp.
     */
    public void setText(String text) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(12.0F)), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        amountText.setText(ss);
    }
}
