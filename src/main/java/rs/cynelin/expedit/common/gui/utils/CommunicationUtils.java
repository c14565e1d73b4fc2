package rs.cynelin.expedit.common.gui.utils;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.ServerMessage;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.ExpeditRemoteException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.exchange.communicator.HttpCommunication;

/**
 * This is the common utility class for handling communications. Server and
 * user profile setting must be done before attempting any request or file
 * operation.
 * See {@link #manageRequest(String, String, IProgressMonitor)} method.
 * 
 */
public class CommunicationUtils {

  /**
   * Starts as true, so it reads as alive until isServerAlive runs. Only isServerAlive writes it
   * here, and any class can read or change it.
   */
  public static boolean SERVER_CONNECTION_ALIVE = true;
  
	/**
	 * Private visibility
	 */
	private CommunicationUtils() {
		// hidden
	}

	/**
	 * Indicates if server response can be handled as successful.
	 * Description for Oks:
	 * <pre>
	 *   E06 - Akcija je sigurno izvrsena - OK PORUKA VRACENA (Stvarno su primili record)
	 *   E10 - Akcija je sigurno izvrsena - PRIMLJEN ZAPIS (Stvarno su primili record)
	 * </pre>
	 * and for non Oks:
	 * <pre>
	 *   E07 - Akcija nije sigurno izvrsena - ERROR!!!!!!
	 *   E08 - Akcija nije sigurno izvrsena - UNDEFINED!!!!!
	 * </pre>
	 * Any other response is handled as not successful.
	 * 
	 * @param response
	 * @return
	 */
	public static boolean isResponseOK(AbstractRecordType response) {
		// Determine reponse type
		boolean isOkResponse = false;
		if (response instanceof ServerMessage) {
			ServerMessage serverMessage = (ServerMessage) response;
			String code = serverMessage.getCode();

			// Check if some of OK codes is returned
			if (ECommunicationActionCode.DELIVERY_CONFIRMED.name().equals(code)
					|| ECommunicationActionCode.OK_RESPONSE.name().equals(code)) {
				isOkResponse = true; // Ok!
			}
		}
		return isOkResponse;
	}

	/**
	 * Same as {@link #manageRequest(String, String, IProgressMonitor)}, except that
	 * request is done quietly. No QA dialog is shown, file is not saved.
	 * 
	 * @param rawData
	 * @return Server response, or ERROR {@link ServerMessage} if communication failed.
	 */
	public static AbstractRecordType manageRequestQuiet(String rawData) {
		//
		AbstractRecordType response = null;
		// Progress reporting is discarded, so the request shows no progress.
		IProgressMonitor monitor = new NullProgressMonitor();
		//
		try {
			// Unlike manageRequest, an offline request is not saved; it just yields ERROR.
			if (ProxySettings.getInstance().hasInternetConnection()) {
				// Encrypt first
				String encryptedData = CipherUtils.encrypt(rawData);
				// communicate
				AbstractRecordType type = communicateWithServer(encryptedData, monitor);

				if (type instanceof ServerMessage) {
		      // Handle server response which is vallid server message
          ServerMessage serverMessage = (ServerMessage) type;
          String code = serverMessage.getCode();
          // Both codes pass isResponseOK. The rewrite gives callers a single success code.
          if (ECommunicationActionCode.OK_RESPONSE.name().equals(code)){
            // If server returned E06 - OK_RESPONSE
            // Just change code to E10
            serverMessage.setCode(ECommunicationActionCode.DELIVERY_CONFIRMED.name());
          }
          response = serverMessage;
				} else {
				  // Other record types are returned as they are
				  response = type;
				}
			} else {
				// Server is not accessible
				response = DataTypesFactory.createServerMessageERROR();
			}
		} catch (ExpeditException e) {
			// What happened??
			AppUtils.getLogger().logException(e);
			// Return ERROR server message
			ServerMessage errorMessage = DataTypesFactory.createServerMessageERROR();
			// Carries the failure text, including messages built from server E07 and E08 replies,
			// to the caller.
			errorMessage.addMessage(e.getMessage());
			response = errorMessage;
		} catch (Exception e) {
			// Unexpected
			AppUtils.getLogger().logException(e);
			// Return ERROR server message
			response = DataTypesFactory.createServerMessageERROR();
		}

		return response;
	}

	/**
	 * This method is using all for all actions present in GUI.<br/>
	 * 
	 * In case of successful EOBD report, request is logged.
	 * 
	 * In case of unsuccessful:
	 * <ul>
	 * <li>file is saved </li>
	 * <li>user is alerted</li>
	 * </ul>
	 * 
	 * NOTE: For successful server response, user is NOT alerted!
	 * 
	 * @param rawData
	 * @param fileName
	 * @param progressMonitor
	 * @return Parsed server response or ServerMessage.ERROR
	 */
	public static AbstractRecordType manageRequest(String rawData, String fileName, IProgressMonitor progressMonitor) {

		String encryptedData = null;
		IProgressMonitor monitor = (progressMonitor != null) ? progressMonitor : new NullProgressMonitor();

		// On encryption failure the user sees an internal error dialog and nothing is sent or
		// saved.
		try {
			// Encrypt first
			encryptedData = CipherUtils.encrypt(rawData);
		} catch (ExpeditException e) {
			// What happened??
			AppUtils.getLogger().logException(e);

			// Inform user about internal error
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.Error_InternalErrorTitle,
					String.format(Messages.Error_InternalErrorMessage, "CUENC01"));

			// Return ERROR server message
			return DataTypesFactory.createServerMessageERROR();
		}

		// Check for internet connection
		if (ProxySettings.getInstance().hasInternetConnection()) {
			// If requested - request server
			return _internalCommunicateWithServer(encryptedData, fileName, monitor);
		} else {
			// Offline - store record to be sent later
			UserProfile currentUserProfile = DataProvider.getInstance().getUserProfile();
			// Offline, the record goes to disk and the caller gets OK_RESPONSE, which isResponseOK
			// treats as success although nothing was sent. saveFile blocks until the write
			// succeeds.
			saveFile(currentUserProfile, encryptedData, fileName);
			// Return just OK message
			return DataTypesFactory.createServerMessage(ECommunicationActionCode.OK_RESPONSE);
		}
	}

	/**
	 * This method is used for sending report which is saved
	 * in file and then sent to server.
	 * 
	 * Successful server response is the same as in {@link #manageRequest(String, String, IProgressMonitor)}.
	 * @param fileName
	 * @param progressMonitor
	 * @return
	 */
	public static AbstractRecordType manageRequestFile(String fileName, IProgressMonitor progressMonitor) {
		// Set progress monitor
		IProgressMonitor monitor = (progressMonitor != null) ? progressMonitor : new NullProgressMonitor();

		// Read from file first
		UserProfile currentUserProfile = DataProvider.getInstance().getUserProfile();
		// Null covers both a cancelled dialog and an unreadable file; both are reported as
		// NO_ACTION.
		String encryptedData = readFileContent(currentUserProfile, fileName);
		// Check if file is found is ok
		if (encryptedData == null) {
			// Dismiss action, just notify user that action is not executed (user dismissed file open dialog)
			return DataTypesFactory.createServerMessage(ECommunicationActionCode.NO_ACTION);
		}

		// Check for internet connection
		if (ProxySettings.getInstance().hasInternetConnection()) {
			// If requested - request server
			return _internalCommunicateWithServer(encryptedData, null, monitor);
		} else {
			// Return just ERROR message
			return DataTypesFactory.createServerMessageERROR();
		}
	}
	
	/**
	 * Handles remote error and report it accordingly.
	 * 
	 * @param userProfile
	 * @param remoteException
	 * @return
	 */
	private static ServerMessage handleRemoteErrorReport(UserProfile userProfile,
			ExpeditRemoteException remoteException) {
		// Log to file
		AppUtils.getLogger().logException(remoteException);
		// Show to user
		MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				Messages.Error_GeneralErrorTitle,
				String.format("%s\n\n%s:\n%s", //$NON-NLS-1$
						Messages.CommunicationUtils_12,
						Messages.CommunicationUtils_13,
						remoteException.getMessage()));

		// A server-side rejection is not saved to file; only ERROR is returned.
		return DataTypesFactory.createServerMessageERROR();
	}

	/**
	 * Alerts the user that the report was not sent and saves it to file.
	 * 
	 * @param userProfile
	 * @param encryptedData
	 * @param fileName
	 * @return
	 */
	private static ServerMessage handleNotSentReport(UserProfile userProfile, String encryptedData, String fileName) {
		//
		String guiMessage = null;

		// A logged-out user gets the generic message even when a file name is given.
		boolean isUserLoggedIn = SessionDataProvider.getInstance().isUserLoggedIn();

		/*
		 * If user is logged in and file name is given, state the name of
		 * the file the report is stored in.
		 */
		if (isUserLoggedIn) {
			// With no file name, saveFile will ask for the location with a save dialog.
			if (fileName == null){ // We are trying to send currently ODBD
				guiMessage = String.format("%s\r\n\r\n%s", Messages.CommunicationUtils_11, Messages.CommunicationUtils_14);
			} else { // ODBD is stored in defined file
				guiMessage = String.format("%s\r\n\r\n%s", Messages.CommunicationUtils_11,
						String.format(Messages.CommunicationUtils_3, fileName));
			}
		} else {
			guiMessage = String.format("%s\r\n\r\n%s", Messages.CommunicationUtils_11, Messages.CommunicationUtils_14);
		}

		MessageDialog.openWarning(Display.getDefault().getActiveShell(),
				Messages.Error_GeneralErrorTitle, guiMessage);

		// Save to file first
		saveFile(userProfile, encryptedData, fileName);
		// Reached only after saveFile returns, which happens once the file is written.
		return DataTypesFactory.createServerMessage(ECommunicationActionCode.NOT_SEND_SAVED_TO_FILE);
	}

	/**
	 * Sends data that is already encrypted. OK_RESPONSE is turned into DELIVERY_CONFIRMED, and an
	 * EOBD report is logged on success. A local send failure saves the data only when a file name
	 * is given.
	 */
	private static AbstractRecordType _internalCommunicateWithServer(String encryptedData, String fileName,
			IProgressMonitor monitor) {
		AbstractRecordType response = null;

		// Now communicate
		try {
			response = communicateWithServer(encryptedData, monitor);

			// Check if server announced successfully handled report
			if (response instanceof ServerMessage) {
				ServerMessage serverMessage = (ServerMessage) response;
				String code = serverMessage.getCode();
				// Codes other than OK_RESPONSE are returned unchanged and skip the EOBD logging.
				if (ECommunicationActionCode.OK_RESPONSE.name().equals(code)) {
					// Yes it is
					serverMessage.setCode(ECommunicationActionCode.DELIVERY_CONFIRMED.name());
				} else {
					// No, just return message.
					return response;
				}
			} else {
				// No, just return.
				return response;
			}

			// Logging problems must not turn a delivered report into an error, so they are only
			// logged here. The confirmed response is still returned.
			try {
				// Decrypt message string first
				String requestMessage = CipherUtils.decrypt(encryptedData);
				// Create data manager
				CommunicationDataManager dataManager = new CommunicationDataManager(requestMessage);

				// If communication is successful, log EOBD report
				if (ECommunicationActionCode.EOBD.equals(dataManager.getActionCode())) {
					// The EOBD record is assumed to be an EndOfTheDayReport. A failing cast is
					// caught by the catch below.
					EndOfTheDayReport report = (EndOfTheDayReport) dataManager.getRecord();
					// fileName is null when called from manageRequestFile, and is then formatted
					// as the text "null".
					String message = String.format(Messages.CommunicationUtils_19, report.getUserProfile().getName(),
							report.getPrintTimestamp(), fileName);
					AppUtils.getLogger().logInfo(message);
				}
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			}
		} catch (ExpeditRemoteException e) {
			AppUtils.getLogger().logException(e);
			UserProfile currentUserProfile = DataProvider.getInstance().getUserProfile();
			return handleRemoteErrorReport(currentUserProfile, e);
		} catch (ExpeditException e) {
			// Handle it here
			AppUtils.getLogger().logException(e);
			// Without a file name nothing is saved, for example when the data was read from a
			// file. The error text is passed back in the ERROR message.
			if (fileName != null) {
				UserProfile currentUserProfile = DataProvider.getInstance().getUserProfile();
				return handleNotSentReport(currentUserProfile, encryptedData, fileName);
			} else {
				// Return ERROR server message
				ServerMessage errorMessage = DataTypesFactory.createServerMessageERROR();
				errorMessage.addMessage(e.getMessage());

				return errorMessage;
			}
		}

		return response;
	}

	/**
	 * Manual reading of the message from file.
	 * Using the dialog to chose the form any folder on disk.
	 * This method can be user also in case of errors to read from stored file.
	 * 
	 * @return record read from file
	 */
	public static AbstractRecordType manageManualResponse(String fileName) {
		//
		UserProfile currentUserProfile = DataProvider.getInstance().getUserProfile();
		// Null when the user cancels the dialog, or ERROR when the file cannot be read or decoded.
		AbstractRecordType record = readRecordFromFile(currentUserProfile, fileName);

		// Return record
		return record;
	}

	/**
	 * If no file name is given, opens the dialog for user to choose file (saved on disk).
	 * 
	 * @param userProfile
	 * @return
	 */
	private static String openFile(UserProfile userProfile, String fileName) {
		// Choose the file
		String selectedFileName = null;

		// A null or blank name opens the dialog. SWT returns null when the dialog is cancelled.
		if (fileName == null || fileName.trim().length() == 0) {
			Shell activeShell = Display.getDefault().getActiveShell();
			if (activeShell == null) {
				// Without an active shell, a new top-level shell is created so the dialog still
				// has a parent.
				activeShell = new Shell(Display.getDefault());
			}
			FileDialog dialog = new FileDialog(activeShell, SWT.OPEN);
			dialog.setText(Messages.CommunicationUtils_4);
			dialog.setFilterExtensions(new String[] { "*.eit" });

			// Default directory from profile
			WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();
			// The profile and its workspace configuration must be non-null here.
			String defaultFolder = configurationProfile.getFilesDefaultFolder();
			if (defaultFolder != null && defaultFolder.length() > 0) {
				dialog.setFilterPath(defaultFolder);
			}

			selectedFileName = dialog.open();
		} else {
			/*
			 * File is specified
			 */
			selectedFileName = fileName;
		}

		return selectedFileName;
	}

	/**
	 * First opens the dialog for user to choose file (saved on disk).
	 * If file is opened, it is read. It is used for manual receion of server response.
	 * 
	 * @param userProfile
	 * @return
	 */
	private static AbstractRecordType readRecordFromFile(UserProfile userProfile, String fileName) {
		//
		AbstractRecordType record = null;

		String selectedFileName = openFile(userProfile, fileName);

		// Read data only from file existing
		if (selectedFileName != null && selectedFileName.length() > 0) {
			// Now read and decrypt it
			try {
				File selectedFile = new File(selectedFileName);
				// CP1252 must match the charset saveFile writes with. Otherwise non-ASCII
				// characters would differ after a save and read round trip.
				String encryptedData = FileUtils.readFileToString(selectedFile, ECodePage.CP1252.getCharset());
				String responseRaw = CipherUtils.decrypt(encryptedData);
				//
				CommunicationDataManager dataManager = new CommunicationDataManager(responseRaw);
				record = dataManager.getRecord();
			} catch (IOException e) {
				// Unable to open file
				AppUtils.getLogger().logException(e);

				// Create error message to be sent
				return DataTypesFactory.createServerMessageERROR();
			} catch (ExpeditException e) {
				// Unable to process file
				AppUtils.getLogger().logException(e);

				// Create error message to be sent
				return DataTypesFactory.createServerMessageERROR();
			}
		}

		// Return record
		return record;
	}

	/**
	 * <code>null</code> if dialog is canceled or file can't be read.
	 * @param userProfile
	 * @param fileName
	 * @return
	 */
	private static String readFileContent(UserProfile userProfile, String fileName) {
		//
		String contents = null;

		String selectedFileName = openFile(userProfile, fileName);

		// Read data only from file existing
		if (selectedFileName != null && selectedFileName.length() > 0) {
			try {
				File selectedFile = new File(selectedFileName);
				// Same charset as saveFile, so saved content is read back unchanged.
				contents = FileUtils.readFileToString(selectedFile, ECodePage.CP1252.getCharset());
			} catch (IOException e) {
				// Unable to open file
				AppUtils.getLogger().logException(e);
			}
		}

		return contents;
	}

	/**
	 * Save contents on disk in the file indicated by fileName parameter.
	 * If fileName is null, FileDialog is used.
	 * 
	 * @param userProfile
	 * @param encryptedData
	 * @param fileName
	 */
	private static void saveFile(UserProfile userProfile, String encryptedData, String fileName) {
		/*
		 * Message fragments
		 */
		String errMessageCommon, errMessageCancel, errMessageIOError, errMessageFolderError;
		//
		errMessageCommon = Messages.CommunicationUtils_15;
		errMessageCancel = Messages.CommunicationUtils_16;
		errMessageIOError = Messages.CommunicationUtils_17;
		errMessageFolderError = Messages.CommunicationUtils_18;
		//
		String errMessage = null;
		// The loop only ends after a successful write. Cancelling a dialog shows a warning and
		// asks again, so the user cannot leave without saving.
		boolean isSaved = false;
		errMessage = ""; // Init variables
		WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();
		// Loop is used in case of internal error
		do {
			// Runs on every pass after a failed one. It shows why the previous attempt failed and
			// switches the profile to always ask for a folder. That change stays on the profile
			// object after this method returns.
			if (errMessage != "") {
				// Error occurs, inform user
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle,
						String.format("%s\n\n%s", errMessage, errMessageCommon));
				//
				configurationProfile.setFilesAskUserAlways(true);
			}

			// With no file name, every pass opens a full save dialog, regardless of the always-ask
			// setting.
			if (fileName == null) {
				/*
				 * We should always ask the user where to save the file on disk!!!
				 */
				Shell activeShell = Display.getDefault().getActiveShell();
				if (activeShell == null) {
					activeShell = new Shell(Display.getDefault());
				}
				FileDialog dialog = new FileDialog(activeShell, SWT.SAVE);
				dialog.setText(Messages.CommunicationUtils_5);
				dialog.setFilterExtensions(new String[] { "*.eit" });

				// Default directory from profile
				String defaultFolder = configurationProfile.getFilesDefaultFolder();
				if (defaultFolder != null && defaultFolder.length() > 0) {
					dialog.setFilterPath(defaultFolder);
				}

				String path = dialog.open();
				// After file name is selected
				if (path != null && path.length() > 0) {
					try {
						// Write data to path
						File outputFile = new File(path);
						FileUtils.writeStringToFile(outputFile, encryptedData, ECodePage.CP1252.getCharset());

						isSaved = true;
					} catch (IOException e) {
						// Handle exception
						errMessage = errMessageIOError;
					}
				} else {
					// Indicate that cancel occur
					errMessage = errMessageCancel;
				}
			} else {
				// Use Directory dilog to ask user about should we use directory
				// found in profile or user should pick the same.
				String folderName = null;

				/*
				 * To pick or not in user dialog
				 */
				if (configurationProfile.getFilesAskUserAlways()) {
					// Ask user . . .
					Shell activeShell = Display.getDefault().getActiveShell();
					if (activeShell == null) {
						activeShell = new Shell(Display.getDefault());
					}
					DirectoryDialog dialog = new DirectoryDialog(activeShell);
					dialog.setText(Messages.CommunicationUtils_6);
					dialog.setMessage(Messages.CommunicationUtils_7);
					// Default directory from profile
					String defaultFolder = configurationProfile.getFilesDefaultFolder();
					if (defaultFolder != null && defaultFolder.length() > 0) {
						dialog.setFilterPath(defaultFolder);
					}

					folderName = dialog.open();
				} else {
					/*
					 * Read from profile
					 */
					folderName = configurationProfile.getFilesDefaultFolder();

					/*
					 * Check if field is empty, try to read from current user profile
					 */
					if (folderName == null || folderName.length() == 0) {
						// If the given profile has no default folder, the folder of the current
						// profile from DataProvider is used.
						UserProfile currentProfile = DataProvider.getInstance().getUserProfile();
						folderName = currentProfile.getWorkspaceConfigurationProfile().getFilesDefaultFolder();
					}
				}

				/*
				 * Check folder
				 */
				if (folderName != null && folderName.length() > 0) {
					File fileFolder = new File(folderName);
					// The folder must exist, be a directory and be writable. An existing file or a
					// read-only folder gives the folder error, and the next pass asks through a
					// dialog.
					if (fileFolder.exists() && fileFolder.isDirectory() && fileFolder.canWrite()) {
						// What ever method has been used, now we can save the
						// file in folder
						try {
							// Prepare destination file
							File outputFile = new File(fileFolder, fileName);
							// An existing file with the same name in the folder is overwritten.
							FileUtils.writeStringToFile(outputFile, encryptedData, ECodePage.CP1252.getCharset());

							isSaved = true; // Now we are sure to leave this
							// loop
						} catch (IOException e) {
							// Handle exception
							errMessage = errMessageIOError;
						}
					} else if (!fileFolder.exists()) {
						// Try to create
						boolean mkdirs = fileFolder.mkdirs();
						// mkdirs also creates any missing parent folders. If it fails, the folder
						// error is shown and the loop repeats.
						if (mkdirs) {
							try {
								// Prepare destination file
								File outputFile = new File(fileFolder, fileName);
								FileUtils.writeStringToFile(outputFile, encryptedData, ECodePage.CP1252.getCharset());

								isSaved = true; // Now we are sure to leave this
								// loop
							} catch (IOException e) {
								// Handle exception
								errMessage = errMessageIOError;
							}
						} else {
							// Not able to create folder
							errMessage = errMessageFolderError;
						}
					} else {
						// Folder is wrong
						errMessage = errMessageFolderError;
					}
				} else {
					// User canceled the action
					errMessage = errMessageCancel;
				}
			}
		} while (!isSaved); // Loop until saved
	}

	/**
	 * Communicate the server
	 * 
	 * @param encryptedData
	 *            request message
	 * @return response message
	 * @throws ExpeditRemoteException
	 *             if any error occur while communicating with server. This
	 *             exception is sent from server.
	 * @throws ExpeditException
	 *             error occur while communication
	 */
	private static synchronized AbstractRecordType communicateWithServer(String encryptedData,
	    IProgressMonitor monitor) throws ExpeditRemoteException, ExpeditException {
		//

		// Notify user
		monitor.subTask(Messages.CommunicationUtils_9);

		// A refused connection (ConnectException), an IOException or any other exception is only
		// logged here. Control then falls through to the generic exception at the end of the
		// method, so the caller always gets an ExpeditException.
		try {
			String responseRaw = HttpCommunication.sendAndReceive(encryptedData, monitor, Messages.CommunicationUtils_10);
			//
			CommunicationDataManager dataManager = new CommunicationDataManager(responseRaw);
			AbstractRecordType record = dataManager.getRecord();

      if (!(record instanceof ServerMessage)) {
        // Other record types are returned as they are
        return record;
      }

		  // Only ERROR (E07) and UNDEFINED (E08) become exceptions. Every other code, including
		  // OK_RESPONSE, is returned for the caller to judge.
		  ServerMessage serverMessage = (ServerMessage) record;
		  // Handle server report, code is E07 or E08
		  if (!ECommunicationActionCode.ERROR.name().equals(serverMessage.getCode())
		      && !ECommunicationActionCode.UNDEFINED.name().equals(serverMessage.getCode())) {
		    // Server returned some other message
		    return record;
		  } else {
		    // Server returned E07 or E08. Throw exception
	      String customerName = DataProvider.getInstance().getUserLicence().getCustomerName();
		    String errMessage = null;
		    if (ECommunicationActionCode.ERROR.name().equals(serverMessage.getCode())) {
		      // Server returned E07
		      String[] messageArray = serverMessage.getMessageArray();
		      // For E07, no entries gives a fixed code. One entry is matched against the two known
		      // markers and is otherwise passed on as server text. Several entries are shown
		      // together.
		      if (messageArray.length == 0){
		        // No code is specified for server-side error
		        errMessage = String.format(Messages.CommonUtils_1, customerName, "SWCPV011"); //$NON-NLS-1$
		      } else if (messageArray.length == 1){
  		      // ERROR contains specific code
  		      String errorCode = messageArray[0];
  		      if ("NO_MESSAGE".equals(errorCode)){ //$NON-NLS-1$
  		        // No server message
              errMessage = String.format(Messages.CommonUtils_1, customerName, "SWCPV001"); //$NON-NLS-1$
  		        
  		      } else if ("PARSE_EXCEPTION".equals(errorCode)){ //$NON-NLS-1$
  		        // Server parse error
              errMessage = String.format(Messages.CommonUtils_1, customerName, "SWCPV002"); //$NON-NLS-1$
  		      } else {
  		        // Give chance to show server message
  		        throw new ExpeditRemoteException(errorCode);
  		      }
		      } else {
		        // Multiple lines, just display them
		        String errorDescription = messageArray[0];
		        // Joins the entries with line breaks, for example ["A", "B", "C"] gives "A\nB\nC".
		        for (int idx = 1 ; idx < messageArray.length ; idx++){
		          // Add them one by one
		          errorDescription += ("\n" + messageArray[idx]);
		        }
		        // Prepare the message
		        errMessage = String.format(Messages.CommonUtils_2, errorDescription);
		      }
		    } else {
		      // Server returned E08
		      errMessage = String.format(Messages.CommonUtils_1, customerName, "SWCPV003"); //$NON-NLS-1$
		    }
		    
		    // In any way, unpredicted error
		    throw new ExpeditException(errMessage);
		  }
		} catch (MalformedURLException e) {
			// URL is not valid
			AppUtils.getLogger().logException(e);
			throw new ExpeditException(Messages.ProfilesView_51);
		} catch (ConnectException e) {
			// Not connected
      AppUtils.getLogger().logWarning(Messages.CommunicationUtils_2);
		} catch (SocketTimeoutException e) {
		  // SocketTimeoutException is an IOException, so it must stay above the IOException catch
		  // to keep its own message.
		  AppUtils.getLogger().logException(e);
		  throw new ExpeditException(Messages.CommonUtils_3);
		} catch (SocketException e) {
		  // ConnectException is a SocketException subclass and is caught above, so this branch
		  // sees the other socket failures. Moving it above ConnectException would change the
		  // refused-connection message.
		  AppUtils.getLogger().logException(e);
		  throw new ExpeditException(Messages.CommunicationUtils_20);
		} catch (ExpeditRemoteException e) {
			// Communication problem report it
		  AppUtils.getLogger().logException(e);
		  // A single unrecognised E07 entry thrown above lands here. The server text reaches
		  // callers inside an ExpeditException, not as an ExpeditRemoteException.
		  throw new ExpeditException(String.format(Messages.CommunicationUtils_22, e.getMessage()));
		} catch (ExpeditException e) {
			// Server reported error, pass it on as it is
			throw e;
		} catch (IOException e) {
			// Handle exception
			AppUtils.getLogger().logException(e);
		} catch (Exception e) {
			// Handle exception
			AppUtils.getLogger().logException(e);
		}
		// Default case
		throw new ExpeditException(Messages.ProfilesView_53);
	}

	/**
	 * Method for servre connection check.
	 * @return <code>true</code> alive, <code>false</code> unable to connect to server
	 */
	public static final boolean isServerAlive() {

    // Any exception counts as unreachable. Any reply, even an E07, counts as alive because the
    // response is not inspected. This call does not go through the synchronized
    // communicateWithServer.
    try {
      String rawData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.INFO, DataTypesFactory
          .createServerMessageINFO());
      // Encrypt first
      String encryptedData = CipherUtils.encrypt(rawData);
      HttpCommunication.sendAndReceive(encryptedData, new NullProgressMonitor(), "");
      SERVER_CONNECTION_ALIVE = true;
    } catch (Exception e) {
      SERVER_CONNECTION_ALIVE = false;
    }
    
    return SERVER_CONNECTION_ALIVE;
	}
}
