package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/** System variables of the installation (table SysVars, keyed by the SYSVARS name), read once and written through. */
public final class DBHandlerSysVars {

    private static final Map<SYSVARS, String> s_values = new EnumMap<SYSVARS, String>(SYSVARS.class);
    private static boolean s_loaded = false;

    private DBHandlerSysVars() {
    }

    /** (Re)reads all variables from the database. */
    public static synchronized void init() {
        s_values.clear();
        try (Connection connection = DataSourceManager.getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT name, varValue FROM SysVars")) {
            while (rs.next()) {
                for (final SYSVARS var : SYSVARS.values()) {
                    if (var.name().equals(rs.getString(1))) {
                        s_values.put(var, rs.getString(2));
                    }
                }
            }
            s_loaded = true;
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /** @return the value, or null when the variable was never saved */
    public static synchronized String getSysVar(final SYSVARS var) {
        if (!s_loaded) {
            init();
        }
        return s_values.get(var);
    }

    /** @return the value as a Boolean, or null when the variable was never saved */
    public static Boolean getSysVarAsBoolean(final SYSVARS var) {
        final String value = getSysVar(var);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /** Saves the value; null removes the variable. */
    public static synchronized void saveVar(final SYSVARS var, final String value) {
        try {
            if (value == null) {
                AbstractRecordDBHandler.executeUpdate("DELETE FROM SysVars WHERE name = ?", var.name());
            } else if (AbstractRecordDBHandler.executeUpdate("UPDATE SysVars SET varValue = ? WHERE name = ?", value, var.name()) == 0) {
                AbstractRecordDBHandler.executeUpdate("INSERT INTO SysVars (name, varValue) VALUES (?, ?)", var.name(), value);
            }
            if (value == null) {
                s_values.remove(var);
            } else {
                s_values.put(var, value);
            }
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }
}
