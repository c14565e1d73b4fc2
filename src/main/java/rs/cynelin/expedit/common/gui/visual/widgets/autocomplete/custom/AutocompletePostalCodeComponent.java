/*
 * Postal-code Combo that accepts only its own items or its starting text. When focus leaves it,
 * the text goes back to the value captured at construction if it is neither an item nor that
 * value. If the proposal popup is open, the check is deferred until the new focus is known, and a
 * selection made in the popup is taken instead.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.combo.AutocompleteCombo;

public class AutocompletePostalCodeComponent extends AutocompleteCombo
{
   /**
    * Text of the combo when the component was built; the fallback for invalid input.
    */
   private final String m_initialValue;

   private final class UpdateProposalListFocusListener implements FocusListener
   {

      @Override
      public void focusLost(FocusEvent e)
      {
         if (getAdapter().isProposalPopupOpen())
         {
            Display.getDefault().asyncExec(new Runnable()
            {
               @Override
               public void run()
               {
                  // Skipped during shutdown.
                  if (SessionDataProvider.isShutdownInProgress())
                  {
                     return;
                  }

                  // Focus moved into the popup: its selection becomes the combo text and the popup
                  // closes; with no selection nothing changes.
                  if (getAdapter().hasProposalPopupFocus())
                  {
                     String selection = getPopupSelection();
                     if (selection != null)
                     {
                        getControl().setText(selection);
                        getAdapter().closeProposalPopup();
                     }
                  }
                  else
                  {
                     // Focus went elsewhere: e.g. with items ["1000","2000"] and initial "", a
                     // typed "12" is reset to "".
                     List<String> items = Arrays.asList(getControl().getItems());
                     if (!items.contains(getControl().getText())
                           && !getControl().getText().equals(m_initialValue))
                     {
                        getControl().setText(m_initialValue);
                     }
                  }
               }
            });
         }
         else
         {
            // The same revert rule applied at once when no popup is open.
            List<String> items = Arrays.asList(getControl().getItems());
            if (!items.contains(getControl().getText()) && !getControl().getText().equals(m_initialValue))
            {
               getControl().setText(m_initialValue);
            }
         }
      }

      @Override
      public void focusGained(FocusEvent e)
      {
         // do nothing
      }
   }

   public AutocompletePostalCodeComponent(Combo aCombo, String[] ignoredEntries)
   {
      super(aCombo, ignoredEntries);
      getControl().addFocusListener(new UpdateProposalListFocusListener());
      // Captured after the listener is added, but before any focus event can change the text.
      m_initialValue = getControl().getText();
   }

}
