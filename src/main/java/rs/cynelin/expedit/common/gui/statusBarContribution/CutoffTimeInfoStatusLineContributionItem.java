/*
 * Status line item showing the pickup deadline, coloured by how much time is left, and popping
 * reminders shortly before it. A UIJob started in the constructor runs update after one second and
 * then every minute on the UI thread. update asks GET_CUTOFF_STATUS for the current time band;
 * only when the band changes does it store the new band and message and force the status line to
 * update, so fill rebuilds the label with matching colours. Inside the last 30 minutes it also
 * shows one message at 30, 20 and 10 minutes left.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import e10.UserProfile;

import java.util.Calendar;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.wizards.pickup.PickupConfiguration;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECutoffTimelapse;

/**
 * Status line component representing the time configured to be used as expedit pickup deadline
 *
 */
public class CutoffTimeInfoStatusLineContributionItem extends StatusLineContributionItem {
    
    /**
     * Null until the first logged-in update, so fill shows an empty, uncoloured label.
     */
    private ECutoffTimelapse m_cutoffTimelapse = null;
    private String m_cutoffMessage = "";

    /**
     * After a reminder the next run is skipped, so two runs within the same clock minute cannot
     * show it twice.
     */
    private boolean m_messageDisplayedInLastCycle = false;
    
    public CutoffTimeInfoStatusLineContributionItem(String id) {
        super(id, StatusLineContributionItem.CALC_TRUE_WIDTH);
        setVisible(true);
        new UIJob("") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                CutoffTimeInfoStatusLineContributionItem.this.update();
                // Reschedules itself: 1*1*60*1000 is 60000 ms, one minute.
                schedule(1*1*60*1000);   // repetition time
                return Status.OK_STATUS;
            }
        }.schedule(1000); // initial start time
    }

    @Override
    public void fill(Composite parent) {
        // Separator placed before the message label.
        new Label(parent, SWT.SEPARATOR);
        CLabel label = new CLabel(parent, SWT.SHADOW_NONE);
        label.setLayoutData(new StatusLineLayoutData());
        label.setText(m_cutoffMessage);

        if (m_cutoffTimelapse != null) {
            // LEFT_120_MINS covers any time 60 or more minutes before the deadline; ELAPSED only
            // resets the background.
            switch (m_cutoffTimelapse) {
                case LEFT_120_MINS: label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)); label.setBackground(parent.getBackground()); break;
                case LEFT_60_MINS:  label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED)); label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_YELLOW)); break;
                case LEFT_30_MINS:  label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE)); label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED)); break;
                case ELAPSED:       label.setBackground(parent.getBackground()); break;
            }
        }
        
    }
    
    /**
     * Refreshes the cutoff status and notifies the user as the pickup time approaches
     */
    public void update() {
        // Without a user the previous band and message stay unchanged.
        if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
            return;
        }
        Pair<ECutoffTimelapse, String> status = GET_CUTOFF_STATUS(SessionDataProvider.getInstance().getDataProvider().getUserProfile());
        
        if (status.getKey() != m_cutoffTimelapse) {
            m_cutoffTimelapse = status.getKey();
            m_cutoffMessage = status.getValue();
            // Forced update of the owning status line, so the label is recreated from the new
            // fields.
            getParent().update(true);
        }

        if (ECutoffTimelapse.LEFT_30_MINS == m_cutoffTimelapse) {
            if (m_messageDisplayedInLastCycle) {
                m_messageDisplayedInLastCycle = false;
            } else {
                Calendar p = PickupConfiguration.getPickupTimeMax(SessionDataProvider.getInstance().getDataProvider().getUserProfile());
                Calendar c = Calendar.getInstance();
                // Minutes since midnight: 16:40 gives 1000 and a 17:00 pickup gives 1020, a
                // difference of 20, so the 20-minute warning shows.
                int ct = c.get(Calendar.MINUTE)+(c.get(Calendar.HOUR_OF_DAY)*60);
                int pt = p.get(Calendar.MINUTE)+(p.get(Calendar.HOUR_OF_DAY)*60);
                
                // Only exact minute differences match, so a run at 25 minutes left shows nothing.
                if (Math.abs(ct - pt) == 30) {
                    GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, String.format(Messages._MSG_CUTOFF_XX_MINUTES_LEFT, 30));
                    m_messageDisplayedInLastCycle = true;
                } else
                if (Math.abs(ct - pt) == 20) {
                    GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages._MSG_CUTOFF_XX_MINUTES_LEFT, 20));
                    m_messageDisplayedInLastCycle = true;
                } else
                if (Math.abs(ct - pt) == 10) {
                    GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages._MSG_CUTOFF_XX_MINUTES_LEFT, 10));
                    m_messageDisplayedInLastCycle = true;
                }
            }
        }
    }
    
    /**
     * @return pair of the time left until the pickup time of the given profile and the message to display
     */
    public static final Pair<ECutoffTimelapse, String> GET_CUTOFF_STATUS(UserProfile profile) {
        Calendar pickupTimeMax = PickupConfiguration.getPickupTimeMax(profile);
        
        // Moves the current time of day onto the pickup date so only time of day is compared; each
        // add below accumulates on c.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, pickupTimeMax.get(Calendar.YEAR));
        c.set(Calendar.MONTH, pickupTimeMax.get(Calendar.MONTH));
        c.set(Calendar.DATE, pickupTimeMax.get(Calendar.DATE));
        // Past the deadline: ELAPSED with the finished message and no time.
        if (c.after(pickupTimeMax)) return new MutablePair<ECutoffTimelapse, String>(ECutoffTimelapse.ELAPSED, Messages._INFO_PICKUP_TIME_FINISHED);

        // Hour and minute of the deadline fill the message shared by the three remaining bands.
        String string = String.format(Messages._INFO_PICKUP_TIME_UNTIL, pickupTimeMax.get(Calendar.HOUR_OF_DAY), pickupTimeMax.get(Calendar.MINUTE));
        
        c.add(Calendar.MINUTE, 30);
        // Pickup 17:00 and now 16:45: 17:15 is after it, giving LEFT_30_MINS; at 16:30 the shifted
        // 17:00 is not after, so the band is LEFT_60_MINS.
        if (c.after(pickupTimeMax)) return new MutablePair<ECutoffTimelapse, String>(ECutoffTimelapse.LEFT_30_MINS, string);
        
        c.add(Calendar.MINUTE, 30);
        if (c.after(pickupTimeMax)) return new MutablePair<ECutoffTimelapse, String>(ECutoffTimelapse.LEFT_60_MINS, string);
        
        // Now 15:00 for a 17:00 pickup: 16:00 is still not after it, so 60 or more minutes left
        // falls here.
        return new MutablePair<ECutoffTimelapse, String>(ECutoffTimelapse.LEFT_120_MINS, string);
    }
}
