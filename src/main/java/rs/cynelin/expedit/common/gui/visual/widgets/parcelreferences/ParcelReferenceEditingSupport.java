/*
 * Lets a table column edit one of a parcel's (Packet) three reference texts, chosen by the
 * reference field given at construction. JFace reads the text through getValue and, after typing,
 * passes the string to setValue. setValue writes it into the packet and into the current
 * shipment's matching reference cache, which holds one entry per colli joined by "#@%". It then
 * notifies the modify listener and refreshes the viewer, keeping its selection.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences;

import e10.Packet;
import e10.Shipment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.utils.StringUtils;

/**
 * @see rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite
 *
 */
public class ParcelReferenceEditingSupport extends EditingSupport {

	private final CellEditor m_cellEditor;
	private final EEditorFieldsShipment m_referenceField;
	private final ParcelReferenceComposite m_parcelReferenceComposite;
	private final ModifyListener m_modifyListener;
	
	public ParcelReferenceEditingSupport(ParcelReferenceComposite parcelReferenceComposite,
											TableViewer viewer,
											EEditorFieldsShipment referenceField,
											ModifyListener modifyListener) {
		
		super(viewer);
		m_parcelReferenceComposite = parcelReferenceComposite;
		m_referenceField = referenceField;
		m_modifyListener = modifyListener;
		// One text editor serves every row of this column; its length limit comes from
		// REFERENCE_1's maximum length.
		m_cellEditor = new TextCellEditor(viewer.getTable());
		((Text) m_cellEditor.getControl()).setTextLimit(EEditorFieldsShipment.REFERENCE_1.getMaxLenth());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return m_cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		
		Packet p = (Packet) element;
		
		switch (getReferenceField()) {
		case REFERENCE_1:
			return p.getReference1();
		case REFERENCE_2:
			return p.getReference2();
		case REFERENCE_3:
			return p.getReference3();
		default:
			return null;
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		Shipment shipment = getParcelReferenceComposite().getCurrentShipment();
		// Without a current shipment the whole edit is dropped, so the packet also keeps its old
		// text.
		if(shipment == null) {
			return;
		}
		
		Packet p = (Packet) element;
		String ref = (String) value;
		
		// Ordinal numbers start at 1 and cache positions start at 0, so packet 3 writes to
		// position 2.
		int listOrdinal = p.getOrdinalNr()-1;
		int numberOfCollis = shipment.getNumberOfCollis();
		
		switch (getReferenceField()) {
		case REFERENCE_1:
			
			shipment.setReference1Cache(updateRefCache(shipment.getReference1Cache(), listOrdinal, ref, numberOfCollis));
			p.setReference1(ref);
			break;
		case REFERENCE_2:
			
			shipment.setReference2Cache(updateRefCache(shipment.getReference2Cache(), listOrdinal, ref, numberOfCollis));
			p.setReference2(ref);
			break;
		case REFERENCE_3:
			
			shipment.setReference3Cache(updateRefCache(shipment.getReference3Cache(), listOrdinal, ref, numberOfCollis));
			p.setReference3(ref);
			break;
		default:
			//nothing to do here
		}
		
		// The listener receives a null event, so it must not read from it. The selection is saved
		// before the refresh and set back afterwards.
		getModifyListener().modifyText(null);
		ISelection selection = getViewer().getSelection();
		getViewer().refresh();
		getViewer().setSelection(selection);
	}
	
	public EEditorFieldsShipment getReferenceField() {
		return m_referenceField;
	}

	public ParcelReferenceComposite getParcelReferenceComposite() {
		return m_parcelReferenceComposite;
	}
	
	//########################  PRIVATE SECTION ########################
	
	/*
	 * make sure, the returned string has the same number of refs as in collis;
	 * but...still may have not enough, yet...
	 */
	private String updateRefCache(String oldCache, int listPosition, String newValue, int newCacheSize) {
		
		// Rebuilds the cache with exactly newCacheSize entries. Old entries are copied by
		// position, missing ones become empty and extras are dropped. listPosition then gets the
		// new value unless it lies past the end. Example: if the old cache splits into [a, b],
		// size 3, position 2 and value c give [a, b, c]. With size 1 the result is [a] and c is
		// lost.
		List<String> refsCacheOld = StringUtils.splitAsList(oldCache, "#@%", false, true);
		List<String> refsCacheNew = new ArrayList<String>();
		
		for (int i = 0; i < newCacheSize; i++) { refsCacheNew.add(""); }
		
		int cntMax = Math.min(refsCacheNew.size(), refsCacheOld.size());
		for (int i = 0; i < cntMax; i++) {
			refsCacheNew.set(i, refsCacheOld.get(i));
		}
		
		if(listPosition < refsCacheNew.size()) {
			refsCacheNew.set(listPosition, newValue);
		}
		
		return StringUtils.join(refsCacheNew, "#@%", false, true);
	}
	
	private ModifyListener getModifyListener() {
		return m_modifyListener;
	}

}
