/*
 * Checks the language switch command against an expedit.ini placed in a temporary folder. The
 * osgi.nl and eclipse.launcher system properties point the handler at the starting language and at
 * a launcher beside that file. Each test answers dialogs with Yes and compares the recorded
 * questions. A third test checks that a Serbian login hides the language item on the status line.
 * Properties changed before each test are put back afterwards.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.LanguageSelectionStatusLineContributionItem;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/**
 * The chosen language replaces the one after -nl in expedit.ini beside the launcher, after the user agrees; the same language asks nothing.
 * The status line offers the choice only to SK.
 */
public class LanguageSwitchHandlerTest extends AbstractGuiSessionTest {

    private File m_ini;
    private String m_language;
    private String m_launcher;

    @Before
    public void startedInEnglish() throws Exception {
        // setProperty returns the previous value, which is kept for restoreProperties.
        m_language = System.setProperty("osgi.nl", "en");
        // Creates the launcher file in the temporary folder, so the ini written next to it is the
        // one the handler finds.
        m_launcher = System.setProperty("eclipse.launcher", m_folder.newFile("expedit.sh").getPath());
        m_ini = new File(m_folder.getRoot(), "expedit.ini");
        // The ini starts with "en" as the value after -nl, plus an unrelated option that must
        // survive.
        Files.write(m_ini.toPath(), List.of("-nl", "en", "-consoleLog"));
    }

    @After
    public void restoreProperties() {
        // An absent osgi.nl comes back as an empty string, while an absent launcher property is
        // cleared.
        System.setProperty("osgi.nl", m_language == null ? "" : m_language);
        if (m_launcher == null) {
            System.clearProperty("eclipse.launcher");
        } else {
            System.setProperty("eclipse.launcher", m_launcher);
        }
    }

    @Test
    public void chosenLanguageIsWrittenForTheNextStart() throws Exception {
        answerDialogs(IDialogConstants.YES_LABEL);
        // Switching to the current language "en" adds no question, so the transcript below holds
        // one change question and one restart question, both from the switch to "sk".
        switchTo("en");
        switchTo("sk");
        spin(500);
        // Collapsing doubled newlines makes the comparison independent of blank lines between
        // entries.
        assertEquals(Messages.Question + ": " + Messages._LANGUAGE_CHANGE_QUESTION + "\n" + Messages.Question + ": " + Messages._LANGUAGE_RESTART_QUESTION + "\n",
                stopAnswering().replaceAll("\n\n", "\n"));
        // Only the value after -nl changes; the order and the other option are kept.
        assertEquals(List.of("-nl", "sk", "-consoleLog"), Files.readAllLines(m_ini.toPath()));
    }

    @Test
    public void withoutIniFileNothingIsWritten() throws Exception {
        Files.delete(m_ini.toPath());
        answerDialogs(IDialogConstants.YES_LABEL);
        switchTo("sk");
        spin(500);
        // Without an ini, only the change question is asked, no restart follows, and the file is
        // not recreated.
        assertEquals(Messages.Question + ": " + Messages._LANGUAGE_CHANGE_QUESTION + "\n", stopAnswering().replaceAll("\n\n", "\n"));
        assertFalse(m_ini.exists());
    }

    @Test
    public void statusLineOffersNoLanguageOutsideSlovakia() throws Exception {
        logIn(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        final LanguageSelectionStatusLineContributionItem item = new LanguageSelectionStatusLineContributionItem("status.language");
        item.update();
        assertFalse(item.isVisible());
    }

    private static void switchTo(final String language) throws Exception {
        // The event carries only the language parameter; command, trigger and application context
        // are null.
        new LanguageSwitchHandler().execute(new ExecutionEvent(null, Map.of(LanguageSwitchHandler.PRM_LANGUAGE_CODE, language), null, null));
    }
}
