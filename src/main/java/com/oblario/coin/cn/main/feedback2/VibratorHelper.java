/*
 * Singleton created lazily through a holder class, which vibrates only when a remote flag is on.
 * The flag is read again on every vibrate call and defaults to off.
 */
package com.oblario.coin.cn.main.feedback2;

import android.content.Context;
import android.os.Vibrator;

import com.tormerio.app.framework.AppFramework;

import net.vallara.autopilot.LegacyAutopilot;

public class VibratorHelper {

    /**
     * Static, but assigned by the private constructor, which runs once when VibratorHolder is
     * first loaded by getInstance.
     */
    private static Vibrator vibrator;

    private VibratorHelper() {
        vibrator = (Vibrator) AppFramework.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static class VibratorHolder {
        /**
         * Class loading creates this instance once, on first access.
         */
        private static final VibratorHelper INSTANCE = new VibratorHelper();
    }

    public static VibratorHelper getInstance() {
        return VibratorHolder.INSTANCE;
    }


    private boolean isVibratorEnabled() {
        return LegacyAutopilot.getBoolean("topic-7w1lcvmza", "if_vibrator_open", false);
    }

    final void cancel() {
        vibrator.cancel();
    }


    public void vibrate(long milliseconds) {
        if (!isVibratorEnabled()) {
            return;
        }
        vibrator.vibrate(milliseconds);
    }

    /**
     * run calls cancel on helper, which nothing here assigns, so a caller must set helper before
     * posting the task.
     */
    static class CancelTask implements Runnable {
        VibratorHelper helper;

        @Override
        public void run(){
            helper.cancel();
        }
    }
}
