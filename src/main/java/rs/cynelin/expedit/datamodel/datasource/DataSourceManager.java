/*
 * Opens the program's Derby database once per folder and hands out new JDBC connections to it.
 * getDataSource creates the single instance, and init picks the folder, chooses the embedded or
 * network driver and runs the DDL when the schema's marker table is missing. In network mode a
 * local network server is started and polled until it answers. A failure in init is logged and
 * remembered, after which getConnection throws until setDatabaseFolder discards the instance.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The program's Derby database, schema EXPEDIT: embedded in the folder "database" of the workspace, or, in network
 * mode, served by a Derby network server on this machine (started here when none answers on the configured port). A new database gets its tables from the DDL resource expedit.sql.
 */
public final class DataSourceManager {

    public static final String SCHEMA = "EXPEDIT";

    /** System property naming the folder that holds the embedded database. */
    public static final String FOLDER_PROPERTY = "expedit.database.folder";

    private static final String DB_NAME = "expeditdb";
    private static final String DDL_RESOURCE = "expedit.sql";

    private static DataSourceManager INSTANCE = null;
    private static File s_folder = null;

    private final Properties m_properties = new Properties();
    private String m_url;
    private boolean m_dataSourceErrorOccured = false;

    private DataSourceManager() {
        // Derby's default schema is the user name, so logging in as EXPEDIT makes unqualified
        // table names resolve to that schema.
        m_properties.setProperty("user", SCHEMA);
        m_properties.setProperty("password", SCHEMA);
    }

    public static synchronized DataSourceManager getDataSource() {
        if (INSTANCE == null) {
            INSTANCE = new DataSourceManager();
            INSTANCE.init();
        }
        return INSTANCE;
    }

    /** Points the embedded database at another folder; the next connection opens (or creates) it there. */
    public static synchronized void setDatabaseFolder(final File folder) {
        s_folder = folder;
        // Dropping the instance makes the next getDataSource run init again with the new folder.
        INSTANCE = null;
    }

    /** @return a new connection to schema EXPEDIT; the caller closes it */
    public static Connection getConnection() throws SQLException {
        final DataSourceManager dataSource = getDataSource();
        // After a failed init no new attempt is made; every call throws until setDatabaseFolder
        // resets the instance.
        if (dataSource.m_dataSourceErrorOccured) {
            throw new SQLException("The database could not be opened: " + dataSource.m_url);
        }
        return DriverManager.getConnection(dataSource.m_url, dataSource.m_properties);
    }

    public boolean isDataSourceErrorOccured() {
        return m_dataSourceErrorOccured;
    }

    private void init() {
        try {
            final File folder = getDatabaseFolder();
            // The folder is created when it is missing; a path that exists but is not a directory
            // makes mkdirs fail and marks the data source as failed.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create database folder " + folder);
            }
            // A derby.log location already set as a system property is kept; otherwise the log
            // goes into the database folder.
            if (System.getProperty("derby.stream.error.file") == null) {
                System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getAbsolutePath());
            }
            if (AppConfiguration.getInstance().isNetworkMode()) {
                Class.forName("org.apache.derby.jdbc.ClientDriver");
                final int port = AppConfiguration.getInstance().getDatabasePort();
                startNetworkServerIfNeeded(folder, port);
                m_url = String.format("jdbc:derby://localhost:%d/%s", port, DB_NAME);
            } else {
                Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
                m_url = "jdbc:derby:" + new File(folder, DB_NAME).getAbsolutePath();
            }
            // Only this first connection carries create=true, so a missing database is created
            // here; later connections use m_url as it is.
            try (Connection connection = DriverManager.getConnection(m_url + ";create=true", m_properties)) {
                if (!isSchemaCreated(connection)) {
                    createSchema(connection);
                }
            }
        } catch (Exception e) {
            m_dataSourceErrorOccured = true;
            AppUtils.getLogger().logException(e);
        }
    }

    private static File getDatabaseFolder() {
        // Folder precedence: the folder set through setDatabaseFolder, then the system property,
        // then "database" in the workspace root, and only when the workspace cannot be resolved,
        // .expedit/database in the user's home.
        if (s_folder != null) {
            return s_folder;
        }
        final String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder != null && folder.trim().length() > 0) {
            return new File(folder.trim());
        }
        try {
            return new File(WorkspaceUtils.getWorkspaceRootFolder(), "database");
        } catch (ExpeditException e) {
            return new File(System.getProperty("user.home"), ".expedit" + File.separator + "database");
        }
    }

    private static void startNetworkServerIfNeeded(final File folder, final int port) throws Exception {
        final NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
        try {
            // A server already answering on this port is reused and not started a second time.
            server.ping();
            return;
        } catch (Exception e) {
            AppUtils.getLogger().logInfo(String.format("Starting the database server on port %d.", port), true);
        }
        // Derby's system home is set only when it is not already configured, so the server's
        // databases live in the database folder.
        if (System.getProperty("derby.system.home") == null) {
            System.setProperty("derby.system.home", folder.getAbsolutePath());
        }
        server.start(null);
        // Pings up to 51 times with 200 ms pauses, about ten seconds in all; the last ping's
        // exception is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                server.ping();
                return;
            } catch (Exception e) {
                if (attempt >= 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private static boolean isSchemaCreated(final Connection connection) throws SQLException {
        // The table SYSVARS serves as the marker: when it exists in schema EXPEDIT, the DDL is not
        // run again.
        try (ResultSet tables = connection.getMetaData().getTables(null, SCHEMA, "SYSVARS", null)) {
            return tables.next();
        }
    }

    private static void createSchema(final Connection connection) throws SQLException, IOException {
        final String ddl;
        try (InputStream in = DataSourceManager.class.getResourceAsStream(DDL_RESOURCE)) {
            if (in == null) {
                throw new IOException("Missing resource " + DDL_RESOURCE);
            }
            // Lines that consist only of a "--" comment are removed before the split, so text in
            // them cannot become part of a statement.
            ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
        }
        // All DDL statements run in one transaction, so a failing statement rolls back the ones
        // before it.
        connection.setAutoCommit(false);
        try (Statement statement = connection.createStatement()) {
            for (final String sql : ddl.split(";")) {
                if (sql.trim().length() > 0) {
                    statement.execute(sql.trim());
                }
            }
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        }
    }
}
