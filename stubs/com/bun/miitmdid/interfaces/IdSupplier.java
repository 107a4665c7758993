/*
 * Stand-in for the MSA OAID SDK's id supplier. Only the members the app calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
