/*
 * Sets up the SDK once per process through a lazily created singleton. start() runs initialize(),
 * which records the application context, builds the CoreManager and notifies the content provider.
 * It then picks or creates a Session and attaches it to the application. The context and
 * coreManager fields reach the AutopilotCore base through the two overridden getters, so start()
 * must run before openStore() or getPreferences() is used.
 */
package net.vallara.autopilot;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import net.vallara.autopilot.core.AutopilotCore;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.CoreHelper;
import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.SettingsImpl;
import net.vallara.autopilot.session.ActivityLifecycleTracker;
import net.vallara.autopilot.session.ApplicationSession;
import net.vallara.autopilot.session.SessionFactory;
import net.vallara.autopilot.utils.Broadcaster;
import net.vallara.autopilot.utils.Environment;
import net.vallara.autopilot.utils.Logger;

public final class Autopilot extends AutopilotCore {

    private Context context;

    private CoreManager coreManager;

    /**
     * With the holder idiom, INSTANCE is created only when getInstance() first touches this class,
     * and class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final Autopilot INSTANCE = new Autopilot();
    }

    private Autopilot() { /* Singleton */ }

    private void attachSession(Application application,
                               Session session) {
        session.setApplicationSession(new ApplicationSession(application));
    }

    /**
     * Returns true only on the first call. A non-null context marks the SDK as set up, so later
     * calls log and return false without touching any state.
     */
    private boolean initialize(Context applicationContext) {
        // This is checked before the guard, so debug logging is switched on even on a repeated
        // call.
        if (Environment.isDebugMode(applicationContext)){
            Logger.setDebugEnabled(true);
        }

        Logger.log("AutopilotSDK ", "SafeBox Log AutopilotSDK initialize default session :" + System.currentTimeMillis());
        if (this.context != null) {
            Logger.log("AutopilotSDK ", "AutoPilot has inited.");
            return false;
        }
        // The context is assigned before CoreHelper and CoreManager are built, so both receive the
        // stored context.
        this.context = applicationContext;

        CoreHelper.init(context);

        coreManager = new CoreManager(context);

        Broadcaster.callProvider(context,
                AutopilotProvider.getContentUri(context),
                "CALL_INITIALIZE",
                null,
                null);
        return true;
    }

    public static Autopilot getInstance () {
        return InstanceHolder.INSTANCE;
    }

    public void start(AutopilotConfig config) {
        Application application = config.getApplication();
        // A false result skips session setup and the refresh call, so a second start() with a
        // different config has no effect.
        if (initialize(application)) {
            Session session;
            if (config.getSession() != null) {
                session = config.getSession();
            } else {
                 // Activity tracking is registered only when the SDK creates its own session; a
                 // session supplied by the caller gets no tracker.
                 application.registerActivityLifecycleCallbacks(
                        new ActivityLifecycleTracker(config.getExcludedActivities()));
                 session = SessionFactory.create(application);
            }

            attachSession(application, session);
            if (config.isScheduleRefreshEnabled()) {
                Broadcaster.callProvider(context,
                        AutopilotProvider.getContentUri(context),
                        "CALL_ENABLE_SCHEDULE_REFRESH_CONFIG",
                        null,
                        null);
            }
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected CoreManager getCoreManager() {
        return coreManager;
    }

    public NamedStore openStore(String namespace){
        checkInitialized();
        return new net.vallara.autopilot.core.StoreImpl(context, coreManager, namespace);
    }

    public Settings getPreferences() {
        checkInitialized();
        return new SettingsImpl(getContext());
    }
}
