/*
 * Sends mail over SMTP. Each public send method first calls createMessage, which checks the
 * settings, builds a session through createSession and sets sender, reply-to, recipients, subject
 * and date. The caller then sets the body, and Transport.send delivers it over that session.
 * Missing settings or recipients raise a MessagingException before anything is sent.
 * separateMailAddresses and formatMailFromDisplay are standalone string helpers.
 */
package rs.cynelin.expedit.exchange.mail;

import e10.MailSettings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;

/** Sending of mail over SMTP with the user's {@link MailSettings} (SSL/TLS or STARTTLS, optional login). */
public final class MailUtils {

    private static final String CHARSET = StandardCharsets.UTF_8.name();
    /**
     * One value serves as connect, read and write timeout; it is a String because the session
     * takes it as a Properties value.
     */
    private static final String TIMEOUT_MS = "30000";

    private MailUtils() {
    }

    public static void sendMail(final MailSettings settings, final String[] to, final String subject,
            final String text) throws MessagingException {
        final MimeMessage message = createMessage(settings, to, subject);
        // A null body is sent as empty text; UTF-8 is declared as the charset.
        message.setText(text == null ? "" : text, CHARSET);
        Transport.send(message);
    }

    public static void sendMailAsHTML(final MailSettings settings, final String[] to, final String subject,
            final String html) throws MessagingException {
        final MimeMessage message = createMessage(settings, to, subject);
        // The "html" subtype makes the body text/html instead of text/plain.
        message.setText(html == null ? "" : html, CHARSET, "html");
        Transport.send(message);
    }

    /** @param attachments file name shown in the mail to the file sent */
    public static void sendMailWithFileAttachments(final MailSettings settings, final String[] to,
            final String subject, final String text, final Map<String, File> attachments) throws MessagingException {
        final MimeMessage message = createMessage(settings, to, subject);
        // The text part comes first, then the attachments in the map's iteration order.
        final MimeMultipart multipart = new MimeMultipart();
        final MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text == null ? "" : text, CHARSET);
        multipart.addBodyPart(textPart);
        if (attachments != null) {
            for (final Map.Entry<String, File> attachment : attachments.entrySet()) {
                final File file = attachment.getValue();
                // A missing or non-regular file fails the whole send before anything goes out.
                if (file == null || !file.isFile()) {
                    throw new MessagingException("Attachment not found: " + (file == null ? attachment.getKey() : file));
                }
                final MimeBodyPart filePart = new MimeBodyPart();
                filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
                // The name shown to the recipient is the map key, not the file's own name.
                filePart.setFileName(attachment.getKey());
                multipart.addBodyPart(filePart);
            }
        }
        message.setContent(multipart);
        Transport.send(message);
    }

    /**
     * Splits addresses separated by ',', ';' or blanks.
     *
     * @param validOnly leave out what is no valid address
     */
    public static List<String> separateMailAddresses(final String addresses, final boolean validOnly) {
        final List<String> result = new ArrayList<String>();
        // Every run of commas, semicolons and whitespace becomes one space before splitting, e.g.
        // "a; b,,c" becomes "a b c".
        final String text = (addresses == null) ? "" : addresses.replaceAll("[,;\\s]+", " ");
        for (final String address : StringUtils.splitAsList(text, " ", true, true)) {
            // With validOnly false, every token is kept unchecked.
            if (!validOnly || CommonUtils.isEmailAddressValid(address)) {
                result.add(address);
            }
        }
        return result;
    }

    /** @return "Name <address>", or whichever of the two is given */
    public static String formatMailFromDisplay(final String fromName, final String address) {
        final String name = (fromName == null) ? "" : fromName.trim();
        final String mail = (address == null) ? "" : address.trim();
        // With only one of the two given, that one is returned alone; both given, e.g. "N" and
        // "A", give "N <A>".
        if (name.isEmpty() || mail.isEmpty()) {
            return name.isEmpty() ? mail : name;
        }
        return String.format("%s <%s>", name, mail);
    }

    private static MimeMessage createMessage(final MailSettings settings, final String[] to, final String subject)
            throws MessagingException {
        // The host is checked before any session is built, so a missing host never reaches the
        // transport.
        if (settings == null || settings.getSmtpHost() == null || settings.getSmtpHost().isBlank()) {
            throw new MessagingException("No SMTP server is set.");
        }
        final MimeMessage message = new MimeMessage(createSession(settings));
        try {
            // The sender address is required, and smtpFrom is its display name, encoded in UTF-8.
            message.setFrom(new InternetAddress(requireText(settings.getSmtpAddress(), "sender address"),
                    settings.getSmtpFrom(), CHARSET));
        } catch (final UnsupportedEncodingException e) {
            // The encoding exception is wrapped so callers handle only MessagingException.
            throw new MessagingException(e.getMessage(), e);
        }
        final String replyTo = settings.getSmtpReplyTo();
        if (replyTo != null && !replyTo.isBlank()) {
            // Reply-to is parsed as a comma-separated list, so it may hold several addresses.
            message.setReplyTo(InternetAddress.parse(replyTo.trim()));
        }
        final List<InternetAddress> recipients = new ArrayList<InternetAddress>();
        // A null array and blank entries are skipped. A malformed address throws AddressException,
        // a MessagingException, and aborts the send.
        for (final String recipient : (to == null) ? new String[0] : to) {
            if (recipient != null && !recipient.isBlank()) {
                recipients.add(parseAddress(recipient.trim()));
            }
        }
        if (recipients.isEmpty()) {
            throw new MessagingException("No recipient.");
        }
        message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[0]));
        message.setSubject(subject == null ? "" : subject, CHARSET);
        message.setSentDate(new Date());
        return message;
    }

    private static Session createSession(final MailSettings settings) throws MessagingException {
        // SSL/TLS selects the "smtps" protocol, which encrypts from the start. Every property name
        // follows the chosen protocol, e.g. "mail.smtps.host" versus "mail.smtp.host".
        final boolean ssl = settings.getSmtpSSLTLS();
        final String protocol = ssl ? "smtps" : "smtp";
        final String prefix = "mail." + protocol + ".";
        final Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", protocol);
        properties.setProperty(prefix + "host", settings.getSmtpHost().trim());
        // A port of 0 or less sets no port property, so the protocol's default port applies.
        if (settings.getSmtpPort() > 0) {
            properties.setProperty(prefix + "port", Integer.toString(settings.getSmtpPort()));
        }
        properties.setProperty(prefix + "connectiontimeout", TIMEOUT_MS);
        properties.setProperty(prefix + "timeout", TIMEOUT_MS);
        properties.setProperty(prefix + "writetimeout", TIMEOUT_MS);
        if (ssl) {
            // Server identity checking makes the TLS connection verify the host name against the
            // server's certificate.
            properties.setProperty(prefix + "ssl.checkserveridentity", "true");
        } else if (settings.getSmtpSTARTTLS()) {
            // Since STARTTLS is also required, a server that does not offer it fails the send
            // instead of continuing unencrypted.
            properties.setProperty(prefix + "starttls.enable", "true");
            properties.setProperty(prefix + "starttls.required", "true");
            properties.setProperty(prefix + "ssl.checkserveridentity", "true");
        }
        // Without authentication, no Authenticator is attached and user and password are not read.
        if (!settings.getSmtpAuth()) {
            return Session.getInstance(properties);
        }
        properties.setProperty(prefix + "auth", "true");
        final String user = requireText(settings.getSmtpUser(), "SMTP user name");
        // The user name is required when login is on, while a null password is sent as an empty
        // one.
        final String password = (settings.getSmtpPass() == null) ? "" : settings.getSmtpPass();
        return Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    private static InternetAddress parseAddress(final String address) throws AddressException {
        // Strict parsing plus validate rejects addresses that lenient parsing would accept.
        final InternetAddress internetAddress = new InternetAddress(address, true);
        internetAddress.validate();
        return internetAddress;
    }

    private static String requireText(final String value, final String what) throws MessagingException {
        if (value == null || value.isBlank()) {
            throw new MessagingException("No " + what + " is set.");
        }
        return value.trim();
    }
}
