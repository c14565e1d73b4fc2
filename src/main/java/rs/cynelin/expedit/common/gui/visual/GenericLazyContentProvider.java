package rs.cynelin.expedit.common.gui.visual;

import e10.AbstractRecordType;

import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

import rs.cynelin.expedit.common.gui.SessionDataProvider;

/**
 * <p>
 * Generic implementation of IStructuredContentProvider and ILazyContentProvider. It assumes that table viewer input is a list of records
 * (i.e. objects which type is derived from {@link AbstractRecordType}).
 * </p>
 * <p>
 * Expects that {@link Viewer} (in this case {@link TableViewer}) passed in the constructor uses virtual mode i.e. its style bit should be set to
 * SWT.VIRTUAL.
 * </p>
 */
public class GenericLazyContentProvider<T extends AbstractRecordType> implements IStructuredContentProvider, ILazyContentProvider {

  /**
   * Table being displayed by this provider
   */
  private TableViewer m_viewer;

  /**
   * Currently displayed list of elements
   */
  private List<T> m_elements;

  public GenericLazyContentProvider(TableViewer tableViewer) {
    m_viewer = tableViewer;
  }

  public void dispose() {
  }

  /**
   * Returns an array copy, and the input must be a List of records.
   */
  public Object[] getElements(Object newInput) {
    @SuppressWarnings("unchecked")
    List<T> array = (List<T>)newInput;
    return array.toArray();
  }

  @SuppressWarnings("unchecked")
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // During shutdown the new input is ignored, so m_elements keeps the previous list.
    if( SessionDataProvider.isShutdownInProgress() ) {
      return;
    }

    m_elements = (List<T>)newInput;

    // A null input leaves the item count unchanged, and a disposed control is not touched.
    if( m_elements != null && !m_viewer.getControl().isDisposed() ) {
      m_viewer.setItemCount(m_elements.size());
    }
  }

  public void updateElement(int index) {
    // Indexes past the end of the current list are skipped. This needs inputChanged to have set a
    // list first.
    if( index < m_elements.size() ) {
      m_viewer.replace(m_elements.get(index), index);
    }
  }
}
