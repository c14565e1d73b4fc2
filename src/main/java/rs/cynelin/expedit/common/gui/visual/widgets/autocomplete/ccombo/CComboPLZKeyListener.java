/*
 * Deprecated key-only form of the CCombo search: it filters a fixed string array as the user
 * types, and there is no mouse handling and no generic entry type. The prefix is stored on the
 * control under the same "search" data key, and the tooltip text comes from a static helper that
 * gives a fixed default message.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.utils.CommonUtils;

@Deprecated
public class CComboPLZKeyListener implements KeyListener
{
    private static final String SEARCH_DATA_FLD = "search";
    private static final String EMPTY = "";

    private final CCombo m_control;
    /**
     * Candidate strings are used as given; the array is neither copied nor re-filtered, so each
     * search starts from the full set.
     */
    private final String[] m_matches;

    private final ControlDecoration m_decoration;

    public CComboPLZKeyListener(CCombo control, String[] matches)
    {
        m_control = control;
        m_matches = matches;

        m_decoration = new ControlDecoration(m_control, SWT.LEFT | SWT.TOP);

        m_control.setData(SEARCH_DATA_FLD, null);
        m_control.setToolTipText(getDescription(null));
    }

    /**
     * Static, so code without a listener instance can clear the search on any control that uses
     * the "search" key and reset its tooltip to the default.
     */
    public static void initSearch(CCombo control)
    {
        control.setData(SEARCH_DATA_FLD, null);
        control.setToolTipText(getDescription(null));
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        String data = (String) m_control.getData(SEARCH_DATA_FLD);
        if (data == null)
        {
            data = EMPTY;
        }
        // Temporary raw prefix; later code replaces it except on the path that swallows other
        // keys.
        m_control.setToolTipText(data);

        String searchStr = data;
        // Backspace shortens the prefix by one character and does nothing when it is already
        // empty; the key is consumed.
        if (e.keyCode == SWT.BS)
        {
            if (data.length() > 0)
            {
                data = data.substring(0, data.length() - 1);
                searchStr = data;
            }
            e.doit = false;
        }
        else if (e.keyCode == SWT.DEL)
        {
            data = EMPTY;
            searchStr = data;
            e.doit = false;
        }
        else if (Character.isLetterOrDigit(e.character) || (e.character == ' '))
        {
            e.doit = false;
            searchStr = data + e.character;
        }
        else if ((e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.ARROW_UP)
                || (e.keyCode == SWT.HOME) || (e.keyCode == SWT.END)
                || (e.keyCode == SWT.PAGE_DOWN) || (e.keyCode == SWT.PAGE_UP))
        {
        	// Navigation keys keep their default effect and leave an empty, non-null prefix.
        	m_control.setData(SEARCH_DATA_FLD, EMPTY);
        	m_control.setToolTipText(getDescription(null));
        	return;
        }
        else
        {
            // All other keys are blocked with no change of state.
            e.doit = false;
            return;
        }

        // Matching always starts from the full m_matches array, so shortening the prefix widens
        // the result again.
        String[] matches = CommonUtils.getMatches(m_matches, searchStr);
        // When nothing matches, the items and the stored prefix are kept and only the error icon
        // changes.
        if (matches.length > 0)
        {
            m_control.setItems(matches);
            m_control.select(0);
            m_control.setData(SEARCH_DATA_FLD, searchStr);
            FieldDecoration decoration =
                FieldDecorationRegistry.getDefault().getFieldDecoration(
                        (searchStr.length() > 0) ? FieldDecorationRegistry.DEC_CONTENT_PROPOSAL
                                : FieldDecorationRegistry.DEC_REQUIRED);
            m_decoration.setImage(decoration.getImage());
        }
        else
        {
            FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
            m_decoration.setImage(decoration.getImage());
        }
        m_control.setToolTipText(getDescription(searchStr));
    }

    /**
     * Static because initSearch also needs it; it returns the default message for a null or empty
     * prefix and otherwise the labelled prefix.
     */
    private static final String getDescription(String searchStr)
    {
        if ((searchStr == null) || (searchStr.length() == 0))
        {
            return Messages.CComboPLZKeyListener_0;
        }
        else
        {
            return String.format("%s: %s", Messages.CComboPLZKeyListener_1, searchStr);
        }
    }
}
