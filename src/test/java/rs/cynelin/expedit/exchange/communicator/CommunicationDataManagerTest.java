/*
 * Checks the text format that CommunicationDataManager.prepareRequest writes and that its
 * constructor reads back: an action code followed by an XML record. One test round-trips a report,
 * and one feeds a record of unknown type. One sends a full encrypted request and answer through
 * HttpCommunication to a local HttpServer.
 */
package rs.cynelin.expedit.exchange.communicator;

import static org.junit.Assert.assertEquals;

import e10.EndOfTheDayReport;
import e10.ServerMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

public class CommunicationDataManagerTest {

    @Test
    public void requestReadsBackToTheSameActionAndRecord() throws ExpeditException {
        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
        // The reference holds the separator, a line break and XML special characters, and all of
        // them must survive the round trip unchanged.
        report.addNewShipment().setReference1("R-1;\n<&>");
        report.setRangeWarningLevelReached(true);
        final CommunicationDataManager read = new CommunicationDataManager(
                CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, report));
        assertEquals(ECommunicationActionCode.EOBD, read.getActionCode());
        final EndOfTheDayReport record = (EndOfTheDayReport) read.getRecord();
        assertEquals("R-1;\n<&>", record.getShipmentArray(0).getReference1());
        assertEquals(true, record.getRangeWarningLevelReached());
    }

    @Test(expected = ExpeditException.class)
    public void textWithoutARecordIsRefused() throws ExpeditException {
        // A known action code followed by an element that is not a known record must throw
        // ExpeditException.
        new CommunicationDataManager("EOBD\n<e10:Unknown xmlns:e10=\"e10\"/>");
    }

    @Test
    public void answerComesEncryptedAndIsReturnedDecrypted() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below through
        // getAddress.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(HttpCommunication.SERVICE_PATH, exchange -> {
            // The handler decrypts the body and answers OK_RESPONSE carrying the name of the
            // action it read. It encrypts that answer with the same cipher.
            try {
                final String request = CipherUtils.decrypt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
                final ServerMessage answer = DataTypesFactory.createServerMessage(ECommunicationActionCode.OK_RESPONSE);
                answer.addMessage(new CommunicationDataManager(request).getActionCode().name());
                final byte[] body = CipherUtils.encrypt(CommunicationDataManager.prepareRequest(
                        ECommunicationActionCode.OK_RESPONSE, answer)).getBytes(StandardCharsets.US_ASCII);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (final ExpeditException e) {
                // HttpHandler.handle may throw only IOException, so the checked ExpeditException
                // is wrapped.
                throw new IOException(e);
            }
        });
        server.start();
        final AppConfiguration configuration = AppConfiguration.getInstance();
        // AppConfiguration is a shared singleton, so the previous server address and port are kept
        // and restored in finally.
        final String host = configuration.getServerAddress();
        final int port = configuration.getServerPort();
        try {
            configuration.setServerAddress("127.0.0.1", server.getAddress().getPort());
            final String request = CommunicationDataManager.prepareRequest(ECommunicationActionCode.INFO,
                    DataTypesFactory.createServerMessageINFO());
            // The text returned by sendAndReceive goes straight into the constructor, so it must
            // already be decrypted.
            final ServerMessage answer = (ServerMessage) new CommunicationDataManager(HttpCommunication.sendAndReceive(
                    CipherUtils.encrypt(request), new NullProgressMonitor(), "")).getRecord();
            assertEquals(ECommunicationActionCode.OK_RESPONSE.name(), answer.getCode());
            // The message echoes the action the server read, showing the request reached it
            // intact.
            assertEquals("INFO", answer.getMessageArray(0));
        } finally {
            configuration.setServerAddress(host, port);
            server.stop(0);
        }
    }
}
