/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper (the engine is not rebuilt
 * here). Only the members the app calls: the stand-in's "GL thread" is the main looper.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    private static final Handler glHandler = new Handler(Looper.getMainLooper());

    public static void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
