/*
 * Holds the start-up options that Autopilot.start() reads: the application, an optional ready-made
 * session, a scheduled-refresh flag and the activity names to exclude from tracking. All fields
 * are final and are assembled through the nested Builder.
 */
package net.vallara.autopilot;

import android.app.Application;

import java.util.Collections;
import java.util.List;

public final class AutopilotConfig {

    private final Application application;

    private final Session session;

    private final boolean scheduleRefreshEnabled;

    private final List<String> excludedActivities;

    private AutopilotConfig(Application application,
                            Session session,
                            List<String> excludedActivities,
                            boolean scheduleRefreshEnabled) {

        this.application = application;
        this.session = session;
        this.excludedActivities = excludedActivities;
        this.scheduleRefreshEnabled = scheduleRefreshEnabled;
    }

    public Session getSession() {
        return session;
    }

    public boolean isScheduleRefreshEnabled() {
        return scheduleRefreshEnabled;
    }

    public Application getApplication() {
        return application;
    }

    public List<String> getExcludedActivities() {
        // A null list is reported as an empty immutable list, so callers can iterate without a
        // null check.
        return excludedActivities != null ? excludedActivities: Collections.<String>emptyList();
    }

    public static final class Builder {

        private Application application;

        private Session session;

        private boolean scheduleRefreshEnabled;

        private List<String> excludedActivities;

        /**
         * The list is stored by reference, so later changes to the caller's list also show in any
         * config built from this builder.
         */
        public Builder(Application application, List<String> excludedActivities) {
            this.application = application;
            this.excludedActivities = excludedActivities;
        }

        /**
         * Copies the builder's current field values into a new config, and the builder can be used
         * again afterwards.
         */
        public AutopilotConfig build() {
            return new AutopilotConfig(
                    application,
                    session,
                    excludedActivities,
                    scheduleRefreshEnabled);
        }
    }

}
