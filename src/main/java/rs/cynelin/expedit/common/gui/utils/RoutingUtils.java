/*
 * Looks up a route for an address from the web routing service. For the CITY_EXPRESS_SERBIA
 * configuration with vehicle couriers, a default route triggers retries with substitute postal
 * codes.
 */
package rs.cynelin.expedit.common.gui.utils;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.IServiceCenter;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.PostalCodeMasquerade;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

public class RoutingUtils {

	/**
	 * Without a default service center there is nothing to build the descriptor from, so the
	 * result is null.
	 */
	public static Route getBestWebRoute(String rawAddress, int postalCode, String city, boolean isParcelShop,
			boolean isParcelLocker, IServiceCenter defaultCenter, int defaultRouteNumber, ERouteCourierType routeCourierType) {
		if( defaultCenter != null ) {
			RoutePerAddressDescriptor addressDescriptor = new RoutePerAddressDescriptor(
					rawAddress, postalCode, city, isParcelShop, isParcelLocker,
					defaultCenter.getCenterAbbr(), defaultCenter.getCenterID(),
					defaultRouteNumber);
			return getBestWebRoute(addressDescriptor,routeCourierType);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null when the service is disabled, or when any exception occurs, which is logged
	 * under code RU001.
	 */
	public static Route getBestWebRoute(RoutePerAddressDescriptor addressDescriptor, ERouteCourierType routeCourierType) {
		try {
			RoutingTableWebRoutes webRoutes=RoutingTableWebRoutes.getInstance();
			if(!webRoutes.isServiceEnabled()) return null;
			
			boolean checkMaskedAlternatives=WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)
					&& ERouteCourierType.VEHICLE == routeCourierType;
			if(!checkMaskedAlternatives) {
				return webRoutes.getRoute(addressDescriptor, routeCourierType);
			}
			
			Route route = webRoutes.getRoute(addressDescriptor, routeCourierType);
			// This postal code only carries the number and city needed to look up mask
			// replacements.
			PostalCode postalCode = new PostalCode(0, Integer.toString(addressDescriptor.getPostalCode()), null, addressDescriptor.getCity(), null, null, 0, 0);
			PostalCode[] maskReplacements=PostalCodeMasquerade.getMaskReplacements(postalCode);
			// no alternative?
			if(maskReplacements==null||maskReplacements.length<=0) {
				return route;
			}
			
			// is default assigned route?
			if(route==null || (!route.isCnetDefaultRoute())) {
				return route;
			}
			
			// try alternatives
			for(PostalCode codeReplacement:maskReplacements) {
				RoutePerAddressDescriptor descriptorReplacement = new RoutePerAddressDescriptor(
						addressDescriptor.getRawAddress(), Integer.parseInt(codeReplacement.getPostalCode()), codeReplacement.getCity(),
						addressDescriptor.isParcelShopAddress(), addressDescriptor.isParcelLockerAddress(), 
						codeReplacement.getServiceCenter().getCenterAbbr(), codeReplacement.getServiceCenter().getCenterID(), codeReplacement.getRouteNr());
				
				Route routeReplacement = webRoutes.getRoute(descriptorReplacement, routeCourierType);
				if(routeReplacement != null && !routeReplacement.isCnetDefaultRoute()) {
					return routeReplacement;
				}
			}
			
			return route;
			
		} catch(Exception e) {
			AppUtils.getLogger().logError("[RU001] " + e.getMessage(), true); //$NON-NLS-1$
		}
		return null;
	}
}
