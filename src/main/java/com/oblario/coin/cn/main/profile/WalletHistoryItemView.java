/*
 * Shows one wallet history entry as a list row. The constructor inflates the row layout and keeps
 * its three text views, and bindData fills them from the item's data when that data is a
 * HistoriesBean.
 */
package com.oblario.coin.cn.main.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.utils.DateUtils;
import com.oblario.coin.cn.common.utils.FormatUtils;
import com.ixvirel.coin.cn.R;

public class WalletHistoryItemView extends BaseItemView {
        private final TextView nameView;
        private final TextView dateView;
        private final TextView valueView;

        public WalletHistoryItemView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.wallet_history_item_view, this);
            nameView = findViewById(com.vioet.leo.coin.cn.R.id.tv_name);
            dateView = findViewById(com.vioet.leo.coin.cn.R.id.tv_date);
            valueView = findViewById(com.vioet.leo.coin.cn.R.id.tv_value);
        }

        @Override
        protected void bindData() {
            // Rows whose data is missing or of another type keep whatever text they showed before.
            if (item == null || item.getData() == null || !(item.getData() instanceof WalletHistoryBean.HistoriesBean)) {
                return;
            }
            WalletHistoryBean.HistoriesBean historiesBean = (WalletHistoryBean.HistoriesBean) item.getData();

            nameView.setText(historiesBean.getSinceDisplay());
            // The raw create time is set first, so a formatting exception still leaves a readable
            // value in the date view.
            String dateText = String.valueOf(historiesBean.getCreateTime());
            try {
                dateText = DateUtils.formatDate(historiesBean.getCreateTime());
            } catch (Exception e) {
                // keep the raw create time when it can't be formatted
            }
            dateView.setText(dateText);

            String valueString = FormatUtils.formatNumber(historiesBean.getChange());
            // Only strictly positive changes get a leading plus and the first color; zero and
            // negative values show as formatted, in the grey color. Example: a change of 5 shows
            // as "+" before the formatted 5.
            if (historiesBean.getChange() > 0) {
                valueString = "+" + valueString;
                valueView.setText(valueString);
                valueView.setTextColor(0xFFB95516);
            } else {
                valueView.setText(valueString);
                valueView.setTextColor(0xFF9AA5AD);
            }
        }
    }
