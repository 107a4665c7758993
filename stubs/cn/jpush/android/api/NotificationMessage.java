/*
 * Stand-in for JPush's cn.jpush.android.api.NotificationMessage (the JPush SDK is not part of this
 * build). The app reads none of its fields.
 */
package cn.jpush.android.api;

public class NotificationMessage {
}
