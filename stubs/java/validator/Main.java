/* Stand-in for the validation framework that loads the d201 plug-in: its start. It validates the
 * declaration named on the command line and prints the version, the errors and the extracted data;
 * given a declaration id, it loads the declaration into the database. */
package validator;

import dec.Info;
import evnera.Validator;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Main {
	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 3) {
			System.err.println("folosire: java -jar d201.jar DECLARATIE.xml [ID_DECLARATIE [OPTIUNE_STERGERE]]");
			System.exit(2);
		}
		Validator validator = new Validator();
		Info info = new Info();
		Connection connection = null;
		if (args.length > 1) {
			info._decId = Long.parseLong(args[1]);
			connection = DECConnection.getConnection("conPrimar");
			if (connection == null) {
				System.err.println("conectare esuata: " + DECConnection.getEroareConectare());
				System.exit(2);
			}
		}
		List<String[]> errors = validator.validate(args[0], info, connection, args.length > 2 ? Long.parseLong(args[2]) : 0);
		if (connection != null)
			connection.close();
		System.out.println("versiune: " + validator._versionLabel);
		for (String[] error : errors)
			System.out.println("eroare: " + String.join(" | ", error));
		System.out.println("erori: " + errors.size());
		for (Field field : Info.class.getFields())
			if (field.getType() == String.class && field.get(info) != null)
				System.out.println(field.getName() + " = " + field.get(info));
		for (Map.Entry<String, Object> value : info._values.entrySet())
			System.out.println(value.getKey() + " = "
					+ (value.getValue() instanceof Object[] ? Arrays.toString((Object[]) value.getValue()) : value.getValue()));
		System.exit(errors.isEmpty() ? 0 : 1);
	}
}
