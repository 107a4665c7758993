/*
 * Callback NotificationCenter invokes with the notification name and its values.
 */
package com.tormerio.commons.notification;

import com.tormerio.commons.utils.HSBundle;

public interface NotificationListener {
    void onNotificationReceived(String name, HSBundle bundle);
}
