// A stand-in for an Oracle server, not the real thing: a JDBC driver for the URL jdbc:standin:<folder>, for runs where
// no Oracle server can be had. It executes the statements that StandInSchema reads and keeps their objects in <folder>.
package oracleStandIn;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver {

	private static final String Prefix = "jdbc:standin:";

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private interface Handler {
		Object handle(Method method, Object[] arguments) throws SQLException;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		StandInSchema schema = new StandInSchema(new File(url.substring(Prefix.length())));
		return (Connection) proxy(Connection.class, (method, arguments) -> switch (method.getName()) {
			case "createStatement" -> statement(schema, null);
			case "prepareStatement" -> statement(schema, (String) arguments[0]);
			// commit and close do nothing here, while a JDBC connection commits the transaction or
			// releases its resources.
			case "close", "commit" -> null;
			default -> throw unsupported(method);
		});
	}

	private static Object statement(StandInSchema schema, String prepared) {
		Map<Integer, String> parameters = new HashMap<>();
		return proxy(PreparedStatement.class, (method, arguments) -> switch (method.getName()) {
			case "setString" -> parameters.put((Integer) arguments[0], (String) arguments[1]);
			case "execute" -> {
				schema.execute(arguments == null ? prepared : (String) arguments[0]);
				// execute always yields false here, while JDBC's Statement.execute returns true
				// when the first result is a result set.
				yield false;
			}
			case "executeQuery" -> resultSet(schema.query(arguments == null ? prepared : (String) arguments[0], parameters));
			case "getWarnings", "close" -> null;
			default -> throw unsupported(method);
		});
	}

	private static Object resultSet(List<String[]> rows) {
		int[] row = {-1};
		return proxy(ResultSet.class, (method, arguments) -> switch (method.getName()) {
			case "next" -> ++row[0] < rows.size();
			// Reading before the first next or past the last row throws IndexOutOfBoundsException
			// here, where JDBC throws SQLException.
			case "getString" -> rows.get(row[0])[(Integer) arguments[0] - 1];
			case "close" -> null;
			default -> throw unsupported(method);
		});
	}

	private static Object proxy(Class<?> type, Handler handler) {
		return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type},
				(proxy, method, arguments) -> handler.handle(method, arguments));
	}

	private static SQLException unsupported(Method method) {
		return new SQLFeatureNotSupportedException("The Oracle stand-in does not do " + method.getName());
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(Prefix);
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
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
