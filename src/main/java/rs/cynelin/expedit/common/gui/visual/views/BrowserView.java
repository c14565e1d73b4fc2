/*
 * Hosts an SWT browser inside an editor view, first showing a placeholder page and then loading
 * the home address. For one configured customer, the location listener runs a login sequence
 * counted by m_initialContentLevel, and the view counts as initialized only once that counter
 * reaches 2. Location and progress events set and clear m_contentLoading, which gates toolbar
 * enabling and is polled by a background thread that schedules a progress job while loading. That
 * thread runs until dispose sets m_disposed, and updateToolbar recomputes the enabled state of the
 * command items registered in the constructor.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.ExpeditGUIException;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Wrapper for web browser widget
 */
public class BrowserView extends AbstractEditorView implements IBrowserView {
  /**
   * Identifier is just the simple class name.
   */
  public static final String ID = BrowserView.class.getSimpleName();

  /**
   * Used for three things: goToHomePage, the target of the login form post, and the comparison
   * that enables the Home button.
   */
  private static String EXPEDIT_HOME_URL = Messages.Common_ExpeditHTTPAddress;

  private Browser m_browser;
  /**
   * Stays 0 until the first location change, becomes 1 once the login form is posted and 2 once
   * the home page is requested; only the location listener advances it.
   */
  private int m_initialContentLevel = 0;
  /**
   * Set by location changing; cleared by load completion, refresh and dispose.
   */
  private boolean m_contentLoading = false;
  /**
   * Stays empty until the first location event, and openPageInExternalBrowser then falls back to
   * the browser's own URL.
   */
  private String m_pageURL = "";//$NON-NLS-1$
  private String m_pageTitle = "";//$NON-NLS-1$
  /**
   * Volatile because the monitor thread started in the constructor reads it from outside the UI
   * thread.
   */
  private volatile boolean m_disposed = false;

  public BrowserView() {
    // Monitors start before any widget exists; nothing is scheduled until m_contentLoading turns
    // true.
    super();
    //Browser startup/loading monitor
    startLoadMonitors();

    //prepare toolbar items
    final Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
    toolbarItemsMap.put(EToolBar.BROWSER_HOME, new CommandToolbarItem(Messages.BrowserView_4, Messages.BrowserView_6));
    toolbarItemsMap.put(EToolBar.BROWSER_RELOAD, new CommandToolbarItem(Messages.BrowserView_0, Messages.BrowserView_1));
    // The separator entry has no command, so its value is null.
    toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
    toolbarItemsMap.put(EToolBar.PRINT_BROWSER_CONTENT, new CommandToolbarItem(Messages.BrowserView_2, Messages.BrowserView_3));
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView#createPartControlContent(org.eclipse.swt.widgets.Composite,
   * rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper)
   */
  @Override
  protected void createPartControlContent(final Composite parent, final FormToolkitHelper toolkit) throws ExpeditException, ExpeditGUIException {
    //main page panel
    Composite mainBrowserContainer = toolkit.createComposite(parent, SWT.BORDER);

    //layouts
    parent.setLayout(new FillLayout());
    // FillLayout on both the parent and the container lets the browser fill the whole view.
    mainBrowserContainer.setLayout(new FillLayout());

    //browser widget
    m_browser = new Browser(mainBrowserContainer, SWT.NONE);
    // Clears the SWT menu; the native popup is suppressed separately by the menu-detect listener.
    m_browser.setMenu(null);
    m_browser.setLayout(new FillLayout());
    //initial page
    m_browser.setText(String.format("<html><title>%s</title><body><div style=\"text-align:center;margin:60px 0 0 0;font-size:12pt;\">%s</div></body></html>",
                                    AppUtils.APPLICATION_TITLE,
                                    Messages.BrowserView_10));

    //progressListener
    m_browser.addProgressListener(new ProgressListener() {

      @Override
      public void changed(final ProgressEvent event) {
      }

      @Override
      public void completed(final ProgressEvent event) {
        // Loading ends here, so the print button can become enabled again.
        m_contentLoading = false;
        //update toolbar
        updateToolbar();
      }
    });

    //titleListener
    m_browser.addTitleListener(new TitleListener() {

      @Override
      public void changed(final TitleEvent event) {
        // The title is stored first because setPageTitle reads the field rather than the event.
        m_pageTitle = event.title;
        setPageTitle();
      }
    });

    //menuDetect
    m_browser.addMenuDetectListener(new MenuDetectListener() {

      @Override
      public void menuDetected(final MenuDetectEvent e) {
        e.doit = false;//stopping the browser's popup menu
      }
    });

    //keyListener
    m_browser.addKeyListener(new KeyListener() {

      @Override
      public void keyReleased(final KeyEvent e) {
      }

      @Override
      public void keyPressed(final KeyEvent e) {
        // Keys are swallowed until the login sequence finishes, so the user cannot navigate during
        // it.
        if (!isInitialized()) {
          e.doit = false;//do not pass this event through
          return;
        }

        if (e.keyCode == SWT.F5) {
          e.doit = false;//do not pass this event through
          // A repeated F5 while a page is loading is ignored, so reloads don't pile up.
          if ( !m_contentLoading ) {
            final Job refreshJob = new UIJob("") { //$NON-NLS-1$
              @Override
              public IStatus runInUIThread(final IProgressMonitor monitor) {
                refresh();
                return Status.OK_STATUS;
              }
            };
            // A system job stays hidden from the progress UI; it runs refresh on the UI thread
            // after this key event returns.
            refreshJob.setSystem(true);
            refreshJob.setUser(false);
            refreshJob.schedule();
          }
        }

      }
    });

    // Only the configured customer goes through the login sequence; all others load the home page
    // at once.
    if ( WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) ) {
      //add listeners (automatic login for the configured customer)
      m_browser.addLocationListener(new LocationListener() {

        @Override
        public void changing(final LocationEvent event) {
          // Navigation to the login page is cancelled and an information dialog is shown instead.
          if ( event.location.contains("wp-login.php") ) {//$NON-NLS-1$
            event.doit = false;
            MessageDialog.openInformation(m_browser.getShell(), AppUtils.APPLICATION_TITLE, Messages.BrowserView_5);
          } else {
            // Any other navigation marks loading as started, so print is disabled until
            // completion.
            m_pageURL = event.location;
            m_contentLoading = true;
            updateToolbar();
          }
        }

        @Override
        public void changed(final LocationEvent event) {
          m_pageURL = event.location;

          //do login (initial page loaded, not httpRedirect yet to logged-in version of the same page)
          if ( m_initialContentLevel == 0 ) {
            m_initialContentLevel++;
            final String formData = "log=expedit&pwd=YOUR_PASSWORD&wp-submit=Submit&sidebarlogin_posted=1&redirect_to=/&testcookie=0&rememberme=0";//$NON-NLS-1$
            final String[] headers = {
                                      "Content-Type: application/x-www-form-urlencoded; charset=UTF-8",//$NON-NLS-1$
                                      "Application-Agent: ExpeditClient 1.0" };//$NON-NLS-1$
            m_browser.setUrl(EXPEDIT_HOME_URL, formData, headers);
            //login form submitted, not homepage (logged in) reached yet
          } else if ( m_initialContentLevel == 1 ) {
            m_initialContentLevel++;
            goToHomePage();
          }
        }
      });
      //for all other customers
    } else {
      goToHomePage();
    }
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.common.gui.visual.views.IBrowserView#isInitialized()
   */
  @Override
  public boolean isInitialized() {
    if ( WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) ) {
      if ( m_initialContentLevel == 2 ) {
        return true;
      }
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void setFocus() {
    // The browser is null until createPartControlContent has run.
    if ( m_browser != null ) {
      m_browser.setFocus();
    }

    //set status line title
    final IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
    statusLineManager.setMessage(getTitle());
  }

  private void setPageTitle() {
    final IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
    final IContributionItem[] items = statusLineManager.getItems();
    // Only items whose id matches the web browser page-info field get the title; if there is none,
    // the title isn't shown.
    for ( final IContributionItem item : items ) {
      if ( EStatusBarField.WEBBROWSER_PAGE_INFO.getFieldName().equals(item.getId()) ) {
        final StatusLineContributionItem statusItem = (StatusLineContributionItem) item;
        statusItem.setText(m_pageTitle);
        statusLineManager.update(true);
      }
    }
  }

  @Override
  public void dispose() {
    //monitor
    m_contentLoading = false;
    // The monitor thread notices this within about 100 ms and ends.
    m_disposed = true;

    super.dispose();
  }

  /**
   * Start background job to monitor loading state of web browser
   */
  private void startLoadMonitors() {
    //threaded job for monitoring content loaded
    final Job loadingJob = new Job(Messages.BrowserView_12) {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        // Waits in 50 ms steps while loading, so the job stays visible for the whole load; an
        // interrupt returns CANCEL_STATUS.
        while ( m_contentLoading ) {
          try {
            Thread.sleep(50L);
          } catch (final InterruptedException e) {
            return Status.CANCEL_STATUS;
          }
        }
        return Status.OK_STATUS;
      }
    };
    // Not a system job, so it appears in the progress view, but not a user job, so no progress
    // dialog opens; DECORATE is the lowest priority.
    loadingJob.setSystem(false);
    loadingJob.setUser(false);
    loadingJob.setPriority(Job.DECORATE);

    //job monitor thread
    new Thread() {
      @Override
      public void run() {
        int state;
        // Checks every 100 ms and schedules the job only when it isn't already running, sleeping
        // or waiting, so a queued or running job isn't scheduled again.
        while (!m_disposed) {
          if ( m_contentLoading ) {
            state = loadingJob.getState();
            if ( (state != Job.RUNNING) && (state != Job.SLEEPING) && (state != Job.WAITING) ) {
              loadingJob.schedule();
            }
          }
          try {
            // Interruption is ignored; only m_disposed ends the loop.
            sleep(100);
          } catch (final InterruptedException e) {
            //do nothing
          }
        }
      }
    }.start();
  }

  @Override
  protected void updateToolbar() {
    //all toolbar items
    for ( final EToolBar item : EToolBar.values() ) {
      // Only the print, home and reload items are handled; all other items are left as they are.
      switch (item) {
        case PRINT_BROWSER_CONTENT:
          final ToolItem toolbarItem = getToolbarItemsMap().get(item);
          if ( toolbarItem != null ) {
            // Printing needs a finished login sequence and no load in progress.
            toolbarItem.setEnabled(isInitialized() && !m_contentLoading);
          }
          break;
        case BROWSER_HOME:
          final ToolItem toolbarHomeItem = getToolbarItemsMap().get(item);
          if ( toolbarHomeItem != null ) {
            // The comparison is exact text, so for example a URL differing only by a trailing
            // slash still enables Home.
            toolbarHomeItem.setEnabled(!m_browser.getUrl().equals(EXPEDIT_HOME_URL));
          }
          break;
        case BROWSER_RELOAD:
          final ToolItem toolbarItemReload = getToolbarItemsMap().get(item);
          if ( toolbarItemReload != null ) {
            toolbarItemReload.setEnabled(true);
          }
          break;
        default:
          break;
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.common.gui.visual.views.IBrowserView#getBrowser()
   */
  @Override
  public Browser getBrowser() {
    return m_browser;
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.common.gui.visual.views.IBrowserView#openPageInExternalBrowser()
   */
  @Override
  public boolean openPageInExternalBrowser() {
    try {
      //open page in external browser
      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(m_pageURL.isEmpty() ? m_browser.getUrl() : m_pageURL));
    } catch (final PartInitException e) {
      return false;
    } catch (final MalformedURLException e) {
      return false;
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.common.gui.visual.views.IBrowserView#goToHomePage()
   */
  @Override
  public void goToHomePage() {
    m_browser.setUrl(EXPEDIT_HOME_URL);
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.common.gui.visual.views.IBrowserView#refresh()
   */
  @Override
  public void refresh() {
    //reload page
    m_browser.refresh();//this one is not so reliable for all pages, so do next trick also
    // After refresh, the same URL is loaded again; the loading flag is cleared first, and the
    // resulting location change sets it anew.
    final String url = m_browser.getUrl();
    m_contentLoading = false;
    m_browser.setUrl(url);
  }

  @Override
  public boolean printBrowserContent() {
    // Runs the page's print function and returns whatever the browser reports for the script.
    return m_browser.execute("javascript:print()");//$NON-NLS-1$
  }

}
