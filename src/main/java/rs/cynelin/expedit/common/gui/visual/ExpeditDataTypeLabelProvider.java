/*
 * Produces labels for record objects, using either the short or the full text from
 * ExpeditXmlTypeUtils, as fixed at construction.
 */
package rs.cynelin.expedit.common.gui.visual;

import e10.AbstractRecordType;

import org.eclipse.jface.viewers.LabelProvider;

import rs.cynelin.expedit.common.gui.utils.ExpeditXmlTypeUtils;

/**
 * Simple label provider for generated data types.
 * 
 */
public class ExpeditDataTypeLabelProvider<T extends AbstractRecordType> extends LabelProvider {

  private final boolean m_useShortLabels;
  
  public ExpeditDataTypeLabelProvider(boolean useShortLabels) {
    m_useShortLabels = useShortLabels;
  }
  
  @Override
  public String getText(Object element) {
    // Null and non-record elements are shown as "-"; the instanceof check alone already excludes
    // null.
    if( element != null && element instanceof AbstractRecordType ) {
      @SuppressWarnings("unchecked")
      T field = (T)element;
      ExpeditXmlTypeUtils<AbstractRecordType> utils = new ExpeditXmlTypeUtils<AbstractRecordType>(field);
      return m_useShortLabels ? utils.toStringShort() : utils.toString();
    } else
      return "-";
  }
}
