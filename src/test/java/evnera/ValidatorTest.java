/*
 * Checks Validator without a database. Each test builds a declaration from the shared attribute
 * strings with with and xml, writes it to a temporary file, and compares the returned errors, the
 * chosen version label or what was extracted into info. Each error is an array of level, rule,
 * text and detail, and column picks one of those places from every error. Namespace V1 with a 2014
 * period gives version J1.0.0; V2 with 2016 gives J2.0.0 and with 2017 gives J2.1.0. LoadTest
 * imports the constants and builders from here.
 */
package evnera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dec.Info;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Validation and extraction, through evnera.Validator as the host joins it. */
class ValidatorTest {
	static final String V1 = "mfp:anaf:dgti:d201:declaratie:v1", V2 = "mfp:anaf:dgti:d201:declaratie:v2";
	/**
	 * cif_c carries a valid check digit; changing its last digit to 5 makes it fail, which
	 * reportsFaultsOfAttributes relies on.
	 */
	static final String HEADER = "d_rec='0' nume_c='POPESCU' initiala_c='I' prenume_c='ION' cif_c='12345674' totalPlata_A='150'";
	static final String ROW_V0 = "statul='40' categ_venit='3' data_I='10.02.2014' data_P='20.03.2014' venit='1000' pierdere='0' imp1='150' imp2='0'";
	/**
	 * venit_N here is venit_B minus chlt_D: 1000 - 300 = 700.
	 */
	static final String ROW_V1 = "statul='40' categ_venit='3' venit_B='1000' chlt_D='300' venit_N='700' pierdere='0' imp1='112' imp2='0'";

	/**
	 * Reused across the calls within one test; _versionLabel is reset at the start of each call,
	 * so it holds the label of the last one.
	 */
	Validator validator = new Validator();
	Info info = new Info();

	/** The given attributes, then those of the defaults that are not given. */
	static String with(String defaults, String given) {
		StringBuilder all = new StringBuilder(given);
		// The leading space makes a name match only whole. With given categ_venit='1', the default
		// venit= is still kept, because " venit=" does not occur inside " categ_venit=". Default
		// values must hold no spaces, since the defaults are split on them.
		for (String attribute : defaults.split(" "))
			if (!(" " + given).contains(" " + attribute.substring(0, attribute.indexOf('=') + 1)))
				all.append(' ').append(attribute);
		return all.toString();
	}

	static String xml(String namespace, String year, String header, String... rows) {
		// luna is fixed at 12, so the year alone decides which version row the period falls in.
		StringBuilder xml = new StringBuilder("<declaratie201 xmlns='" + namespace + "' luna='12' an='" + year + "' " + header + ">");
		// With no rows the root closes right after it opens, which the tag order rejects.
		for (String row : rows)
			xml.append("<sect_2 ").append(row).append("/>");
		return xml.append("</declaratie201>").toString();
	}

	static Path file(String xml) throws Exception {
		Path file = Files.createTempFile("d201", ".xml");
		file.toFile().deleteOnExit();
		return Files.writeString(file, xml);
	}

	List<String[]> validate(String xml) throws Exception {
		// A null connection means nothing is loaded; the extracted data goes into info.
		return validator.validate(file(xml).toString(), info, null, 0);
	}

	/**
	 * Index 1 gives the rule and index 2 the text.
	 */
	static List<String> column(List<String[]> errors, int column) {
		return errors.stream().map(error -> error[column]).collect(Collectors.toList());
	}

	@Test
	void validates2014DeclarationWithV0() throws Exception {
		assertEquals(List.of(), validate(xml(V1, "2014", HEADER, ROW_V0)));
		assertEquals("J1.0.0", validator._versionLabel);
	}

	@Test
	void reportsEachBrokenV0Rule() throws Exception {
		// The header also carries den_i; the expected rules are compared as an ordered list.
		List<String[]> errors = validate(xml(V1, "2014", HEADER + " den_i='ALFA SRL'",
				with(ROW_V0, "categ_venit='1' data_I='10.02.2013' data_P=''"),
				with(ROW_V0, "categ_venit='2' data_I='' data_P='10.02.2015'"),
				with(ROW_V0, "categ_venit='4' data_I='20.03.2014'"),
				with(ROW_V0, "categ_venit='5' pierdere='1'"),
				with(ROW_V0, "categ_venit='7' imp2='1'"),
				with(ROW_V0, "categ_venit='14' imp2='1'"),
				with(ROW_V0, "categ_venit='7'")));
		assertEquals(List.of("R25", "R26.1", "R26.2", "R29", "R31", "RV1", "Rv2"), column(errors, 1));
	}

	@Test
	void validates2016And2017DeclarationsWithV1() throws Exception {
		assertEquals(List.of(), validate(xml(V2, "2016", HEADER, ROW_V1)));
		assertEquals("J2.0.0", validator._versionLabel);
		// Category 33 passes here in 2017, but refusesCategory33Before2017 shows it refused in
		// 2016.
		assertEquals(List.of(), validate(xml(V2, "2017", HEADER, with(ROW_V1, "categ_venit='33'"))));
		assertEquals("J2.1.0", validator._versionLabel);
	}

	@Test
	void reportsEachBrokenV1Rule() throws Exception {
		List<String[]> errors = validate(xml(V2, "2016", HEADER,
				with(ROW_V1, "categ_venit='23' venit_B='5' chlt_D='0' venit_N='0' imp1='0'"),
				with(ROW_V1, "categ_venit='1' venit_N='600'"),
				with(ROW_V1, "categ_venit='4' venit_B='200' chlt_D='500' venit_N='0' pierdere='200'"),
				with(ROW_V1, "categ_venit='5' venit_B='0' chlt_D='0' venit_N='5' pierdere='5'"),
				with(ROW_V1, "categ_venit='7' imp2='1'"),
				with(ROW_V1, "categ_venit='14' imp2='1'")));
		assertEquals(List.of("R28", "R30", "R31.1", "R31.2", "R33"), column(errors, 1));
	}

	@Test
	void refusesCategory33Before2017() throws Exception {
		List<String[]> errors = validate(xml(V2, "2016", HEADER, with(ROW_V1, "categ_venit='33'")));
		assertEquals(List.of("atributul categ_venit are o valoare incorecta"), column(errors, 2));
	}

	@Test
	void extractsHeaderAndRows() throws Exception {
		// den_i is given with spaces around it to show that extraction trims it.
		validate(xml(V1, "2014", HEADER + " den_i=' ALFA SRL ' cif_i='1800101123450'", ROW_V0,
				with(ROW_V0, "statul='276' categ_venit='14' data_I='' data_P='' venit='500' imp2='80'")));
		assertEquals(List.of("12", "2014", "0", "POPESCU", "ION", "12345674", "150"),
				List.of(info._luna, info._an, info._rec, info._numeDeclar, info._prenumeDeclar, info._cif, info._sumaControl));
		assertEquals("ALFA SRL", info._values.get("den_i"));
		// Row attributes come back as arrays in row order, and an empty attribute stays an empty
		// string rather than null.
		assertArrayEquals(new String[] { "40", "276" }, (String[]) info._values.get("statul"));
		assertArrayEquals(new String[] { "20.03.2014", "" }, (String[]) info._values.get("data_P"));
		assertArrayEquals(new String[] { "0", "80" }, (String[]) info._values.get("imp2"));

		// A fresh Info is needed, because the map would otherwise keep den_i and the other values
		// of the first document.
		info = new Info();
		validate(xml(V2, "2016", HEADER, ROW_V1, with(ROW_V1, "categ_venit='23' venit_B='0' chlt_D='0' venit_N='0'")));
		assertEquals("2016", info._an);
		assertArrayEquals(new String[] { "700", "0" }, (String[]) info._values.get("venit_N"));
		assertArrayEquals(new String[] { "3", "23" }, (String[]) info._values.get("categ_venit"));
	}

	void assertOnlyError(String text, String xml) throws Exception {
		assertEquals(List.of(text), column(validate(xml), 2));
	}

	@Test
	void reportsFaultsOfStructureAndPeriod() throws Exception {
		// The period pass ignores the namespace and picks the 2014 row, so only the full pass,
		// which requires V1, finds the mismatch.
		assertOnlyError("namespace-ul " + V2 + " difera de " + V1, xml(V2, "2014", HEADER, ROW_V0));
		assertOnlyError("tagul declaratie201 nu este permis in aceasta pozitie", xml(V1, "2014", HEADER));
		// 2010 is before every row's first period, so no version row is found.
		assertOnlyError("perioada declarata nu corespunde niciunei versiuni", xml(V1, "2010", HEADER, ROW_V0));
		// A missing file already stops the period pass, so no version is chosen and the label
		// stays null.
		assertEquals(List.of("fisier necitit"), column(validator.validate("no-such-file.xml", info, null, 0), 2));
		assertNull(validator._versionLabel);
	}

	@Test
	void reportsFaultsOfAttributes() throws Exception {
		// foo is not among the attributes the row asks for, so finalizeAttribCheck reports it.
		assertOnlyError("atributul foo nu este definit", xml(V1, "2014", HEADER, ROW_V0 + " foo='1'"));
		assertOnlyError("atributul nume_c lipseste", xml(V1, "2014", HEADER.replace("nume_c='POPESCU'", ""), ROW_V0));
		assertOnlyError("atributul cif_c are o valoare incorecta", xml(V1, "2014", HEADER.replace("12345674", "12345675"), ROW_V0));
	}
}
