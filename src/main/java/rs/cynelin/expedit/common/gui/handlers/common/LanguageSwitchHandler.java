/*
 * Switches the user interface language by rewriting the language argument in the expedit.ini
 * launcher file next to the executable. execute compares the requested code from the command
 * parameter with the running osgi.nl locale and asks for confirmation. Only after confirmation
 * does it call changeLanguage, which edits the file and offers a workbench restart so the new
 * language takes effect.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.types.ECodePage;

/**
 * This class support changing language, currently edit expedit.ini file
 * and write new language through that file.
 */
public class LanguageSwitchHandler extends AbstractHandler implements IHandler {

  // --- public section ---
  // constants
  public static final String ID = LanguageSwitchHandler.class.getSimpleName();

  /**
   * Name of the command parameter that carries the target language code.
   */
  public static final String PRM_LANGUAGE_CODE = "languageCode";


  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // read parameter language from command
    String languageCode = event.getParameter(PRM_LANGUAGE_CODE);
    String currentLanguage = System.getProperty("osgi.nl"); //$NON-NLS-1$
    // The same code in any letter case means the language is already active, so no question is
    // asked.
    if (currentLanguage.equalsIgnoreCase(languageCode)) {
      // nothing to do here
      return Boolean.TRUE;
    }
    boolean changeLanguage = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
        Messages.Question, Messages._LANGUAGE_CHANGE_QUESTION);
    if (changeLanguage) {
      changeLanguage(languageCode);
    }
    return Boolean.TRUE;
  } // execute()



  private void changeLanguage(final String newLanguage) {

    try {
      File launcher = new File(System.getProperty("eclipse.launcher")); //$NON-NLS-1$
      // expedit.ini is looked up in the folder of the launcher named by the eclipse.launcher
      // property; if the file is missing, nothing changes and no restart is offered.
      File iniFile = new File(launcher.getParentFile(), "expedit.ini"); //$NON-NLS-1$
      if (iniFile.exists()) {

        List<String> lines = FileUtils.readLines(iniFile, ECodePage.UTF8.getCharset());
        boolean nlFound = false;
        for (int i = 0; i < lines.size(); i++) {
          String currentLine = lines.get(i);
          // The line after the first "-nl" is replaced: ["-nl", "en", "-vmargs"] with "sr" becomes
          // ["-nl", "sr", "-vmargs"]. Without a "-nl" line the file is written back unchanged.
          if (nlFound) {
            lines.set(i, newLanguage);
            break;
          }
          if (currentLine.trim().equals("-nl")) {//$NON-NLS-1$
            // if found -nl we know that in next line follows language code
            nlFound = true;
          }
        } // for()
        FileUtils.writeLines(iniFile, lines);
        // The restart question is posted to run later on the UI thread, after the file has been
        // written.
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            boolean restartNow = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                Messages.Question, Messages._LANGUAGE_RESTART_QUESTION);
            if (restartNow) {
              PlatformUI.getWorkbench().restart();
            }
          }
        });
      }
    } catch (Exception e) {
      // Read or write failures are only logged; the user gets no message.
      AppUtils.getLogger().logException(e);
    }
  } // changeLanguage()

} // class LanguageSwitchHandler
