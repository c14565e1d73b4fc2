/*
 * Two-value sort direction: ascending or descending order.
 */
package rs.cynelin.expedit.common.gui.types;

public enum ESortingOrder {
	ASCENDING,
	DESCENDING
}
