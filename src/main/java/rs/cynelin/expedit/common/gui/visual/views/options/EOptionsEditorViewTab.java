/*
 * Declares six plain constants, with no fields or methods, naming options editor tabs.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

public enum EOptionsEditorViewTab {	OPTIONS_PRINTING , OPTIONS_EDITING, OPTIONS_DATA_EXCHANGE, OPTIONS_BACKUP, OPTIONS_MAIL_SETTINGS, OPTIONS_AUTO_IMPORT}
