/*
 * Deprecated CCombo form of the postal-code field for table cells: when focus is lost, any text
 * that is neither an item nor the starting text goes back to that starting text. It has no popup
 * handling.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo.AutocompleteCCombo;

public class AutocompletePostalCodeTableCellComponent extends AutocompleteCCombo
{
   private final String m_initialValue;

   private final class UpdateProposalListFocusListener implements FocusListener
   {

      @Override
      public void focusLost(FocusEvent e)
      {
         List<String> items = Arrays.asList(getControl().getItems());
         // Exact string match against the current items; the initial value is always allowed, even
         // when it is not an item.
         if (!items.contains(getControl().getText()) && !getControl().getText().equals(m_initialValue))
         {
            getControl().setText(m_initialValue);
         }
      }

      @Override
      public void focusGained(FocusEvent e)
      {
         // do nothing
      }
   }

   /**
    * Takes only the CCombo; the captured initial text is the fallback for the revert rule.
    */
   @Deprecated
   public AutocompletePostalCodeTableCellComponent(CCombo aCombo)
   {
      super(aCombo);
      getControl().addFocusListener(new UpdateProposalListFocusListener());
      m_initialValue = getControl().getText();
   }
}
