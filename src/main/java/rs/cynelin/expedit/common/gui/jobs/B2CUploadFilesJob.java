/*
 * Uploads files one at a time to a file upload service as multipart/form-data POST requests.
 * Callers add files to a static queue that all instances share. Each run() takes at most one file,
 * uploads it unless its ID is already in the static upload log, and records it only when the
 * server answers "OK". Failed uploads are put back at the tail of the queue. The job reschedules
 * itself every five seconds only for one configured customer, and waits one second when session
 * data does not exist yet.
 */
package rs.cynelin.expedit.common.gui.jobs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

@SuppressWarnings("nls")
public class B2CUploadFilesJob extends Job {

	/**
	 * The queue and log are static, so every job instance and caller shares them. The log maps
	 * file IDs to the names of files already uploaded.
	 */
	private static final BlockingQueue<File> m_waitingQueue = new LinkedBlockingQueue<File>();
	private static final Map<String, String> m_filenamesLog = new HashMap<String, String>();

	public B2CUploadFilesJob() {
		super("");
	}

	
	/* ----------------------------------------
	 * Metode
	 * ---------------------------------------- */

	/**
	 * Jedinstveni ID fajla za upload na server
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileID(final File file) {
		if (file == null) {
			return null;
		}
		
		// Subtracting the path hash from MAX_VALUE can overflow. A hash of 0 gives "7fffffff",
		// while a hash of -1 wraps to MIN_VALUE and gives "80000000".
		String code = Integer.toHexString(Integer.MAX_VALUE - file.getPath().hashCode());
		String ext = FilenameUtils.getExtension(file.getName());
		// A file with no extension gets "non", so the ID always has three dot-separated parts
		// after the user UID.
		if (ext == null || ext.trim().length() == 0) {
			ext = "non";
		}
		
		return String.format("e%s.%s.%s", SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUniqueServerUID(), code.toLowerCase(), ext.trim().toLowerCase());
	}
	
	public static String getFileName(final String fileID) {
		if (fileID == null) {
			return null;
		}
		// This returns null until the file with that ID has been uploaded with an "OK" reply.
		return m_filenamesLog.get(fileID);
	}
	
	
	public static void scheduleForUpload(final File file) {
		if (file != null) {
			// The contains check keeps a file from appearing in the queue more than once.
			if (!m_waitingQueue.contains(file)) {
				m_waitingQueue.add(file);
			}						
		}
	}

	public static void removeScheduledFile(final File file) {
		if (file != null) {
			m_waitingQueue.remove(file);
		}
	}

	
	/* ----------------------------------------
	 * Run
	 * ---------------------------------------- */
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}
		
		// Session data is needed to build file IDs, so the job retries in one second and skips
		// this run.
		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			/*
			 * Reschedule
			 */
			schedule(1000);
			return Status.OK_STATUS;
		}
		
		try {
			monitor.beginTask("Upload", IProgressMonitor.UNKNOWN);
			// poll() returns null on an empty queue, so a run with nothing queued only reaches the
			// finally block.
			final File nextFile = m_waitingQueue.poll();
			
			if (nextFile != null) {
				final String fileID = getFileID(nextFile);
				if (fileID != null) {
					// An ID already in the log means the file was uploaded earlier. It is dropped
					// from the queue without being uploaded again.
					if (m_filenamesLog.get(fileID) == null) {
						try {
							String httpProtocol = NetworkUtils.getHttpProtocol();

							AppUtils.getLogger().logDebugInfo(getClass(), "UPLOAD", "Uploading file: " + nextFile.getName());
							URL serverUrl = new URL(httpProtocol + "://upload-service.example/websvc/fileupload");

							HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();
							urlConnection.setDoOutput(true);
							urlConnection.setRequestMethod("POST");
							urlConnection.addRequestProperty("Content-Type", "multipart/form-data; boundary=----ExpeditFormBoundary");

							OutputStream outputStreamToRequestBody = urlConnection.getOutputStream();
							BufferedWriter httpRequestBodyWriter = new BufferedWriter(new OutputStreamWriter(outputStreamToRequestBody));

							// Every part begins with "--" plus the boundary declared in the
							// Content-Type header. The closing delimiter adds a trailing "--".
							httpRequestBodyWriter.write(String.format("%s%s--%s%s", "\r\n", "\r\n", "----ExpeditFormBoundary", "\r\n"));

							httpRequestBodyWriter.write("Content-Disposition: form-data; name=\"fileID\"");
							httpRequestBodyWriter.write(String.format("%s%s", "\r\n", "\r\n"));
							httpRequestBodyWriter.write(fileID);

							httpRequestBodyWriter.write(String.format("%s--%s%s", "\r\n", "----ExpeditFormBoundary", "\r\n"));
							httpRequestBodyWriter.write(String.format("Content-Disposition: form-data;name=\"%s\";filename=\"%s\"%sContent-Type: text/plain%s%s", "fileContent", nextFile.getName(), "\r\n", "\r\n", "\r\n"));
							// The writer is flushed before raw file bytes go straight to the
							// underlying stream. Without this flush, the buffered headers would
							// land after the file content.
							httpRequestBodyWriter.flush();

							FileInputStream inputStreamToLogFile = new FileInputStream(nextFile);
							byte[] dataBuffer = new byte[1024];
							int bytesRead;
							while ((bytesRead = inputStreamToLogFile.read(dataBuffer)) != -1) {
								outputStreamToRequestBody.write(dataBuffer, 0, bytesRead);
							}
							inputStreamToLogFile.close();
							// The byte stream is flushed before the writer adds the closing
							// boundary, which keeps the file data ahead of the terminator.
							outputStreamToRequestBody.flush();

							httpRequestBodyWriter.write(String.format("%s--%s--%s", "\r\n", "----ExpeditFormBoundary", "\r\n"));
							httpRequestBodyWriter.flush();

							outputStreamToRequestBody.close();
							httpRequestBodyWriter.close();

							BufferedReader httpResponseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
							String lineRead;
							StringBuffer response = new StringBuffer();
							while ((lineRead = httpResponseReader.readLine()) != null) {
								AppUtils.getLogger().logDebugInfo(getClass(), "RESPONSE", lineRead);
								response.append(lineRead);
							}

							// The response lines are joined with no separator, and only the exact
							// text "OK" in any letter case marks the file as uploaded. Any other
							// reply leaves the file neither logged nor re-queued.
							if (response.toString().equalsIgnoreCase("OK")) {
								m_filenamesLog.put(fileID, nextFile.getName());
							}
						}
						catch (Exception e) {
							AppUtils.getLogger().logError("[B2CUFJ001]: " + e.getMessage(), true);
							
							AppUtils.getLogger().logDebugInfo(getClass(), "FAILURE", e.getMessage());
							AppUtils.getLogger().logDebugInfo(getClass(), "ACTION", "Re-scheduling file " + nextFile.getName());
							
							// The file goes back to the tail of the queue, so it is retried on a
							// later run after any files already waiting.
							scheduleForUpload(nextFile);
						}
					}
				}				
			}
		}
		catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return Status.CANCEL_STATUS;
		}
		finally {
			// The finally block runs on every path. During shutdown it returns CANCEL_STATUS in
			// place of the status that the try or catch chose.
			if (SessionDataProvider.isShutdownInProgress()) {
				return Status.CANCEL_STATUS;
			}
			
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
				/*
				 * Re-Schedule svakih 5 sekundi
				 */
				schedule(5000);
			}
			monitor.done();
		}
		return Status.OK_STATUS;
	}
}
