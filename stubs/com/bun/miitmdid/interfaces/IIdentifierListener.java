/*
 * Stand-in for the MSA OAID SDK's callback interface. Only the members the app calls.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
