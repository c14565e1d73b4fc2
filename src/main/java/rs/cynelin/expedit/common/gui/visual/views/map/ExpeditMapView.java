/*
 * Shows a single drop box machine on a Google Maps page inside an SWT Browser, with a read-only
 * text area above it for the machine's code and address. The page comes from an HTML template
 * whose placeholders are replaced with the stored latitude, longitude, zoom level and marker
 * script. showMap updates those fields before loading, and resetMap reloads with whatever they
 * currently hold. The buttons and the resize listener act on the loaded page only by executing
 * JavaScript, so they rely on that page defining centerMyView, showStreetView and a map_canvas
 * element.
 */
package rs.cynelin.expedit.common.gui.visual.views.map;

import java.io.InputStream;
import java.util.Scanner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.datamodel.types.DropBoxMachine;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ExpeditMapView extends ViewPart {

  public static final String ID = ExpeditMapView.class.getSimpleName();
  // -----------------------------------------------------------------------------------------------------------------------------------
  // INSTANCE MEMBERS
  // -----------------------------------------------------------------------------------------------------------------------------------
  private Text m_description;
  /**
   * Created in createPartControl; resetMap, showMap and setFocus assume that has already run.
   */
  private Browser m_mapBrowser;
  /**
   * Map center and zoom used by resetMap until showMap replaces them with a machine's position and
   * zoom 16.
   */
  private double m_latitude = 44.30;
  private double m_longitude = 21.00;
  private int m_zoomLevel = 7;
  /**
   * JavaScript snippet put in place of the marker placeholder; it stays empty until showMap builds
   * one, so resetMap before any showMap loads a map with no marker.
   */
  private String m_marker = "";
  /**
   * True while the page should show the street-level image instead of the map; it outlives page
   * reloads and showMap applies it again.
   */
  private boolean m_panoramaMode = false;
  
  /**
   * Marker script with one %s for the title; the title must already be escaped for a single-quoted
   * JavaScript string.
   */
  private final String m_markerTemplate = "var myMarker = new google.maps.Marker({position: myOptions.center, map: map, icon: 'http://assets.example/software/rs/boxMachines/pointerCE.png', title: '%s'});";

  // -----------------------------------------------------------------------------------------------------------------------------------
  // INSTANCE METHODS
  // -----------------------------------------------------------------------------------------------------------------------------------

  @Override
  public void createPartControl(Composite parent) {
    final SashForm sashForm = new SashForm(parent, SWT.VERTICAL);

    Composite composite = new Composite(sashForm, SWT.NONE);
    // Three columns: the description text takes the spare width, and the two buttons sit at its
    // right.
    GridLayout gl_composite = new GridLayout(3, false);
    gl_composite.marginWidth = 1;
    gl_composite.marginHeight = 1;
    gl_composite.verticalSpacing = 1;
    composite.setLayout(gl_composite);

    m_description = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
    m_description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    m_description.setEditable(false);
    // Disabled as well as read-only, so the text cannot be focused or selected.
    m_description.setEnabled(false);

    final Button btnCenter = new Button(composite, SWT.CENTER);
    btnCenter.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
    btnCenter.setImage(ImagesProvider.getImage(EExpeditImage.ICON_CENTERMAP_16));
    btnCenter.setText("Centriraj");
    btnCenter.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        m_mapBrowser.execute("centerMyView();");
      }
    });

    final Button btnPanorama = new Button(composite, SWT.CENTER);
    btnPanorama.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
    btnPanorama.setImage(ImagesProvider.getImage(EExpeditImage.ICON_MAPPOINT_16));
    // The label names the mode a click will switch to: "Slika" while the map shows, "Mapa" while
    // the panorama shows.
    btnPanorama.setText(m_panoramaMode ? "Mapa" : "Slika");
    btnPanorama.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        m_panoramaMode = !m_panoramaMode;
        // Builds showStreetView(true) or showStreetView(false) from the new flag value.
        m_mapBrowser.execute(new StringBuilder("showStreetView(").append(Boolean.toString(m_panoramaMode)).append(");").toString());
        btnPanorama.setText(m_panoramaMode ? "Mapa" : "Slika");
        // Laid out again because the new label can have a different width.
        btnPanorama.getParent().layout();
      }
    });

    m_mapBrowser = new Browser(sashForm, SWT.BORDER);
    m_mapBrowser.addControlListener(new ControlListener() {
      @Override
      public void controlResized(ControlEvent e) {
        // Keeps the map canvas 20 pixels smaller than the browser on each axis; an 800 by 600
        // browser gives a 780 by 580 canvas.
        m_mapBrowser.execute(new StringBuilder("document.getElementById('map_canvas').style.width= ").append(m_mapBrowser.getSize().x - 20).append(";").toString());
        m_mapBrowser.execute(new StringBuilder("document.getElementById('map_canvas').style.height= ").append(m_mapBrowser.getSize().y - 20).append(";").toString());
      }

      @Override
      public void controlMoved(ControlEvent e) {
      }
    });

    // The description row gets one tenth of the height and the browser nine tenths.
    sashForm.setWeights(new int[] { 1, 9 });
  }

  @Override
  public void setFocus() {
    m_mapBrowser.setFocus();
  }

  public void resetMap() {
    try {
      InputStream stream = WorkspaceUtils.getCommonResourceStream("/resources/googlemap/map.html");
      // The \A delimiter makes next() return the whole stream as one token; an empty resource
      // throws, the catch below prints it, and the page is left as it was.
      String html = new Scanner(stream).useDelimiter("\\A").next();

      html = html.replace("{CUSTOM_LATITUDE}", Double.toString(m_latitude));
      html = html.replace("{CUSTOM_LONGITUDE}", Double.toString(m_longitude));
      html = html.replace("{CUSTOM_ZOOMLEVEL}", Integer.toString(m_zoomLevel));
      html = html.replace("{CUSTOM_MARKER}", m_marker);

      m_mapBrowser.setText(html);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showMap(DropBoxMachine boxMachine) {
    try {
      InputStream stream = WorkspaceUtils.getCommonResourceStream("/resources/googlemap/map.html");
      String html = new Scanner(stream).useDelimiter("\\A").next();

      // A null or non-numeric coordinate throws here and is caught below, before the page is
      // loaded or the description is changed.
      m_latitude = Double.parseDouble(boxMachine.getLatitude());
      m_longitude = Double.parseDouble(boxMachine.getLongitude());
      m_zoomLevel = 16;
      // the code ends up inside a single-quoted JavaScript string
      String markerTitle = String.valueOf(boxMachine.getCode()).replace("\\", "\\\\").replace("'", "\\'");
      m_marker = String.format(m_markerTemplate, markerTitle);
      
      html = html.replace("{CUSTOM_LATITUDE}", Double.toString(m_latitude));
      html = html.replace("{CUSTOM_LONGITUDE}", Double.toString(m_longitude));
      html = html.replace("{CUSTOM_ZOOMLEVEL}", Integer.toString(m_zoomLevel));
      html = html.replace("{CUSTOM_MARKER}", m_marker);

      m_mapBrowser.setText(html);
      
      m_description.setText(new StringBuilder()
        .append(boxMachine.getCode()).append("\n")
        .append(boxMachine.getAddress()).append("\n")
        .append(boxMachine.getPostalCode()).append(" ").append(boxMachine.getCity())
      .toString());
      m_description.getParent().layout();
      
      if(m_panoramaMode) {
        // re-enable street view on the newly loaded page after a short delay
        UIJob job = new UIJob("") {
          @Override
          public IStatus runInUIThread(IProgressMonitor monitor) {
            m_mapBrowser.execute(new StringBuilder("showStreetView(").append(Boolean.toString(m_panoramaMode)).append(");").toString());
            return Status.OK_STATUS;
          }
        };
        // Runs about one second later on the UI thread, where Browser calls are allowed; it reads
        // m_panoramaMode at that moment, so a toggle made in between is what gets applied.
        job.schedule(1000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
