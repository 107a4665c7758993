package net.vallara.autopilot.utils;

public final class ValueUtils {

    /**
     * The case id the server gives a user who is outside every sample.
     */
    private static final String NO_SAMPLE_CASE_ID = "no_sample";

    private ValueUtils() {
    }

    public static boolean isNoSampleCase(String caseId) {
        return NO_SAMPLE_CASE_ID.equals(caseId);
    }
}
