/*
 * Keys for session variables, each pairing a dotted property label with a default value. The two
 * country codes take String defaults and every flag or right takes a Boolean. Only these two
 * constructor overloads exist, so no other default type can be declared. Callers get the default
 * as Object and must cast it to the type its constant used.
 */
package rs.cynelin.expedit.common.gui;

public enum SESSIONVARS
	{
		COUNTRY_CODE_APPLICATION("rs.cynelin.expedit.language.application", "XX"),
		COUNTRY_CODE_GUI("rs.cynelin.expedit.language.gui", "XX"),
		IS_DEBUG_MODE("rs.cynelin.expedit.debug.enabled", false),
		IS_USER_LOGGED_IN("rs.cynelin.expedit.common.userLoggedIn", false),
		IS_IMPORT_ENABLED("rs.cynelin.expedit.common.importEnabled", true),
		IS_B2C_PARTNER_SERBIA("rs.cynelin.expedit.common.b2cPartnerSerbia", false),
		IS_SCAN_AND_PRINT_SHIPMENTS_ENABLED("rs.cynelin.expedit.scan.and.print.shipments.enabled", false),
		IS_AUTOIMPORT_ENABLED("rs.cynelin.expedit.common.autoImportEnabled", false),
		IS_POWERUSER_ADDRESSBOOK("rs.cynelin.expedit.common.poweruser.addressbook", false),
		IS_SERVICE_LOCAL("rs.cynelin.expedit.common.serviceLocal", false),
		RIGHT_GLOBAL_SETTINGS("rs.cynelin.expedit.common.right.globalSettings", false),
		RIGHT_EDIT_ADMINS("rs.cynelin.expedit.common.right.editAdmins", false),
		;

		private final String m_lbl;
		/**
		 * Stored as Object so both constructor overloads can share one field.
		 */
		private final Object m_defaultValue;

		private SESSIONVARS(String lbl, Boolean defaultValue)
		{
			m_lbl = lbl;
			m_defaultValue = defaultValue;
		}

		private SESSIONVARS(String lbl, String defaultValue)
		{
			m_lbl = lbl;
			m_defaultValue = defaultValue;
		}

		public String getLabel()
		{
			return m_lbl;
		}
		
		public Object getDefaultValue()
		{
			return m_defaultValue;
		}
	}
