/*
 * Drives validation of the declaration document. It registers the two element tags and their
 * ordering table with the base validator, keeps one Declaratie201 and a fixed pool of Sect_2
 * objects for reuse, and routes start and end tag events to them. Start tags reset an element and
 * read its attributes, and end tags run its aggregation rules. For the root element, the end tag
 * also writes each row to the database and, once final checks return "D", attaches the source ZIP.
 * finalizareDocument then copies the collected values into an Info.
 */
package evnera.v0;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

import java.io.File;

public class ValidatorImpl extends DECValidatorRoot {
	// definitia namespace
	static final String DEC_NAMESPACE = "mfp:anaf:dgti:d201:declaratie:v1";

	static final int ID_DECLARATIE201 = 0;
	static final int ID_SECT_2 = 1;
	static final int MAX_OCC_SECT_2 = 1000;

	/**
	 * The Sect_2 pool built in initializareDocument has MAX_OCC_SECT_2 slots, the same bound given
	 * to sect_2 here.
	 */
	private static DECTag[] _taguri = {
			new DECTag("declaratie201", ID_DECLARATIE201, 1, 1, true),
			new DECTag("sect_2", ID_SECT_2, 1, MAX_OCC_SECT_2, false), };
	private static long[] _tabelPrecedenta = { start(ID_DECLARATIE201),
			startStart(ID_SECT_2, ID_DECLARATIE201), startEnd(ID_SECT_2, ID_SECT_2),
			endEnd(ID_DECLARATIE201, ID_SECT_2), endStart(ID_SECT_2, ID_SECT_2) };

	private DbAccessImpl _dbObj = null;
	Declaratie201 _declaratie201 = null;
	Sect_2[] _sect_2 = null;
	/**
	 * Number of completed sect_2 rows, which is also the index of the row currently being read,
	 * since it advances only at that row's end tag.
	 */
	int _cntSect_2;
	public ValidatorImpl() {
		init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
	}

	/**
	 * The first call allocates the root and all MAX_OCC_SECT_2 rows, with the root as their
	 * parent. Later calls only refresh parameters, so the objects survive between documents and
	 * rely on initialization for clean state.
	 */
	public void initializareDocument() {
		if (_declaratie201 == null) {
			_declaratie201 = new Declaratie201(this, null);
			_sect_2 = new Sect_2[MAX_OCC_SECT_2];
			for (int i = 0; i < MAX_OCC_SECT_2; i += 1)
				_sect_2[i] = new Sect_2(this, _declaratie201);
		} else {
			_declaratie201.setParams();
			for (int i = 0; i < MAX_OCC_SECT_2; i += 1)
				_sect_2[i].setParams();
		}
	}

	public void finalizareDocument(Info info) {
		// Once getDbAccess has created a database object, nothing is copied into info.
		if (_dbObj != null)
			return;
		info._tipPerioada = "L";
		info._luna = adjustString(_declaratie201._luna);
		info._perioada = adjustString(_declaratie201._luna);
		info._an = adjustString(_declaratie201._an);
		// In extraction mode only the period fields are filled, matching checkTag stopping after
		// luna and an.
		if (_extractValuesFlag != 0)
			return;
		info._rec = adjustString(_declaratie201._d_rec);
		info._numeDeclar = adjustString(_declaratie201._nume_c);
		info._prenumeDeclar = adjustString(_declaratie201._prenume_c);
		info._adresa = adjustString(_declaratie201._adresa_c);
		info._telefon = adjustString(_declaratie201._telefon_c);
		info._cif = adjustString(_declaratie201._cif_c);
		info._sumaControl = adjustString(_declaratie201._totalPlata_A);
		info.setValue("initiala_c", adjustString(_declaratie201._initiala_c));
		info.setValue("banca_c", adjustString(_declaratie201._banca_c));
		info.setValue("cont_c", adjustString(_declaratie201._cont_c));
		info.setValue("den_i", adjustString(_declaratie201._den_i));
		info.setValue("cif_i", adjustString(_declaratie201._cif_i));
		info.setValue("adresa_i", adjustString(_declaratie201._adresa_i));
		info.setValue("telefon_i", adjustString(_declaratie201._telefon_i));
		// Arrays are sized to the rows actually read, so with three rows only _sect_2[0] to
		// _sect_2[2] are copied and the unused pool slots are ignored.
		String[] listaStatul = new String[_cntSect_2];
		String[] listaCategVenit = new String[_cntSect_2];
		String[] listaDataI = new String[_cntSect_2];
		String[] listaDataP = new String[_cntSect_2];
		String[] listaVenit = new String[_cntSect_2];
		String[] listaPierdere = new String[_cntSect_2];
		String[] listaImp1 = new String[_cntSect_2];
		String[] listaImp2 = new String[_cntSect_2];
		for (int i = 0; i < _cntSect_2; i += 1) {
			listaStatul[i] = adjustString(_sect_2[i]._statul);
			listaCategVenit[i] = adjustString(_sect_2[i]._categ_venit);
			listaDataI[i] = adjustString(_sect_2[i]._data_I);
			listaDataP[i] = adjustString(_sect_2[i]._data_P);
			listaVenit[i] = adjustString(_sect_2[i]._venit);
			listaPierdere[i] = adjustString(_sect_2[i]._pierdere);
			listaImp1[i] = adjustString(_sect_2[i]._imp1);
			listaImp2[i] = adjustString(_sect_2[i]._imp2);
		}
		info.setValue("statul", listaStatul);
		info.setValue("categ_venit", listaCategVenit);
		info.setValue("data_I", listaDataI);
		info.setValue("data_P", listaDataP);
		info.setValue("venit", listaVenit);
		info.setValue("pierdere", listaPierdere);
		info.setValue("imp1", listaImp1);
		info.setValue("imp2", listaImp2);
	}

	protected DECDbAccessRoot getDbAccess() {
		_dbObj = new DbAccessImpl();
		return _dbObj;
	}

	public int validareStartTag(int tag) {
		switch (tag) {
		case ID_DECLARATIE201:
			if (_writeDB)
				_dbObj.connectDB2( _info._decId, _option);
			// Resetting the count here makes the first sect_2 of a new document reuse slot 0.
			_cntSect_2 = 0;
			_declaratie201.initialization();
			_declaratie201.checkTag(Declaratie201.ID_INT_DECLARATIE201);
			// Changes 1 to 2 after the root's attributes are read; checkTag returns early only
			// while the flag is 1, whereas finalizareDocument treats any nonzero value as
			// extraction.
			if (_extractValuesFlag == 1)
				_extractValuesFlag = 2;
			break;
		case ID_SECT_2:
			// Uses the slot at _cntSect_2 without advancing it, so the matching end tag aggregates
			// the same object.
			_sect_2[_cntSect_2].initialization();
			_sect_2[_cntSect_2].checkTag(Sect_2.ID_INT_SECT_2);
			break;
		}
		return 0;
	}

	public int validareEndTag(int tag) {
		long decId = 0L;
		switch (tag) {
		case ID_DECLARATIE201:
			_declaratie201.aggregation(Declaratie201.ID_INT_DECLARATIE201);
			// Each row is passed together with the root to both insert methods.
			for (int i = 0; i < _cntSect_2; i += 1) {
				if (_writeDB)
					_dbObj.insertDeclaratie201(_declaratie201, _sect_2[i]);
				if (_writeDB)
					_dbObj.insertDeclaratie201Con2(_declaratie201, _sect_2[i]);
			}
			if (_writeDB && _dbObj.validariFinale().equals("D")) {
				String sursaZipPath = null;
				decId = _info._decId;
				// subdirectory from the last two digits of the declaration id
				String subdir = Long.toString(decId % 100L) ;
				if(decId % 100L < 10)
					subdir = "0" + subdir;
				// padPath is applied twice, so both the configured base and the subdirectory end
				// in a separator before establishPath builds the file name from decId and ".zip".
				sursaZipPath = padPath(padPath(Params.getProperty("sursaZipPath")) + subdir);
				sursaZipPath = Params.establishPath(sursaZipPath, decId, ".zip");
				// A missing or unresolved path is reported through addError rather than thrown;
				// likewise, a non-null string from updateBlob is reported as a copy failure.
				if (sursaZipPath == null || !(new File(sursaZipPath).exists())) {
					addError(3, "", "", fillParams("cale sursa ZIP (@0@) necompletata sau incorecta", new Object[] { sursaZipPath }), 3);
				} else {
					String message = _dbObj.updateBlob(sursaZipPath);
					if (message != null)
						addError(3, "", "", fillParams("eroare copiere sursa ZIP (@0@) in BLOB: @1@", new Object[] { sursaZipPath, message }), 3);
				}
			}
			break;
		case ID_SECT_2:
			// Aggregates before incrementing, so the counter still points at the row just read.
			_sect_2[_cntSect_2].aggregation(Sect_2.ID_INT_SECT_2);
			_cntSect_2 += 1;
			break;
		}
		return 0;
	}

	/**
	 * Appends the platform separator unless the path already ends in / or \; null passes through
	 * unchanged, and "base" becomes "base/" where the separator is /.
	 */
	private static String padPath(String path) {
		if (path != null && !path.endsWith("/") && !path.endsWith("\\"))
			path += File.separator;
		return path;
	}

	protected void endDeclaratie(int decId) {
		_dbObj.endDeclaratie(decId);
	}

}
