package net.vallara.autopilot;

public interface Store {
    interface Listener {
        void onSuccess();
        void onFailure();
    }
    String getString(String paramName, String defaultValue);
    boolean getBoolean(String paramName, boolean defValue);
    /**
     * Takes a boxed Double, so null can be passed, while getDouble returns a primitive with a
     * caller default.
     */
    void putDouble(String key, Double value);
    double getDouble(String key, double defaultValue);
    Entry getEntry(String key);
    void addListener(Listener listener);
    StringProvider getStringProvider(final String namespace);
    void remove(String key);
    /**
     * Same as getString; reading a topic records it, which activates its case for the topic's
     * events.
     */
    String getAndActivate(String paramName, String defaultValue);
    void logEvent(String eventName);
    void logEvent(String eventName, Double value);

}
