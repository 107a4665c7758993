/*
 * Shows one withdraw record as a list row with amount, time and status. bindData formats the cash
 * amount through a string resource and picks the status badge style from the withdraw status. It
 * takes the status text from AppConfig, trying a reason-specific entry before the status-only one.
 */
package com.oblario.coin.cn.main.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblario.coin.cn.common.http.api.bean.WithdrawHistoryBean;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.utils.DateUtils;
import com.tormerio.commons.config.AppConfig;
import com.ixvirel.coin.cn.R;

public class WithdrawHistoryItemView extends BaseItemView {
    private final TextView amountView;
    private final TextView timeView;
    private final TextView statusView;

    public WithdrawHistoryItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.withdraw_history_item_view, this);
        amountView = findViewById(com.vioet.leo.coin.cn.R.id.tv_amount);
        timeView = findViewById(com.vioet.leo.coin.cn.R.id.tv_time);
        statusView = findViewById(com.vioet.leo.coin.cn.R.id.tv_status);
    }

    @Override
    protected void bindData() {
        // Rows bound to missing or foreign data keep their previous contents.
        if (item == null || item.getData() == null || !(item.getData() instanceof WithdrawHistoryBean.IncentiveRecordsBean)) {
            return;
        }
        WithdrawHistoryBean.IncentiveRecordsBean recordsBean = (WithdrawHistoryBean.IncentiveRecordsBean) item.getData();
        // The cash amount is passed as a Double to the resource's format string.
        amountView.setText(String.format(getContext().getString(R.string.withdraw_history_amount), Double.valueOf(recordsBean.getCashNum())));
        String create_time = recordsBean.getCreatedTime();
        timeView.setText(DateUtils.formatDate(create_time));

        String status = recordsBean.getWithdrawStatus();
        // Pending and any unrecognized status use a drawable badge with white text; success and
        // refund drop the background and differ only in text color.
        if (TextUtils.equals("pending", status)) {
            statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_withdrawing);
            statusView.setTextColor(Color.WHITE);
        } else if (TextUtils.equals("success", status)) {
            statusView.setBackground(null);
            statusView.setTextColor(0xFF909090);
        } else if (TextUtils.equals("refund", status)) {
            statusView.setBackground(null);
            statusView.setTextColor(0xFFE74343);
        } else {
            statusView.setBackgroundResource(R.drawable.withdraw_histroy_status_checking);
            statusView.setTextColor(Color.WHITE);
        }

        // optString receives "" as its first argument. When the reason-specific lookup comes back
        // empty, the status-only path is tried, and if that is empty too the status view shows no
        // text.
        String tips = AppConfig.optString("", new String[]{"Application", "Config", "Modules", "Withdraw", "Status", recordsBean.getWithdrawStatus(), recordsBean.getReason()});
        if (TextUtils.isEmpty(tips)) {
            tips = AppConfig.optString("", new String[]{"Application", "Config", "Modules", "Withdraw", "Status", recordsBean.getWithdrawStatus()});
        }
        statusView.setText(tips);
    }
}
