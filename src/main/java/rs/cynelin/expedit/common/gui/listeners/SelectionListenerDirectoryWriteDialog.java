/*
 * Opens a directory chooser when selected. If the chosen directory is writable, puts its path into
 * a text control and notifies an optional dirty listener. Otherwise it shows a warning with the
 * path and leaves the text unchanged; a cancelled dialog changes nothing.
 */
package rs.cynelin.expedit.common.gui.listeners;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;

public class SelectionListenerDirectoryWriteDialog implements SelectionListener {

    private final String m_dialogTitle;
    private final String m_dialogMessage;
    private final String m_filterPath;
    private final Text m_textControl;
    /**
     * May be null; when set it receives the same selection event after the text has been updated.
     */
    private final SelectionListener m_dirtyListener;

	public SelectionListenerDirectoryWriteDialog(
	        final String dialogTitle, 
	        final String dialogMessage, 
	        final String filterPath,
	        final Text textControl, 
	        final SelectionListener dirtyListener
    ) {

	    m_dialogTitle = dialogTitle;
	    m_dialogMessage = dialogMessage;
	    m_filterPath = filterPath;
		m_textControl = textControl;
		m_dirtyListener = dirtyListener;
	}

	public void widgetDefaultSelected(final SelectionEvent event) {
	}

	public void widgetSelected(final SelectionEvent event) {
	    
		final Display display = Display.getDefault();
		
        // With no active shell, a new Shell is created to parent the dialog.
        Shell activeShell = display.getActiveShell();

	    if (activeShell == null) {
	        activeShell = new Shell(display);
	    }

	    final DirectoryDialog dialog = new DirectoryDialog(activeShell);

	    dialog.setText(m_dialogTitle);
	    dialog.setMessage(m_dialogMessage);
	    
	    // Without a filter path the dialog opens at its default location.
	    if (m_filterPath != null) {
	        dialog.setFilterPath(m_filterPath);
	    }

	    // open returns null when the user cancels, so the checks below skip everything.
	    final String path = dialog.open();
	    
	    if (path != null && path.length() > 0) {
	        
	    	final File file = new File(path);
	    	
            // canWrite is false both for a read-only path and for one that does not exist, so
            // either case gets the warning.
            if (file.canWrite()) {
 
            	m_textControl.setText(path);
     		    
     		    //
     		    // set dirty indicator
     		    //
     		    if (m_dirtyListener != null) {
                  
     				// Called after setText, so the listener already sees the new path in the text
     				// control.
     				m_dirtyListener.widgetSelected(event);
     		    }
            	
            } else {
                
            	MessageDialog.openWarning(
                    Display.getDefault().getActiveShell(), 
                    AppUtils.APPLICATION_TITLE, 
                    String.format(Messages.OptionsEditorView_46, path)
                );
            }
	    }
	}
}
