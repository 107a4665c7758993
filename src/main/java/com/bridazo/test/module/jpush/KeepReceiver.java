/*
 * Broadcast receiver that accepts the intents it is declared for and does nothing with them.
 */
package com.bridazo.test.module.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class KeepReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
