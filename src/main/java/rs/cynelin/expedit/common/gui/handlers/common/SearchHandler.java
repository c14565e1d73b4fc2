/*
 * Runs a record search for the list view that WorkbenchUtils finds. It asks the session's
 * DataProvider for the search handler that matches the view's record class. It parses optional
 * from and to dates from the command parameters, then passes them to executeSearch with the
 * free-text parameter and the current user's UID. A successful search refreshes the view, and a
 * failed one is shown through WorkbenchUtils.showDBResponse. A date that cannot be parsed stops
 * the command before any search is made.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.dbhandler.IExpeditRecordSearch;

/**
 * Handler for search functionality.
 */
public class SearchHandler extends AbstractHandler implements IHandler {
  public static final String ID              = SearchHandler.class.getSimpleName();

  /**
   * Dates must match DateTimeUtils.DATE_FORMAT_INTERNAL, and an absent or empty value leaves that
   * side of the range unbounded.
   */
  public static final String PARAM_DATE_FROM = "dateFrom";

  public static final String PARAM_DATE_TO   = "dateTo";

  public static final String PARAM_STRING    = "paramString";

  @Override
  public final Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchPart activePart = WorkbenchUtils.findListView();
    // If no list view is found, or the part is not an AbstractRecordListView, the command does
    // nothing.
    if (activePart != null && activePart instanceof AbstractRecordListView) {
      AbstractRecordListView< ? > editorView = (AbstractRecordListView< ? >) activePart;
      Class< ? extends AbstractRecordType> recordClass = editorView.getRecordClass();

      SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
      IExpeditRecordSearch< ? extends AbstractRecordType> handler = sessionDataProvider.getDataProvider().getSearchHandler(recordClass);
      // A record class with no search handler gets an information dialog instead of a search.
      if (handler != null) {
        String prmDateFrom = event.getParameter(PARAM_DATE_FROM);
        String prmDateTo = event.getParameter(PARAM_DATE_TO);
        String prmParamString = event.getParameter(PARAM_STRING);
        Calendar dateFrom;
        Calendar dateTo;
        try {
          // A null or empty parameter sets the bound to null, and that null is passed as is to
          // executeSearch.
          if (prmDateFrom != null && prmDateFrom.length() > 0) {
            dateFrom = new GregorianCalendar();
            // Only the parsed date is set, and the rest of the calendar is left as setTime fills
            // it in.
            dateFrom.setTime(DateTimeUtils.DATE_FORMAT_INTERNAL.parse(prmDateFrom));
          }
          else {
            dateFrom = null;
          }
          if (prmDateTo != null && prmDateTo.length() > 0) {
            dateTo = new GregorianCalendar();
            dateTo.setTime(DateTimeUtils.DATE_FORMAT_INTERNAL.parse(prmDateTo));
          }
          else {
            dateTo = null;
          }
        }
        catch (ParseException e) {
          // show error
          AppUtils.getLogger().logException(e);
          // Either date failing to parse logs the exception, shows an internal-error dialog with
          // the code SH001, and returns before searching.
          MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error_InternalErrorTitle, String.format(
              Messages.Error_InternalErrorMessage, "SH001"));
          // skip all
          return Boolean.FALSE;
        }

        DBResponse response;
        // The free-text parameter is passed through unchecked and may be null.
        response = handler.executeSearch(sessionDataProvider.getDataProvider().getUserProfile().getUID(), dateFrom, dateTo,
            prmParamString);

        if (response.isOK()) {
          // The view is refreshed only after an OK response, and any other response is shown to
          // the user instead.
          editorView.refresh();
        }
        else {
          WorkbenchUtils.showDBResponse(response);
        }
      }
      else {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.Error_InternalErrorTitle,
            Messages.NotImplementedHandler_1);
      }
    }
    // FALSE is returned on every path, including a successful search.
    return Boolean.FALSE;
  }
}
