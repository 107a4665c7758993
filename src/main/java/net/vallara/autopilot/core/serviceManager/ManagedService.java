package net.vallara.autopilot.core.serviceManager;

import android.content.Context;

import net.vallara.autopilot.core.CoreManager;

/**
 * A service created and started once by CoreManager. Other services and modules are looked up
 * through the same manager.
 */
public abstract class ManagedService {

    protected Context context;

    private CoreManager coreManager;

    /**
     * Called by CoreManager right after construction. Returns what init() returns.
     */
    public final boolean start(Context context, CoreManager coreManager) {
        this.context = context;
        this.coreManager = coreManager;
        return init();
    }

    public final void stop() {
        onStop();
    }

    protected boolean init() {
        return true;
    }

    protected void onStop() {
    }

    protected <T> T getService(Class<T> klass) {
        return coreManager.getService(klass);
    }

    protected <T> T getModule(Class<T> klass) {
        return coreManager.getModule(klass);
    }
}
