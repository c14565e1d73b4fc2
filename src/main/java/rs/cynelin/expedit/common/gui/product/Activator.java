package rs.cynelin.expedit.common.gui.product;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the common plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "rs.cynelin.expedit.common"; //$NON-NLS-1$

	private static Activator s_plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start, so getDefault returns null until start completes and again
		// after stop.
		s_plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		s_plugin = null;
		super.stop(context);
	}

	/** @return the running instance of the plug-in */
	public static Activator getDefault() {
		return s_plugin;
	}
}
