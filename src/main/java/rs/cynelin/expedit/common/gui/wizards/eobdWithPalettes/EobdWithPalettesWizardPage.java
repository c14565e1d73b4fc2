/*
 * Builds the single page of the end-of-day palettes wizard: a bordered holder with a heading
 * label, a palette-type spinner group and a wrapped hint asking for the total per type, with zero
 * when palettes are not used. The constructor sets the header title, description and truck icon
 * before the page is shown. The wizard reads the spinner group back through
 * getPaletteTypeSpinnerGroupComposite when it finishes.
 */
package rs.cynelin.expedit.common.gui.wizards.eobdWithPalettes;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.widgets.PaletteTypeSpinnerGroupComposite;
import rs.cynelin.expedit.datamodel.types.EPaletteType;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Wizard page that displays number of palettes.
 */
public class EobdWithPalettesWizardPage
        extends
            WizardPage
{
    /**
     * Created in createControl and null before it, so the getter is only meaningful once the page
     * control exists.
     */
    private PaletteTypeSpinnerGroupComposite m_paletteTypeSpinnerGroupComposite;


    protected EobdWithPalettesWizardPage()
    {
        // The page name is empty; what the user sees comes from the title and description set
        // below.
        super(""); //$NON-NLS-1$
        setTitle(Messages.ShipmentsListViewStandalone_10);
        setDescription("Priprema i kreiranje kraja dana"); //$NON-NLS-1$
        setImageDescriptor(ImagesProvider
                .getImageDescriptor(EExpeditImage.ICON_TRUCK_YELLOW_WIZARD_HEADER));
    }


    @Override
    public void createControl(Composite parent)
    {
        final FormToolkitHelper toolkit = new FormToolkitHelper(
                parent.getDisplay());

        final Composite holder = toolkit.createComposite(parent, SWT.BORDER,
                2, 10, 10, 10, 10, true, false, 1, 1, false);

        toolkit.createLabel(holder, "Broj paleta (po tipovima):"); //$NON-NLS-1$
        toolkit.createLabel(holder, ""); //$NON-NLS-1$

        // An empty ModifyListener list is passed, so the page registers no listeners of its own
        // and the values are read only on finish.
        setPaletteTypeSpinnerGroupComposite(new PaletteTypeSpinnerGroupComposite(
                holder, new ArrayList<ModifyListener>()));

        toolkit.createLabel(
                holder,
                SWT.WRAP,
                "Unesite ukupan broj paleta (po tipovima).\r\nUkoliko ne koristite palete, ostavite vrijednost nula.", //$NON-NLS-1$ 
                true, 1);

        // The spinner group, not the holder, is registered as the page control.
        setControl(getPaletteTypeSpinnerGroupComposite());
    }


    private void setPaletteTypeSpinnerGroupComposite(
            PaletteTypeSpinnerGroupComposite paletteTypeSpinnerGroupComposite)
    {
        m_paletteTypeSpinnerGroupComposite = paletteTypeSpinnerGroupComposite;
    }


    /**
     * Used by EobdWithPalettesWizard.performFinish to read the per-type counts.
     */
    public PaletteTypeSpinnerGroupComposite getPaletteTypeSpinnerGroupComposite()
    {
        return m_paletteTypeSpinnerGroupComposite;
    }
}
