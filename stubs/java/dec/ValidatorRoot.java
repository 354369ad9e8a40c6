/* Stand-in for the validation framework that loads the d201 plug-in: the root of a declaration's
 * validator. The declared period picks a row of the version table, and with it the plug-in's
 * ValidatorImpl and Parameters, which then validate the document or load it into the database. */
package dec;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class ValidatorRoot {
	/** Per row: first period YYYY-MM, version label, i of v<i>.ValidatorImpl, j of Parameters_v<j>, date. */
	private String[][] _versions;
	private DECValidatorRoot[] _validators;
	/** The label of the version that checked the last document; null when none was chosen. */
	public String _versionLabel;

	protected void initialize(String declarationName, String[] dateVersionTable) {
		_versions = new String[dateVersionTable.length][];
		for (int row = 0; row < dateVersionTable.length; row++)
			_versions[row] = dateVersionTable[row].trim().split("\\s+");
		_validators = new DECValidatorRoot[_versions.length];
	}

	private Object create(String className) throws ReflectiveOperationException {
		return Class.forName(getClass().getPackage().getName() + "." + className).getDeclaredConstructor().newInstance();
	}

	private DECValidatorRoot newValidator(int row) throws ReflectiveOperationException {
		return (DECValidatorRoot) create("v" + _versions[row][2] + ".ValidatorImpl");
	}

	private void prepare(DECValidatorRoot validator, int row, Info info, int extractValuesFlag)
			throws ReflectiveOperationException {
		info._indexOfPair = row;
		validator._info = info;
		validator._params = create("parameters.Parameters_v" + _versions[row][3]);
		validator._extractValuesFlag = extractValuesFlag;
		validator.initializareDocument();
	}

	/** The last row whose first period is not after the declared one; -1 when none is, or it is not a number. */
	private int row(Info period) {
		int found = -1;
		try {
			long declared = Long.parseLong(period._an) * 100 + Long.parseLong(period._luna);
			for (int row = 0; row < _versions.length; row++)
				if (declared >= Long.parseLong(_versions[row][0].replace("-", "")))
					found = row;
		} catch (NumberFormatException exc) {
		}
		return found;
	}

	/**
	 * Validates one declaration and returns its errors, each as level, rule, text and detail. Without a
	 * connection the extracted data fills info; with one, the declaration info._decId is loaded, and
	 * when option is not 0 what the secondary database holds for it is deleted first.
	 */
	public List<String[]> validate(String xmlFile, Info info, Connection connection, long option)
			throws ReflectiveOperationException, SQLException {
		List<String[]> errors = new ArrayList<>();
		File file = new File(xmlFile);
		_versionLabel = null;

		int last = _versions.length - 1;
		DECValidatorRoot periodReader = newValidator(last);
		Info period = new Info();
		prepare(periodReader, last, period, 1);
		periodReader._enforceNamespace = false;
		if (!periodReader.parse(file) && periodReader._extractValuesFlag != 2)
			return periodReader._errors;
		periodReader.finalizareDocument(period);
		int row = row(period);
		if (row < 0) {
			errors.add(new String[] { "1", "", "perioada declarata nu corespunde niciunei versiuni",
					"an " + period._an + ", luna " + period._luna });
			return errors;
		}
		_versionLabel = _versions[row][1];
		if (_validators[row] == null)
			_validators[row] = newValidator(row);
		DECValidatorRoot validator = _validators[row];

		DECDbAccessRoot db = null;
		validator._writeDB = connection != null;
		validator._option = option;
		if (connection != null) {
			db = validator.getDbAccess();
			String message = db.connectDB(connection);
			if (message != null) {
				errors.add(new String[] { "3", "", "conectare la BD", message });
				return errors;
			}
			try (PreparedStatement statement = connection.prepareStatement("select set_config('d201.dec_id', ?, false)")) {
				statement.setString(1, Long.toString(info._decId));
				statement.execute();
			}
		}
		prepare(validator, row, info, 0);
		if (validator.parse(file))
			validator.finalizareDocument(info);
		errors.addAll(validator._errors);
		if (db != null) {
			boolean fine = errors.isEmpty() && db._errors.isEmpty();
			validator.endDeclaratie(fine ? (int) info._decId : -1);
			if (fine)
				connection.commit();
			else
				connection.rollback();
			errors.addAll(db._errors);
		}
		return errors;
	}
}
