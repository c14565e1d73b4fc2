/*
 * getValueByNumericCode inverts getNumericValue for every constant, so numeric values must be
 * distinct. An unknown code such as 99 gives NATIONAL rather than null.
 */
package rs.cynelin.expedit.datamodel.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ECashOnDeliveryCurrencyTest {

    @Test
    public void numericCodeGivesTheOptionBack() {
        for (final ECashOnDeliveryCurrency currency : ECashOnDeliveryCurrency.values()) {
            assertEquals(currency, ECashOnDeliveryCurrency.getValueByNumericCode(currency.getNumericValue()));
        }
    }

    @Test
    public void unknownNumericCodeIsNational() {
        assertEquals(ECashOnDeliveryCurrency.NATIONAL, ECashOnDeliveryCurrency.getValueByNumericCode(99));
    }
}
