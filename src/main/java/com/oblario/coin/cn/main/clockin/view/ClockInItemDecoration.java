package com.oblario.coin.cn.main.clockin.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.app.framework.AppFramework;

import com.selvivo.util.DisplayUtils;

/**
 *  打卡页面
 */
public final class ClockInItemDecoration  extends RecyclerView.ItemDecoration{

        /**
         * The width is read once when the decoration is built. Gaps scale from a 360-unit-wide
         * design.
         */
        private final int screenWidth = DisplayUtils.getScreenWidth(AppFramework.getContext());

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the view at adapter position 0 gets a top gap. With a width of 1080 that
            // is 1080/360*12.7 = 38.1, so 38 px.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = (int)((float)this.screenWidth / 360.0F * 12.7F);
            }

            // Every row gets a bottom gap, e.g. 1080/360*9 = 27 px.
            outRect.bottom = (int)((float)this.screenWidth / 360.0F * (float)9);
        }
    }
