/*
 * Keeps one instance per class for the SDK's services and modules, built through each class's
 * no-argument constructor and started with the context and this manager. The constructor publishes
 * itself to CoreHelper, creates CORE_CLASSES in list order, then tells EventUploadService that
 * initial setup completed; startIsolatedServices() later does the same for the isolated classes.
 * All creation runs inside the synchronized get(), so a class can look up others during its own
 * start and they are created on the spot. A class that cannot be built, or whose start returns
 * false, lands in failed and answers null from then on.
 */
package net.vallara.autopilot.core;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.module.storage.event.EventStore;
import net.vallara.autopilot.core.serviceManager.service.builtin.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.builtin.event.EventDispatcher;
import net.vallara.autopilot.core.serviceManager.service.builtin.lifecycle.LifecycleService;
import net.vallara.autopilot.core.serviceManager.service.builtin.upload.EventUploadService;
import net.vallara.autopilot.core.serviceManager.service.identity.prefs.PrefsUserPropertyService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ServiceClassRegistry;
import net.vallara.autopilot.core.serviceManager.service.moduleRegistry.UpdateService;
import net.vallara.autopilot.utils.Logger;

/**
 * Creates, starts and hands out the SDK's services and modules: one instance per class, made on
 * first lookup (getService and getModule answer from the same registry). A class whose start
 * fails is not kept and not tried again.
 */
public final class CoreManager {

    /**
     * Started at once, in this order; UpdateService applies the bundled config.
     */
    private static final List<Class<?>> CORE_CLASSES = Arrays.<Class<?>>asList(
            ConfigService.class,
            DeviceInfoService.class,
            EventDispatcher.class,
            LifecycleService.class,
            EventStore.class,
            PrefsUserPropertyService.class,
            UpdateService.class,
            EventUploadService.class);

    private final Context context;
    /**
     * Instances that started, plus any whose start is still running.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();
    /**
     * Classes never tried again; get() answers null for them without building anything.
     */
    private final Set<Class<?>> failed = new HashSet<>();

    public CoreManager(Context context) {
        this.context = context;
        // Published before any class starts, so code run during those starts that reaches the
        // manager through CoreHelper already finds this one.
        CoreHelper.setCoreManager(this);
        for (Class<?> klass : CORE_CLASSES) {
            getService(klass);
        }
        // This second lookup only reads the cache: it is null when EventUploadService failed
        // above, and no new attempt is made.
        EventUploadService uploadService = getService(EventUploadService.class);
        if (uploadService != null) {
            uploadService.onInitialCompleted(true);
        }
    }

    /**
     * Starts the services of the isolated side (ServiceClassRegistry); AutopilotProvider runs this
     * on CALL_INITIALIZE.
     */
    public void startIsolatedServices() {
        for (Class<?> klass : ServiceClassRegistry.getServiceClasses()) {
            getService(klass);
        }
    }

    public <T> T getService(Class<T> klass) {
        return get(klass);
    }

    public <T> T getModule(Class<T> klass) {
        return get(klass);
    }

    /**
     * Lookups from several threads are serialized, and a start that looks up another class on the
     * same thread re-enters the lock. Example: the first getService(ConfigService.class) builds
     * and starts it; later calls return that same object.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> T get(Class<T> klass) {
        Object instance = instances.get(klass);
        if (instance == null && !failed.contains(klass)) {
            instance = create(klass);
        }
        return (T) instance;
    }

    private Object create(Class<?> klass) {
        if (klass.isInterface() || Modifier.isAbstract(klass.getModifiers())) {
            failed.add(klass);
            return null;
        }
        Object instance;
        try {
            Constructor<?> constructor = klass.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Exception e) {
            Logger.warn("CoreManager", "cannot create " + klass.getName() + ": " + e);
            failed.add(klass);
            return null;
        }
        // Registered before it starts, so a lookup of it during its own start finds it.
        instances.put(klass, instance);
        boolean started;
        if (instance instanceof ManagedService) {
            started = ((ManagedService) instance).start(context, this);
        } else if (instance instanceof ManagedModule) {
            started = ((ManagedModule) instance).start(context, this);
        } else {
            started = false;
        }
        // The instance is dropped again, so later lookups get null rather than an object that did
        // not start.
        if (!started) {
            Logger.warn("CoreManager", klass.getName() + " did not start");
            instances.remove(klass);
            failed.add(klass);
            return null;
        }
        return instance;
    }
}
