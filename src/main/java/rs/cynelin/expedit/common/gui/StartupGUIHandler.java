/*
 * At workbench early startup, initializes the part manager singleton and then schedules the B2C
 * file-upload job.
 */
package rs.cynelin.expedit.common.gui;

import org.eclipse.ui.IStartup;

import rs.cynelin.expedit.common.gui.jobs.B2CUploadFilesJob;
import rs.cynelin.expedit.common.gui.visual.PartManager;

public class StartupGUIHandler implements IStartup
	{
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IStartup#earlyStartup()
		 */
		@Override
		public void earlyStartup()
		{
			PartManager.getInstance().initialize();
			new B2CUploadFilesJob().schedule();
		}
	}
