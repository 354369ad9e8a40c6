/*
 * Validates one sect_2 element of a declaratie201 document and then cross-checks it against its
 * parent declaration. The validator calls initialization and checkTag when the tag opens, and
 * aggregation when it closes. checkTag reads each attribute through the shared validator and keeps
 * three forms of it: the raw text, the parsed long or Date, and an OK flag. aggregation numbers
 * the row and adds its amounts to the parent's _agg_R19 total. It also checks the dates against
 * the declared year, the arithmetic between the amounts, and that each (statul, categ_venit) pair
 * is unique across all sections of the same declaration.
 */
package evnera.v1;

import dec.DECConst;

import java.util.Date;

/**
 * Clasa pentru colectarea valorilor din XML pentru identificare + agregare pentru tagul sect_2
 * avand ca parinte direct tagul declaratie201
 */

public class Sect_2 extends DataObjectRoot
{
   /**
    * nr de tag-uri
    */   
   public static final int TAG_COUNT = 1;   
   /**
    * The only tag index; ValidatorImpl passes it to checkTag and aggregation.
    */
   public static final int ID_INT_SECT_2 = 0;

   String _idInregistrare;
   String _decId;
   String _numarInregistrare;
   String _dataInregistrare;
   
   /**
    * Raw attribute text as read. It is used in error messages and copied out by
    * ValidatorImpl.finalizareDocument, and stays null when the attribute is absent.
    */
   String  _nrcrt, _statul, _categ_venit, _data_I, _data_P, _venit_B, _chlt_D
         , _venit_N, _pierdere, _imp1, _imp2;
   /**
    * Parsed numeric values, taken from the validator's _integerValue after each read. They are
    * reset to 0, so an absent amount counts as zero in the sums and checks.
    */
   long    _nrcrt_f, _statul_f, _categ_venit_f, _venit_B_f, _chlt_D_f, _venit_N_f, _pierdere_f
         , _imp1_f, _imp2_f;
   /**
    * Parsed dates, or null. The year and order checks in aggregation run only when these are
    * non-null.
    */
   Date        _data_I_f, _data_P_f;
   /**
    * Per-attribute status, copied from the validator's _attributeOK after each read.
    */
   boolean _statul_ok, _categ_venit_ok, _data_I_ok, _data_P_ok, _venit_B_ok, _chlt_D_ok
         , _venit_N_ok, _pierdere_ok, _imp1_ok, _imp2_ok;
      
  /**
    * 
    * @param ownerObj
    * @param parent
    */   
   public Sect_2( ValidatorImpl ownerObj, DataObjectRoot parent ) 
   {
      // TAG_COUNT is 1 because this object handles only the sect_2 tag, whose local index is
      // ID_INT_SECT_2.
      super( ownerObj, parent, TAG_COUNT );
   }
   /**
    * Atribuire campuri, reset erori, reset aggregari
    */   
   public void initialization()
   {
      // Slots are reused from a pool across occurrences and documents, so every value from the
      // previous use is cleared here. _nrcrt and _nrcrt_f are not reset here; aggregation
      // overwrites them.
      _statul = _categ_venit = _data_I = _data_P = _venit_B = _chlt_D 
               = _venit_N = _pierdere = _imp1 = _imp2 = null;
      _statul_f = _categ_venit_f = _venit_B_f = _chlt_D_f = _venit_N_f = _pierdere_f 
            = _imp1_f = _imp2_f = 0;
      _data_I_f = _data_P_f = null;
      _statul_ok = _categ_venit_ok = _data_I_ok = _data_P_ok = _venit_B_ok = _chlt_D_ok 
           = _venit_N_ok = _pierdere_ok = _imp1_ok = _imp2_ok = false;
   }
   /**
    * @override
    * 1. Setare parametri de validare pentru tagul
    * 2. Validare atribute
    * @param tagLocalId
    */   
   public void checkTag( int tagLocalId )   
   {   
      // Attributes are read in this fixed order between startValidation and endValidation. The
      // validator reports each parsed value and status through its own fields, so each one is
      // copied right after its call.
      startValidation( tagLocalId );
      //atribute
      _statul = _validator.nextAttributeInList( _params._nomenclatorTari, "statul", 
                              0, 1, 1 );
      _statul_f = _validator._integerValue;
      _statul_ok = _validator._attributeOK;      

       _categ_venit = _validator.nextAttributeInList( _params._categVenit, "categ_venit", 
                              0, 1,1 );
       _categ_venit_f = _validator._integerValue;
       _categ_venit_ok = _validator._attributeOK;          

       // Dates use nextAttribute and are taken from _dateValue rather than _integerValue.
       _data_I = _validator.nextAttribute( "data_I", 0, 3, 0 );
       _data_I_f = _validator._dateValue;
       _data_I_ok = _validator._attributeOK;          

       _data_P = _validator.nextAttribute( "data_P", 0, 3, 0 );
       _data_P_f = _validator._dateValue;
       _data_P_ok = _validator._attributeOK;          

       // Each amount is read as an interval-checked number with bounds DECConst.LONG_0 and
       // DECConst.LONG_15, with the parsed value in _integerValue.
       _venit_B = _validator.nextAttributeInInterval( DECConst.LONG_0, DECConst.LONG_15, "venit_B",
                                      0 , 1, 1 );
       _venit_B_f = _validator._integerValue;
       _venit_B_ok = _validator._attributeOK;          

       _chlt_D = _validator.nextAttributeInInterval( DECConst.LONG_0, DECConst.LONG_15, "chlt_D",
                                      0 , 1, 1 );
       _chlt_D_f = _validator._integerValue;
       _chlt_D_ok = _validator._attributeOK;          

       _venit_N = _validator.nextAttributeInInterval( DECConst.LONG_0, DECConst.LONG_15, "venit_N",
                                      0 , 1, 1 );
       _venit_N_f = _validator._integerValue;
       _venit_N_ok = _validator._attributeOK;          

       _pierdere = _validator.nextAttributeInInterval( DECConst.LONG_0, DECConst.LONG_15, "pierdere",
                                      0 , 1, 1 );
       _pierdere_f = _validator._integerValue;
       _pierdere_ok = _validator._attributeOK;          

       _imp1 = _validator.nextAttributeInInterval( DECConst.LONG_0, DECConst.LONG_15, "imp1",
                                      0 , 1, 1 );
       _imp1_f = _validator._integerValue;
       _imp1_ok = _validator._attributeOK;          

       _imp2 = _validator.nextAttributeInInterval( DECConst.LONG_0, DECConst.LONG_15, "imp2",
                                      0 , 1, 1 );
       _imp2_f = _validator._integerValue;
       _imp2_ok = _validator._attributeOK;          
       
        endValidation( tagLocalId );
   }   

   /**
    * @override
    * Agregare date si validari intercampuri la nivel de continut document
    * @param tagLocalId
    */
   public void aggregation( int tagLocalId )
   {
	   // The parent is the Declaratie201 passed in by ValidatorImpl. Its fields hold the running
	   // counters shared by all sections of the document.
	   Declaratie201 declaratie = (Declaratie201) _parent;
       String pereche;
       long k;

       // The parent's counter is incremented first, so sections are numbered 1, 2, 3… in the order
       // their end tags are processed.
       declaratie._nrcrt_f++;
       _nrcrt_f = declaratie._nrcrt_f;
       _nrcrt = Long.toString( _nrcrt_f );   		   
       
       // The running total gets venit_N + pierdere + imp1 + imp2 for this row. For example, 600 +
       // 0 + 50 + 10 adds 660.
       declaratie._agg_R19 += _venit_N_f + _pierdere_f + _imp1_f + _imp2_f; 
   	   
       //Sect2: incadrare data_I in anul declaratie
       //-------------------------------------------------------------------------------------------------------------    
       if( _data_I_f != null ) {
           // Date.getYear returns the year minus 1900, so 1900 is added back. A date in 2023 gives
           // 123 + 1900 = 2023, which is compared with the parent's parsed year _an_f.
           k = _data_I_f.getYear() + 1900;
           if( k != declaratie._an_f ) 
           {
               _validator.addError( 1, "R25", "ERR – data_I nu se incadreaza in anul raportarii", 
                       _validator.fillParams( "anul de la data_I (@0@) = anul de raportare (@1@) daca data_I este completata", 
                               new Object[]{ _data_I, declaratie._an } ) );
           }
       }
       //-------------------------------------------------------------------------------------------------------------    
       //Sect2: incadrare data_P in anul declaratie
       if( _data_P_f != null ) {
           // This is the same year check as for data_I, applied to data_P.
           k = _data_P_f.getYear() + 1900;
           if( k != declaratie._an_f ) 
           {
                _validator.addError( 1, "R26.1", "ERR – data_P nu se incadreaza in anul raportarii", 
                        _validator.fillParams( "anul de la data_P (@0@) = anul de raportare (@1@) daca data_P este completata", 
                                new Object[]{ _data_P, declaratie._an } ) );
           }
        }
       //-------------------------------------------------------------------------------------------------------------    
       //Sect2: rel. intre data_I si data_P (data_I < data_P)
       if( _data_I_f != null && _data_P_f != null ) {
           // compareTo >= 0 reports both an equal data_P and an earlier one, so data_I must be
           // strictly before data_P.
           if( _data_I_f.compareTo( _data_P_f ) >= 0 ) 
           {
               _validator.addError( 1, "R26.2", "ERR – data_P <= data_I", 
                     _validator.fillParams( "data_I (@0@) < data_P(@1@) daca data_I si data_P sunt completate", 
                             new Object[]{ _data_I, _data_P } ) );
           }
       }
       //--------------------------------------------------------------------------------------------------------------------------------------    
       //Sect2: daca categ_venit = 23, atunci venit_B = 0
       if ( _categ_venit_f == 23 && _venit_B_f != 0 )
       {
           // When categ_venit is 23, venit_B must be zero. The check uses the parsed value, so an
           // absent venit_B (0) passes.
           _validator.addError( 1, "R28", "ERR – nu puteti avea venit brut daca categoria de venit este 08. " +
        		   "Transferul titlurilor de valoare si orice alte operatiuni cu instrumente financiare, " +
        		   "inclusiv instrumente financiare derivate, precum si din transferul aurului financiar",
                                 _validator.fillParams( "daca atributul categ_venit = 23 atunci atributul venit_B (@0@) trebuie sa fie = 0 ", 
                                      new Object[]{ _venit_B } ) );
       }       
       //--------------------------------------------------------------------------------------------------------------------------------------    
       //Sect2: daca categ_venit = 23, atunci chlt_D = 0
       if ( _categ_venit_f == 23 && _chlt_D_f != 0 )
       {
           // When categ_venit is 23, chlt_D must be zero.
           _validator.addError( 1, "R29", "ERR – nu puteti avea cheltuieli deductibile daca categoria de venit este 08. " +
             		  "Transferul titlurilor de valoare si orice alte operatiuni cu instrumente financiare, " +
             		  "inclusiv instrumente financiare derivate, precum si din transferul aurului financiar",
                                 _validator.fillParams( "daca atributul categ_venit = 23 atunci atributul chlt_D (@0@) trebuie sa fie = 0 ", 
                                      new Object[]{ _chlt_D } ) );
       }       
       //--------------------------------------------------------------------------------------------------------------------------------------    
       //Sect2: rel. venit_N:
       //daca categ_venit <> 23 si venit_B - chlt_D > 0, atunci venit_N trebuie sa fie egal cu venit_B - chlt_D
       k = _venit_B_f - _chlt_D_f;
       // k = venit_B − chlt_D is reused by the next check. For example, venit_B 1000 and chlt_D
       // 400 give k = 600, so venit_N must be 600. Category 23 is skipped here because R28/R29
       // already require both inputs to be zero.
       if( _categ_venit_f != 23 && k > 0 && _venit_N_f != k )
       {
           _validator.addError( 1, "R30", "", 
                   _validator.fillParams( "daca atributul categ_venit (@0@) <> 23 si venit_B > chlt_D atunci venit_N (@1@)" +
                                          " trebuie sa fie egal cu venit_B - chlt_D (@2@)", new Object[]{ _categ_venit, _venit_N, Long.toString( k ) } ) );
       }   
       //--------------------------------------------------------------------------------------------------------------------------------------    
       //Sect2: rel. pierdere:
       //daca categ_venit <> 23 si venit_B < chlt_D, atunci pierdere trebuie sa fie egal cu chlt_D - venit_B
       if( _categ_venit_f != 23 && k < 0 && _pierdere_f != -k )
       {
           // A negative k means a loss. For example, venit_B 300 and chlt_D 500 give k = −200, so
           // pierdere must equal −k = 200. When k is 0, neither this check nor R30 applies.
           _validator.addError( 1, "R31.1", "", 
                   _validator.fillParams( "daca atributul categ_venit (@0@) <> 23 si venit_B < chlt_D atunci pierdere (@1@)" +
                                          " trebuie sa fie egal cu chlt_D - venit_B (@2@)", new Object[]{ _categ_venit, _pierdere, Long.toString( -k ) } ) );
       }   
       //-----------------------------------------------------------------------------------------------------------------------------    
       //Sect2: daca venit_N > 0, atunci pierdere = 0
       if ( _venit_N_f != 0 && _pierdere_f != 0 )
       {
           // The code rejects any row where venit_N and pierdere are both non-zero, whatever their
           // sign.
           _validator.addError( 1, "R31.2", "ERR – nu puteti avea pierdere si venit in acelasi timp", 
                                 _validator.fillParams( "daca venit_N (@0@) > 0 atunci pierdere (@1@) trebuie sa fie = 0 ", 
                                      new Object[]{ _venit_N, _pierdere } ) );
       }   
       //--------------------------------------------------------------------------------------------------------------------------------------    
       //Sect2: daca categ_venit <> 14, atunci imp2 = 0
       if ( _categ_venit_f != 14 && _imp2_f != 0 )
       {
           // imp2 may be non-zero only for categ_venit 14. Any other category, including an absent
           // one parsed as 0, requires imp2 to be 0.
           _validator.addError( 1, "R33", "ERR – nu puteti avea impozit din salarii decat la categ_venit=14", 
                                 _validator.fillParams( "daca categoria venit <> 14, atunci imp2 (@0@) trebuie sa fie = 0", 
                                      new Object[]{ _imp2 } ) );
       }   
       //-------------------------------------------------------------------------------------------------------------------
       //RV1: in sect2 perechea (statul + categ_venit) trebuie sa fie unica
       pereche = Long.toString( _statul_f ) + "|" + Long.toString( _categ_venit_f );
       
       // The key joins the parsed values, for example statul 5 and categ_venit 14 giving "5|14".
       // The list lives on the parent, so it spans all sections of the declaration. Only the first
       // occurrence of a key is added, and each later duplicate reports RV1.
       if( declaratie._listaPerechiStatCategVenit.contains( pereche ) )
       {
           _validator.addError( 1, "RV1", "ERR – nu puteti avea mai multe aparitii pentru perechea (statul + categ_venit)", 
                   _validator.fillParams( "perechea (statul (@0@), categoria venit (@1@)) nu este unica", 
                       new Object[]{ _statul, _categ_venit } ) );
       }
       else declaratie._listaPerechiStatCategVenit.add( pereche );
       //-------------------------------------------------------------------------------------------------------------------
   }
}
