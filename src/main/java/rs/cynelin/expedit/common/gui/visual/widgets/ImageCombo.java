/*
 * Shows a CCombo with a label to its left that displays the image of the selected item. Images are
 * kept in a list parallel to the combo's items, so an item's index in the combo is also its
 * image's index. Showing the image happens both when the user picks an item and when select is
 * called. Selection, focus and key listeners are attached to the inner combo, and background
 * colours are passed on to both children.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A drop-down combo whose items carry an image: the image of the selected item is shown beside the combo.
 */
public class ImageCombo extends Composite {

    private final Label m_imageLabel;
    private final CCombo m_combo;
    private final List<Image> m_images = new ArrayList<Image>();

    /** @param style style of the combo: SWT.BORDER, SWT.FLAT, SWT.READ_ONLY */
    public ImageCombo(final Composite parent, final int style) {
        super(parent, SWT.NONE);
        // Two columns hold the image label and the combo; zero margins keep the composite no
        // larger than its children.
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        m_imageLabel = new Label(this, SWT.NONE);
        m_imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        m_combo = new CCombo(this, style);
        // Only the combo grabs horizontal space, so the label keeps the width of its image.
        m_combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Reacts to the user's picks; programmatic selection does not send this event, which is
        // why select calls showImage itself.
        m_combo.addListener(SWT.Selection, e -> showImage());
    }

    /**
     * Image and text are added together, which keeps both lists at the same length and
     * index-aligned; the image may be null, which leaves the label empty for that item.
     */
    public void add(final Image image, final String text) {
        m_images.add(image);
        m_combo.add(text);
    }

    public void select(final int index) {
        m_combo.select(index);
        showImage();
    }

    public int getSelectionIndex() {
        return m_combo.getSelectionIndex();
    }

    /**
     * Listeners go to the inner combo, so the events they receive come from the CCombo, not from
     * this composite.
     */
    public void addSelectionListener(final SelectionListener listener) {
        m_combo.addSelectionListener(listener);
    }

    @Override
    public void addFocusListener(final FocusListener listener) {
        m_combo.addFocusListener(listener);
    }

    @Override
    public void addKeyListener(final KeyListener listener) {
        m_combo.addKeyListener(listener);
    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        m_imageLabel.setBackground(color);
        m_combo.setBackground(color);
    }

    private void showImage() {
        final int index = m_combo.getSelectionIndex();
        // An index of -1 means no selection and clears the label.
        m_imageLabel.setImage(index < 0 ? null : m_images.get(index));
        // Relayout is needed because a new image can change the label's size and hence the combo's
        // share of the width.
        layout();
    }
}
