package net.vallara.autopilot.session;

import android.app.Application;

import net.vallara.autopilot.Session;

public final class SessionFactory {

    private SessionFactory() {
    }

    /**
     * The SDK's own session: it starts the application session it is given.
     */
    public static Session create(Application application) {
        return new Session() {
            @Override
            public void setApplicationSession(ApplicationSession applicationSession) {
                applicationSession.start();
            }
        };
    }
}
