package rs.cynelin.expedit.common.gui.autoimport;

import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;

/**
 * Watches the automatic import folder while the automatic import perspective is active: whenever the editor is free,
 * the oldest file goes into it, one shipment per file, and is then moved to the folder's subfolder "imported", or
 * "rejected" when it holds no valid shipment.
 */
public class AutoImportFolderWatcher extends UIJob {

    public static final String IMPORTED = "imported"; //$NON-NLS-1$
    public static final String REJECTED = "rejected"; //$NON-NLS-1$
    private static final long PERIOD_MS = 2000;

    private final ShipmentEditorView_AutoImport m_editor;

    public AutoImportFolderWatcher(final ShipmentEditorView_AutoImport editor) {
        super(Display.getDefault(), Messages._LBL_AUTO_IMPORT);
        m_editor = editor;
        // A system job does not appear in the progress views.
        setSystem(true);
    }

    @Override
    public IStatus runInUIThread(final IProgressMonitor monitor) {
        // Returning without calling schedule ends the polling for good.
        if (SessionDataProvider.isShutdownInProgress()) {
            return Status.CANCEL_STATUS;
        }
        final SessionDataProvider session = SessionDataProvider.getInstance();
        // At most one file is handled per run, and only when a user is logged in, the perspective
        // is active and the editor is ready. Otherwise the job just waits for the next run.
        final File file = session.isUserLoggedIn() && session.isAutoImportPerspectiveActive() && m_editor.isReady() ? nextFile() : null;
        if (file != null) {
            final boolean loaded = m_editor.loadFileRecord(file);
            try {
                // The target subfolders sit inside the watched folder. listFiles keeps only files,
                // so the subfolders are never picked up.
                final File target = new File(file.getParentFile(), loaded ? IMPORTED : REJECTED);
                Files.createDirectories(target.toPath());
                // A file with a name already in the target replaces the earlier copy.
                Files.move(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                AppUtils.getLogger().logException(e);
                return Status.CANCEL_STATUS; // a file that stays would be loaded again and again
            }
        }
        // Runs again every 2 s for as long as it keeps returning OK.
        schedule(PERIOD_MS);
        return Status.OK_STATUS;
    }

    /** @return the oldest file of the folder, or null */
    private static File nextFile() {
        final UserProfile profile = DataProvider.getInstance().getUserProfile();
        final String configured = AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportFolder();
        // The program's configured folder wins over the user profile's folder. The configured
        // value must not be null.
        final String folder = configured.isEmpty() ? profile.getAutoImportShipmentFolder() : configured;
        final File[] files = (folder == null || folder.isEmpty()) ? null : new File(folder).listFiles(f -> f.isFile() && !f.isHidden());
        // The oldest file is chosen by modification time. When times are equal, the first one
        // listed is taken.
        return (files == null || files.length == 0) ? null : Arrays.stream(files).min(Comparator.comparingLong(File::lastModified)).get();
    }
}
