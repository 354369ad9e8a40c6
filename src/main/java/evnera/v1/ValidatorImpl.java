/*
 * Drives validation of a declaratie201 document that has one root element followed by repeated
 * sect_2 elements. The constructor registers the tag table, precedence table and namespace.
 * initializareDocument builds a reusable pool of Sect_2 objects all parented to one Declaratie201.
 * validareStartTag resets and checks the current object, and validareEndTag runs its aggregation.
 * _cntSect_2 serves both as the next pool slot and as the count of completed sections. When the
 * root closes, each section is written to the database and the source ZIP is copied into a blob,
 * provided database writing is on. finalizareDocument then copies the collected values into an
 * Info object.
 */
package evnera.v1;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

import java.io.File;

public class ValidatorImpl extends DECValidatorRoot
{
   static final String DEC_NAMESPACE = "mfp:anaf:dgti:d201:declaratie:v2";
   
   static final int ID_DECLARATIE201 = 0;                       //identificator tag
   static final int ID_SECT_2 = 1;
   
   /**
    * This single bound both registers the maximum for sect_2 in the tag table and sizes the
    * _sect_2 pool.
    */
   static final int MAX_OCC_SECT_2 = 1000;
 
   
   private static DECTag[] _taguri = new DECTag[]
   {
      new DECTag( "declaratie201", ID_DECLARATIE201, 1, 1, true ),
      new DECTag( "sect_2", ID_SECT_2, 1, MAX_OCC_SECT_2, false ),
   };
   // tabloul relatiilor de precedenta intre taguri:
   private static long[] _tabelPrecedenta = new long[] 
   {     start( ID_DECLARATIE201 ),
         startStart( ID_SECT_2, ID_DECLARATIE201 ),
         startEnd( ID_SECT_2, ID_SECT_2 ),
         endEnd( ID_DECLARATIE201, ID_SECT_2 ),
         endStart( ID_SECT_2, ID_SECT_2 ),

   };

   /**
    * Set only by getDbAccess. finalizareDocument returns early when it is set.
    */
   private DbAccessImpl _dbObj = null;

   Declaratie201 _declaratie201 = null;   
   Sect_2 [] _sect_2 = null;
   
   /**
    * Counts sect_2 elements whose end tag has been handled, which is also the index of the element
    * currently open. It is reset to 0 at each root start tag.
    */
   int _cntSect_2;
   
   
   
   public ValidatorImpl() 
   {
      init( _taguri, _tabelPrecedenta, DEC_NAMESPACE );
   }   
   
   /**
    * @override
    * initializare agregari de campuri la nivel de document
    */
   public void initializareDocument()   
   {
      // The first call allocates the root and all MAX_OCC_SECT_2 section objects. Later calls
      // reuse them and only refresh their parameters with setParams.
      if( _declaratie201 == null )
      {
         _declaratie201 = new Declaratie201( this, null );
         _sect_2 = new Sect_2[ MAX_OCC_SECT_2 ];
         for ( int i = 0; i < MAX_OCC_SECT_2; i++) { 
             _sect_2[ i ] = new Sect_2( this, _declaratie201 );
         }
      }
      else
      {
         _declaratie201.setParams();
         for ( int i = 0; i < MAX_OCC_SECT_2; i++) { 
             _sect_2[ i ].setParams();
         }
      }
   }

  /**
   * Configurare obiectului "info" care va fi extras.
   * @param   info    -câmpurile informației au fost inițializate cu valoarea NULL
   */    

   public void finalizareDocument( Info info )
   {
      // Nothing is extracted when a database access object exists.
      if( _dbObj != null )
         return;
      info._tipPerioada = "L";
      
      // Both _luna and _perioada come from the root's _luna, with the period type fixed to "L".
      info._luna = adjustString( _declaratie201._luna );
      info._perioada = adjustString( _declaratie201._luna );
      info._an = adjustString( _declaratie201._an );

      // A non-zero _extractValuesFlag stops after the period fields. validareStartTag moves the
      // flag from 1 to 2.
      if( _extractValuesFlag != 0 )
         return;
     
      info._rec          = adjustString( _declaratie201._d_rec );
      info._numeDeclar   = adjustString( _declaratie201._nume_c );
      info._prenumeDeclar= adjustString( _declaratie201._prenume_c );
      info._adresa       = adjustString( _declaratie201._adresa_c );
      info._telefon      = adjustString( _declaratie201._telefon_c );
      info._cif          = adjustString( _declaratie201._cif_c );
      info._sumaControl  = adjustString( _declaratie201._totalPlata_A );

      info.setValue( "initiala_c", adjustString( _declaratie201._initiala_c ) );
      info.setValue( "banca_c", adjustString( _declaratie201._banca_c ) );  
      info.setValue( "cont_c", adjustString( _declaratie201._cont_c ) );  

      info.setValue( "den_i", adjustString( _declaratie201._den_i ) );  
      info.setValue( "cif_i", adjustString( _declaratie201._cif_i ) );  
      info.setValue( "adresa_i", adjustString( _declaratie201._adresa_i ) );  
      info.setValue( "telefon_i", adjustString( _declaratie201._telefon_i ) );  
      
      // Each per-column array has exactly _cntSect_2 entries, so only completed sections are
      // exported. A document with no sect_2 yields empty arrays.
      String [] listaStatul = new String[ _cntSect_2 ];
      String [] listaCategVenit = new String[ _cntSect_2 ];
      String [] listaDataI = new String[ _cntSect_2 ];
      String [] listaDataP = new String[ _cntSect_2 ];
      String [] listaVenitB = new String[ _cntSect_2 ];
      String [] listaChltD = new String[ _cntSect_2 ];
      String [] listaVenitN = new String[ _cntSect_2 ];
      String [] listaPierdere = new String[ _cntSect_2 ];
      String [] listaImp1 = new String[ _cntSect_2 ];
      String [] listaImp2 = new String[ _cntSect_2 ];
       
     
      for( int i = 0; i < _cntSect_2; i++ )
      {
          listaStatul[ i ] = adjustString( _sect_2[ i ]._statul );
          listaCategVenit[ i ] = adjustString( _sect_2[ i ]._categ_venit );
          listaDataI[ i ] = adjustString( _sect_2[ i ]._data_I );
          listaDataP[ i ] = adjustString( _sect_2[ i ]._data_P );
          listaVenitB[ i ] = adjustString( _sect_2[ i ]._venit_B );
          listaChltD[ i ] = adjustString( _sect_2[ i ]._chlt_D );
          listaVenitN[ i ] = adjustString( _sect_2[ i ]._venit_N );
          listaPierdere[ i ] = adjustString( _sect_2[ i ]._pierdere );
          listaImp1[ i ] = adjustString( _sect_2[ i ]._imp1 );
          listaImp2[ i ] = adjustString( _sect_2[ i ]._imp2 );
      }
      info.setValue( "statul", listaStatul );
      info.setValue( "categ_venit", listaCategVenit );
      info.setValue( "data_I", listaDataI );
      info.setValue( "data_P", listaDataP );
      info.setValue( "venit_B", listaVenitB );
      info.setValue( "chlt_D", listaChltD );
      info.setValue( "venit_N", listaVenitN );
      info.setValue( "pierdere", listaPierdere );
      info.setValue( "imp1", listaImp1 );
      info.setValue( "imp2", listaImp2 );
   }

   /** 
    * Implementarea validării.
    * @override
    * @param tagLocalId
    * @return 0
    */
   public int validareStartTag( int tagLocalId )
   {
      switch( tagLocalId )
      {
         case ID_DECLARATIE201:
            // The database connection is opened at the root start, before any section is read, and
            // uses the document's _decId.
            if( _writeDB )
            {
               _dbObj.connectDB2( _info._decId, _option );
            }
            // Restarting the count makes this document's sections overwrite pool slots from 0
            // upward.
            _cntSect_2 = 0;
            _declaratie201.initialization();
            _declaratie201.checkTag( Declaratie201.ID_INT_DECLARATIE201 );
            if( _extractValuesFlag == 1 )
               _extractValuesFlag = 2;
            break;
            
         case ID_SECT_2:
            // The slot at _cntSect_2 is cleared and filled here. The count is only advanced in
            // validareEndTag, after aggregation.
            _sect_2[ _cntSect_2 ].initialization();
            _sect_2[ _cntSect_2 ].checkTag( Sect_2.ID_INT_SECT_2 );
            break;
            
      }
      return 0;
   }

   /**
    * Implementarea validării.
    * @override
    * @param tagLocalId
    * @return 0
    */
   public int validareEndTag( int tagLocalId )
   {
	   long decId; String sts;
       
      switch( tagLocalId )
      {
          case ID_DECLARATIE201:
        	  // Root aggregation runs once at the root end tag, after every sect_2 has been
        	  // aggregated. The two inserts are then repeated for each completed section.
        	  _declaratie201.aggregation( Declaratie201.ID_INT_DECLARATIE201 );               //Si inseram datele globale in DB
              for ( int i = 0; i < _cntSect_2; i++) { 
                   if( _writeDB ) _dbObj.insertDeclaratie201( _declaratie201, _sect_2[ i ] );
                   
                   if( _writeDB ) _dbObj.insertDeclaratie201Con2( _declaratie201, _sect_2[ i ] );
              }
              //Copiere fisier ZIP in blob daca nu sunt erori critice
              if( _writeDB && _dbObj.validariFinale().equals( "D" ) )
              {
                  decId = _info._decId;
                  String sursaZipPath = Params.getProperty( "sursaZipPath" );
                  // A subfolder named by the last two digits of decId, zero-padded, is appended.
                  // For example, decId 1207 gives 7, so "07" is appended, and 12345 gives "45".
                  sursaZipPath = padPath( sursaZipPath ) + (( decId % 100 ) < 10 ? "0" : "") + Long.toString( decId % 100 );

                  // establishPath builds the full ZIP path from the padded folder, decId and
                  // ".zip".
                  sursaZipPath = Params.establishPath( padPath( sursaZipPath ), decId, ".zip" );  //constuire path complet cale sursa zip
                  
                  // A null path or a missing file is reported as a level-3 error and no blob copy
                  // is attempted.
                  if( sursaZipPath == null || ! (new File( sursaZipPath )).exists() )
                  {
                      addError( 3, "", "", fillParams("cale sursa ZIP (@0@) necompletata sau incorecta",
                              new Object[]{ sursaZipPath }), 3);
                  }
                  else 
                  {
                      // updateBlob returning non-null is treated as an error message and included
                      // in the level-3 error.
                      sts = _dbObj.updateBlob( sursaZipPath );
                      if( sts != null ) addError( 3, "", "",
                              fillParams("eroare copiere sursa ZIP (@0@) in BLOB: @1@",
                                      new Object[]{ sursaZipPath, sts }), 3 );
                  }  
              }
              break;
          
          case ID_SECT_2:
        	  // The slot is aggregated before the count increments, so the root loop and
        	  // finalizareDocument include it.
        	  _sect_2[ _cntSect_2 ].aggregation( Sect_2.ID_INT_SECT_2 );
        	  _cntSect_2++;    
        	  break;
      }
 
      return 0;
   }   
   
   /**
    * Appends File.separator unless the path already ends with "/" or "\". A null path is returned
    * unchanged.
    */
   private static String padPath( String sursaPath)
   {
       if( sursaPath != null && !(sursaPath.endsWith("/") || sursaPath.endsWith("\\")) ) 
           sursaPath += File.separator;
       return sursaPath;
   }
   
   /** 
    * @override
    * Finalizarea declaratiei este delegata obiectului de acces la DB.
    * Atentie la NULL pointer 
    */
   protected void endDeclaratie( int errNo )
   {
      // This delegates to _dbObj, which is set only by getDbAccess.
      _dbObj.endDeclaratie( errNo );
   }

   
   /**
    * Returnare obiect de acces la baza de date.
    * @override
    *@return  Obiect de acces la baza de date. 
    */
   
   protected DECDbAccessRoot getDbAccess()
   {
      // Each call creates a new DbAccessImpl and keeps it in _dbObj, replacing any previous one.
      _dbObj = new DbAccessImpl();
      return _dbObj;
   }   
   
   
}
