// Stands in for the mail server: a GreenMail SMTP server on this machine that keeps every mail and reports it.
package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/** Prints each mail received ("from -> to: subject"); {@link #list()} gives the same lines for all of them. */
final class MailStandIn {

    private final GreenMail m_greenMail;
    private final Thread m_reporter;
    private int m_reported;

    MailStandIn(final int port) {
        m_greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        m_greenMail.start();
        m_reporter = MiniHttp.daemon("mail").newThread(() -> {
            try {
                while (true) {
                    final List<String> lines = list();
                    for (; m_reported < lines.size(); m_reported++) {
                        System.out.println("[mail] " + lines.get(m_reported));
                    }
                    Thread.sleep(1000);
                }
            } catch (final InterruptedException e) {
                // stopped
            }
        });
        m_reporter.start();
    }

    int getPort() {
        return m_greenMail.getSmtp().getPort();
    }

    /** @return one line per mail received, oldest first */
    List<String> list() {
        final List<String> lines = new ArrayList<String>();
        for (final MimeMessage message : m_greenMail.getReceivedMessages()) {
            try {
                lines.add(Arrays.toString(message.getFrom()) + " -> " + Arrays.toString(message.getAllRecipients()) + ": " + message.getSubject());
            } catch (final MessagingException e) {
                lines.add("unreadable mail: " + e.getMessage());
            }
        }
        return lines;
    }

    void stop() {
        m_reporter.interrupt();
        m_greenMail.stop();
    }
}
