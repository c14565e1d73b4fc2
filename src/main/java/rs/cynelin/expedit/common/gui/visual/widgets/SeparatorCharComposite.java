/*
 * Lets the user choose a separator character: four fixed characters on radio buttons, plus an
 * "other" radio with a one-character text field. The "other" radio sits in a nested holder and has
 * a different parent from the rest, so a shared selection listener keeps the choice exclusive
 * across all buttons. Typing in the text field selects "other". setSeparatorChar and
 * getSeparatorChar translate between a char and the button state.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;

public class SeparatorCharComposite extends Composite {

    /**
     * Created in the constructor's OTHER branch; every public method depends on it existing.
     */
    private Text m_customSeparator;

    /**
     * OTHER's 'X' is never matched or returned. Both accessors skip OTHER, so an 'X' separator
     * goes into the custom text field like any other character.
     */
    private enum EFIELDS {
        SEMICOLON(Messages.SeparatorCharComposite_0, ';'),
        COMMA(Messages.SeparatorCharComposite_1, ','),
        TAB(Messages.SeparatorCharComposite_2, '\t'),
        EXCLAMATION(Messages.SeparatorCharComposite_3, '!'),
        OTHER(Messages.SeparatorCharComposite_4, 'X');

        private final String m_lbl;
        private final char m_separatorChar;

        EFIELDS(final String lbl, final char separatorChar) {
            m_lbl = lbl;
            m_separatorChar = separatorChar;
        }

        public String getLabelText() {
            return m_lbl;
        }

        public char getSeparatorChar() {
            return m_separatorChar;
        }
    }

    /**
     * Holds one button per constant once the constructor finishes; both listeners call get on
     * every constant and rely on that.
     */
    private final Map<EFIELDS, Button> m_pageControls = new HashMap<EFIELDS, Button>();

    /**
     * Fires on any edit of the custom text, including clearing it, and selects OTHER.
     */
    private final ModifyListener m_modifyListener = new ModifyListener() {

        @Override
        public void modifyText(ModifyEvent e) {
            for (final EFIELDS fld : EFIELDS.values()) {
                m_pageControls.get(fld).setSelection(false);
            }

            m_pageControls.get(EFIELDS.OTHER).setSelection(true);
        }
    };

    private final SelectionListener m_selectionListener = new SelectionAdapter() {

        @Override
        public void widgetSelected(final SelectionEvent e) {
            // Selects only the clicked button, so the radios act as one group even though they
            // have two parents.
            for (final EFIELDS fld : EFIELDS.values()) {
                final Button button = m_pageControls.get(fld);
                button.setSelection(button == e.widget);
            }
        }
    };

    public SeparatorCharComposite(final Composite parent, ModifyListener dirtyTextListener, SelectionListener[] selectionListeners, ModifyListener internalTextListener) {
        this(parent, SWT.NONE, dirtyTextListener, selectionListeners, internalTextListener);
    }

    public SeparatorCharComposite(final Composite parent, int style, ModifyListener dirtyTextListener, SelectionListener[] selectionListeners, ModifyListener internalTextListener) {
        super(parent, style);

        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;

        setLayout(layout);
        setBackground(parent.getBackground());
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        final FormToolkitHelper	toolkit = new FormToolkitHelper(getDisplay());
        final Composite compositePage = toolkit.createComposite(this, SWT.NONE, 2, 1, 1, 2, 2, true, false);

        // radio buttons
        for (final EFIELDS eField : EFIELDS.values()) {
            final Button btn;

            switch (eField) {
            case SEMICOLON:
            case COMMA:
            case TAB:
            case EXCLAMATION:
                btn = toolkit.createButton(compositePage, eField.getLabelText(), SWT.RADIO);
                break;

            case OTHER:
                toolkit.createLabel(compositePage, ""); //$NON-NLS-1$
                final Composite holderComposite = toolkit.createComponentHolderComposite(compositePage, 2);

                btn = toolkit.createButton(holderComposite, eField.getLabelText(), SWT.RADIO);

                m_customSeparator =  toolkit.createText(holderComposite, true);
                // One character, because getSeparatorChar reads only the first char.
                m_customSeparator.setTextLimit(1);
                m_customSeparator.addModifyListener(m_modifyListener);
                m_customSeparator.addModifyListener(dirtyTextListener);
                m_customSeparator.addModifyListener(internalTextListener);
                break;

            // Reached only if a new constant is added without a case here.
            default:
                throw new IllegalStateException("Components not initialized."); //$NON-NLS-1$
            }

            btn.addSelectionListener(m_selectionListener);
            // selectionListeners must not be null; each external listener is attached to every
            // radio button.
            for (int j = 0; j < selectionListeners.length; j++) {
                btn.addSelectionListener(selectionListeners[j]);
            }

            m_pageControls.put(eField, btn);
        }

    }


    /**
     * Example: ',' selects COMMA and clears the text field. '|' selects OTHER and puts "|" in the
     * field.
     */
    public void setSeparatorChar(final char separatorChar) {

        EFIELDS selectedField = EFIELDS.OTHER;

        // Detached so that setText does not re-select OTHER. The dirty and internal listeners stay
        // attached and still fire on this setText.
        m_customSeparator.removeModifyListener(m_modifyListener);

        boolean found = false;
        for (final EFIELDS eField : EFIELDS.values()) {
            m_pageControls.get(eField).setSelection(false);

            if (!EFIELDS.OTHER.equals(eField) &&  separatorChar == eField.getSeparatorChar()) {
                selectedField = eField;
                found = true;
            }
        }

        m_customSeparator.setText(found ? "" : Character.toString(separatorChar)); //$NON-NLS-1$

        for (final EFIELDS eField : EFIELDS.values()) {
            m_pageControls.get(eField).setSelection(eField.equals(selectedField));
        }

        m_customSeparator.addModifyListener(m_modifyListener);
    }


    public char getSeparatorChar() {
        for (final EFIELDS eField : EFIELDS.values()) {
            // Fixed buttons are checked first. Otherwise the custom text is used, even when OTHER
            // is not selected.
            if (m_pageControls.get(eField).getSelection() && !eField.equals(EFIELDS.OTHER)) {
                return eField.getSeparatorChar();
            }
        }

        final String text = m_customSeparator.getText();
        if (text.length() == 0) {
            // An empty custom field falls back to ';'.
            return EFIELDS.SEMICOLON.getSeparatorChar();
        }

        return text.toCharArray()[0];
    }

}
