package rs.cynelin.expedit.datamodel.dbhandler;

/** Flags of a user profile that the back office switches; each has its column in table UserProfile. */
public enum EUserProfileStateBinaryField {
    BLOCKED("blocked"),
    CONFIRMED("confirmed"),
    CAN_INSTALL_UPDATES("canInstallUpdates"),
    DELIVERED_TO_CLIENT("deliveredToClient");

    private final String m_column;

    EUserProfileStateBinaryField(final String column) {
        m_column = column;
    }

    public String getColumn() {
        return m_column;
    }
}
