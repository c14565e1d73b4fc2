package rs.cynelin.expedit.common.types;

/** Time left until the pickup cutoff of the day. */
public enum ECutoffTimelapse {
    LEFT_120_MINS,
    LEFT_60_MINS,
    LEFT_30_MINS,
    ELAPSED,
}
