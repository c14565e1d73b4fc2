package rs.cynelin.expedit.common.gui.visual;

/**
 * Common interface for the view displaying log messages.
 */
public interface ILogView {
}
