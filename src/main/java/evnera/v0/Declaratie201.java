/*
 * Holds the header attributes of one declaration document and validates them. checkTag pulls each
 * attribute from the shared validator in a fixed order and copies its text, numeric value and OK
 * flag right after each call. aggregation then runs a cross-field check once the element closes.
 * The Sect_2 rows reach back into this object as their parent: they bump _nrcrt_f, add to _agg_R19
 * and record pairs in _listaPerechiStatCategVenit. ValidatorImpl reuses one instance across
 * documents, so initialization must run before each new document to clear those running totals.
 */
package evnera.v0;

import dec.DECConst;

import java.util.Set;
import java.util.TreeSet;

public class Declaratie201 extends DataObjectRoot
{
   public static final int TAG_COUNT = 1;
   public static final int ID_INT_DECLARATIE201 = 0;
   /**
    * Running sum that each Sect_2.aggregation feeds with the venit, pierdere, imp1 and imp2 of its
    * row; it is reset only in initialization.
    */
   long _agg_R19 = 0L;
   /**
    * Keys of the form statul|categ_venit (for example "40|2") already seen in this document;
    * contains is an exact string match on these keys.
    */
   Set<String> _listaPerechiStatCategVenit = new TreeSet<String>();
   /**
    * Row counter that Sect_2.aggregation increments before copying it, so rows are numbered 1, 2,
    * 3 in the order their end tags arrive.
    */
   long _nrcrt_f;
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
   
   public Declaratie201(ValidatorImpl validator, DataObjectRoot parent)
   {
      super(validator, parent, TAG_COUNT);
   }
   /**
    * Each nextAttribute call parses the next attribute and leaves its numeric value in
    * _integerValue and its verdict in _attributeOK, so those fields must be read before the next
    * call overwrites them.
    */
   public void checkTag(int tag)
   {
      this.startValidation(tag);
      _luna = _validator.nextAttributeInInterval(12, 12, "luna", 0, 1, 1);
      _luna_f = _validator._integerValue;
      _luna_ok = _validator._attributeOK;
      _an = _validator.nextAttributeInInterval(2011, 2100, "an", 0, 1, 1);
      _an_f = _validator._integerValue;
      _an_ok = _validator._attributeOK;
      // While only values are being extracted (flag 1), luna and an are the only attributes read;
      // ValidatorImpl then moves the flag to 2, and finalizareDocument stops after copying the
      // period fields.
      if (_validator._extractValuesFlag == 1) {
         return;
      }
      _d_rec = _validator.nextAttributeInInterval(0, 1, "d_rec", 0, 1, 1);
      _d_rec_f = _validator._integerValue;
      _d_rec_ok = _validator._attributeOK;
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
      _cif_c = _validator.nextAttributeAsCif("cif_c", 1);
      _cif_c_ok = _validator._attributeOK;
      _banca_c = _validator.nextAttribute("banca_c", 60, 4, 0);
      _banca_c_ok = _validator._attributeOK;
      _cont_c = _validator.nextAttributeIban("cont_c", 128);
      _cont_c_ok = _validator._attributeOK;
      _den_i = _validator.nextAttribute("den_i", 60, 4, 0);
      _den_i_ok = _validator._attributeOK;
      _cif_i = _validator.nextAttributeAsNif("cif_i", 0);
      _cif_i_ok = _validator._attributeOK;
      _adresa_i = _validator.nextAttribute("adresa_i", 300, 4, 0);
      _adresa_i_ok = _validator._attributeOK;
      _telefon_i = _validator.nextAttribute("telefon_i", 15, 4, 0);
      _telefon_i_ok = _validator._attributeOK;
      _totalPlata_A = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
      _totalPlata_A_f = _validator._integerValue;
      _totalPlata_A_ok = _validator._attributeOK;
      endValidation(tag);
   }
   /**
    * Raises Rv2 when exactly one of den_i and cif_i carries non-blank text; blank-only strings
    * count as empty, so den_i "ABC" with cif_i "  " fails, while both null or both filled pass.
    */
   public void aggregation(int tag) {
		if((_den_i != null && _den_i.trim().length() != 0 && 
			(_cif_i == null || _cif_i.trim().length() == 0)) ||
		   ((_den_i == null || _den_i.trim().length() == 0) && 
		    _cif_i != null && _cif_i.trim().length() != 0))
		{
            _validator.addError(1, "Rv2", "ERR – atributele den_i si cif_i trebuie sa fie, in acelasi timp, ambele diferite de null sau ambele null", 
				" atributul den_i nenul daca si numai daca atributul imp2 nenul");
		}
   }
   /**
    * Resets every field, including the counter, total and pair set that the rows share, because
    * the same object is reused for each document; without this, row numbers and duplicate checks
    * would carry over from the previous document.
    */
   public void initialization() {
      _agg_R19 = 0L;
      _listaPerechiStatCategVenit.clear();
      _nrcrt_f = 0L;
      _luna = null;
      _luna_f = 0L;
      _luna_ok = false;
      _an = null;
      _an_f = 0L;
      _an_ok = false;
      _d_rec = null;
      _d_rec_f = 0L;
      _d_rec_ok = false;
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
      _totalPlata_A_f = 0L;
      _totalPlata_A_ok = false;
   }
}
