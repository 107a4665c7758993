/*
 * Maps each topic type constant to the text it has under "topic_type" in the config, and maps text
 * back to a constant by a linear scan over the constants.
 */
package net.vallara.autopilot.core.serviceManager.components.services.cases;

/**
 * A topic's type, as written in "topic_type".
 */
public enum CaseType {
    LIFE_TIME("life_time"),
    LOCAL_LIFE_TIME("local_life_time"),
    RTOT_POPUP("rtot_popup"),
    OCCASION_CONSTRAINT_MGT("occasion_constraint_mgt"),
    OCCASION_VALUE_MGT("occasion_value_mgt"),
    OBJECTS("objects"),
    ONE_TIME("one_time");

    private final String value;

    CaseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null for null or an unknown value.
     */
    public static CaseType fromString(String value) {
        // Compares from the constant side, so a null argument matches nothing and falls through to
        // null instead of throwing.
        for (CaseType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
