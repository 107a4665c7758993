/*
 * Describes an action tied to an occasion through its type code, action key and numeric value.
 */
package net.vallara.autopilot;

public interface OccasionAction {
    int getOccasionType();
    String getActionKey();
    double getValue();
}
