package rs.cynelin.expedit.common.types;

/** Keys of the system variables stored in the database; the name is the key. */
public enum SYSVARS {
    LICENCE,
    DEFAULT_COUNTRY,
    WINDOW_STATE_MAXIMIZED,
    SHOW_INTRO_NEWS,
    HAS_NET_CONNECTION,
    PROXY_HOST,
    PROXY_PORT,
    PROXY_USERNAME,
    PROXY_PASSWORD,
    USER_PICKUPCONFIG,
    USER_PICKUPTIME,
    SYS_UPDATE_REPOSITORIES,
}
