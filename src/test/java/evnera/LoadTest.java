/*
 * Loads generated d201 declarations through Validator with a live connection, then reads back with
 * a separate connection what reached the loader table and d201_portal. loadDatabase runs once
 * before all tests. It copies the settings into the shared temporary folder with the archive
 * folder pointed there, makes the framework read that copy, and runs the schema script. Each test
 * writes the archive for its declaration id with zip, calls load, then checks rows. The ids differ
 * per test because the folder and the database are shared by all tests.
 */
package evnera;

import static evnera.ValidatorTest.HEADER;
import static evnera.ValidatorTest.ROW_V0;
import static evnera.ValidatorTest.ROW_V1;
import static evnera.ValidatorTest.V1;
import static evnera.ValidatorTest.V2;
import static evnera.ValidatorTest.column;
import static evnera.ValidatorTest.with;
import static evnera.ValidatorTest.xml;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dec.Info;
import validator.DECConnection;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading into the PostgreSQL replacement of the declarations database, as the host's start does it. */
class LoadTest {
	/**
	 * Shared by every test of the class, so it holds the settings copy and all the archives at
	 * once.
	 */
	@TempDir
	static Path dir;
	/**
	 * Used only for the assertions; it sees only what the validator's own connection committed.
	 */
	static Connection check;

	@BeforeAll
	static void loadDatabase() throws Exception {
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of("d201.properties"))) {
			settings.load(in);
		}
		// The archives that zip writes under this folder are the ones the load stores, as the
		// anexa check shows.
		settings.setProperty("sursaZipPath", dir.toString());
		Path file = dir.resolve("d201.properties");
		try (Writer out = Files.newBufferedWriter(file)) {
			settings.store(out, null);
		}
		// Params reads the file this property names on each lookup, so it must be set before load
		// asks DECConnection for conPrimar.
		System.setProperty("d201.settings", file.toString());
		check = DriverManager.getConnection(settings.getProperty("conPrimar"));
		check.createStatement().execute(Files.readString(Path.of("stubs/sql/d201.sql")));
	}

	/**
	 * Opens a connection per call and closes it afterwards; the validator commits or rolls back on
	 * it, so a declaration with errors leaves no rows.
	 */
	static List<String[]> load(String xml, long decId, long option) throws Exception {
		Info info = new Info();
		info._decId = decId;
		try (Connection connection = DECConnection.getConnection("conPrimar")) {
			return new Validator().validate(ValidatorTest.file(xml).toString(), info, connection, option);
		}
	}

	static byte[] zip(long decId) throws Exception {
		// The folder is named by the id's last two digits, as two characters: 1205 % 100 = 5 gives
		// 05/1205.zip.
		Path folder = Files.createDirectories(dir.resolve(String.format("%02d", decId % 100)));
		// The returned bytes are what d201_portal.anexa must hold after the load.
		return Files.readAllBytes(Files.writeString(folder.resolve(decId + ".zip"), "ZIP " + decId));
	}

	/**
	 * Collects the first column of each row, in the query's order; the query takes the declaration
	 * id as its one parameter.
	 */
	static List<String> rows(String sql, long decId) throws Exception {
		List<String> rows = new ArrayList<>();
		try (PreparedStatement statement = check.prepareStatement(sql)) {
			statement.setLong(1, decId);
			ResultSet result = statement.executeQuery();
			while (result.next())
				rows.add(result.getString(1));
		}
		return rows;
	}

	@Test
	void loads2016DeclarationAndItsZipIntoBothDatabases() throws Exception {
		byte[] zip = zip(1205);
		assertEquals(List.of(), load(xml(V2, "2016", HEADER, ROW_V1, with(ROW_V1, "statul='276'")), 1205, 0));
		// statul 40 comes back padded to 040.
		assertEquals(List.of("040 1000 t", "276 1000 t"),
				rows("select concat_ws(' ', statul, venit_b, final) from d201_loader.declaratie201 where dec_id = ? order by nrcrt", 1205));
		assertEquals(List.of("1 040 700", "2 276 700"),
				rows("select concat_ws(' ', nrcrt, statul, venit_n) from d201_portal where dec_id = ? order by nrcrt", 1205));
		try (PreparedStatement statement = check.prepareStatement("select anexa from d201_portal where dec_id = 1205 and nrcrt = '1'")) {
			ResultSet result = statement.executeQuery();
			result.next();
			assertArrayEquals(zip, result.getBytes(1));
		}
	}

	@Test
	void loads2014DeclarationThroughV0Functions() throws Exception {
		zip(1306);
		assertEquals(List.of(), load(xml(V1, "2014", HEADER, ROW_V0), 1306, 0));
		assertEquals(List.of("040 1000 t"),
				rows("select concat_ws(' ', statul, venit, final) from d201_loader.declaratie201 where dec_id = ?", 1306));
		assertEquals(List.of("1000 150"), rows("select concat_ws(' ', venit, imp1) from d201_portal where dec_id = ?", 1306));
	}

	@Test
	void leavesNothingOfADeclarationWithErrors() throws Exception {
		zip(1407);
		List<String[]> errors = load(xml(V2, "2016", HEADER, with(ROW_V1, "venit_N='600'")), 1407, 0);
		assertEquals(List.of("R30"), column(errors, 1));
		// The error makes the validator roll back, so neither table keeps a row of 1407.
		assertEquals(List.of(), rows("select id from d201_loader.declaratie201 where dec_id = ?", 1407));
		assertEquals(List.of(), rows("select id from d201_portal where dec_id = ?", 1407));
	}

	@Test
	void deleteOptionRemovesEarlierSecondaryRows() throws Exception {
		zip(1508);
		load(xml(V1, "2014", HEADER, ROW_V0, with(ROW_V0, "statul='276'")), 1508, 0);
		// Option 1 deletes the portal rows of 1508 before the reload, so the earlier 040 and 276
		// rows are gone and only 642 is left.
		assertEquals(List.of(), load(xml(V1, "2014", HEADER, with(ROW_V0, "statul='642'")), 1508, 1));
		assertEquals(List.of("642"), rows("select statul from d201_portal where dec_id = ?", 1508));

		zip(1609);
		// The same check for a 2017 declaration, which goes through the V1 rules.
		load(xml(V2, "2017", HEADER, ROW_V1, with(ROW_V1, "statul='276'")), 1609, 0);
		assertEquals(List.of(), load(xml(V2, "2017", HEADER, with(ROW_V1, "statul='642'")), 1609, 1));
		assertEquals(List.of("642"), rows("select statul from d201_portal where dec_id = ?", 1609));
	}
}
