/*
 * Sends a mail with one file attachment through MailUtils to an in-process GreenMail SMTP server.
 * It then checks the received subject and the attachment's name and content.
 */
package rs.cynelin.expedit.exchange.mail;

import static org.junit.Assert.assertEquals;

import e10.MailSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailUtilsTest {

    /**
     * GreenMail listens on a dynamic port, and the settings below read that port back instead of
     * using a fixed one.
     */
    @Rule
    public final GreenMailRule m_smtp = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
    /**
     * Holds the attachment file for the test.
     */
    @Rule
    public final TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void mailWithAttachmentReachesTheServer() throws Exception {
        final MailSettings settings = MailSettings.Factory.newInstance();
        settings.setSmtpHost("127.0.0.1");
        settings.setSmtpPort(m_smtp.getSmtp().getPort());
        settings.setSmtpAddress("sender@example.org");
        settings.setSmtpFrom("Expedit");
        final File report = m_folder.newFile("report.pdf");
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII));
        final Map<String, File> attachments = new TreeMap<String, File>();
        // The map key is the file name shown in the mail, here with a non-ASCII letter; the value
        // is the file on disk.
        attachments.put("Izveštaj.pdf", report);

        MailUtils.sendMailWithFileAttachments(settings, new String[] {"shipper@example.org"}, "Pickup", "Labels attached.",
                attachments);

        final MimeMessage[] received = m_smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Pickup", received[0].getSubject());
        // The attachment is expected as the second body part of the multipart content.
        final BodyPart attachment = ((Multipart) received[0].getContent()).getBodyPart(1);
        // The non-ASCII file name arrives MIME-encoded and is decoded before it is compared.
        assertEquals("Izveštaj.pdf", javax.mail.internet.MimeUtility.decodeText(attachment.getFileName()));
        assertEquals("%PDF-1.4 report", GreenMailUtil.getBody(attachment).trim());
    }
}
