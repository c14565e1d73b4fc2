/*
 * Shows a selected parcel shop's details above an embedded browser holding either a map page or a
 * picture page. SHOW_MAP can be called from any thread: it debounces requests with a timer, moves
 * to the UI thread and hands the record to the open view's showMap. showMap stores the
 * coordinates, marker snippet and zoom in fields and fills the description box. When the shop code
 * changes, it schedules a UI job that calls changeToViewMode, which loads the HTML resource for
 * the current mode, fills its placeholders from those fields and sets it as the browser content.
 * createPartControl must run first, because the other methods use the widgets it creates.
 */
package rs.cynelin.expedit.common.gui.visual.views.map;

import java.io.InputStream;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ExpeditParcelShopMapView extends ViewPart  {
	
	/**
	 * SHOW_MAP passes this simple class name to findView, so it finds the view only if the view is
	 * open under that id.
	 */
	public static final String ID = ExpeditParcelShopMapView.class.getSimpleName();
	
	private Text   m_description;
	private Browser m_mapBrowser;
	
	/**
	 * Starting map center and zoom, substituted into the MAP page until showMap replaces them with
	 * a shop's coordinates and zoom 16; the empty marker string puts no marker script into the
	 * page.
	 */
	private double m_latitude = 44.3;
	private double m_longitude = 21.0;
	private int m_zoomLevel = 8;
	private String m_marker = "";
	
	/**
	 * Mode last loaded into the browser; changeToViewMode updates it only after setText succeeds,
	 * and showMap's reload uses whichever mode it holds.
	 */
	private EExpeditParcelShopMapViewMode m_mapMode = EExpeditParcelShopMapViewMode.MAP;
	
	final String httpProtocol = NetworkUtils.getHttpProtocol();
	
	/**
	 * Script snippet whose single %s becomes the marker title; it refers to myOptions.center and
	 * map, so it works only where the page's script defines those names.
	 */
	private final String m_markerTemplate = "var myMarker = new google.maps.Marker({" +
			"position: myOptions.center, map: map, icon: '"+httpProtocol+"://maps.example/parcelshop/pointer.png'," +
			" title: '%s'" +
			"});";
	
	private BoxServiceAddressRecord m_boxMachine = null;
	
	/**
	 * Static so that each SHOW_MAP call, whichever instance is open, can cancel the previous
	 * pending request.
	 */
	private static Timer mapReloadTimer = null;
	
	/**
	 * Debounces display requests: each call cancels the pending timer and schedules a new task 500
	 * ms ahead, so of several calls within half a second only the last reaches the view. A null
	 * address is ignored and leaves any pending request in place.
	 */
	public static void SHOW_MAP( final BoxServiceAddressRecord address ){
		if( address != null ) {
			if( mapReloadTimer != null ) {
				mapReloadTimer.cancel();
			}
			// A fresh Timer is needed because a cancelled one accepts no more tasks; false makes
			// its thread non-daemon.
			mapReloadTimer = new Timer( false );
			mapReloadTimer.schedule( new TimerTask() {
				
				@Override
				public void run() {
					
					// The timer thread is not the UI thread, so the widget work is posted to the
					// display with asyncExec.
					Display.getDefault().asyncExec( new Runnable() {
						
						@Override
						public void run() {
					
							// SafeRunner routes any exception, for example from a null active
							// window, to handleException, which prints the stack trace instead of
							// letting it escape the UI runnable.
							SafeRunner.run( new ISafeRunnable() {
								@Override
								public void run() throws Exception {
										
										IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
										IViewPart view = activePage.findView( ExpeditParcelShopMapView.ID );
										// If the view is not open in the active page, the request
										// is dropped.
										if( view != null ) {
											
											( ( ExpeditParcelShopMapView ) view ).showMap( address );
										}
								}
								
								@Override
								public void handleException( Throwable exception ) {
									exception.printStackTrace();
								}
							} );
							
						}
					} );
				}
			}, 500  );
			
		}
	}
	
	@Override
	public void createPartControl( final Composite parent  ) {
	
		// The vertical sash stacks the description row above the browser; setWeights below gives
		// them 1 and 9 parts, about a tenth and nine tenths of the height.
		final SashForm sashForm = new SashForm( parent, SWT.VERTICAL );
		
		
		final Composite composite = new Composite( sashForm, SWT.NONE );
		final GridLayout gl_composite = new GridLayout( 3, false );
		gl_composite.marginWidth = 1;
		gl_composite.marginHeight = 1;
		gl_composite.verticalSpacing = 1;
		composite.setLayout(gl_composite);
		
		m_description = new Text( composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI );
		m_description.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		m_description.setEditable( false );
		m_description.setEnabled( false );
		
		final Button btnCenter = new Button( composite, SWT.CENTER );
			btnCenter.setLayoutData( new GridData( SWT.CENTER, SWT.FILL, false, true ) );
		btnCenter.setImage( ImagesProvider.getImage( EExpeditImage.ICON_CENTERMAP_16 ) );
		btnCenter.setText( "Centriraj" );
		
		btnCenter.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ){
				m_mapBrowser.execute( "centerMyView();" );
			}
		} );
		
		// No page is loaded here; the browser stays empty until showMap's job or
		// resetToDefaultView calls changeToViewMode.
		m_mapBrowser = new Browser( sashForm, SWT.BORDER );
		m_mapBrowser.addControlListener( new ControlListener() {
			
			@Override
			public void controlResized( ControlEvent e ) {
				
				// Keeps the page's mapid element 20 pixels smaller than the browser in each
				// direction, e.g. an 800 by 600 browser gives 780 and 580.
				m_mapBrowser.execute( "document.getElementById('mapid').style.width= " + ( m_mapBrowser.getSize().x - 20 ) + ";" );
				m_mapBrowser.execute( "document.getElementById('mapid').style.height= " + ( m_mapBrowser.getSize().y - 20 ) + ";" );
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
			}
		} );
		
		
		sashForm.setWeights( new int[]{ 1, 9 } );
	
		
	}
	
	@Override
	public void setFocus() {
		m_mapBrowser.setFocus();
	}
	
	/**
	 * Without force, a request for the mode already shown does nothing; showMap and
	 * resetToDefaultView pass true so the page reloads with new field values. Any failure is
	 * logged and m_mapMode keeps its old value.
	 */
	private void changeToViewMode( final EExpeditParcelShopMapViewMode mode, final boolean force ){
		
		if( m_mapMode == mode && force == false )
			return;
		
		try {
			
			String html = null;
			
			switch( mode ) {
			
				case PANORAMA:
					
					InputStream stream = WorkspaceUtils.getCommonResourceStream( "/resources/googlemap/RS_imgScaleMax.html" );
					// The delimiter \A matches only at the start of input, so next() returns the
					// whole resource as one string.
					html = new Scanner( stream ).useDelimiter( "\\A" ).next();
					
					// With no current record the title placeholder becomes empty; the title is
					// HTML-escaped because it is inserted into markup.
					html = html.replace( "{PARCELSHOP_CODE}", ( m_boxMachine != null ? escapeHtml( m_boxMachine.getTitle() ) : "" ) );
					break;
					
					
				case MAP:
					// load local html document
					stream = WorkspaceUtils.getCommonResourceStream( "/resources/googlemap/leaf.html" );
					html = new Scanner( stream ).useDelimiter( "\\A" ).next();
					
					// Double.toString gives plain decimal text, e.g. 44.3 becomes "44.3".
					html = html.replace( "{CUSTOM_LATITUDE}", Double.toString( m_latitude ) );
					html = html.replace( "{CUSTOM_LONGITUDE}", Double.toString( m_longitude ) );
					html = html.replace( "{CUSTOM_ZOOMLEVEL}", Integer.toString( m_zoomLevel ) );
					html = html.replace( "{CUSTOM_MARKER}", m_marker );
					break;
			}
			
			m_mapBrowser.setText( html );
			
			m_mapMode = mode;
		} catch( Exception e ){
			AppUtils.getLogger().logException( e );
		}
	}
	
	/**
	 * The page is reloaded only when no record was shown before or the code differs, so repeated
	 * calls for the same shop just refresh the fields and text. A coordinate that does not parse
	 * as a double throws; the exception is logged and the later steps are skipped.
	 */
	public void showMap( final BoxServiceAddressRecord boxMachine ) {
		
		final boolean updateMap = ( m_boxMachine == null || m_boxMachine.getCode().equals( boxMachine.getCode() ) == false );
		
		m_boxMachine = boxMachine;
		
		try {	m_latitude = Double.parseDouble( boxMachine.getLatitude() );
				m_longitude = Double.parseDouble( boxMachine.getLongitude() );
				
				m_marker = String.format( m_markerTemplate, escapeJavaScript( boxMachine.getCode() ) );
				m_zoomLevel = 16;
				
				m_description.setText( boxMachine.getCode()+"\n" + boxMachine.getAddress() +
						", " + boxMachine.getPostalCode() + " " + boxMachine.getCity() );
				
				m_description.getParent().layout();
				
				if( updateMap ) {
					
					// The reload runs as a UI job 250 ms later at DECORATE priority and forces the
					// current mode, so the new fields take effect even though the mode is
					// unchanged.
					Job job =  new UIJob( "" ) {
						
						@Override
						public IStatus runInUIThread( IProgressMonitor monitor ) {
							
							changeToViewMode( m_mapMode, true );
							return Status.OK_STATUS;
						}
					};
					
				 	job.setPriority( Job.DECORATE );
				 	job.schedule( 250 );
			}
		}
		catch( Exception e ) {
			AppUtils.getLogger().logException( e );
		}
	}

	/**
	 * Forces the MAP page with the current field values, which after showMap are the last shop's
	 * coordinates and zoom rather than the starting ones.
	 */
	public void resetToDefaultView() {
		changeToViewMode( EExpeditParcelShopMapViewMode.MAP , true);
	}
	
	private static String escapeJavaScript( final String value ) {
		if( value == null )
			return "";
		final StringBuilder sb = new StringBuilder( value.length() + 16 );
		for( int i = 0; i < value.length(); i++ ) {
			final char c = value.charAt( i );
			if( c == '\\' ) {
				sb.append( "\\\\" );
			} else if( c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029' ) {
				sb.append( String.format( "\\u%04x", (int) c ) );
			} else {
				sb.append( c );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the five markup-significant characters with entities, e.g. a<b becomes a&lt;b; null
	 * gives an empty string.
	 */
	private static String escapeHtml( final String value ) {
		if( value == null )
			return "";
		final StringBuilder sb = new StringBuilder( value.length() + 16 );
		for( int i = 0; i < value.length(); i++ ) {
			final char c = value.charAt( i );
			switch( c ) {
				case '&':  sb.append( "&amp;" ); break;
				case '<':  sb.append( "&lt;" ); break;
				case '>':  sb.append( "&gt;" ); break;
				case '"':  sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default:   sb.append( c );
			}
		}
		return sb.toString();
	}
	
	
}
