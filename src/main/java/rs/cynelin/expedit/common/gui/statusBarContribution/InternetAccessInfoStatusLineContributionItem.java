/*
 * Watches internet connectivity and shows an online or offline icon in the status line. When
 * availability checking is configured, a background job polls every 20 seconds once the session
 * exists. Each poll starts a system job that tests the proxy connection and then the server, and
 * stores the result in the shared static flag. When the result changes, a UI job refreshes the
 * status line so fill redraws the icon, and on loss it warns the user and beeps. Other code can
 * read the current flag through the static getter.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class InternetAccessInfoStatusLineContributionItem extends StatusLineContributionItem
{
    private static  final Image IMAGE_ONLINE = ImagesProvider.getImageDescriptor(EExpeditImage.NET_ONLINE).createImage();
    private static  final Image IMAGE_OFFLINE = ImagesProvider.getImageDescriptor(EExpeditImage.NET_OFFLINE).createImage();

    /**
     * Shared by all instances and read from other threads. It starts as true so the icon shows
     * online until the first check completes.
     */
    public static boolean NET_CONNECTIVITY_AVAILABLE = true;
    public static boolean GET_DYNAMIC_NETWORK_AVAILABILITY_STATUS()
    {
        return NET_CONNECTIVITY_AVAILABLE;
    }
    
    /**
     * Static guard that keeps connectivity checks from overlapping. It is set and cleared only
     * inside the check job.
     */
    private static boolean CHECK_IN_PROGRESS = false;
    
    /**
     * Runs on the display thread. Updating the parent refills the contributions, which picks the
     * icon for the new state.
     */
    private final UIJob m_uiJob = new UIJob(Display.getDefault(), ""/*name*/)
    {
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor)
        {
            getParent().update(true);
            
            if (!NET_CONNECTIVITY_AVAILABLE)
            {
                GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages._MSG_INTERNET_CONNECTION_BROKEN);
                CommonUtils.beep();
            }
            
            return Status.OK_STATUS;
        }
    };
    
    public InternetAccessInfoStatusLineContributionItem(String id)
    {
        super(id, SWT.DEFAULT);

        // The item is visible only when network availability checking is configured. Otherwise no
        // polling job is created.
        setVisible(AppConfiguration.getInstance().checkNetworkAvailability());
        
        if (AppConfiguration.getInstance().checkNetworkAvailability())
        {
            NET_CONNECTIVITY_AVAILABLE = true;
            
            Job refreshJob = new Job(""/*name*/)
            {
                @Override
                public IStatus run(IProgressMonitor monitor)
                {
                    // Waits for the session data provider, retrying every 3 seconds before the
                    // first real check.
                    if (!SessionDataProvider.isSessionDataProviderCreated())
                    {
                        schedule(3000);
                        return Status.OK_STATUS;
                    }
                    
                    // Returning without rescheduling ends polling for good once shutdown begins.
                    if (SessionDataProvider.isShutdownInProgress())
                    {
                        return Status.OK_STATUS;
                    }
                    
                    update();
                    
                    schedule(20000);
                    return Status.OK_STATUS;
                }
            };
            // The first poll runs one second after construction.
            refreshJob.schedule(1000);
        }
    }

    @Override
    public void fill(Composite parent)
    {
        new Label(parent, SWT.SEPARATOR);
        
        Label label = new Label(parent, SWT.NONE);
        // The icon reflects the flag at fill time, so a change appears only after the UI job
        // refreshes the parent.
        label.setImage(NET_CONNECTIVITY_AVAILABLE ? IMAGE_ONLINE : IMAGE_OFFLINE);
   }
  
    @Override
    public void update()
    {
        // Quick exit so no job is even created while a check is running.
        if (CHECK_IN_PROGRESS)
        {
            return;
        }
        
        // Checks run only for a logged-in user with checking configured. Otherwise the flag keeps
        // its last value.
        if (SessionDataProvider.getInstance().isUserLoggedIn() && AppConfiguration.getInstance().checkNetworkAvailability())
        {
            final Job job = new Job(""/*name*/)
            {
                @Override
                public IStatus run(IProgressMonitor monitor)
                {
                    // A second check inside the job covers several queued jobs: any that start
                    // while another is running cancel themselves.
                    if (CHECK_IN_PROGRESS)
                    {
                        return Status.CANCEL_STATUS;
                    }
                    
                    CHECK_IN_PROGRESS = true;
                    try
                    {
                        // The old value lets the UI job run only on a transition, such as true to
                        // false, and not on every poll.
                        boolean oldState = NET_CONNECTIVITY_AVAILABLE;
                        
                        // No proxy-level connection means offline without contacting the server.
                        // Otherwise the server's liveness decides.
                        if (ProxySettings.getInstance().hasInternetConnection())
                        {
                            NET_CONNECTIVITY_AVAILABLE = CommunicationUtils.isServerAlive();
                        }
                        else
                        {
                            NET_CONNECTIVITY_AVAILABLE = false;
                        }
                        
                        if (oldState != NET_CONNECTIVITY_AVAILABLE && !SessionDataProvider.isShutdownInProgress())
                        {
                            m_uiJob.schedule();
                        }
                    }
                    finally
                    {
                        // The guard is cleared even if the check throws, so later polls are not
                        // blocked forever.
                        CHECK_IN_PROGRESS = false;
                    }
                    
                    return Status.OK_STATUS;
                }
            };
            
            // Runs as a low-priority system job, hidden from the user's progress views.
            job.setPriority(Job.DECORATE);
            job.setSystem(true);
            job.setUser(false);
            job.schedule();
        }
    }
}
