/*
 * Describes how one column of an external import source, identified by its title and ordinal, maps
 * to an application field. An entry can be virtual, carrying a fixed value instead of reading the
 * column. Two shared placeholder fields stand for a column that is not imported and for a virtual
 * column. Neither placeholder belongs to the field enum, so asking either for its enum name
 * throws.
 */
package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;

public class ImportDataConnectionEntry 
{
	private final String      	          m_externalFieldTitle;
	private final int				      m_externalFieldOrdinal;
	private final EImportConnectingField  m_expeditFieldID;
	
	private final boolean                 m_isVirtual;
	private final String                  m_virtualValue;

	public ImportDataConnectionEntry(final String externalFieldTitle, final int externalFieldOrdinal, final EImportConnectingField expeditFieldID, 
									 final boolean isVirtual, final String virtualValue) 
	{
		m_externalFieldTitle   = externalFieldTitle;
		m_externalFieldOrdinal = externalFieldOrdinal;		
		m_expeditFieldID       = expeditFieldID;
		
		m_isVirtual            = isVirtual;
		m_virtualValue         = virtualValue;		
	}

	/**
	 * Plain mapping: not virtual, and the virtual value is empty rather than null.
	 */
	public ImportDataConnectionEntry(final String externalFieldTitle, final int externalFieldOrdinal, final EImportConnectingField expeditFieldID) {
		this(externalFieldTitle, externalFieldOrdinal, expeditFieldID, false, "");
	}
	
	public String getExternalFieldTitle() { return m_externalFieldTitle; }
	public int getExternalFieldOrdinal() { return m_externalFieldOrdinal; }
	
	public EImportConnectingField getExpeditFieldID() { return m_expeditFieldID; }

    public boolean isVirtual()     { return m_isVirtual; }
    public String getVirtualValue() { return m_virtualValue; }

	/**
	 * Marks a column that is not imported: not required, connectable or editable, with a maximum
	 * length of zero. Its getEnumName throws IllegalStateException, so code must test for this
	 * object before asking for its name.
	 */
	public static EImportConnectingField _NO_IMPORT_FLD = new EImportConnectingField() {
		public String getLabelText() { return Messages.PreviewTableComposite_0; }
		public boolean isRequired() { return false; }
		public boolean isConnectable() { return false; }
		public boolean isEditable() { return false; }
		@Override
		public String getEnumName() {
			throw new IllegalStateException("[IDCE001] Unknown EImportConnectingField.");
		}
		@Override
		public int getMaxLength() {
			return 0;
		}
	};	
	/**
	 * Differs from the no-import placeholder only in being editable, so the user can type the
	 * virtual value, and in its fixed label and error code.
	 */
	public static EImportConnectingField _VIRTUAL_FLD = new EImportConnectingField() {
		public String getLabelText() { return "[virtual]"; }
		public boolean isRequired() { return false; }
		public boolean isConnectable() { return false; }
		public boolean isEditable() { return true; }
		@Override
		public String getEnumName() {
			throw new IllegalStateException("[IDCE002] Unknown EImportConnectingField.");
		}
		@Override
		public int getMaxLength() {
			return 0;
		}
	};		
}
