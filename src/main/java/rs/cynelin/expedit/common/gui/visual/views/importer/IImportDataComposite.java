/*
 * Declares the operations of an import view: loading entries together with the fields in use,
 * adapting maps from field to string value into entries, fixing values, checking for errors and
 * duplicates, and running the import under a progress monitor, which returns each entry paired
 * with a string.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;

public interface IImportDataComposite
{
   /**
    * Patterns for String.format with one %s argument; the translated label text is fixed into each
    * pattern when the interface is initialised.
    */
   public static final String RECEIVER_FLD_FORMAT = Messages._F_RECIPIENT + ": %s";
   public static final String SENDER_FLD_FORMAT = "[ " + Messages._F_SHIPPER + ": %s ]";
   public static final String RETOURE_FLD_FORMAT = "[ " + Messages._F_RETOURE_RECIPIENT + ": %s ]";
   public static final String SERVICE_QUESTION_FORMAT = "%s?";

   public void loadData( List<EImportConnectingField> usedFields, List<IImportDataEntry> dataEntries );
   
   public List< Pair< String, IImportDataEntry > > importData( IProgressMonitor monitor, List<EImportConnectingField> headerValues );

   public List<IImportDataEntry> adapt( List< Map< EImportConnectingField, String >> dataValues );
   
   public void autoFixValues();
   
   public void checkForErrors();

   public boolean hasErrors();

   public AbstractImportTableViewer getViewer();

   public Class< ? extends AbstractImportDataEntry > getEntryClass();

   Map< String, List<Integer> > checkForDuplicates( boolean onlyEmptyVals );
   

}
