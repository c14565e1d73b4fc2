package rs.cynelin.expedit.common.types;

/** Operating system families the program tells apart. */
public enum OS {
    WINDOWS,
    LINUX,
    MAC_OS,
    OTHER,
}
