/*
 * Shows a web page in an embedded SWT browser inside an editor part, remembering the last URL
 * given to openURL so the home, external-browser and print actions work on that page.
 * createPartControlContent must run before openURL, goToHomePage or printBrowserContent, since
 * those use the browser it creates. Each page title change is reported in the status line and
 * re-enables the toolbar.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.ExpeditGUIException;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;

/**
 * Part to display a browser page
 */
public class SimpleBrowserView extends AbstractEditorView implements IBrowserView {
	public static final String ID = SimpleBrowserView.class.getSimpleName();
	private Browser m_browser;
	private String m_pageURL = "";  //$NON-NLS-1$
	
	public SimpleBrowserView() {
		// Registers the print-page button in the inherited enabled-items map while the view is
		// being constructed.
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.PRINT_BROWSER_CONTENT, new CommandToolbarItem(
				Messages.BrowserView_2, 
				Messages.BrowserView_3));
	}
	
	/**
	 * Keeps the URL as the home page, so goToHomePage and openPageInExternalBrowser return to it
	 * after the user navigates away.
	 */
	public void openURL(String url) {
		m_pageURL = url;
		m_browser.setUrl(url);
	}
	
	@Override
	protected void createPartControlContent(Composite parent, FormToolkitHelper toolkit) throws ExpeditException, ExpeditGUIException {
        Composite contentComp  = toolkit.createComposite(parent, SWT.BORDER);
		parent.setLayout(new FillLayout());
		contentComp.setLayout(new FillLayout());
		m_browser = new Browser(contentComp, SWT.NONE);
		// Clearing the menu and cancelling every menu-detect event together stop any context menu
		// from opening over the page.
		m_browser.setMenu(null);
		m_browser.setLayout(new FillLayout());
		
		m_browser.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(final MenuDetectEvent e) {
				e.doit = false;
			}
		});
		
		m_browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				// The new title goes to the status line, then updateToolbar re-enables the tool
				// items.
				getViewSite().getActionBars().getStatusLineManager().setMessage(event.title);
				updateToolbar();
			}
		});
	}
	
	@Override
	public void setFocus() {
		if (m_browser != null) {
			m_browser.setFocus();
		}
	}
	
	@Override
	public Browser getBrowser() {
		return m_browser;
	}

	@Override
	public void goToHomePage() {
		m_browser.setUrl(m_pageURL);
	}

	public boolean openPageInExternalBrowser() {
		try {
			// A malformed URL or a failure to open the external browser yields false instead of an
			// exception.
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(m_pageURL));
			return true;
		} catch (PartInitException e) {
			return false;
		}
		catch (MalformedURLException e) {
			return false;
		}
	}

	@Override
	public boolean printBrowserContent() {
		return m_browser.execute("javascript:print()"); //$NON-NLS-1$
	}
	
	@Override
	public void refresh() {
	}
	
	@Override
	protected void updateToolbar() {
		// Enables every tool item this view has, whatever page is loaded; keys with no tool item
		// are skipped.
		for (EToolBar key : EToolBar.values()) {
			ToolItem toolItem = getToolbarItemsMap().get(key);
			if (toolItem != null) {
				toolItem.setEnabled(true);
			}
		}
	}
}
