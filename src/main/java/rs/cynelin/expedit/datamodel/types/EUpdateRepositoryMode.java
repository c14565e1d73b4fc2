package rs.cynelin.expedit.datamodel.types;

/**
 * How update repositories are used: spread over all of them, or in their listed order.
 */
public enum EUpdateRepositoryMode {

    DISTRIBUTED,
    ORDINAL;

    /** The mode stored under this name, else {@link #DISTRIBUTED}. */
    public static EUpdateRepositoryMode getValueOfSafely(final String name) {
        for (final EUpdateRepositoryMode mode : values()) {
            if (name != null && mode.name().equalsIgnoreCase(name.trim())) {
                return mode;
            }
        }
        return DISTRIBUTED;
    }
}
