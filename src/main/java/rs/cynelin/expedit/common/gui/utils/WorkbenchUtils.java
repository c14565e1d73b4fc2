/*
 * Finds views in the active Eclipse workbench page, switches, closes and resets perspectives, sets
 * view states, shows database responses as dialogs, and saves or restores the column widths and
 * order of list views. The view lookups return null, or an empty list, while the session reports a
 * shutdown in progress. Saved column settings go into the logged-in user's workspace configuration
 * profile, keyed by user id and the view's simple class name, and restore reads the same entry
 * back. Restore applies settings only when the saved column count equals the viewer's current
 * column count.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.UserProfile;
import e10.WorkbenchViewColumnPropertySet;
import e10.WorkbenchViewPropertySet;
import e10.WorkspaceConfigurationProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.ILoginView;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public final class WorkbenchUtils {

	/**
	 * Only static members are offered, so instances are never created.
	 */
	private WorkbenchUtils() {}

	/*
	 * Retrieve a part from the current perspective by its view id.
	 */
	public static final IWorkbenchPart findPartInCurrentPerspective(String partID) {
		// Passes false, so a view whose part has not been created yet yields null rather than
		// being instantiated.
		return findPartInCurrentPerspective(partID, false);
	}
	
	/*
	 * Retrieve a part from the current perspective by its view id,
	 * optionally restoring it.
	 */
	public static final IWorkbenchPart findPartInCurrentPerspective(String partID, boolean activatePart) {
		// If there is no active window return null.
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return null;
		}

		// If the active page has no such view return null.
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();		
		IViewReference viewReference = activePage.findViewReference(partID);
		if (viewReference == null) {
			return null;
		}

		// With activatePart true the reference creates or restores the part if needed; with false,
		// an uncreated part gives null.
		return viewReference.getPart(activatePart);
	}

	/**
	 * Returns the first editor view in the order the page lists its view references, or null
	 * during shutdown or when the page has none.
	 */
	public static final AbstractRecordEditorView<?> findEditorView() {
		if(SessionDataProvider.isShutdownInProgress()) {
			return null;
		}
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for( IViewReference viewReference : workbenchPage.getViewReferences()) {
			// Each reference is resolved to its part through the page by id.
			IViewPart viewPart = workbenchPage.findView(viewReference.getId());
			if(viewPart instanceof AbstractRecordEditorView<?>) {
				return (AbstractRecordEditorView<?>)viewPart;
			}
		}
		return null;
	}
  
	/**
	 * Same scan as findEditorView but for list views; only the first match is returned.
	 */
	public static final AbstractRecordListView<?> findListView()
	{
		if(SessionDataProvider.isShutdownInProgress())
		{
		  return null;
		}
  
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for( IViewReference viewReference : workbenchPage.getViewReferences())
		{
		  IViewPart viewPart = workbenchPage.findView(viewReference.getId());
		  if(viewPart instanceof AbstractRecordListView<?>)
		  {
		    return (AbstractRecordListView<?>) viewPart;
		  }
		}
		return null;
	}
	
	/**
	 * Unlike findListView, collects every list view and also guards a missing window or page,
	 * returning an empty list rather than null in every early exit.
	 */
	public static final List<AbstractRecordListView<?>> findListViews()
	{
		List<AbstractRecordListView<?>> lstViews = new ArrayList<AbstractRecordListView<?>>();
		if(SessionDataProvider.isShutdownInProgress())
		{
		  return lstViews;
		}
		IWorkbenchWindow _window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		if(_window == null) {
        	return lstViews;
		}
		
		IWorkbenchPage workbenchPage = _window.getActivePage();
		if (workbenchPage == null) {
        	return lstViews; 
        }		
		for( IViewReference viewReference : workbenchPage.getViewReferences())
		{
		  IViewPart viewPart = workbenchPage.findView(viewReference.getId());
		  if(viewPart instanceof AbstractRecordListView<?>)
		  {
		    lstViews.add((AbstractRecordListView<?>) viewPart);
		  }
		}
		return lstViews;
	}


	public static final ILoginView findLoginView() {
		if(SessionDataProvider.isShutdownInProgress()) {
			return null;
		}
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for( IViewReference viewReference : workbenchPage.getViewReferences()) {
			IViewPart viewPart = workbenchPage.findView(viewReference.getId());
			if(viewPart instanceof ILoginView) {
				return (ILoginView)viewPart;
			}
		}
		return null;
	}

	/**
	 * The action sets are hidden again after the switch so the newly shown perspective does not
	 * show them either.
	 */
	public final static void showPerspective(String perspectiveID) throws WorkbenchException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow currentWindow = workbench.getActiveWorkbenchWindow();		
		workbench.showPerspective(perspectiveID, currentWindow);
		hideSystemToolbarContributions();
	}
	
	public final static void closePerspective(String perspectiveID) throws WorkbenchException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow currentWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage currentPage = currentWindow.getActivePage();
		IPerspectiveDescriptor descriptor = workbench.getPerspectiveRegistry().findPerspectiveWithId(perspectiveID);
		// The flags save dirty parts (true) and keep the page open (false) while closing only this
		// perspective.
		currentPage.closePerspective(descriptor,true, false);
	}

	/*
	 * Utility methods for controlling where the views are located and their sizes.
	 */
	public final static IViewPart showView(String perspectiveID, String viewID, boolean maximizeView)
			throws WorkbenchException {
		// must first make sure the perspective we want is shown.
		showPerspective(perspectiveID);
		// The page is taken after showPerspective so the view opens in the perspective just shown.
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.showView(viewID);
		IViewReference ref = page.findViewReference(viewID);
		// A false flag puts the view back to its normal restored size rather than leaving a
		// previous maximized state.
		page.setPartState(ref, maximizeView? IWorkbenchPage.STATE_MAXIMIZED : IWorkbenchPage.STATE_RESTORED);
		return view;	
	}
	
	/**
	 * Shows the view restored, then sets the restored state once more through the page of the
	 * view's own window.
	 */
	public final static void restoreView(String perspectiveID, String viewID) throws WorkbenchException {
		IViewPart view = showView(perspectiveID,viewID,false);
		IWorkbenchPage page = view.getSite().getWorkbenchWindow().getActivePage();
		IViewReference ref = page.findViewReference(viewID);
		page.setPartState(ref, IWorkbenchPage.STATE_RESTORED);	
	}
	
	public final static void maximizeView(String perspectiveID, String viewID) throws WorkbenchException {
		showView(perspectiveID,viewID,true);
	}

	/**
	 * The view is first shown restored via showView, then switched to minimized.
	 */
	public final static void minimizeView(String perspectiveID, String viewID) throws WorkbenchException {
		IViewPart view = showView(perspectiveID,viewID,false);
		IWorkbenchPage page = view.getSite().getWorkbenchWindow().getActivePage();
		IViewReference ref = page.findViewReference(viewID);
		page.setPartState(ref, IWorkbenchPage.STATE_MINIMIZED);	
	}

	/**
	 * Resets the layout first, then each list view's columns to their defaults, then hides the
	 * system action sets that a reset can bring back.
	 */
	public static final void resetCurrentPerspective() {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		workbenchPage.resetPerspective();
		for(AbstractRecordListView<?> view : findListViews()) {
			WorkbenchUtils.resetViewStateToDefault(view);
		}
		hideSystemToolbarContributions();
	}
		
	/**
	 * The page is looked up again for each id and every listed action set is hidden in it.
	 */
	public final static void hideSystemToolbarContributions() {
		List<String> lstActionSetIDsToHide = new ArrayList<String>();
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.presentation");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.openExternalFile");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.navigation");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.openExternalFile");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.navigation");
		lstActionSetIDsToHide.add("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
		lstActionSetIDsToHide.add("org.eclipse.ui.actionSet.keyBindings");
		lstActionSetIDsToHide.add("org.eclipse.ui.WorkingSetActionSet");
		lstActionSetIDsToHide.add("org.eclipse.update.ui.softwareUpdates");
		lstActionSetIDsToHide.add("org.eclipse.search.searchActionSet");
		for(String id : lstActionSetIDsToHide) {
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			workbenchPage.hideActionSet(id);
		}
	}
	
	public static void showDBResponse(final DBResponse response) {
        // The dialog is queued on the UI thread, so this may be called from any thread and returns
        // before the dialog opens.
        Display.getDefault().asyncExec( new Runnable() {
            
            public void run() {
                Shell shell = Display.getDefault().getActiveShell();
                // Response types other than OK, WARNING and ERROR show no dialog.
                switch(response.getResponseType()) {
                case OK:
                    MessageDialog.openInformation(shell,Messages._INFORMATION,response.getMessage() );
                    break;
                case WARNING:
                    MessageDialog.openWarning(shell,Messages._WARNING,response.getMessage());
                    break;
                case ERROR:
                    MessageDialog.openError(shell,Messages.Error_GeneralErrorTitle, response.getMessage());
                    break;
                }
            }
        });
        
    }
	
	/**
	 * Sets each column to the default width from the view's field list and puts the columns back
	 * in creation order; returns false when nobody is logged in or the viewer is neither a table
	 * nor a tree.
	 */
	public static final boolean resetViewStateToDefault(AbstractRecordListView<?> view) {
		if(SessionDataProvider.getInstance().isUserLoggedIn()== false) {
			return false;
		}
		ColumnViewer colViewer = view.getViewer();
		if(colViewer instanceof TableViewer) {
			TableViewer _viewer = (TableViewer)colViewer;
			// The order array has one slot per column, while the loop walks the field list by
			// position, pairing field i with column i.
			int[] orders = new int[_viewer.getTable().getColumnCount()];
		    int i = 0;
			for(EColumnLabel fld : view.getFieldsList()) {
				_viewer.getTable().getColumn(i).setWidth(fld.getWidth());
				// The index is taken before the increment, so for i = 0 it stores 0 and i becomes
				// 1; three columns end as {0, 1, 2}.
				orders[i] = i++;
			}				
			_viewer.getTable().setColumnOrder(orders);
			return true;
		} else if(colViewer instanceof TreeViewer) {
			TreeViewer _viewer = (TreeViewer)colViewer;
			int[] orders = new int[_viewer.getTree().getColumnCount()];
		    int i = 0;
			for(EColumnLabel fld : view.getFieldsList()) {
				_viewer.getTree().getColumn(i).setWidth(fld.getWidth());
				orders[i] = i++;
			}				
			_viewer.getTree().setColumnOrder(orders);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Captures the current column order and widths of a list view into the user's profile entry
	 * for that view class, creating the entry when none exists.
	 */
	public static final boolean saveViewState(AbstractRecordListView<?> view) {
		if(SessionDataProvider.getInstance().isUserLoggedIn()== false) {
			return false;
		}
		UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();			
		WorkspaceConfigurationProfile wcp = userProfile.getWorkspaceConfigurationProfile();
		int uid = userProfile.getUID();
		WorkbenchViewPropertySet vps = null;
		for(WorkbenchViewPropertySet propSet : wcp.getViewSettingsArray()) {
			// An entry matches only when both the user id and the view's simple class name agree;
			// the first match is used.
			if(propSet.getUserID()==uid && propSet.getViewName().equals(view.getClass().getSimpleName())) {
				vps = propSet;
				break;
			} 
		}
		if(vps==null) {
			// A new entry is added to the profile and tagged with the user id and class name so
			// later saves and restores find it.
			vps = wcp.addNewViewSettings(); 
			vps.setUserID(uid);
			vps.setViewName(view.getClass().getSimpleName()); 
		}
		List<Integer> orders = new ArrayList<Integer>();
		List<Integer> widths = new ArrayList<Integer>();
		List<WorkbenchViewColumnPropertySet> colPSs = new ArrayList<WorkbenchViewColumnPropertySet>();
		
		ColumnViewer colViewer = view.getViewer(); 
		if(colViewer instanceof TableViewer) {
			TableViewer _viewer = (TableViewer)colViewer;
			int cnt=0;
			// getColumnOrder lists creation indices in display order, while widths are read by
			// creation index cnt; for order {2, 0, 1} entry 0 holds order 2 with column 0's width.
			for(int order : _viewer.getTable().getColumnOrder()) {
				orders.add(order);
				widths.add (_viewer.getTable().getColumn(cnt++).getWidth());
				
			}
		} else if (colViewer instanceof TreeViewer) {
			TreeViewer _viewer = (TreeViewer)colViewer;
			int cnt=0;
			for(int order : _viewer.getTree().getColumnOrder()) {
				orders.add(order);
				widths.add (_viewer.getTree().getColumn(cnt++).getWidth());				
			}
		}
		// One property set per column pairs the order value at position i with the width of column
		// i; for any other viewer type both lists are empty and an empty array is stored.
		for(int i=0; i< orders.size(); i++) {
			// create properties holding the order and width of each column
			WorkbenchViewColumnPropertySet colPS = WorkbenchViewColumnPropertySet.Factory.newInstance();
			colPS.setOrder(orders.get(i));
			colPS.setWidth(widths.get(i));
			colPSs.add(colPS);
		}
		
		// The new array replaces any column settings the entry held before.
		WorkbenchViewColumnPropertySet[] columnPropertySets = colPSs.toArray(new WorkbenchViewColumnPropertySet[colPSs.size()]);
		// and save them as part of the captured user properties
		vps.setColPropsArray(columnPropertySets);
		return true;
	}

	/**
	 * Applies the saved widths and order to the view; returns false when nobody is logged in, no
	 * entry exists, the settings are null, the column count differs or the viewer is neither a
	 * table nor a tree.
	 */
	public final static  boolean restoreViewState(AbstractRecordListView<?> view) {
		if(SessionDataProvider.getInstance().isUserLoggedIn()== false) {
			return false;
		}
		WorkspaceConfigurationProfile wcp = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();
		int uid = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUID();
		WorkbenchViewPropertySet vps = null;
		for(WorkbenchViewPropertySet propSet : wcp.getViewSettingsArray()) {
			if(propSet.getUserID()==uid && propSet.getViewName().equals(view.getClass().getSimpleName())) {
				vps = propSet;					
				break;
			} 
		}
		if(vps==null ) {
			return false;
		}
		try {
			WorkbenchViewColumnPropertySet[] colPropsArray = vps.getColPropsArray();
			if(colPropsArray==null) {
				return false;
			}		
			ColumnViewer colViewer = view.getViewer();
			if(colViewer instanceof TableViewer) {
				TableViewer _viewer = (TableViewer)colViewer;
				// Saved settings are ignored when the column count differs, e.g. 5 saved against a
				// table with 6 columns, leaving the table unchanged.
				if(_viewer.getTable().getColumnCount() != colPropsArray.length) {
					return false;
				}
				int[] orders = new int[colPropsArray.length];
				// Entry i gives column i its width and position i of the order array, mirroring
				// how saveViewState wrote them.
				for(int i=0; i< colPropsArray.length; i++) {
					orders[i] = colPropsArray[i].getOrder();
					_viewer.getTable().getColumn(i).setWidth(colPropsArray[i].getWidth());
				}
				// The order is applied after all widths, so an order array the widget rejects
				// throws here with the widths already set.
				_viewer.getTable().setColumnOrder(orders);
				return true;
			} else if (colViewer instanceof TreeViewer) {
				TreeViewer _viewer = (TreeViewer)colViewer;
				if(_viewer.getTree().getColumnCount() != colPropsArray.length) {
					return false;
				}
				int[] orders = new int[colPropsArray.length];
				for(int i=0; i< colPropsArray.length; i++) {
					orders[i] = colPropsArray[i].getOrder();
					_viewer.getTree().getColumn(i).setWidth(colPropsArray[i].getWidth());
				}
				_viewer.getTree().setColumnOrder(orders);
				return true;
			}
			return false;
		} catch (Exception ex) {
			AppUtils.getLogger().logException(ex);
		}
		return false;
	}
	

}
