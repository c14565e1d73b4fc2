/*
 * Decides whether a row of a shipment list view matches a search pattern. A shipment matches when
 * the cell text of any configured column, taken from the list view's label provider, matches the
 * pattern. It also matches when the global ordinal number of any packet or return parcel matches.
 * Elements that are not shipments always pass.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;

import java.util.List;

import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;

/**
 * Filter for the Shipment-List GridViews
 *
 */
public class ShipmentFilter extends AbstractViewFilter {
    
    /**
     * Columns whose cell text is searched; also returned by getFieldsList.
     */
    private final List<EColumnLabel> m_fieldsList;
    private final AbstractRecordListView<?> m_listView;

    public ShipmentFilter(AbstractRecordListView<?> listView, List<EColumnLabel> fieldsList) {
        m_listView = listView;
        m_fieldsList = fieldsList;
    }
    
    @Override
    public boolean match(Object element, String searchPattern) {
        if (element instanceof Shipment) {
            // The view's label provider must implement IExpeditLabelProvider, otherwise the cast
            // throws.
            IExpeditLabelProvider labelProvider = (IExpeditLabelProvider)m_listView.getLabelProvider();
            for (EColumnLabel lbl : m_fieldsList) {
                String cellLabel = labelProvider.getCellText(element, lbl);
                // String.matches tests the whole text as a regular expression: pattern "12" does
                // not match "A123", while ".*12.*" does.
                if (cellLabel.matches(searchPattern)) {
                    return true;
                }
            }
            
            //-------------- in addition to the predefined columns, the ordinal numbers of all packets should also be searchable
            Shipment shipment = (Shipment)element;
            
            if (shipment.getPacketsArray() != null) {                
                for (int i=0; i<shipment.getPacketsArray().length; i++) {
                    if (shipment.getPacketsArray(i).getGlobalOrdinalNr().matches(searchPattern)) {
                        return true;
                    }
                }
            }
            
            if (shipment.getRetoureParcelsArray() != null) {    
                for (int i=0; i<shipment.getRetoureParcelsArray().length; i++) {
                    if (shipment.getRetoureParcelsArray(i).getGlobalOrdinalNr().matches(searchPattern)) {
                        return true;
                    }
                }
            }

        }
        else {
            // Non-shipment elements are never filtered out.
            return true;
        }
        return false;
    }
    
    
    @Override
    public List<EColumnLabel> getFieldsList() {
        return m_fieldsList;
    }

}
