package rs.cynelin.expedit.datamodel.types;

/**
 * File formats of the CIF interface file.
 */
public enum ECIFFormat {

    CSV
}
