package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TableItem;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Menu action of the import tables that sets a field to a new value in all checked rows.
 * 
 */
public class ImportMenuActionConvertTo extends Action {

  private final EImportConnectingField m_field;
  private final String m_newValue;
  private final AbstractImportTableViewer m_viewer;

  /**
   * Create the action.
   */
  public ImportMenuActionConvertTo(AbstractImportTableViewer viewer, EImportConnectingField field,
                                   String newValue, String newValueLabel) {
    super(String.format(Messages.ImportShipmentComposite_19,newValueLabel));
    this.m_viewer = viewer;
    this.m_field = field;
    this.m_newValue = newValue;

    // icon
    this.setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_APPLOGO_16));
  }

  @SuppressWarnings("unchecked")
  public void run() {
    // The input must be a List, and row i of the table must hold element i of that list. The
    // checked rows are matched by position.
    List<AbstractImportDataEntry> data = (List<AbstractImportDataEntry>) this.m_viewer.getInput();
    TableItem[] items = this.m_viewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      // Only checked rows are changed. If no row is checked, the action only refreshes.
      if (items[i].getChecked()) {
        // get entry for i-th table item
        AbstractImportDataEntry entry = data.get(i);
        // store new value in the entry
        entry.setFieldValue(this.m_field, this.m_newValue);
      }
    }
    // refresh view representation
    this.m_viewer.refresh();
  }
}
