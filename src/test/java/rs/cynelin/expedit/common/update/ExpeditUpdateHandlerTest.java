/*
 * Runs two steps of ExpeditUpdateHandler by reflection, in the order the handler needs them.
 * First, renewRepositoriesList reads repositories.txt from the example update host and keeps the
 * result in the SYS_UPDATE_REPOSITORIES system variable. Then selectRepository picks one site from
 * the list parsed back out of that variable. useExampleHosts and store come from the session base
 * class.
 */
package rs.cynelin.expedit.common.update;

import static org.junit.Assert.assertEquals;

import e10.UpdateRepositoriesList;
import e10.UpdateRepository;

import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractGuiSessionTest;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EUpdateRepositoryMode;

/** The list of update sites comes from the default site's repositories.txt, is kept, and the preferred site is chosen. */
public class ExpeditUpdateHandlerTest extends AbstractGuiSessionTest {

    @Test
    public void repositoryListIsRenewedFromTheUpdateSite() throws Exception {
        useExampleHosts();
        // The first line gives the mode, which replaces the DISTRIBUTED mode the passed list was
        // created with (checked below). Each later line holds seven semicolon-separated fields.
        // The mirror comes first with leading field 2, and the update host comes second with 1.
        Files.writeString(store("www/update.example/expedit/repositories.txt").toPath(), "ORDINAL\n"
                + "2;50;http://mirror.example/expedit;/client;/backoffice;/client64;/backoffice64\n"
                + "1;50;http://update.example/expedit;/client;/backoffice;/client64;/backoffice64\n");
        final ExpeditUpdateHandler handler = new ExpeditUpdateHandler();
        final UpdateRepositoriesList list = DataTypesFactory.createUpdateRepositoriesList(EUpdateRepositoryMode.DISTRIBUTED, true);
        call(handler, "renewRepositoriesList", list);

        final UpdateRepositoriesList stored = DataTypesFactory.parseUpdateRepositoriesList(DBHandlerSysVars.getSysVar(SYSVARS.SYS_UPDATE_REPOSITORIES));
        assertEquals(EUpdateRepositoryMode.ORDINAL.name(), stored.getMode());
        assertEquals(2, stored.sizeOfRepositoryArray());
        // The result is the update.example site, not the first listed line, so the choice depends
        // on the line contents and not only on their order.
        final UpdateRepository chosen = (UpdateRepository) call(handler, "selectRepository", stored);
        assertEquals("http://update.example/expedit/client64", chosen.getBaseURL() + chosen.getClientPath64());
    }

    /**
     * getDeclaredMethod finds only methods declared on ExpeditUpdateHandler itself, with a single
     * UpdateRepositoriesList parameter. setAccessible lets invoke reach them even if they are
     * private. For a void method the result is null.
     */
    private static Object call(final ExpeditUpdateHandler handler, final String name, final UpdateRepositoriesList list) throws Exception {
        final Method method = ExpeditUpdateHandler.class.getDeclaredMethod(name, UpdateRepositoriesList.class);
        method.setAccessible(true);
        return method.invoke(handler, list);
    }
}
