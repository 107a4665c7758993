/*
 * Withdraw option card for the coin row of the withdraw page. It inflates its layout directly into
 * itself and exposes setters for the amount text, the description, the tag text and the button
 * listener. The page fills these in when it builds the card from an incentive. The amount's last
 * character is drawn at a smaller fixed size, and the tag view is removed from the layout when
 * there is no tag text.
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

public class WithdrawMoneyNewItemView extends RelativeLayout {
    private TextView amountText;
    private TextView returnCoinText;
    private View button;
    private boolean enabled = true;
    private TextView tagText;

    /**
     * Passes defStyleAttr 0 so that only the given attributes apply; the page calls it with null
     * attributes.
     */
    public WithdrawMoneyNewItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithdrawMoneyNewItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root attaches the layout's views as children of this
        // RelativeLayout, so findViewById works right after.
        LayoutInflater.from(context).inflate(R.layout.withdraw_new_amount_item, this);
        initViews();
    }

    private void initViews() {
        amountText = findViewById(com.vioet.leo.coin.cn.R.id.tv_money);
        button = findViewById(com.vioet.leo.coin.cn.R.id.button);
        returnCoinText = findViewById(com.vioet.leo.coin.cn.R.id.return_coin_text);
        tagText = findViewById(com.vioet.leo.coin.cn.R.id.tv_tag);
    }

    /**
     * Only the inner button receives the listener, so taps elsewhere on the card do not select it.
     */
    public void setButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setReturnCoinText(String text) {
        returnCoinText.setText(text);
    }

    /**
     * Both null and "" count as empty and collapse the tag view.
     */
    public void setTagInfo(String text) {
        if (TextUtils.isEmpty(text)) {
            tagText.setVisibility(GONE);
        } else {
            tagText.setVisibility(VISIBLE);
            tagText.setText(text);
        }
    }

    /**
     * The text must hold at least one character, since the span starts at length - 1. For "5.00x"
     * only the final character is drawn at 12dp.
     */
    public void setText(String text) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(12.0F)), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        amountText.setText(ss);
    }
}
