/*
 * Status line item showing license usage next to an icon that turns into a warning sign above 90
 * percent usage. update hides the item when no user is logged in or both national and
 * national-international usage are zero. For SPS Slovakia it shows both mandates with their
 * maxima, otherwise only national. update stores the warning state in a field that fill reads when
 * it creates the icon label.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import java.util.Map;

import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class CooperantsTotalInfoStatusLineContributionItem extends StatusLineContributionItem {
    /**
     * Created once and shared by every instance.
     */
    private static final Image IMAGE         = ImagesProvider.getImageDescriptor(EExpeditImage.ICON_CLIENT_16).createImage();
    private static final Image IMAGE_WARNING = ImagesProvider.getImageDescriptor(EExpeditImage.ICON_WARNING_16).createImage();
    
    private boolean m_warningLevelReached = false;
    
    public CooperantsTotalInfoStatusLineContributionItem(final String id) {
        super(id, StatusLineContributionItem.CALC_TRUE_WIDTH);
    }

    @Override
    public void fill(Composite parent) {
        super.fill(parent);
        // Icon label placed after the text created by super.fill.
        Label label = new Label(parent, SWT.NONE);
        
        if (m_warningLevelReached) {
            label.setImage(IMAGE_WARNING);
        } else {
            label.setImage(IMAGE);
        }
    }
    
    /**
     * Refreshes the license usage text and the warning state
     */
    public void update() {
        SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
        if (!sessionDataProvider.isUserLoggedIn()) {
            setText("");
            // Hidden with empty text until a user logs in.
            setVisible(false);
            return;
        }

        // Usage counts per mandate; the lookups below unbox them, so both entries are expected to
        // be present.
        Map<EMandatsShipping, Integer> usageInfo = AppConfiguration.getInstance().getLicensesUsageInfo(5);
        if (usageInfo.get(EMandatsShipping.NATIONAL) == 0 && usageInfo.get(EMandatsShipping.NATIONAL_INTERNATIONAL) == 0) {
            setText("");
            setVisible(false);
            return;
        }
        
        setVisible(true);

        Map<EMandatsShipping, Integer> licensesMaximum = AppConfiguration.getInstance().getLicensesMaximum();
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            Integer maxLicensesNational = licensesMaximum.get(EMandatsShipping.NATIONAL);
            Integer maxLicensesInternational = licensesMaximum.get(EMandatsShipping.NATIONAL_INTERNATIONAL);
            // Both maxima must be positive, which also keeps the percentage divisions below from
            // dividing by zero.
            if (maxLicensesNational != null && maxLicensesNational > 0 && maxLicensesInternational != null  && maxLicensesInternational > 0) {
                // %03d zero-pads the mandate code, so code 7 with 45 of 50 used reads 007-45/50.
                setText(String.format("%03d-%d/%d %03d-%d/%d", 
                        EMandatsShipping.NATIONAL.getMandatCode(), usageInfo.get(EMandatsShipping.NATIONAL), maxLicensesNational,
                        EMandatsShipping.NATIONAL_INTERNATIONAL.getMandatCode(), usageInfo.get(EMandatsShipping.NATIONAL_INTERNATIONAL), maxLicensesInternational));
                // warning when more than 90 percent of licenses are used
                boolean warningLevel1 = ((usageInfo.get(EMandatsShipping.NATIONAL)*100)/maxLicensesNational) > 90;
                // Integer percent: 46 of 50 gives 92 and warns, 45 of 50 gives exactly 90 and does
                // not.
                boolean warningLevel2 = ((usageInfo.get(EMandatsShipping.NATIONAL_INTERNATIONAL)*100)/maxLicensesInternational) > 90;

                m_warningLevelReached = warningLevel1 || warningLevel2;
            } else {
                // Without both maxima only the national count is shown and the warning is cleared.
                setText(String.format("%d", usageInfo.get(EMandatsShipping.NATIONAL)));
                m_warningLevelReached = false;
            }
        } else {
            Integer maxLicensesNational = licensesMaximum.get(EMandatsShipping.NATIONAL);
            // A missing or zero maximum falls to the bare count below, avoiding division by zero.
            if (maxLicensesNational != null && maxLicensesNational > 0) {
                setText(String.format("%d / %d", usageInfo.get(EMandatsShipping.NATIONAL), maxLicensesNational));
                // warning when more than 90 percent of licenses are used
                m_warningLevelReached = ((usageInfo.get(EMandatsShipping.NATIONAL)*100)/maxLicensesNational) > 90;
            } else {
                setText(String.format("%d", usageInfo.get(EMandatsShipping.NATIONAL)));
                m_warningLevelReached = false;
            }
        }
    }
}
