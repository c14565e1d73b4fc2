/*
 * Lets the JFace proposal machinery read, replace, insert into and measure the text of a CCombo.
 * In CCombo's selection, x is the start and y is the end, so x also serves as the caret position.
 * Every method casts the control to CCombo, so the adapter must only be paired with a CCombo.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Reads and writes the text of a {@link CCombo} for content proposals.
 */
public class CComboContentAdapter implements IControlContentAdapter {

    @Override
    public String getControlContents(final Control control) {
        return ((CCombo) control).getText();
    }

    @Override
    public void setControlContents(final Control control, final String contents, final int cursorPosition) {
        final CCombo combo = (CCombo) control;
        combo.setText(contents);
        // An empty range at cursorPosition puts the caret there with nothing selected.
        combo.setSelection(new Point(cursorPosition, cursorPosition));
    }

    @Override
    public void insertControlContents(final Control control, final String contents, final int cursorPosition) {
        final CCombo combo = (CCombo) control;
        final String text = combo.getText();
        final Point selection = combo.getSelection();
        // The selected range is replaced by the proposal; with no selection x equals y and the
        // text is just inserted.
        combo.setText(text.substring(0, selection.x) + contents + text.substring(selection.y));
        // Caret capped at the inserted text's end: text "abcdef", selection 2..4, contents "XY",
        // cursorPosition 5 gives "abXYef" and caret 2 + min(5, 2) = 4.
        final int caret = selection.x + Math.min(cursorPosition, contents.length());
        combo.setSelection(new Point(caret, caret));
    }

    @Override
    public int getCursorPosition(final Control control) {
        return ((CCombo) control).getSelection().x;
    }

    @Override
    public Rectangle getInsertionBounds(final Control control) {
        final CCombo combo = (CCombo) control;
        final String text = combo.getText();
        // A GC holds a native resource, hence the finally that disposes it.
        final GC gc = new GC(combo);
        try {
            gc.setFont(combo.getFont());
            // Measures the text before the caret in the combo's own font; the min keeps substring
            // in range if the caret lies beyond the text.
            final Point extent = gc.textExtent(text.substring(0, Math.min(getCursorPosition(control), text.length())));
            final Rectangle area = combo.getClientArea();
            // A one-pixel-wide strip at the caret's x, spanning the client area's height, tells
            // the popup where to appear.
            return new Rectangle(area.x + extent.x, area.y, 1, area.height);
        } finally {
            gc.dispose();
        }
    }

    @Override
    public void setCursorPosition(final Control control, final int index) {
        ((CCombo) control).setSelection(new Point(index, index));
    }
}
