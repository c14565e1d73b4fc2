/*
 * Collects palette counts per palette type through a single page and keeps them for the caller
 * after the dialog closes. init sets the application title and turns off the progress monitor,
 * addPages creates the one page, and performFinish copies the page's spinner values into
 * m_palettesSelectionMap. Callers read the result through getPalettesSelectionMap once the dialog
 * has finished.
 */
package rs.cynelin.expedit.common.gui.wizards.eobdWithPalettes;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.widgets.PaletteTypeSpinnerGroupComposite;
import rs.cynelin.expedit.datamodel.types.EPaletteType;

/**
 * Wizard that provides settings for End of business day (EOBD) procedure.
 */
public class EobdWithPalettesWizard
        extends Wizard
        implements
            INewWizard
{
    private EobdWithPalettesWizardPage m_wizardPage;
    /**
     * Stays null until performFinish runs, so a cancelled wizard leaves getPalettesSelectionMap
     * returning null.
     */
    private Map<EPaletteType, Integer> m_palettesSelectionMap = null;


    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        setWindowTitle(AppUtils.APPLICATION_TITLE);
        setNeedsProgressMonitor(false);
    }


    @Override
    public void addPages()
    {
        m_wizardPage = new EobdWithPalettesWizardPage();
        addPage(m_wizardPage);
    }


    @Override
    public boolean canFinish()
    {
        // Finish is enabled at all times, whatever the page's state.
        return true;
    }


    @Override
    public boolean performFinish()
    {
        // Needs the page's createControl to have run, because the spinner group is only created
        // there; the map is taken as-is from its getValues.
        final PaletteTypeSpinnerGroupComposite paletteGroup = m_wizardPage
                .getPaletteTypeSpinnerGroupComposite();
        setPalettesSelectionMap(paletteGroup.getValues());
        return true;
    }


    private void setPalettesSelectionMap(
            Map<EPaletteType, Integer> palettesSelectionMap)
    {
        m_palettesSelectionMap = palettesSelectionMap;
    }


    public Map<EPaletteType, Integer> getPalettesSelectionMap()
    {
        return m_palettesSelectionMap;
    }
}
