/*
 * Stand-in for the framework's Flurry wrapper com.tormerio.app.flurry.FlurrySession (the Flurry
 * SDK is not part of this build). Only the members the app calls; sessions are reported nowhere.
 */
package com.tormerio.app.flurry;

public class FlurrySession {

    public static void onSessionStart() {
    }

    public static void onSessionEnd() {
    }
}
