/*
 * Shows a version-specific news page in an embedded SWT browser inside an editor view. A static
 * table maps country codes to base URLs. goToHomePage takes the base for the configured default
 * country and appends a page name built from the application version. When that country has no
 * entry, only the placeholder text is shown. The browser's context menu and key presses are
 * suppressed, page-title changes are copied into the status bar, reload and print are always
 * enabled on the toolbar, and refresh reloads the page and then opens the what's-new dialog.
 */
package rs.cynelin.expedit.common.gui.visual.views.intro;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.ExpeditGUIException;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.visual.dialogs.WhatsNewInThisVersionDialog;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.IBrowserView;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class IntroView_VersionNews extends AbstractEditorView implements IBrowserView
{
	/* ************************************************************ */
	/* ********** ENUMS, ATTRIBUTES, CONSTANT, ...  *************** */
	/* ************************************************************ */
	public static final String ID = IntroView_VersionNews.class.getSimpleName();

	/**
	 * Base news URL per country; the static block below fills in an entry for BOSNIA only.
	 */
	public static final Map<ECountryCode, String> TTURLS;

	private Browser m_browser;
	/**
	 * This stays empty until goToHomePage finds a base URL, so openPageInExternalBrowser returns
	 * false before then because new URL("") is malformed.
	 */
	private String m_pageURL = "";
	private String m_pageTitle = "";

	static {
		TTURLS = new HashMap<ECountryCode, String>();

		final String httpProtocol = NetworkUtils.getHttpProtocol();
		TTURLS.put(ECountryCode.BOSNIA, new StringBuilder(String.valueOf(httpProtocol)).append("://support.example/_custom/site-ba/_appinternal_news").toString());
	}

	/* *********************************************************** */
	/* **** CONSTRUCTOR(S), GET/SET, ... **** */
	/* *********************************************************** */
	public IntroView_VersionNews()
	{
		// Registers reload and print commands on the view's toolbar, with SEPARATOR_1 registered
		// with a null command.
		final Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.BROWSER_RELOAD, new CommandToolbarItem(Messages.BrowserView_0, Messages.BrowserView_1));

		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
		toolbarItemsMap.put(EToolBar.PRINT_BROWSER_CONTENT, new CommandToolbarItem(Messages.BrowserView_2, Messages.BrowserView_3));
	}

	/* **************************************** */
	/* ******* METHODS (PUBLIC / API) ********* */
	/* **************************************** */
	@Override
	protected void createPartControlContent(Composite parent, FormToolkitHelper toolkit) throws ExpeditException, ExpeditGUIException
	{
		// Both parent and composite get a FillLayout, so the browser fills the whole view.
		final Composite composite = toolkit.createComposite(parent, SWT.BORDER);
		parent.setLayout(new FillLayout());

		composite.setLayout(new FillLayout());

		m_browser = new Browser(composite, SWT.NONE);
		// Removing the menu works together with the menu-detect listener below to suppress
		// right-click menus.
		m_browser.setMenu(null);
		m_browser.setLayout(new FillLayout());
		// Placeholder page showing the application title and a message until a URL load replaces
		// it.
		m_browser.setText(String.format("<html><title>%s</title><body><div style=\"text-align:center;margin:60px 0 0 0;font-size:12pt;\">%s</div></body></html>", AppUtils.APPLICATION_TITLE, Messages.BrowserView_10));

		// --------------------------------------------------------------------------------------------
		// listener required to catch page title
		m_browser.addTitleListener(new TitleListener()
		{
			public void changed(final TitleEvent event)
			{
				// Each title change is stored, pushed to the status bar, and followed by a toolbar
				// update.
				m_pageTitle = event.title;
				setPageTitle();
				updateToolbar();
			}

		});

		// --------------------------------------------------------------------------------------------
		// disable context menu
		m_browser.addMenuDetectListener(new MenuDetectListener()
		{
			public void menuDetected(final MenuDetectEvent e)
			{
				// Setting doit to false cancels the menu before it opens.
				e.doit = false;
			}
		});

		// --------------------------------------------------------------------------------------------
		// disable key actions
		m_browser.addKeyListener(new KeyListener()
		{
			public void keyReleased(final KeyEvent e)
			{
			}

			public void keyPressed(final KeyEvent e)
			{
				// Every key press is cancelled, which blocks typing and keyboard shortcuts inside
				// the browser.
				e.doit = false;
			}
		});

		goToHomePage();
	}

	@Override
	public void setFocus()
	{
		// The browser is null until createPartControlContent has run, so focus is skipped before
		// then.
		if (m_browser != null)
			m_browser.setFocus();

		final IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
		statusLineManager.setMessage(getTitle());
	}

	private void setPageTitle()
	{
		final IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
		// Scans the status line for the item whose id matches the web-page info field; the cast
		// requires that item to be a StatusLineContributionItem.
		for (IContributionItem item : statusLineManager.getItems()) {
			if (EStatusBarField.WEBBROWSER_PAGE_INFO.getFieldName().equals(item.getId())) {
				((StatusLineContributionItem) item).setText(m_pageTitle);
				statusLineManager.update(true);
			}
		}
	}

	@Override
	protected void updateToolbar()
	{
		// Only the print and reload items are enabled here; items for all other keys are left as
		// they are.
		for (EToolBar key : EToolBar.values()) {

			final ToolItem item = getToolbarItemsMap().get(key);
			if (item != null) {

				switch (key) {

					case PRINT_BROWSER_CONTENT:
						item.setEnabled(true);
						break;

					case BROWSER_RELOAD:
						item.setEnabled(true);
						break;

					default:
						break;
				}
			}
		}
	}

	public Browser getBrowser()
	{
		return m_browser;
	}

	public boolean openPageInExternalBrowser()
	{
		try {
			// Opens the stored page URL in the workbench's external browser and returns false on
			// either failure.
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(m_pageURL));
			return true;

		} catch (final PartInitException e1) {
			return false;

		} catch (final MalformedURLException e) {
			return false;
		}
	}

	public void goToHomePage()
	{
		final ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		final String urlBase = TTURLS.get(countryCode);
		if (urlBase != null) {
			final Version version = AppUtils.getVersion();
			// For version 3.1.0 the page name is "news_310.php", appended to the base URL after a
			// slash.
			final String newsURL = String.format("%s/news_%d%d%d.php", urlBase, version.getMajor(), version.getMinor(), version.getMicro());
			m_pageURL = newsURL;
			m_browser.setUrl(newsURL);
		}
	}

	/* **************************************** */
	/* **************** HANDLERS ************** */
	/* **************************************** */

	@Override
	public void refresh()
	{
		// Reloads the page and then sets the same URL again, and the what's-new dialog opens on
		// every refresh.
		m_browser.refresh();
		final String url = m_browser.getUrl();
		m_browser.setUrl(url);

		new WhatsNewInThisVersionDialog().open();
	}

	@Override
	public boolean printBrowserContent()
	{
		// Runs the page's print script and returns whether the browser reports that it executed
		// successfully.
		return m_browser.execute("javascript:print()");
	}

}
