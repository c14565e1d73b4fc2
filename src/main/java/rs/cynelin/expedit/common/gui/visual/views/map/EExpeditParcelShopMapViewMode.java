/*
 * Lists the two display modes of the parcel shop map view, each with a fixed label string returned
 * by getButtonLabel.
 */
package rs.cynelin.expedit.common.gui.visual.views.map;

public enum EExpeditParcelShopMapViewMode {
	MAP		( "Mapa" ),
	PANORAMA( "Slika" );
	
	private final String m_buttonLabel;
	
	private EExpeditParcelShopMapViewMode( String buttonLabel ) {
		m_buttonLabel = buttonLabel;
	}
	
	public String getButtonLabel(){
		return m_buttonLabel;
	}
}
