/*
 * Each window format carries a default width and height, read through its two getters; LARGE, for
 * example, gives 1600 by 960.
 */
package rs.cynelin.expedit.common.types;

/** Initial size of the main window. */
public enum EGUIFormat {
    SMALL(1024, 740),
    NORMAL(1280, 800),
    LARGE(1600, 960),
    ;
    private final int m_defaultWidth;
    private final int m_defaultHeight;

    private EGUIFormat(final int defaultWidth, final int defaultHeight) {
        m_defaultWidth = defaultWidth;
        m_defaultHeight = defaultHeight;
    }

    public int getDefaultWidth() {
        return m_defaultWidth;
    }

    public int getDefaultHeight() {
        return m_defaultHeight;
    }
}
