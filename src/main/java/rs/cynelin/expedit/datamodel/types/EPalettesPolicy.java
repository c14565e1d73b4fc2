package rs.cynelin.expedit.datamodel.types;

import e10.UserProfile;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Where pallets are counted: on each shipment (Bosnia), once in the end-of-day report, or not at all when the
 * user's pallet management is off.
 */
public enum EPalettesPolicy {

    NONE,
    SHIPMENT_BASED,
    EOBD_BASED;

    public static EPalettesPolicy getPolicyForUserProfile(final UserProfile userProfile) {
        if (userProfile == null || !userProfile.getFeaturePaletteManagementEnabled()) {
            return NONE;
        }
        return WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) ? SHIPMENT_BASED : EOBD_BASED;
    }
}
