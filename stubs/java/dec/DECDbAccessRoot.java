/* Stand-in for the validation framework that loads the d201 plug-in: the base of the plug-in's
 * database access. The codes above 1 are kept for the host to report with the document's errors. */
package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class DECDbAccessRoot {
	protected Connection _connection;
	final List<String[]> _errors = new ArrayList<>();

	public String connectDB(Connection connection) {
		try {
			connection.setAutoCommit(false);
			_connection = connection;
			return null;
		} catch (Exception exc) {
			return exc.toString();
		}
	}

	/** Parameter 1 of the call holds the message, parameter 2 the code. */
	public String establishResults(CallableStatement statement, String what) {
		try {
			return establishResults(statement.getString(1), statement.getInt(2), what);
		} catch (Exception exc) {
			return establishResults(exc.toString(), 4, what);
		}
	}

	public String establishResults(String message, int code, String what) {
		if (code > 1) {
			LogTrace.log(what + ": " + message, 2);
			_errors.add(new String[] { "3", "", what, message });
		}
		return message;
	}
}
