/*
 * Each connect opens an H2 file through a driver made by reflection instead of reaching an ODBC
 * data source, so only H2 needs to be present at run time.
 */
package jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC-ODBC bridge, which no current JDK ships. "jdbc:odbc:NAME" is handed on to
 * the H2 database file ./NAME.mv.db, which runs schema.sql from the classpath when it connects.
 */
public class JdbcOdbcDriver implements Driver {
    static final String PREFIX = "jdbc:odbc:";

    static {
	try {
	    DriverManager.registerDriver(new JdbcOdbcDriver());
	} catch (SQLException e) {
	    throw new ExceptionInInitializerError(e);
	}
    }

    public Connection connect(String url, Properties info) throws SQLException {
	if (!acceptsURL(url))
	    return null;
	try {
	    Driver h2 = (Driver)Class.forName("org.h2.Driver").getDeclaredConstructor().newInstance();
	    return h2.connect("jdbc:h2:./" + url.substring(PREFIX.length())
		+ ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'", info);
	} catch (ReflectiveOperationException e) {
	    throw new SQLException("H2 is not on the classpath", e);
	}
    }

    public boolean acceptsURL(String url) {
	return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
	return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
	return 1;
    }

    public int getMinorVersion() {
	return 0;
    }

    public boolean jdbcCompliant() {
	return true;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
	throw new SQLFeatureNotSupportedException();
    }
}
