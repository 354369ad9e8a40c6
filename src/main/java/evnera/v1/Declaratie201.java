/*
 * Holds and checks the declaration header tag. checkTag reads attributes from the shared validator
 * in a fixed order and stores each raw string with the integer value and OK flag the validator
 * sets for that attribute. In extraction mode it stops after the period fields. aggregation checks
 * a rule that spans two attributes. initialization clears every field and the cross-section
 * aggregates so the object can be reused.
 */
package evnera.v1;

import dec.DECConst;

import java.util.Set;
import java.util.TreeSet;

public class Declaratie201 extends DataObjectRoot {
	public static final int TAG_COUNT = 1;
	public static final int ID_INT_DECLARATIE201 = 0;
	 
	  // variabile aux pt validari inter Sect
	  long _agg_R19;
	  /**
	   * A sorted set with no duplicates; initialization empties it.
	   */
	  Set<String> _listaPerechiStatCategVenit = new TreeSet<>();
	  
	  long _nrcrt_f;
	  
	  // atribute
	  String _luna;
	  long _luna_f;
	  boolean _luna_ok;
	  String _an;
	  long _an_f;
	  boolean _an_ok;
	  String _d_rec;
	  long _d_rec_f;
	  boolean _d_rec_ok;
	  String _nume_c;
	  boolean _nume_c_ok;
	  String _initiala_c;
	  boolean _initiala_c_ok;
	  String _prenume_c;
	  boolean _prenume_c_ok;
	  String _adresa_c;
	  boolean _adresa_c_ok;
	  String _telefon_c;
	  boolean _telefon_c_ok;
	  String _cif_c;
	  boolean _cif_c_ok;
	  String _banca_c;
	  boolean _banca_c_ok;
	  String _cont_c;
	  boolean _cont_c_ok;
	  String _den_i;
	  boolean _den_i_ok;
	  String _cif_i;
	  boolean _cif_i_ok;
	  String _adresa_i;
	  boolean _adresa_i_ok;
	  String _telefon_i;
	  boolean _telefon_i_ok;
	  String _totalPlata_A;
	  long _totalPlata_A_f;
	  boolean _totalPlata_A_ok;
	  
	  public Declaratie201(ValidatorImpl v, DataObjectRoot parent) {
		super(v, parent, TAG_COUNT);
	   }
	  
	  public void checkTag(int tagIdx) {
			startValidation(tagIdx);
		  // Both bounds are 12, so luna passes only when it is 12; an passes from 2016 to 2100.
		  _luna = _validator.nextAttributeInInterval(12L, 12L, "luna", 0, 1,1);
		  _luna_f = _validator._integerValue; _luna_ok = _validator._attributeOK;
		  _an = _validator.nextAttributeInInterval(2016L, 2100L, "an", 0, 1,1);
		  _an_f = _validator._integerValue; _an_ok = _validator._attributeOK;
		  
		  // numai perioada este extrasa
		  if (_validator._extractValuesFlag == 1) return;
		  
		  _d_rec = _validator.nextAttributeInInterval(0L, 1L, "d_rec", 0, 1,1);
		  _d_rec_f = _validator._integerValue; _d_rec_ok = _validator._attributeOK;
		  _nume_c = _validator.nextAttribute("nume_c", 75, 4, 1);
		  _nume_c_ok = _validator._attributeOK;
		  _initiala_c = _validator.nextAttribute("initiala_c", 1, 4, 1);
		  _initiala_c_ok = _validator._attributeOK;
		  _prenume_c = _validator.nextAttribute("prenume_c", 75, 4, 1);
		  _prenume_c_ok = _validator._attributeOK;
		  _adresa_c = _validator.nextAttribute("adresa_c", 300, 4, 0);
		  _adresa_c_ok = _validator._attributeOK;
		  _telefon_c = _validator.nextAttribute("telefon_c", 15, 4, 0);
		  _telefon_c_ok = _validator._attributeOK;
		  _cif_c = _validator.nextAttributeAsNif("cif_c", 1);
		  _cif_c_ok = _validator._attributeOK;
		  _banca_c = _validator.nextAttribute("banca_c", 60, 4, 0);
		  _banca_c_ok = _validator._attributeOK;
		  _cont_c = _validator.nextAttributeIban("cont_c", 128);
		  _cont_c_ok = _validator._attributeOK;
		  _den_i = _validator.nextAttribute("den_i", 60, 4, 0);
		  _den_i_ok = _validator._attributeOK;
		  _cif_i = _validator.nextAttributeAsCif("cif_i",0);
		  _cif_i_ok = _validator._attributeOK;
		  _adresa_i = _validator.nextAttribute("adresa_i", 300, 4, 0);
		  _adresa_i_ok = _validator._attributeOK;
		  _telefon_i = _validator.nextAttribute("telefon_i", 15, 4, 0);
		  _telefon_i_ok = _validator._attributeOK;
		  _totalPlata_A = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "totalPlata_A", 0, 1,1);
		  _totalPlata_A_f = _validator._integerValue; _totalPlata_A_ok = _validator._attributeOK;
		
		  // The extraction return above skips this step, so in that mode the tag's slot keeps
		  // whatever value it held before.
		  endValidation(tagIdx);	
	  }

	  /**
	   * Adds error Rv2 when exactly one of den_i and cif_i is non-blank, where null and
	   * whitespace-only count as blank. For example, den_i set with cif_i blank fails, and both
	   * set or both blank pass.
	   */
	  public void aggregation(int tagIdx) {
		  // validari inter tag
			  if (_den_i != null && _den_i.trim().length() != 0 &&
				  (_cif_i == null || _cif_i.trim().length() == 0) ||
			  (_den_i == null || _den_i.trim().length() == 0) &&
				  _cif_i != null && _cif_i.trim().length() != 0)
					_validator.addError(1,"Rv2",
							"ERR \u2013 atributele den_i si cif_i trebuie sa fie, in acelasi timp, ambele diferite de null sau ambele null",
							" atributul den_i nenul daca si numai daca atributul imp2 nenul");
	  }
	 
	  /**
	   * Numbers go to 0 and flags to false, so a field that a later checkTag does not reach, for
	   * example after the extraction return, reads as null and not OK.
	   */
	  public void initialization() {
		 _agg_R19 = 0;
		 _listaPerechiStatCategVenit.clear();
		 
		 _nrcrt_f = 0;
		  
		  _luna = null;
		  _luna_f = 0; _luna_ok = false;
		  _an = null;
		  _an_f = 0; _an_ok = false;
		  _d_rec = null;
		  _d_rec_f = 0; _d_rec_ok = false;
		  _nume_c = null;
		  _nume_c_ok = false;
		  _initiala_c = null;
		  _initiala_c_ok = false;
		  _prenume_c = null;
		  _prenume_c_ok = false;
		  _adresa_c = null;
		  _adresa_c_ok = false;
		  _telefon_c = null;
		  _telefon_c_ok = false;
		  _cif_c = null;
		  _cif_c_ok = false;
		  _banca_c = null;
		  _banca_c_ok = false;
		  _cont_c = null;
		  _cont_c_ok = false;
		  _den_i = null;
		  _den_i_ok = false;
		  _cif_i = null;
		  _cif_i_ok = false;
		  _adresa_i = null;
		  _adresa_i_ok = false;
		  _telefon_i = null;
		  _telefon_i_ok = false;
		  _totalPlata_A = null;
		  _totalPlata_A_f = 0; _totalPlata_A_ok = false;
		  
	  }
}
