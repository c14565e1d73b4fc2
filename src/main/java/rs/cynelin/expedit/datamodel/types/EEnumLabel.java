package rs.cynelin.expedit.datamodel.types;

/**
 * A value shown to the user by its label and stored by its name.
 */
public interface EEnumLabel {

    String getLabelText();

    String getEnumName();
}
