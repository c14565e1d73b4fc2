package rs.cynelin.expedit.common.gui.visual;

import e10.AbstractRecordType;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Used in collection of information about selected records in tables
 */
public class ExpeditCheckTableViewerSelectionListener<T extends AbstractRecordType> implements Listener {
  
  /**
   * Map of selected records in the table, keyed by record UID.
   */
  private final Map<Integer, T> m_selectionMap = new TreeMap<Integer, T>(); 

  /**
   * A checked item adds its record under its UID, and an unchecked one removes it. Disposed items
   * are ignored. The item must be a TableItem holding a T.
   */
  public void handleEvent(Event e) {
    Widget w = e.item;
    if( !w.isDisposed() ) {
      @SuppressWarnings("unchecked")
      T data = (T)w.getData();
      if( ((TableItem)w).getChecked() ) {
        m_selectionMap.put(data.getUID(), data);
      } else {
        m_selectionMap.remove(data.getUID());
      }
    }
  }

  public void addToSelection(T data) {
    m_selectionMap.put(data.getUID(), data);
  }

  /**
   * Remove all selected items from collection.
   */
  public void unselectAll() {
    m_selectionMap.clear();
  }

  /**
   * Getter for collected records.
   * 
   * @return Collection of selected records.
   */
  public Collection<T> getSelection() {
    // This is a live view ordered by ascending UID, not a copy. Later checks and unselectAll
    // change it.
    return m_selectionMap.values();
  }
}
