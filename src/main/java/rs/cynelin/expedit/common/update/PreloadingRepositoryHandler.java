package rs.cynelin.expedit.common.update;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;

/**
 * Handler of a p2 operation. If {@link #preloadRepositories()} asks for it, the metadata repositories are loaded in a
 * job first; {@link #doExecute(LoadMetadataRepositoryJob)} then runs in the UI thread.
 */
public abstract class PreloadingRepositoryHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) {
		final LoadMetadataRepositoryJob job = new LoadMetadataRepositoryJob(ProvisioningUI.getDefaultUI());
		if (!preloadRepositories()) {
			doExecute(job);
			return null;
		}
		job.setProperty(LoadMetadataRepositoryJob.ACCUMULATE_LOAD_ERRORS, Boolean.toString(true));
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent jobEvent) {
				if (jobEvent.getResult().getSeverity() != IStatus.CANCEL) {
					Display.getDefault().asyncExec(() -> {
						job.reportAccumulatedStatus();
						doExecute(job);
					});
				}
			}
		});
		job.setUser(true);
		job.schedule();
		return null;
	}

	/** The operation itself; the job has loaded the repositories when {@link #preloadRepositories()} is true. */
	protected abstract void doExecute(LoadMetadataRepositoryJob job);

	/** @return whether the repositories are loaded before the operation */
	protected boolean preloadRepositories() {
		return true;
	}
}
