/*
 * Provides a single-file picker for upload: one push button toggles between choosing a file and
 * removing it, and a label shows the chosen file's name or the size hint. A chosen file is
 * accepted only if it is a regular file under MAX_FILE_SIZE, and it is then queued with
 * B2CUploadFilesJob; removing it unqueues it. The caller's selection listener is registered before
 * the internal toggle, so SWT notifies it first on every click. getFileID and getFileName expose
 * the current choice, and setFileID only relabels the widget for a file that was sent earlier.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.jobs.B2CUploadFilesJob;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;

public class B2CUploadFileComposite extends Composite {

	private final SelectionListener m_selectionListener;
	/**
	 * A null file means nothing is chosen; the button reads "Izaberi" in that state and "Ukloni"
	 * otherwise.
	 */
	private File m_file;
	private Button m_button;
	private Label m_label;

	private static final String EMPTY_FILE_MSG = "Max 1MB";

	/**
	 * Sizes are compared with a strict less-than, so a file of exactly 1024000 bytes is rejected.
	 */
	private static final long MAX_FILE_SIZE = 1024000;

	public B2CUploadFileComposite(final Composite parent, final SelectionListener selectionListener) {
		super(parent, SWT.NONE);

		m_selectionListener = selectionListener;

		final FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		setLayout(toolkit.createGridLayout(2, false, 0, 0, 2, 0));


		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		m_button = toolkit.createButton(this, "Izaberi", SWT.PUSH);
		m_button.addSelectionListener(m_selectionListener);
		m_button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (m_file == null) {
					final FileDialog dialog = new FileDialog(parent.getShell());
					dialog.setFilterExtensions(new String[] {"*.xlsx; *.xls; *.doc; *.docx; *.pdf"});
					dialog.setText("Izaberite fajl");
					final String string = dialog.open();

					// A null path means the dialog was cancelled, and the current state is kept.
					if (string != null) {
						m_file = new File(string);
						// isFile rejects directories and paths that do not exist; a rejected file
						// resets m_file so the widget returns to its empty state.
						if (m_file.isFile() && m_file.length() < MAX_FILE_SIZE) {
							m_label.setText(m_file.getName());
							m_button.setText("Ukloni");
							m_label.pack();
							m_button.pack();

							B2CUploadFilesJob.scheduleForUpload(m_file);
						} else {
							m_file = null;
							m_label.setText(EMPTY_FILE_MSG);
							m_button.setText("Izaberi");
							m_label.pack();
							m_button.pack();

							GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, "Fajl nije validan ili prelazi dozvoljenu velicinu.");
						}
					}
				} else {
					if (m_file != null) {
						B2CUploadFilesJob.removeScheduledFile(m_file);
					}

					m_file = null;
					m_label.setText(EMPTY_FILE_MSG);
					m_button.setText("Izaberi");
					m_label.pack();
					m_button.pack();
				}

			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});



		// Created after the button, so it sits in the second grid column; the click handler uses
		// it only when clicked, by which time it exists.
		m_label = toolkit.createLabel(this, EMPTY_FILE_MSG);
	}

	public String getFileID() {
		if (m_file == null) {
			return "";
		}
		// Returns an empty string when nothing is chosen; otherwise the ID comes from the upload
		// job for this file.
		return B2CUploadFilesJob.getFileID(m_file);
	}

	public String getFileName() {
		if (m_file == null) {
			return "";
		}
		return m_file.getName();
	}

	/**
	 * Null or blank IDs are ignored. m_file stays unchanged, so getFileID still reports only a
	 * locally chosen file. If the job has no name for the ID, the label shows the ID itself.
	 */
	public void setFileID(final String fileID) {
		if (fileID != null && fileID.trim().length() > 0) {

			final String fileName = B2CUploadFilesJob.getFileName(fileID);
			if (fileName != null) {
				m_label.setText(fileName);
			} else {
				m_label.setText("Fajl poslat. ID: " + fileID);
			}
		}
	}
}
