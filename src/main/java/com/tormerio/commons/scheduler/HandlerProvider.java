/*
 * Gives one static accessor to the Handler kept by the HandlerHolder singleton.
 */
package com.tormerio.commons.scheduler;

import android.os.Handler;

public final class HandlerProvider {

    public static Handler getMainHandler() {
        return HandlerHolder.getInstance().getHandler();
    }
}
