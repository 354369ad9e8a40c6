/*
 * Represents one repeated row of the declaration and validates it. checkTag reads the row's
 * attributes from the shared validator and stores the text, the parsed number or date, and the OK
 * flag for each one. aggregation then applies the row rules and updates running state on the
 * parent Declaratie201. The date rules compare against the parent's reporting year, so the
 * parent's checkTag must have run first, which the start-tag order in ValidatorImpl ensures.
 * Instances are preallocated and reused, and initialization clears one before each row is read.
 */
package evnera.v0;

import dec.DECConst;

import java.util.Date;

public class Sect_2 extends DataObjectRoot
{
   public static final int TAG_COUNT = 1;
   public static final int ID_INT_SECT_2 = 0;
   String _idInregistrare;
   String _decId;
   String _numarInregistrare;
   String _dataInregistrare;
   /**
    * Text form of this row's position, derived from the parent's counter in aggregation rather
    * than read from the input.
    */
   String _nrcrt;
   long _nrcrt_f;
   String _statul;
   long _statul_f;
   boolean _statul_ok;
   String _categ_venit;
   long _categ_venit_f;
   boolean _categ_venit_ok;
   String _data_I;
   Date _data_I_f;
   boolean _data_I_ok;
   String _data_P;
   Date _data_P_f;
   boolean _data_P_ok;
   String _venit;
   long _venit_f;
   boolean _venit_ok;
   String _pierdere;
   long _pierdere_f;
   boolean _pierdere_ok;
   String _imp1;
   long _imp1_f;
   boolean _imp1_ok;
   String _imp2;
   long _imp2_f;
   boolean _imp2_ok;
   
   public Sect_2(ValidatorImpl validator, DataObjectRoot parent)
   {
      super(validator, parent, TAG_COUNT);
   }
   public void checkTag(int tag) {
		this.startValidation(tag);
		// statul and categ_venit are checked against lists held in _params; the value each leaves
		// in _integerValue later forms the uniqueness key.
		_statul = _validator.nextAttributeInList(_params._nomenclatorTari, "statul", 0, 1, 1);
		_statul_f = _validator._integerValue;
		_statul_ok = _validator._attributeOK;
		_categ_venit = _validator.nextAttributeInList(_params._categVenit, "categ_venit", 0, 1, 1);
		_categ_venit_f = _validator._integerValue;
		_categ_venit_ok = _validator._attributeOK;
		// Dates are taken from _dateValue instead of _integerValue; the checks in aggregation skip
		// a date that is null.
		_data_I = _validator.nextAttribute("data_I", 0, 3, 0);
		_data_I_f = _validator._dateValue;
		_data_I_ok = _validator._attributeOK;
		_data_P = _validator.nextAttribute("data_P", 0, 3, 0);
		_data_P_f = _validator._dateValue;
		_data_P_ok = _validator._attributeOK;
		_venit = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "venit", 0, 1, 1);
		_venit_f = _validator._integerValue;
		_venit_ok = _validator._attributeOK;
		_pierdere = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "pierdere", 0, 1, 1);
		_pierdere_f = _validator._integerValue;
		_pierdere_ok = _validator._attributeOK;
		_imp1 = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "imp1", 0, 1, 1);
		_imp1_f = _validator._integerValue;
		_imp1_ok = _validator._attributeOK;
		_imp2 = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "imp2", 0, 1, 1);
		_imp2_f = _validator._integerValue;
		_imp2_ok = _validator._attributeOK;
		this.endValidation(tag);
	}
   /**
    * Numbers the row from the parent's counter (the third row gets _nrcrt "3"), then adds its four
    * amounts to the parent's total before running the rules.
    */
   public void aggregation(int tag) {
		Declaratie201 declaratie = (Declaratie201)_parent;
		declaratie._nrcrt_f += 1;
		_nrcrt_f = declaratie._nrcrt_f;
		_nrcrt = Long.toString(_nrcrt_f);
		declaratie._agg_R19 += _venit_f + _pierdere_f + _imp1_f + _imp2_f;
		// Date.getYear counts from 1900, so adding 1900 yields the calendar year: a data_I of
		// 2015-03-10 gives 115 + 1900 = 2015, which must equal the parent's an.
		if( _data_I_f != null && _data_I_f.getYear() + 1900 != declaratie._an_f)
		{
			_validator.addError(1, "R25", "ERR – data_I nu se incadreaza in anul raportarii",
				_validator.fillParams("anul de la data_I (@0@) = anul de raportare (@1@) daca data_I este completata", 
				new Object[] {_data_I, declaratie._an}));
		}
		if( _data_P_f != null && _data_P_f.getYear() + 1900 != declaratie._an_f)
		{
			_validator.addError(1, "R26.1", "ERR – data_P nu se incadreaza in anul raportarii",
				_validator.fillParams("anul de la data_P (@0@) = anul de raportare (@1@) daca data_P este completata", 
				new Object[] {_data_P, declaratie._an}));
		}
		// compareTo >= 0 also rejects equal dates, so data_P must fall strictly after data_I.
		if( _data_I_f != null && _data_P_f != null &&
			_data_I_f.compareTo(_data_P_f) >= 0)
		{
			_validator.addError(1, "R26.2", "ERR – data_P <= data_I",
				_validator.fillParams("data_I (@0@) < data_P(@1@) daca data_I si data_P sunt completate", 
				new Object[] {_data_I, _data_P}));
		}
		// Both amounts nonzero is an error; a row with venit 500 and pierdere 0 passes.
		if(_venit_f != 0 && _pierdere_f != 0)
		{
			_validator.addError(1, "R29", "ERR – nu puteti avea pierdere si venit in acelasi timp",
								_validator.fillParams("daca venitul (@0@) > 0 atunci pierdere (@1@) trebuie sa fie = 0 ", 
								new Object[] {_venit, _pierdere}));
		}
		// imp2 may be nonzero only when categ_venit parses to 14.
		if(_categ_venit_f != 14 && _imp2_f != 0)
		{
			_validator.addError(1, "R31", "ERR – nu puteti avea impozit din salarii decat la categ_venit=14",
								_validator.fillParams("daca categoria venit <> 14, atunci imp2 (@0@) trebuie sa fie = 0", 
								new Object[] {_imp2}));
		}
		
		// Builds the key from the parsed numbers, so statul 40 with categ_venit 2 gives "40|2".
		// The first row with a key records it, and each later row with the same key raises RV1
		// without adding it again.
		String pereche = Long.toString(_statul_f) + "|" + Long.toString(_categ_venit_f); 
		if(declaratie._listaPerechiStatCategVenit.contains(pereche))
		{
			_validator.addError(1, "RV1", "ERR – nu puteti avea mai multe aparitii pentru perechea (statul + categ_venit)",
								_validator.fillParams("perechea (statul (@0@), categoria venit (@1@)) nu este unica", 
								new Object[] {_statul, _categ_venit}));						
		}
		else {
			declaratie._listaPerechiStatCategVenit.add(pereche);						
		}
   }
   /**
    * Clears only the parsed attributes; _nrcrt and _nrcrt_f are overwritten in aggregation for
    * every row.
    */
   public void initialization() {
      _statul = null;
      _statul_f = 0L;
      _statul_ok = false;
      _categ_venit = null;
      _categ_venit_f = 0L;
      _categ_venit_ok = false;
      _data_I = null;
      _data_I_f = null;
      _data_I_ok = false;
      _data_P = null;
      _data_P_f = null;
      _data_P_ok = false;
      _venit = null;
      _venit_f = 0L;
      _venit_ok = false;
      _pierdere = null;
      _pierdere_f = 0L;
      _pierdere_ok = false;
      _imp1 = null;
      _imp1_f = 0L;
      _imp1_ok = false;
      _imp2 = null;
      _imp2_f = 0L;
      _imp2_ok = false;
   }
}
