package rs.cynelin.expedit.datamodel.types;

/**
 * Anything shown to the user by a label.
 */
public interface ELabel {

    String getLabelText();
}
