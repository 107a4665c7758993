/*
 * Wraps a click action so the clicked view is made unclickable before the action runs and
 * re-enabled by a delayed task.
 */
package com.oblario.coin.cn.main.feedback2;

import android.view.View;

import com.selvivo.util.ThreadUtils;

// Blocks further clicks on the view for 500 ms after each click.
public class ThrottledClickListener implements View.OnClickListener {


    Runnable action;
    public ThrottledClickListener(Runnable action){
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        view.setClickable(false);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }

        }, 500L);

        // The re-enable is scheduled before the action runs, so it still happens even if the
        // action throws.
        action.run();

    }

}
