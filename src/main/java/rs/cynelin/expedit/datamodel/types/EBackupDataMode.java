package rs.cynelin.expedit.datamodel.types;

/**
 * Extent of a backup; the file stores the name.
 */
public enum EBackupDataMode {

    FULL
}
