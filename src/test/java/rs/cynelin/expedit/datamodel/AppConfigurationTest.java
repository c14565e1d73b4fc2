/*
 * AppConfiguration is built on a program folder. It reads the shipped defaults, and a
 * SETTINGS_FILE in that folder overrides only the keys it names. The port stays 8090 when the file
 * sets only host and network mode. TemporaryFolder gives each test a new empty folder.
 */
package rs.cynelin.expedit.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppConfigurationTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void shippedSettingsAreRead() throws Exception {
        // The folder is empty, so every value comes from the shipped settings and
        // isConfigurationLoadedFromFile is false.
        final AppConfiguration configuration = new AppConfiguration(m_folder.getRoot());
        assertEquals("localhost", configuration.getServerAddress());
        assertEquals(8090, configuration.getServerPort());
        assertFalse(configuration.isConfigurationLoadedFromFile());
    }

    @Test
    public void fileInProgramFolderOverridesShippedSettings() throws Exception {
        // The file has no port line, so the port must still come from the shipped settings.
        Files.write(new File(m_folder.getRoot(), AppConfiguration.SETTINGS_FILE).toPath(),
                "server.host=10.0.0.7\nnetwork.mode=true\n".getBytes(StandardCharsets.UTF_8));
        final AppConfiguration configuration = new AppConfiguration(m_folder.getRoot());
        assertTrue(configuration.isConfigurationLoadedFromFile());
        assertEquals("10.0.0.7", configuration.getServerAddress());
        assertTrue(configuration.isNetworkMode());
        assertEquals(8090, configuration.getServerPort());
    }
}
