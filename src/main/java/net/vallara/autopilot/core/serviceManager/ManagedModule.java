package net.vallara.autopilot.core.serviceManager;

import android.content.Context;

import net.vallara.autopilot.core.CoreManager;

/**
 * A module created and initialised once by CoreManager, like ManagedService but started through
 * initialize().
 */
public abstract class ManagedModule {

    protected Context context;

    private CoreManager coreManager;

    /**
     * Called by CoreManager right after construction. Returns what initialize() returns.
     */
    public final boolean start(Context context, CoreManager coreManager) {
        this.context = context;
        this.coreManager = coreManager;
        return initialize();
    }

    protected boolean initialize() {
        return true;
    }

    protected <T> T getService(Class<T> klass) {
        return coreManager.getService(klass);
    }

    protected <T> T getModule(Class<T> klass) {
        return coreManager.getModule(klass);
    }
}
