/*
 * Shows the news pages for the running application version in an embedded browser, centred on the
 * monitor its shell is on. Each page URL is built from a base address looked up by the configured
 * default country code, the major, minor and micro version numbers and a page counter. The OK
 * button advances that counter and loads the next page without closing, while Cancel closes. The
 * shell title follows the loaded page's title, and when no base address exists for the country the
 * browser stays empty and OK does nothing.
 */
package rs.cynelin.expedit.common.gui.visual.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.views.intro.IntroView_VersionNews;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class WhatsNewInThisVersionDialog extends Dialog
{
    /**
     * The page number put into the URL starts at 1 and is only ever incremented; nothing here caps
     * it.
     */
    int m_currentPage = 1;
    private Browser m_browser;

    public WhatsNewInThisVersionDialog()
    {
	super(Display.getDefault().getActiveShell());
    }

    /**
     * Overridden method for setting the position of the dialog box.
     * New position is always at the center of the monitor the shell is on.
     */
    @Override
    protected void initializeBounds()
    {
	super.initializeBounds();

	Monitor primary = this.getShell().getMonitor(); 
	Rectangle bounds = primary.getBounds(); 
	Rectangle rect = this.getShell().getBounds(); 

	// Example: a monitor at x 0 and 1920 wide with a 700-wide shell gives x = 0 + (1920 - 700) / 2
	// = 610, and y is derived the same way.
	int x = bounds.x + (bounds.width - rect.width) / 2;
	int y = bounds.y + (bounds.height - rect.height) / 2;

	this.getShell().setLocation(x, y);
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
	final Composite composite = (Composite)super.createDialogArea(parent);

	GridLayout layout = new GridLayout(1, false);
	composite.setLayout(layout);

	GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
	data.widthHint = 660;
	data.heightHint = 425;
	composite.setLayoutData(data);

	Version version = AppUtils.getVersion();

	m_browser = new Browser(composite, SWT.NONE);
	m_browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
	String urlBase = IntroView_VersionNews.TTURLS.get(countryCode);

	if (urlBase != null)
	{
	    // With version 2.1.3 on page 1 this gives base/news_213.php?page=1. The three numbers are
	    // joined without separators, so 2.11.3 and 21.1.3 both yield news_2113.
	    String newsURL = String.format("%s/news_%d%d%d.php?page=%d", urlBase, version.getMajor(), version.getMinor(), version.getMicro(), m_currentPage);
	    m_browser.setUrl(newsURL);

	    TitleListener pageTitleListener = new TitleListener()
	    {
		@Override
		public void changed(TitleEvent event)
		{
		    // Copies each new page title into the dialog's shell title; the listener is only
		    // attached when a URL was loaded.
		    WhatsNewInThisVersionDialog.this.getShell().setText(event.title);
		}
	    };

	    m_browser.addTitleListener(pageTitleListener);
	}

	return composite;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent)
    {
	// OK is the default button and drives paging instead of confirming.
	this.createButton(parent, IDialogConstants.OK_ID, "Dalje", true);
	this.createButton(parent, IDialogConstants.CANCEL_ID, "Zatvori", false);
    }

    @Override
    public void okPressed()
    {
	Version version = AppUtils.getVersion();

	ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
	String urlBase = IntroView_VersionNews.TTURLS.get(countryCode);

	if (urlBase != null)
	{
	    // The pre-increment means the first OK press requests page 2. super.okPressed is not
	    // called, so OK never closes the dialog.
	    String newsURL = String.format("%s/news_%d%d%d.php?page=%d", urlBase, version.getMajor(), version.getMinor(), version.getMicro(), ++m_currentPage);
	    m_browser.setUrl(newsURL);
	}
    }
}
