package net.vallara.autopilot;

import net.vallara.autopilot.session.ApplicationSession;

/**
 * Receives the application session that ends when the app goes to the background.
 */
public interface Session {
    void setApplicationSession(ApplicationSession applicationSession);
}
