/*
 * Shows a shipment's tracking status in an embedded SWT browser, picking the tracking endpoint by
 * the configured customer. createPartControlContent builds the browser and blocks link navigation,
 * the context menu and key input. loadTrackingPage then either points the browser at a GET URL, or
 * for one customer POSTs the query, strips the first table and all links from the returned HTML,
 * appends a footer and shows it with setText. The m_internalUpdate flag is shared between the two
 * loaders and the location listener: a loader sets it just before changing the page so that one
 * navigation passes, and the changed event clears it. Both loaders use m_browser, so
 * loadTrackingPage must run after createPartControlContent.
 */
package rs.cynelin.expedit.common.gui.visual.views.ttFast;

import e10.UserProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.ExpeditGUIException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

public class TTStatusFastView extends AbstractEditorView {

    /**
     * Evaluates to the simple class name, "TTStatusFastView".
     */
    public static final String ID = TTStatusFastView.class.getSimpleName();

    //
    // browser fields
    //
    private Browser m_browser;
    /**
     * True only while a page change started by this class is pending; while false, the location
     * listener cancels every navigation.
     */
    private boolean m_internalUpdate = false;

    //
    // Tracking & Tracing
    //
    private static final Map<ECustomer, String> TTURLS = new HashMap<>();

    static {
        // Computed once during class initialization, so every URL in the map uses the protocol
        // returned at that moment.
        final String httpProtocol = NetworkUtils.getHttpProtocol();
        TTURLS.put(ECustomer.B2C_PARTNER_SERBIA,
                httpProtocol + "://tracking-a.example/view/shipment-tracking/");
        TTURLS.put(ECustomer.CITY_EXPRESS_SERBIA,
                httpProtocol + "://tracking-b.example/external-app/expedit/tt-status-view-shipment");
        TTURLS.put(ECustomer.EXPRESS_ONE_BOSNIA,
                httpProtocol + "://tracking-c.example/software/cassvc/trc/trk-status.php");
        TTURLS.put(ECustomer.SPS_SLOVAKIA,
                httpProtocol + "://tracking-d.example/result.php");
    }

    //
    // ------------------------------------- 'createPartControlContent' overriding -------------------------------------
    //

    @Override
    protected void createPartControlContent(final Composite parent, final FormToolkitHelper toolkit) throws ExpeditException, ExpeditGUIException {
        final Composite composite = toolkit.createComposite(parent, SWT.BORDER);
        parent.setLayout(new FillLayout());
        composite.setLayout(new FillLayout());

        m_browser = new Browser(composite, SWT.NONE);
        // Passing null removes any pop-up menu set on the browser widget.
        m_browser.setMenu(null);
        m_browser.setLayout(new FillLayout());
        m_browser.addLocationListener(new LocationListener() {
            @Override
            public void changing(LocationEvent event) {
                // Navigation started from inside the page, such as a clicked link, is cancelled
                // unless a loader has just set the flag.
                if (!m_internalUpdate) {
                    // don't allow links
                    event.doit = false;
                }
            }

            @Override
            public void changed(LocationEvent event) {
                // Clearing the flag once the page has changed means the next link click is blocked
                // again.
                m_internalUpdate = false;
            }
        });
        m_browser.addMenuDetectListener(new MenuDetectListener() {
            @Override
            public void menuDetected(MenuDetectEvent e) {
                // Cancelling the event keeps the browser's own context menu from appearing.
                e.doit = false;
            }
        });
        m_browser.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Every key press in the browser is cancelled, so the page cannot be navigated or
                // edited from the keyboard.
                e.doit = false;
            }
        });
    }

    //
    // ------------------------------------------------- view overrides ------------------------------------------------
    //

    @Override
    protected void updateToolbar() {
        // nothing
    }


    @Override
    public void setFocus() {
        // Guards against focus requests that arrive before createPartControlContent has created
        // the browser.
        if (m_browser != null) {
            m_browser.setFocus();
        }
    }

    /**
     * Load the tracking page
     *
     * @param mandat       center number
     * @param trackingCode tracking number
     */
    public void loadTrackingPage(final int mandat, final String trackingCode) {
        final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
        final ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
        final ECustomer customer = AppConfiguration.getInstance().getCustomer();

        String urlQuery;
        // Null means the customer has no tracking page, and the view is left unchanged.
        final String urlLocal = TTURLS.get(customer);
        if (urlLocal == null) {
            return;
        }

        switch (customer) {
            case CITY_EXPRESS_SERBIA:
                // %03d pads the center number to three digits, e.g. mandat 7 with tracking code
                // 123 gives "center=007&shipment=123" after the language part.
                urlQuery = String.format("lang=%s&center=%03d&shipment=%s", countryCode.getOsgiLanguageCode(), mandat, trackingCode);
                loadBrowserURL(urlLocal, urlQuery);
                break;
            case EXPRESS_ONE_BOSNIA:
                urlQuery = String.format("jezik=lat&tracenumber=%s", trackingCode);
                loadBrowserURL(urlLocal, urlQuery);
                break;
            case B2C_PARTNER_SERBIA:
                urlQuery = String.format("tracenumber=%s&format=expedit", trackingCode);
                loadBrowserURL(urlLocal, urlQuery);
                break;
            // Country code and both center numbers are padded to three digits and the cargo-net ID
            // to six, so an ID of 42 becomes "000042"; the language parameter is sent empty.
            case SPS_SLOVAKIA:
                // page is fetched by POST and shown as text
                urlQuery = String.format(
                        "cmd=SDG_SEARCH&sdg_landnr=%03d&sdg_mandnr=%03d&sprache=&sdg_lfdnr=%s&km_mandnr=%03d&kundenr=%06d",
                        countryCode.getNumericCountryCode(), mandat, trackingCode, userProfile.getBillingCenter(), userProfile.getCargoNetID());
                loadAsURLConnection(urlLocal, urlQuery);
                break;

            // Each of the four customers in TTURLS has its own case, so a customer reaching
            // default would have a URL but load nothing.
            default:
                break;
        }
    }

    //
    // --------------------------------------------------- helpers ---------------------------------------------------
    //

    private void loadAsURLConnection(final String urlLocal, final String urlQuery) {
        try {
            final URL url = new URL(urlLocal);
            if (AppConfiguration.getInstance().isDebugMode()) {
                // The logged form joins base URL and query with "/?", but the request itself posts
                // the query as the body to the bare base URL.
                AppUtils.getLogger().logDebugInfo(getClass(), "URL", new StringBuilder().append(url.toExternalForm()).append("/?").append(urlQuery).toString());
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // the page is read on the UI thread: a server that does not answer must not hold it for long
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            // The query is sent as the request body, encoded with the platform's default charset.
            os.write(urlQuery.getBytes());
            os.flush();
            os.close();
            // read response
            final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), ECodePage.UTF8.getCharset()));
            StringBuffer buffer = new StringBuffer();
            String responseLine;
            // readLine drops line terminators, so the page is rebuilt as one line with its line
            // breaks removed.
            while ((responseLine = in.readLine()) != null) {
                buffer.append(responseLine);
            }
            in.close();
            connection.disconnect();
            // Set before setText so the location listener does not cancel the navigation that
            // showing the text triggers; on any earlier exception the flag stays false.
            m_internalUpdate = true;
            String htmlString = buffer.toString();

            // remove the first table and all links
            final Pattern tableFinder = Pattern.compile("<table[^>]*>(.*?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            final Pattern linkFinder = Pattern.compile("<a[^>]*>(.*?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            StringBuilder tableBuilder = new StringBuilder(htmlString);
            Matcher tableMatcher = tableFinder.matcher(tableBuilder);
            // Only the first table is removed; later tables stay in the page.
            if (tableMatcher.find()) {
                tableBuilder.replace(tableMatcher.start(), tableMatcher.end(), "");
                htmlString = tableBuilder.toString();
            }
            // Each pass rebuilds the builder and rescans from the start, removing one anchor with
            // its text, so a page with two links takes three passes, the last finding nothing.
            while (true) {
                tableBuilder = new StringBuilder(htmlString);
                tableMatcher = linkFinder.matcher(tableBuilder);
                if (tableMatcher.find()) {
                    tableBuilder.replace(tableMatcher.start(), tableMatcher.end(), "");
                    htmlString = tableBuilder.toString();
                } else {
                    break;
                }
            }
            // add app name
            final Pattern bodyEndFinder = Pattern.compile("</body>", Pattern.CASE_INSENSITIVE);
            final StringBuilder bodyBuilder = new StringBuilder(htmlString);
            final Matcher bodyEndMatcher = bodyEndFinder.matcher(bodyBuilder);
            // Without a closing body tag the footer is skipped and the page is shown as stripped.
            if (bodyEndMatcher.find()) {
                // Inserted just before </body>: an app label, eleven line breaks, and a style that
                // overrides the body margin and removes the padding of .ueberschrift.
                bodyBuilder.insert(bodyEndMatcher.start(), "<span class=\"labeltext\">Expedit</span>" +
                        "<br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/>" +
                        "<style type=text/css>body{margin: 15px 0 0 20px !important;} .ueberschrift{padding: 0 !important;}></style>");
                htmlString = bodyBuilder.toString();
            }
            // Shows the edited HTML directly instead of navigating to the tracking URL.
            m_browser.setText(htmlString);
        } catch (Exception e) {
            // Any failure, from a bad URL to a network timeout, is only logged, and the browser
            // keeps whatever it showed before.
            AppUtils.getLogger().logException(e);
        }

    }

    private void loadBrowserURL(final String urlLocal, final String urlQuery) {
        // Must come before setUrl, or the listener's changing callback would cancel this
        // navigation.
        m_internalUpdate = true;
        // load
        m_browser.setUrl(urlLocal + '?' + urlQuery);
    }

    //
    // ---------------------------------------------------- getters ----------------------------------------------------
    //

    public Browser getBrowser() {
        // Returns null until createPartControlContent has run.
        return m_browser;
    }
}
