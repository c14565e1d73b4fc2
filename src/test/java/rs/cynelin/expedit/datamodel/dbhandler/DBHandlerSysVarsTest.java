/*
 * DBHandlerSysVars keeps system variables in the test database behind static methods. init rereads
 * them, so the values read afterwards reflect what was saved.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import rs.cynelin.expedit.common.types.SYSVARS;

public class DBHandlerSysVarsTest extends AbstractDatabaseTest {

    @Test
    public void valuesSurviveRereading() {
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_HOST, "proxy.example");
        // A second save of the same variable replaces the first value.
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_HOST, "proxy2.example");
        DBHandlerSysVars.saveVar(SYSVARS.HAS_NET_CONNECTION, "true");
        DBHandlerSysVars.init();
        assertEquals("proxy2.example", DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST));
        assertEquals(Boolean.TRUE, DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.HAS_NET_CONNECTION));
        // A variable that was never set reads as null, not false.
        assertNull(DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.SHOW_INTRO_NEWS));
    }

    @Test
    public void savingNullRemovesTheVariable() {
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_PORT, "3128");
        // Saving null removes the variable, so it reads as null after rereading rather than as an
        // empty text.
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_PORT, null);
        DBHandlerSysVars.init();
        assertNull(DBHandlerSysVars.getSysVar(SYSVARS.PROXY_PORT));
    }
}
