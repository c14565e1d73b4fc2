/*
 * Saves two goods types for a Serbian session and makes the second one the default. It then adds a
 * third type saved as the default and deletes the first. The handlers are reloaded after each
 * stage, so the checks see what the database kept. defaults collects every name flagged as a
 * default, so the single-name lists expected here also show that only one type stays flagged.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import static org.junit.Assert.assertEquals;

import e10.MerchandiseType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/** Goods descriptions are added, one is made the default, one is deleted, as the list's handlers do it. */
public class MerchandiseTypesJobTest extends AbstractSessionTest {

    private List<String> defaults() {
        final List<String> names = new ArrayList<String>();
        for (final MerchandiseType type : m_data.getMerchandiseTypes()) {
            if (type.getIsDefaultOption()) {
                names.add(type.getName());
            }
        }
        return names;
    }

    @Test
    public void typesAreAddedMadeDefaultAndDeleted() {
        startSession(ECustomer.CITY_EXPRESS_SERBIA, ECountryCode.SERBIA);
        for (final String name : new String[] { "Knjige", "Odeca" }) {
            m_data.getDBHandlerMerchandiseType().saveRecord(DataTypesFactory.createMerchandiseType(0, name, false, ""));
        }
        // Index 1 is Odeca, the second one saved; the expected [Odeca] relies on the list keeping
        // the order of saving.
        m_data.getDBHandlerMerchandiseType().setAsDefault(m_data.getMerchandiseTypes().get(1).getUID());
        m_data.loadHandlersAll(m_user);
        assertEquals("[Odeca]", defaults().toString());

        // Saving Hrana with the default flag must clear Odeca's flag, as the expected [Hrana]
        // shows.
        m_data.getDBHandlerMerchandiseType().saveRecord(DataTypesFactory.createMerchandiseType(0, "Hrana", true, ""));
        // Deleted through the handler looked up by record type; removing Knjige leaves Odeca and
        // Hrana, 2 types.
        m_data.getRecordDBHandler(MerchandiseType.class).deleteRecord(m_data.getMerchandiseTypes().get(0));
        m_data.loadHandlersAll(m_user);
        assertEquals(2, m_data.getMerchandiseTypes().size());
        assertEquals("[Hrana]", defaults().toString());
    }
}
