/*
 * A status-line item that offers a read-only combo of languages with a flag image beside it and
 * persists the chosen language for the next launch. fill builds the widgets, preselects the entry
 * whose OSGi language code matches the osgi.nl system property, and reacts to a changed selection
 * by swapping the flag and calling changeLanguage. changeLanguage rewrites the value that follows
 * the -nl switch in expedit.ini and then asks, on the UI thread, whether to restart the workbench.
 * m_currentCuntryCode is shared by the selection listener and changeLanguage, so it must be set
 * before changeLanguage runs. update shows the item only when the workspace is configured for the
 * Slovak customer.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class LanguageSelectionStatusLineContributionItem extends StatusLineContributionItem
{
    /**
     * Stays _UNDEFINED until fill finds an entry matching osgi.nl; the listener compares against
     * it so that picking the already active language does not touch the ini file.
     */
    private ECountryCode m_currentCuntryCode = ECountryCode._UNDEFINED;
    /**
     * Combo item i is added from element i, so this list's order is the mapping from combo
     * selection index back to country and flag.
     */
    private List<Pair<ECountryCode, EExpeditImage>> m_countriesList = new ArrayList<Pair<ECountryCode,EExpeditImage>>();

    /**
	 * Constructor
	 * @param id
	 *			unique identifier for this item
	 */
    public LanguageSelectionStatusLineContributionItem(String id)
    {
        super(id, SWT.DEFAULT);
        
        m_countriesList.add(new MutablePair<ECountryCode, EExpeditImage>(ECountryCode.SLOVAKIA, EExpeditImage.FLAG_SK_16));
        m_countriesList.add(new MutablePair<ECountryCode, EExpeditImage>(ECountryCode.GREAT_BRITAIN, EExpeditImage.FLAG_GB_16));
    }

    @Override
    public void fill(Composite parent)
    {
        super.fill(parent);
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 1;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 2;
        layout.horizontalSpacing = 3;
        composite.setLayout(layout);
        composite.setLayoutData(new StatusLineLayoutData());
        
        final Combo combo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
        final Label label = new Label(composite, SWT.NONE);
        
        for (Pair<ECountryCode, EExpeditImage> pair : m_countriesList)
        {
            combo.add(pair.getLeft().getCountryName());
        }
        
        // Matching ignores case; if no entry matches, nothing is selected, no flag is shown and
        // the current code stays _UNDEFINED.
        String property = System.getProperty("osgi.nl");//$NON-NLS-1$
        for (int i = 0; i < m_countriesList.size(); i++)
        {
            Pair<ECountryCode, EExpeditImage> pair = m_countriesList.get(i);
            if (property.equalsIgnoreCase(pair.getLeft().getOsgiLanguageCode()))
            {
                combo.select(i);
                label.setImage(ImagesProvider.getImage(pair.getRight()));
                m_currentCuntryCode = pair.getLeft();
                break;
            }   
        }
        
        combo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Safe to use as a list index only because the combo is read-only and its items
                // were added in list order.
                int index = combo.getSelectionIndex();
                Pair<ECountryCode, EExpeditImage> country = m_countriesList.get(index);
                if (m_currentCuntryCode != country.getLeft())
                {
                    m_currentCuntryCode = country.getLeft();
                    label.setImage(ImagesProvider.getImage(country.getRight()));
                    changeLanguage();
                }
            }
        });
    }

    protected void changeLanguage()
    {
        try
        {
            // Resolves expedit.ini in the installation's data area; if the file does not exist,
            // nothing is written and no restart is offered.
            URL url = Platform.getInstallLocation().getDataArea("expedit.ini");//$NON-NLS-1$
            File file = new File(FileUtils.toURI(url));
            if (file.exists())
            {
                @SuppressWarnings("unchecked")
                List<String> lines = org.apache.commons.io.FileUtils.readLines(file);
                boolean found = false;
                for (int i = 0; i< lines.size(); i++)
                {
                    String string = lines.get(i);
                    // Example: lines "-nl" then "sk" set found on "-nl", and the next pass
                    // replaces "sk" with the new code and stops; only the first -nl switch is
                    // changed.
                    if (found)
                    {
                        lines.set(i, m_currentCuntryCode.getOsgiLanguageCode());
                        break;
                    }
                    if (string.trim().equals("-nl"))//$NON-NLS-1$
                    {
                        found = true;
                    }
                }
                // Lines are written back even when no -nl switch was found, leaving the content
                // unchanged.
                org.apache.commons.io.FileUtils.writeLines(file, lines);
            
                // Deferring the question lets the current selection event finish before the modal
                // dialog opens.
                Display.getDefault().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean restartNow = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.Question, Messages._LANGUAGE_RESTART_QUESTION);
                        if (restartNow)
                        {
                            // A restart is needed because the language is read from the ini only
                            // at startup.
                            PlatformUI.getWorkbench().restart();
                        }
                        
                    }
                });
                
            }
        }
        catch (Exception e)
        {
            // A failure is only printed, so the combo and flag keep the new choice although the
            // ini file may not have changed.
            e.printStackTrace();
        }
    }

    @Override
    public void update()
    {
        boolean isVisible = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);

        // The text is the localized language label followed by a colon.
        setText(String.format("%s:", Messages._LANGUAGE));
        setVisible(isVisible);
    }
}
