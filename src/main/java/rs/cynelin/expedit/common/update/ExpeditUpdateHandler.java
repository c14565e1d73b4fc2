/*
 * Runs the application update command. When the session is online, it loads the stored repository
 * list and refreshes it from a remote repositories.txt. It then picks a repository by weighted
 * random choice or by preference order, downloads version.txt, checksum.txt and update.zip, checks
 * the checksum, unpacks the archive and passes it to P2Util.checkForOfflineUpdates. Each
 * repository that fails is marked invalid and another is tried until none are left. When offline
 * or forced offline, it asks for a local folder and runs the same P2Util check in a background
 * Job. The only shared state is m_forceOffline, which execute sets before delegating to the
 * superclass.
 */
package rs.cynelin.expedit.common.update;

import e10.ServerMessage;
import e10.UpdateRepositoriesList;
import e10.UpdateRepository;
import e10.UserLicence;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.EJVMArchitecture;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EUpdateRepositoryMode;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ExpeditUpdateHandler extends PreloadingRepositoryHandler {

	public static final String ID = "org.eclipselabs.p2.rcpupdate.update"; //$NON-NLS-1$

	public static final String PRM_UPDATE_MODE = "updateMode"; //$NON-NLS-1$

	/**
	 * Decides which branch doExecute takes: true skips the connectivity probe and goes straight to
	 * the folder dialog.
	 */
	private boolean m_forceOffline = false;
	
	public ExpeditUpdateHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) {

		// Reset on every call, so an earlier OFFLINE invocation does not carry over to a later
		// online one.
		m_forceOffline = false;

		String updateMode = event.getParameter(PRM_UPDATE_MODE);

		// Matched case-insensitively. A missing parameter or any other value keeps the online
		// behaviour.
		if (updateMode != null && updateMode.equalsIgnoreCase("OFFLINE")) {
			m_forceOffline = true;
		}

		return super.execute(event);
	}

	@Override
	protected void doExecute(LoadMetadataRepositoryJob job) {

		UserLicence userLicence = DataProvider.getInstance().getUserLicence();

		// A demo licence only gets an informational message, and nothing is downloaded or
		// installed.
		if (EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType())) {

			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.UpdateHandler_3);
			
			return;
		}

		UserProfile userProfile = DataProvider.getInstance().getUserProfile();

		// When forced offline, the internet check is not run at all and the folder-based update is
		// used.
		boolean hasInternetConnection = m_forceOffline ? false : ProxySettings.getInstance().hasInternetConnection();

		if (hasInternetConnection) {

			if (!GUIUtils.isAllowedToInstallUpdate()) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.P2Util_1);
				return;
			}

			UpdateRepositoriesList tmpUpdateRepositoriesList = null;

			// The stored XML needs a live session. If the session is missing or shutting down, the
			// method returns without any message. An empty or unparsable value falls back to a
			// default DISTRIBUTED list.
			if (SessionDataProvider.isSessionDataProviderCreated() && !SessionDataProvider.isShutdownInProgress()) {

				String xmlData = DBHandlerSysVars.getSysVar(SYSVARS.SYS_UPDATE_REPOSITORIES);

				if (xmlData == null || xmlData.trim().length() == 0) {
					tmpUpdateRepositoriesList = DataTypesFactory.createUpdateRepositoriesList(EUpdateRepositoryMode.DISTRIBUTED, true);
				} else {

					tmpUpdateRepositoriesList = DataTypesFactory.parseUpdateRepositoriesList(xmlData);

					if (tmpUpdateRepositoriesList == null) {
						tmpUpdateRepositoriesList = DataTypesFactory.createUpdateRepositoriesList(EUpdateRepositoryMode.DISTRIBUTED, true);
					}
				}
			} else {
				return;
			}

			final UpdateRepositoriesList updateRepositoriesList = tmpUpdateRepositoriesList;

			try {

				ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

				// Fork true runs the runnable off the UI thread. Cancelable false means the user
				// cannot stop the download from the dialog.
				dialog.run(true, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

						// Mutates the same list object in place, so the selection below already
						// sees the remotely refreshed repositories.
						renewRepositoriesList(updateRepositoriesList);

						boolean downloadSuceeded = false;

						// The loop ends only on success, on an early return, or when no valid
						// repository is left. The finally block marks each failed repository
						// invalid, so each pass has one fewer candidate.
						while (!downloadSuceeded) {

							// choose one of the valid repositories
							UpdateRepository repository = selectRepository(updateRepositoriesList);

							// Clearing the stored value makes the next run start again from the
							// default repository list.
							if (repository == null) {
								AppUtils.getLogger().logError("No valid update repository found!", true);
								DBHandlerSysVars.saveVar(SYSVARS.SYS_UPDATE_REPOSITORIES, "");
								GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.UpdateHandler_7);
								return;
							}

							try {
								// get select repository path
								String repositoryBaseURL = repository.getBaseURL();
								if (NetworkUtils.isHttpsSupported() && repositoryBaseURL.startsWith("http:")) {
									repositoryBaseURL = "https:" + repositoryBaseURL.substring(5);
								}
								String applicationRepositoryBaseURL;

								if (OSUtils.getJVMArchitecture() == EJVMArchitecture.JVM_64_BIT) {
									// On a 64-bit JVM, a repository without a 64-bit build is
									// dropped. The continue still runs the finally block before
									// the next selection.
									if (!repository.getIsValid64()) {
										repository.setIsValid(false);
										continue;
									}

									// The server GUI application uses the backoffice path and any
									// other application uses the client path, appended to the
									// (possibly upgraded) base URL.
									applicationRepositoryBaseURL = repositoryBaseURL + (AppUtils.isServerGUIApllication() ? repository.getBackofficePath64() : repository.getClientPath64());

								} else {
									applicationRepositoryBaseURL = repositoryBaseURL + (AppUtils.isServerGUIApllication() ? repository.getBackofficePath() : repository.getClientPath());
								}

								// retrieve repository name
								String repositoryTitle = repositoryBaseURL;
								try {
									// The tm query parameter makes each request URL unique, so a
									// cache cannot answer with an older copy. If this fetch fails,
									// the base URL is used as the display title.
									String tmp = URLUtils.readURLtoString(repositoryBaseURL + "/repositoryName.txt?tm=" + System.currentTimeMillis()).trim();
									if (tmp != null && tmp.trim().length() > 0) {
										repositoryTitle = tmp;
									}
								} catch (Exception e) {
									// silent
									repositoryTitle = repositoryBaseURL;
								}

								// start update report
								SubMonitor subMonitor = SubMonitor.convert(monitor, String.format(Messages.P2Util_0, repositoryTitle), IProgressMonitor.UNKNOWN);

								Thread.sleep(1000L);

								String versionStr = URLUtils.readURLtoString(applicationRepositoryBaseURL + "/version.txt?tm=" + System.currentTimeMillis()).trim();

								// A malformed version string throws here. The generic catch below
								// then logs it and the repository is marked invalid.
								Version newVersion = new Version(versionStr);

								// The installed version is equal to or newer than the remote one:
								// the user is told and nothing is downloaded.
								if (AppUtils.getVersion().compareTo(newVersion) >= 0) {
									GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, String.format("%s %s", AppUtils.APPLICATION_TITLE, newVersion.toString()), Messages.P2Util_1);
									return;
								}

								// Keeps only major.minor.micro. For example, version 2.3.1.x gives
								// "2.3.1", and the qualifier is handled separately below.
								String versionString = String.format("%d.%d.%d", newVersion.getMajor(), newVersion.getMinor(), newVersion.getMicro());

								String versionQualifier = newVersion.getQualifier();

								// The start of the qualifier is read as a date to add a revision
								// label. If parsing fails, the plain version string is used.
								if (versionQualifier != null && versionQualifier.length() > 0) {
									try {
										Date date = new SimpleDateFormat("yyyyMMdd").parse(versionQualifier.substring(0, 6));
										versionString += " rev. " + DateTimeUtils.DATE_FORMAT_DISPLAY.format(date);
									} catch (Exception e) {
										// silent
									}
								}

								if (AppUtils.isClient()) {
									try {
										// Only clients show update remarks. The file is read as
										// UTF-8, and any failure to read it is ignored.
										List<String> updateRemarkURLs = URLUtils.readURLtoStrings(applicationRepositoryBaseURL + "/updateRemark.txt?tm=" + System.currentTimeMillis(), ECodePage.UTF8.getCharset());
										if (updateRemarkURLs != null && updateRemarkURLs.size() > 0) {

											boolean fileNotEmpty = false;
											for (String string : updateRemarkURLs) {
												// Stops at the first non-blank line. A file of only
												// blank lines shows no notice.
												fileNotEmpty |= string.trim().length() > 0;
												if (fileNotEmpty) break;
											}

											if (fileNotEmpty) {
												StringBuffer sb = new StringBuffer();

												sb.append(Messages._NOTICE.toUpperCase() + ":\r\n\r\n");

												for (String string : updateRemarkURLs) {
													sb.append(string + "\r\n");
												}

												GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, AppUtils.APPLICATION_TITLE, sb.toString());
											}
										}
									} catch (Exception e) {
										// silent
									}
								}

								subMonitor.beginTask(String.format(Messages.UpdateHandler_6, versionString), 100);

								Thread.sleep(1000L);

								// retrieve checksum
								String checksum = URLUtils.readURLtoString(applicationRepositoryBaseURL + "/checksum.txt?tm=" + System.currentTimeMillis());

								// A unique temp file that the JVM removes on exit.
								File zipFile = File.createTempFile("update", ".zip");
								zipFile.deleteOnExit();

								Thread.sleep(1000L);

								// download update file
								URLUtils.downloadFile(applicationRepositoryBaseURL + "/update.zip?tm=" + System.currentTimeMillis(), zipFile, subMonitor.newChild(99), 99, String.format(Messages.UpdateHandler_11, repositoryTitle));

								String checksumZip = FileUtils.getChecksum(zipFile);

								// if file is ok install it...
								if (checksum.equals(checksumZip)) {

									downloadSuceeded = true;

									subMonitor.subTask(Messages.UpdateHandler_12);

									// The fixed folder beside the temp file is wiped first, so
									// files from an earlier unpack cannot mix with the new ones.
									File updateFolder = new File(zipFile.getParentFile(), "expeditUpdate");

									if (updateFolder.isDirectory()) {
										org.apache.commons.io.FileUtils.deleteDirectory(updateFolder);
									}

									updateFolder.mkdir();

									URLUtils.unpackArchive(zipFile, updateFolder);

									subMonitor.subTask(Messages.UpdateHandler_14);

									// The archive is expected to contain an "update" subfolder,
									// which is given to P2Util as a local repository URI.
									ServerMessage message = P2Util.checkForOfflineUpdates(subMonitor.newChild(1), new File(updateFolder, "update").toURI());

									ECommunicationActionCode code = ECommunicationActionCode.getValueOfSafely(message.getCode());

									String[] messageArray = message.getMessageArray();

									String msg = messageArray != null && messageArray.length > 0 ? messageArray[0] : null;

									if (msg != null) {

										// An INFO code gives an informational dialog and every
										// other code gives an error dialog. Nothing is shown when
										// the server message has no text.
										switch (code) {
										case INFO:
											GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, msg);
											break;
										default:
											GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, msg);
										}
									}

								} else {
									AppUtils.getLogger().logError(String.format(Messages.UpdateHandler_16, applicationRepositoryBaseURL));
									repository.setIsValid(false);
								}

							} catch (IOException e) {
								// Both catch branches only log. The finally block then marks the
								// repository invalid and the loop continues.
								AppUtils.getLogger().logWarning("Cannot download file: " + e.getMessage(), true);
							} catch (Exception e) {
								AppUtils.getLogger().logException(e);
							} finally {
								if (!downloadSuceeded) {
									repository.setIsValid(false);
								}
							}
						}
					}
				});

			} catch (InvocationTargetException e) {
				AppUtils.getLogger().logException(e);
				GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
			} catch (InterruptedException e) {
				AppUtils.getLogger().logException(e);
			}

		} else {

			Display display = Display.getDefault();

			Shell activeShell = display.getActiveShell();

			// With no active window, a new shell is created to act as the dialog's parent.
			if (activeShell == null) {
				activeShell = new Shell(display);
			}

			DirectoryDialog dialog = new DirectoryDialog(activeShell);
			dialog.setText(AppUtils.APPLICATION_TITLE + " update"); //$NON-NLS-1$
			dialog.setMessage(Messages.UpdateHandler_0);

			String defaultFolder = userProfile.getWorkspaceConfigurationProfile().getFilesDefaultFolder();

			// Opens the folder dialog in the user's default files folder when one is configured.
			if (defaultFolder != null && defaultFolder.length() > 0) {
				dialog.setFilterPath(defaultFolder);
			}

			final String path = dialog.open();

			// A cancelled dialog returns null, and then nothing happens.
			if (path != null) {

				// The offline check runs as a background Job. It reuses the same message handling
				// as the online branch and always reports OK status.
				Job updateJob = new Job(Messages.UpdateHandler_1) {

					@Override
					protected IStatus run(IProgressMonitor monitor) {

						monitor.beginTask(Messages.UpdateHandler_2, IProgressMonitor.UNKNOWN);

						ServerMessage message = P2Util.checkForOfflineUpdates(monitor, new File(path).toURI());

						ECommunicationActionCode code = ECommunicationActionCode.getValueOfSafely(message.getCode());

						String[] messageArray = message.getMessageArray();

						String msg = messageArray != null && messageArray.length > 0 ? messageArray[0] : null;

						if (msg != null) {

							switch (code) {
							case INFO:
								GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, msg);
								break;
							default:
								GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, msg);
							}
						}

						monitor.done();

						return Status.OK_STATUS;
					}
				};

				// Marks the job as user-initiated in the Eclipse Jobs API, so its progress is
				// shown to the user.
				updateJob.setUser(true);

				updateJob.schedule();
			}
		}
	}

	/**
	 * Selects one of the valid repositories
	 */
	private UpdateRepository selectRepository(UpdateRepositoriesList updateRepositoriesList) {

		// Stays DISTRIBUTED if reading the stored mode throws.
		EUpdateRepositoryMode mode = EUpdateRepositoryMode.DISTRIBUTED;

		try {
			mode = EUpdateRepositoryMode.getValueOfSafely(updateRepositoriesList.getMode());
		} catch (IllegalArgumentException e) {
			AppUtils.getLogger().logException(e);
		}

		UpdateRepository[] array = updateRepositoriesList.getRepositoryArray();

		List<UpdateRepository> repositories = new ArrayList<UpdateRepository>();

		// Only repositories still marked valid take part. An empty result returns null, which ends
		// the download loop.
		for (UpdateRepository r : array) {
			if (r.getIsValid()) {
				repositories.add(r);
			}
		}

		if (repositories.size() == 0) return null;

		switch (mode) {
		// Picks the lowest preference order. For example, orders 3, 1 and 2 give the repository
		// with order 1.
		case ORDINAL:
			Collections.sort(repositories, new Comparator<UpdateRepository>() {

				@Override
				public int compare(UpdateRepository o1, UpdateRepository o2) {
					return new Integer(o1.getPreferenceOrder()).compareTo(o2.getPreferenceOrder());
				}
			});

			return repositories.get(0);

		// Weighted random choice. For example, with percents 70 and 30 the sum is 100: a draw
		// below 70 picks the first repository, and a draw from 70 up picks the second. A
		// repository with 0 percent is never picked, and a total of 0 returns null.
		default:

			// calculate percentages sum
			int sum = 0;

			for (UpdateRepository repository : repositories) {
				sum += repository.getUsagePercent();
			}

			if (sum == 0) return null;

			// choose one randomly
			double selectedPos = Math.random() * sum;
			double curentPos = 0.0;

			for (UpdateRepository repository : repositories) {
				curentPos += repository.getUsagePercent();

				if (selectedPos < curentPos) {
					return repository;
				}
			}
		}

		return null;
	}

	/**
	 * Reads repositories.txt from a selected repository, or from the built-in default when none is
	 * valid. The first line is the mode. Each further line is
	 * "ordinal;percent;baseURL;clientPath;backofficePath", optionally followed by
	 * ";clientPath64;backofficePath64". On success it replaces the repository array and persists
	 * the XML. Any error leaves the list untouched.
	 */
	private void renewRepositoriesList(UpdateRepositoriesList updateRepositoriesList) {

		boolean useDefault = false;

		UpdateRepository repository = selectRepository(updateRepositoriesList);

		if (repository == null) {
			repository = DataTypesFactory.createDefaultUpdateRepository();
			useDefault = true;
		}

		List<String> reposFile = null;

		try {
			reposFile = URLUtils.readURLtoStrings(repository.getBaseURL() + "/repositories.txt?tm=" + System.currentTimeMillis());
		} catch (IOException e) {
			AppUtils.getLogger().logException(e);
			// Falls back to the default repository only when the first attempt was not already the
			// default. A second failure gives up.
			if (!useDefault) {
				UpdateRepository defaultUpdateRepository = DataTypesFactory.createDefaultUpdateRepository();
				try {
					reposFile = URLUtils.readURLtoStrings(defaultUpdateRepository.getBaseURL() + "/repositories.txt?tm=" + System.currentTimeMillis());
				} catch (IOException ex) {
					AppUtils.getLogger().logException(ex);
					return;
				}
			}
		}

		// Requires the mode line plus at least one repository line. A single-line file or a failed
		// read is logged as having no content.
		if (reposFile != null && reposFile.size() > 1) {

			try {
				EUpdateRepositoryMode mode = EUpdateRepositoryMode.getValueOfSafely(reposFile.get(0).trim());
				updateRepositoriesList.setMode(mode.name());
			} catch (IllegalArgumentException e) {
				AppUtils.getLogger().logError(repository.getBaseURL() + "/repositories.txt invalid. [mode]");
				return;
			}

			List<UpdateRepository> repositories = new ArrayList<UpdateRepository>();

			int i = 1;
			while (i < reposFile.size()) {

				List<String> parts = StringUtils.splitAsList(reposFile.get(i), ";", false, true);

				try {
					int ordinal = Integer.parseInt(parts.get(0));
					int percentage = Integer.parseInt(parts.get(1));
					String baseURL = parts.get(2);
					String clientPath = parts.get(3);
					String backofficePath = parts.get(4);
					// The 64-bit paths are read only when a line has at least 7 fields. A line
					// with 5 or 6 fields leaves both as null.
					String clientPath64 = parts.size() >= 7 ? parts.get(5) : null;
					String backofficePath64 = parts.size() >= 7 ? parts.get(6) : null;
					UpdateRepository updateRepository = DataTypesFactory.createUpdateRepository(baseURL, clientPath, backofficePath, clientPath64, backofficePath64, percentage, ordinal);
					repositories.add(updateRepository);
				} catch (Exception e) {
					AppUtils.getLogger().logError(repository.getBaseURL() + "/repositories.txt invalid. [content line " + i + "]");
					return;
				}

				i++;
			}

			if (repositories.size() > 0) {

				UpdateRepository[] array = repositories.toArray(new UpdateRepository[repositories.size()]);

				updateRepositoriesList.setRepositoryArray(array);

				// Persisted so that the next update run starts from the refreshed list instead of
				// the older stored one.
				DBHandlerSysVars.saveVar(SYSVARS.SYS_UPDATE_REPOSITORIES, updateRepositoriesList.xmlText());
			}

		} else {
			AppUtils.getLogger().logError(repository.getBaseURL() + "/repositories.txt invalid. [no content]");
			return;
		}
	}

	@Override
	protected boolean preloadRepositories() {
		// delete cache files
		deleteP2Caches();

		return false;
	}

	private void deleteP2Caches() {

		try {
			// The p2 folder is found relative to the workspace root, one level up. Only the
			// metadata and core cache directories are removed, and only if they exist.
			File p2MetaCache = new File(WorkspaceUtils.getWorkspaceRootFolder(), "../p2/org.eclipse.equinox.p2.metadata.repository/cache");

			if (p2MetaCache.exists()) {
				org.apache.commons.io.FileUtils.deleteDirectory(p2MetaCache);
			}

			File p2CoreCache = new File(WorkspaceUtils.getWorkspaceRootFolder(), "../p2/org.eclipse.equinox.p2.core/cache");

			if (p2CoreCache.exists()) {
				org.apache.commons.io.FileUtils.deleteDirectory(p2CoreCache);
			}
		} catch (ExpeditException e) {
			AppUtils.getLogger().logException(e);
		} catch (IOException e) {
			AppUtils.getLogger().logException(e);
		}
	}
}
