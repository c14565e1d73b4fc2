package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * When the automatic backup runs; the workspace profile stores the name.
 */
public enum EBackupDataTime implements EEnumLabel {

    DAILY_ON_LOGOUT(Messages.EBackupDataTime_DAILY_ON_LOGOUT),
    WEEKLY_ON_LOGOUT(Messages.EBackupDataTime_WEEKLY_ON_LOGOUT);

    private final String m_labelText;

    EBackupDataTime(final String labelText) {
        m_labelText = labelText;
    }

    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /** The time stored under this name, else {@link #WEEKLY_ON_LOGOUT}. */
    public static EBackupDataTime getValueOfSafely(final String name) {
        for (final EBackupDataTime time : values()) {
            if (name != null && time.name().equalsIgnoreCase(name.trim())) {
                return time;
            }
        }
        return WEEKLY_ON_LOGOUT;
    }
}
