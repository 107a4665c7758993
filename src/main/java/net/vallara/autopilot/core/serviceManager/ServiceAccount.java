/*
 * An account id compared by value: TextUtils.equals makes two null ids equal, and hashCode gives 0
 * for null to match, while DEFAULT's empty id differs from a null one.
 */
package net.vallara.autopilot.core.serviceManager;

import android.text.TextUtils;

/**
 * The account events are logged for. DEFAULT has an empty id.
 */
public final class ServiceAccount {
    public static final ServiceAccount DEFAULT = new ServiceAccount("");

    private final String accountId;

    public ServiceAccount(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceAccount && TextUtils.equals(accountId, ((ServiceAccount) o).accountId);
    }

    @Override
    public int hashCode() {
        return accountId == null ? 0 : accountId.hashCode();
    }
}
