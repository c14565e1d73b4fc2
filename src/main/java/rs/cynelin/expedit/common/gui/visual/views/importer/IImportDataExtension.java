/*
 * Contract for plugins that read import files: each reports the data formats it supports and reads
 * a file into a two-dimensional string array, reporting failure as ExpeditException. The constants
 * hold identifiers for the extension point, its element and the class attribute.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.io.File;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;

public interface IImportDataExtension
{
   public static final String EXTENSION_POINT_ID = "rs.cynelin.expedit.extension.poi";

   public static final String EXTENSION_ELEMENT_ID = "format";

   public static final String ELEMENT_CLASS_IMPLEMENTATION_ID = "class";

   
   public EExternalDataFormat[] getSupportedFormats();

   public String[][] getDataArray( File dataFile ) throws ExpeditException;
}
