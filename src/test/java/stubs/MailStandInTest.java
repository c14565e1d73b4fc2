package stubs;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.mail.MailUtils;

public class MailStandInTest {

    @Rule
    public final TemporaryFolder m_store = new TemporaryFolder();

    @Test
    public void mailSentByTheProgramIsReceived() throws Exception {
        final StandIns standIns = StandIns.start(m_store.getRoot(), 0, 0, 0, 3600000);
        try {
            MailUtils.sendMail(DataTypesFactory.createMailSettings("localhost", standIns.getSmtpPort(), "", 0, false, false, false, "", "",
                    "shipper@mail.example", "", "Shipper"), new String[] { "support1@support.example" }, "Test mail", "Hello");
            assertEquals(1, standIns.getMails().size());
            assertEquals("[Shipper <shipper@mail.example>] -> [support1@support.example]: Test mail", standIns.getMails().get(0));
        } finally {
            standIns.stop();
        }
    }
}
