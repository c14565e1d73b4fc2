/*
 * Adds type-to-filter search to a CCombo over a fixed list of entries, shown through the
 * subclass's toDisplayString. The current search prefix lives on the control under a data key, and
 * is not held in a field. Each key release in keyReleased edits that prefix, narrows the combo
 * items to the matches, selects the first match and sets a decoration icon and tooltip. A mouse
 * release puts back the full list, clears the search and opens the drop-down. getSelection maps
 * the combo text back to an entry by comparing display strings.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.utils.CommonUtils;

public abstract class AbstractCComboKeyMouseListener<T> implements KeyListener, MouseListener
{
    /**
     * Key under which the search prefix is stored with setData on the control; null or empty means
     * no search is active.
     */
    private static final String SEARCH_DATA_FLD = "search";
    private static final String EMPTY = "";

    private final CCombo m_control;
    /**
     * Its own list filled from the constructor argument, so later changes to the caller's list are
     * not seen here.
     */
    private final List<T> m_entries = new ArrayList<T>();
    private final ControlDecoration m_decoration;
    private final String m_defaultTooltip;

    public AbstractCComboKeyMouseListener(CCombo control, List<T> entries, String defaultTooltip)
    {
        m_control = control;
        m_entries.addAll(entries);
        m_defaultTooltip = defaultTooltip;
        // One decoration for the life of the listener; keyReleased swaps only its image.
        m_decoration = new ControlDecoration(getControl(), SWT.LEFT | SWT.TOP);
        getControl().setData(SEARCH_DATA_FLD, null);
        getControl().setToolTipText(getDescription(null));
    }

    public CCombo getControl()
    {
        return m_control;
    }

    public abstract String toDisplayString(T entry);

    /**
     * Scans entries in order and returns the first whose display string equals the combo text
     * exactly; returns null if there is no such entry or the text is null.
     */
    public T getSelection()
    {
        String text = getControl().getText();
        if (text == null)
            return null;
        for (T t : m_entries)
            if (toDisplayString(t).equals(text))
                return t;
        return null;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        String data = (String) getControl().getData(SEARCH_DATA_FLD);
        if (data == null)
        {
            data = EMPTY;
        }
        // Overwritten further down on every path except the one for suppressed other keys.
        getControl().setToolTipText(data);

        String searchStr = data;
        // Backspace removes the last character, e.g. "abc" becomes "ab"; on an empty prefix it
        // stays empty. The key is suppressed so the combo text is not edited directly.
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
            // Delete clears the whole prefix, which brings back every entry that getMatches
            // returns for "".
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
        	// Navigation keys reset the search to "" and keep doit unchanged, so the combo still
        	// moves through its current items.
        	getControl().setData(SEARCH_DATA_FLD, EMPTY);
        	getControl().setToolTipText(getDescription(null));
        	return;
        }
        else
        {
            // Any other key is swallowed and the search state is left as it was.
            e.doit = false;
            return;
        }

        String[] matches = CommonUtils.getMatches(entriesToStringArray(), searchStr);
        // With no match, the items and the stored prefix stay as they were, so the rejected
        // character is lost on the next key, but the error icon and the tooltip show the attempted
        // string.
        if (matches.length > 0)
        {
            getControl().setItems(matches);
            getControl().select(0);
            getControl().setData(SEARCH_DATA_FLD, searchStr);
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
        getControl().setToolTipText(getDescription(searchStr));
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
    }

    @Override
    public void mouseDown(MouseEvent e)
    {
    }

    @Override
    public void mouseUp(MouseEvent e)
    {
        // Putting back the full list before initSearch undoes any filtering left from typing, so
        // the opened list is complete.
        CCombo combo = getControl();
        combo.setItems(entriesToStringArray());
        initSearch();
        combo.setListVisible(true);
    }

    private String[] entriesToStringArray()
    {
        List<String> list = new ArrayList<String>();
        for (T e : m_entries)
            list.add(toDisplayString(e));
        return list.toArray(new String[list.size()]);
    }

    private void initSearch()
    {
        getControl().setData(SEARCH_DATA_FLD, null);
        getControl().setToolTipText(getDescription(null));
    }

    /**
     * Null or empty gives the default tooltip; otherwise a message label followed by the prefix,
     * e.g. "<label>: ab".
     */
    private String getDescription(String searchStr)
    {
        if ((searchStr == null) || (searchStr.length() == 0))
        {
            return m_defaultTooltip;
        }
        else
        {
            return String.format("%s: %s", Messages.CComboPLZKeyListener_1, searchStr);
        }
    }

}
