/*
 * Abstract service contract for stored device identifiers. getUserProperties returns a reader for
 * the current values. edit returns an Editor whose setters each return the same editor for
 * chaining, and whose apply commits the collected values in one step.
 */
package net.vallara.autopilot.core.serviceManager.service.identity.prefs;

import java.util.Set;

import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.builtin.identity.UserPropertyReader;

public abstract class UserPropertyService extends ManagedService {

    public abstract interface Editor {
        public Editor setMac(String mac);

        public Editor setPrimaryImei(String primaryImei);

        public Editor setOthersImei(Set<String> othersImei);

        public Editor setAndroidId(String androidId);

        public Editor setOaid(String oaid);

        public void apply();
    }

    public abstract Editor edit();

    public abstract UserPropertyReader getUserProperties();
}
