/*
 * Status bar action showing the client icon with the current count of user profile records as its
 * label; any text passed to setText is ignored and replaced by that count, queried from the
 * session's data provider on each call.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import org.eclipse.jface.action.Action;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class CooperantsTotalInfoAction extends Action {

    public CooperantsTotalInfoAction() {
        super("", ImagesProvider.getImageDescriptor(EExpeditImage.ICON_CLIENT_16));
        setToolTipText(null);
    }
    
    @Override
    public void setText(String text) {
        DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        int totalClients = dataProvider.getDBHandlerUserProfile().getRecords().size();
        super.setText(Integer.toString(totalClients));
    }
}
