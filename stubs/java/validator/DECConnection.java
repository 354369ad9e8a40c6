/* Stand-in for the validation framework that loads the d201 plug-in: the connections that its settings
 * name, each setting holding a JDBC URL. */
package validator;

import dec.Params;

import java.sql.Connection;
import java.sql.DriverManager;

public class DECConnection {
	private static String _eroareConectare;

	public static Connection getConnection(String name) {
		String url = Params.getProperty(name);
		try {
			if (url == null)
				throw new IllegalArgumentException("conexiunea " + name + " nu este definita in setari");
			Connection connection = DriverManager.getConnection(url);
			connection.setAutoCommit(false);
			_eroareConectare = null;
			return connection;
		} catch (Exception exc) {
			_eroareConectare = exc.toString();
			return null;
		}
	}

	public static String getEroareConectare() {
		return _eroareConectare;
	}
}
