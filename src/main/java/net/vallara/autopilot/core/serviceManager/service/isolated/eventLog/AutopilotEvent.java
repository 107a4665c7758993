/*
 * Holds one logged event, built through a Builder that fixes its name and type when it is created.
 * Each of the three factory methods starts a different kind of event: app (0), topic (1, with a
 * topic id) and occasion (2, whose name, value and occasion type come from an OccasionAction). The
 * builder's optional setters fill in the value and params, and build() copies all the builder
 * fields into an immutable instance.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog;

import java.util.Map;

import net.vallara.autopilot.OccasionAction;

/**
 * One event as logged by the app: type 0 is an app event, 1 a topic event and 2 an occasion event.
 */
public final class AutopilotEvent {

    private final String eventName;
    private final int eventType;
    private final String topicId;
    private final String objectId;
    /**
     * This is boxed so that null can mean the event carries no value, as opposed to a value of 0.
     */
    private final Double eventValue;
    private final Map<String, String> params;
    private final boolean objects;
    private final String adNetwork;
    /**
     * This is only set by newOccasionEventBuilder, so app and topic events keep 0.
     */
    private final int occasionType;

    /**
     * Fields are read once from the builder, so calling the builder again after build() does not
     * change an event already built.
     */
    private AutopilotEvent(Builder builder) {
        this.eventName = builder.eventName;
        this.eventType = builder.eventType;
        this.topicId = builder.topicId;
        this.objectId = builder.objectId;
        this.eventValue = builder.eventValue;
        this.params = builder.params;
        this.objects = builder.objects;
        this.adNetwork = builder.adNetwork;
        this.occasionType = builder.occasionType;
    }

    public static Builder newAppEventBuilder(String eventName) {
        // App events have no topic id, so getTopicId() returns null for them.
        return new Builder(eventName, 0);
    }

    public static Builder newTopicEventBuilder(String topicId, String eventName) {
        Builder builder = new Builder(eventName, 1);
        builder.topicId = topicId;
        return builder;
    }

    /**
     * The action key is the event name, and its value the event value.
     */
    public static Builder newOccasionEventBuilder(OccasionAction action) {
        // For example, an action with key "k" and value 2.5 gives an event named "k" of type 2
        // whose value is 2.5. A later setValue() call replaces that value.
        Builder builder = new Builder(action.getActionKey(), 2);
        builder.occasionType = action.getOccasionType();
        builder.eventValue = action.getValue();
        return builder;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventType() {
        return eventType;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getObjectId() {
        return objectId;
    }

    public Double getEventValue() {
        return eventValue;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isObjects() {
        return objects;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public int getOccasionType() {
        return occasionType;
    }

    public static final class Builder {
        private final String eventName;
        private final int eventType;
        private String topicId;
        private String objectId;
        private Double eventValue;
        /**
         * This stays null unless setParams() is called.
         */
        private Map<String, String> params;
        private boolean objects;
        private String adNetwork;
        private int occasionType;

        private Builder(String eventName, int eventType) {
            this.eventName = eventName;
            this.eventType = eventType;
        }

        public Builder setValue(Double value) {
            this.eventValue = value;
            return this;
        }

        /**
         * The map is stored as given and is not copied, so changes the caller makes after build()
         * show through getParams().
         */
        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public AutopilotEvent build() {
            return new AutopilotEvent(this);
        }
    }
}
