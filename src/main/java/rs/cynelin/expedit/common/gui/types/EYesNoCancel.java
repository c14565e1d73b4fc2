/*
 * Answer to a question that also allows cancelling it.
 */
package rs.cynelin.expedit.common.gui.types;

public enum EYesNoCancel {
    YES,
    NO,
    CANCEL
}
