/*
 * Sends one declaration's data to stored database routines over two connections: the inherited
 * primary connection, whose statements connectDB prepares, and a secondary one that connectDB2
 * obtains by reflection. insertDeclaratie201 writes each detail record to the primary database and
 * stores the returned identifiers on that record. insertDeclaratie201Con2 then forwards those
 * identifiers to the secondary database, so the two calls must run in that order. updateBlob
 * attaches a file to the row kept from the record whose _nrcrt_f is 1, and endDeclaratie finally
 * commits or rolls back the secondary connection.
 */
package evnera.v0;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

public class DbAccessImpl extends DECDbAccessRoot
{
  /**
   * The end, insert and final-check statements are prepared on the primary connection in
   * connectDB; the Con2 and delete statements, like pstmtUpdateBLOB, are prepared on _connection2
   * in connectDB2.
   */
  private CallableStatement cstmtEndDeclaratie, cstmtDeclaratie201, cstmtDeclaratie201Con2, cstmtDelCon2;
  private Connection _connection2;
  private PreparedStatement pstmtUpdateBLOB;
  /**
   * Set only by insertDeclaratie201, and parsed to a long by updateBlob to pick the row to update.
   */
  String _idPrimaInregistrare;
  private CallableStatement cstmtValidariFinale;


  /**
   * Returns the inherited connectDB text on success; any Throwable, including a failing
   * prepareCall, returns that Throwable's text instead.
   */
  public String connectDB (Connection conn)
  {
    Throwable exceptie = null;
    try
    {
      String result = super.connectDB (conn);
      // The leading ? is the function result, so index 2 is an integer out parameter and index 3
      // is includeAll.
      cstmtEndDeclaratie = _connection.prepareCall ("{? = call d201_loader.end_declaratie(?, ?)}");
      // Bound in insertDeclaratie201: 1 and 2 are out parameters, 3 to 27 carry declaration and
      // detail fields, and 28 to 31 return identifiers.
      cstmtDeclaratie201 = _connection.prepareCall ("{? = call d201_loader.insert_declaratie201(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
      cstmtValidariFinale = _connection.prepareCall ("{? = call d201_loader.validari_finale(?)}");
      return result;
    } 
    catch (Throwable exc)
    {
      exceptie = exc;
    }
    return exceptie.toString();
  } /* connectDB */



  public void connectDB2 (long declarationId, long del_con2) 
  {
    // Later calls reuse the open connection and only clear data when del_con2 is non-zero; if an
    // earlier attempt left _connection2 null, connecting is tried again.
    if (_connection2 != null)  /* E deja initializat: stergem din baza de date ce exista, daca se cere */
    {
      if (del_con2 != 0)
        delCon2 (declarationId);
      return;
    }
    try
    {
      // The class is resolved by name at run time and its static methods are invoked with a null
      // receiver; a missing class or method lands in the catch below.
      Class connectionClass = Class.forName ("validator.DECConnection");
      Method getConnMethod = connectionClass.getMethod("getConnection", String.class);
      _connection2 = (Connection)getConnMethod.invoke (null, "conD201");
      if (_connection2 == null)
      {
        Method getEroareMethod = connectionClass.getMethod("getEroareConectare");
        String errorMsg = (String)getEroareMethod.invoke (null);
        // The returned message is used only if, once trimmed, it is longer than one character;
        // otherwise fixed text is reported.
        establishResults (errorMsg != null && errorMsg.trim().length() > 1 ? errorMsg : "eroare conexiune secundara", 4, "conectare la BD secundara");
        return;
      }
      cstmtDeclaratie201Con2 = _connection2.prepareCall ("{? = call d201pac.insert_declaratie201_con2(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
      pstmtUpdateBLOB = _connection2.prepareStatement  ("update d201_portal set anexa=? where id=?");
      cstmtDelCon2 = _connection2.prepareCall ("{? = call d201pac.delete_all(?, ?)}");

      if (del_con2 != 0)
        delCon2 (declarationId);
    }
    catch (Throwable exc)
    {
      establishResults (exc.toString(), 4, "conectare la BD secundara");
    }
  } /* connectDB2 */





  /**
   * Calls end_declaratie with includeAll and returns only its text; the integer code decides
   * logging, where any value above 1 is logged at level 2.
   */
  public String endDeclaratie (int includeAll)
  {
    String result = null;
    int errorCode = 0;
    try 
    {
      cstmtEndDeclaratie.registerOutParameter (1, Types.VARCHAR);
      cstmtEndDeclaratie.registerOutParameter (2, Types.INTEGER);
      cstmtEndDeclaratie.setInt (3, includeAll);
      cstmtEndDeclaratie.execute();
      // Reading the outputs in a nested try lets the secondary commit or rollback still run when
      // reading fails.
      try
      {
        result = cstmtEndDeclaratie.getString (1);
        errorCode = cstmtEndDeclaratie.getInt (2);
      }
      catch (Throwable exc)
      {
        result = exc.toString(); errorCode = 4;
      }
      try    /* commit _connection2 */
      {
        // A negative includeAll, e.g. -1, rolls the secondary connection back, while zero or
        // positive commits it; a null _connection2 yields a result prefixed connection2: and code
        // 4.
        if (includeAll < 0)
          _connection2.rollback();
        else
          _connection2.commit();
      }
      catch (Throwable exc)
      {
        result = "connection2: " + exc.toString(); errorCode = 4;
      }
    } 
    catch (Throwable exc)
    {
      errorCode = 4;
      result = exc.toString();
    }
    if (errorCode > 1)
      LogTrace.log ("eroare endDeclaratie: " + result, 2);

    return result;
  } /* endDeclaratie */



  /**
   * Binds the declaration and one detail record, runs insert_declaratie201 and copies the four
   * returned identifiers onto det; any Throwable goes to establishResults with code 4.
   */
  public String insertDeclaratie201 (Declaratie201 declaratie, Sect_2 det)
  {
    String result, whatExecuted = "declaratie201";

    try
    {
      cstmtDeclaratie201.registerOutParameter (1,  Types.VARCHAR);
      cstmtDeclaratie201.registerOutParameter (2,  Types.INTEGER);
      cstmtDeclaratie201.registerOutParameter (28, Types.VARCHAR);
      cstmtDeclaratie201.registerOutParameter (29, Types.VARCHAR); 
      cstmtDeclaratie201.registerOutParameter (30, Types.VARCHAR); 
      cstmtDeclaratie201.registerOutParameter (31, Types.VARCHAR); 
      cstmtDeclaratie201.setString (3,   declaratie._luna);
      cstmtDeclaratie201.setString (4,   declaratie._an);
      cstmtDeclaratie201.setString (5,   declaratie._d_rec);
      cstmtDeclaratie201.setString (6,   declaratie._nume_c);
      cstmtDeclaratie201.setString (7,  declaratie._initiala_c);
      cstmtDeclaratie201.setString (8,   declaratie._prenume_c);
      cstmtDeclaratie201.setString (9,   declaratie._adresa_c);
      cstmtDeclaratie201.setString (10,   declaratie._telefon_c);
      cstmtDeclaratie201.setString (11,   declaratie._cif_c);
      cstmtDeclaratie201.setString (12,   declaratie._banca_c);
      cstmtDeclaratie201.setString (13,   declaratie._cont_c);
      cstmtDeclaratie201.setString (14,   declaratie._den_i);
      cstmtDeclaratie201.setString (15,   declaratie._cif_i);
      cstmtDeclaratie201.setString (16,   declaratie._adresa_i);
      cstmtDeclaratie201.setString (17,   declaratie._telefon_i);
      cstmtDeclaratie201.setString (18,   declaratie._totalPlata_A);
      // Left-pads the number with zeros to three digits: 4 gives 004, 51 gives 051, 840 stays 840.
      cstmtDeclaratie201.setString (19,   (det._statul_f<10 ? "00" : det._statul_f<100 ? "0" : "") + Long.toString (det._statul_f)); 
      cstmtDeclaratie201.setString (20,   det._categ_venit);
      cstmtDeclaratie201.setString (21,   det._data_I);
      cstmtDeclaratie201.setString (22,   det._data_P); 
      cstmtDeclaratie201.setString (23,   det._venit);  
      cstmtDeclaratie201.setString (24,   det._pierdere);
      cstmtDeclaratie201.setString (25,   det._imp1);
      cstmtDeclaratie201.setString (26,   det._imp2);
      cstmtDeclaratie201.setString (27,   det._nrcrt);
      cstmtDeclaratie201.execute();
      det._idInregistrare = cstmtDeclaratie201.getString (28);  /* id -ul obtinut in upload */
      det._decId = cstmtDeclaratie201.getString (29);  /* decId -ul obtinut in upload */
      det._numarInregistrare = cstmtDeclaratie201.getString (30);
      det._dataInregistrare = cstmtDeclaratie201.getString (31);
      // Only a record with _nrcrt_f equal to 1 sets the field, so later records keep that record's
      // id for updateBlob.
      if (det._nrcrt_f == 1)
        _idPrimaInregistrare = det._idInregistrare;

      result = establishResults (cstmtDeclaratie201, whatExecuted);
      return result;
    } 
    catch (Throwable exc)
    {
      result = exc.toString();
    }
    return establishResults (result, 4, whatExecuted);
  } /* insertDeclaratie201 */




  /**
   * Sends the same inputs on the secondary connection, plus at 28 to 31 the identifiers
   * insertDeclaratie201 stored on det, so it must follow that call for the same record.
   */
  public String insertDeclaratie201Con2 (Declaratie201 declaratie, Sect_2 det)
  {
    String result, whatExecuted = "declaratie201 con2";

    try
    {
      cstmtDeclaratie201Con2.registerOutParameter (1,  Types.VARCHAR);
      cstmtDeclaratie201Con2.registerOutParameter (2,  Types.INTEGER);
      cstmtDeclaratie201Con2.setString (3,   declaratie._luna);
      cstmtDeclaratie201Con2.setString (4,   declaratie._an);
      cstmtDeclaratie201Con2.setString (5,   declaratie._d_rec);
      cstmtDeclaratie201Con2.setString (6,   declaratie._nume_c);
      cstmtDeclaratie201Con2.setString (7,  declaratie._initiala_c);
      cstmtDeclaratie201Con2.setString (8,   declaratie._prenume_c);
      cstmtDeclaratie201Con2.setString (9,   declaratie._adresa_c);
      cstmtDeclaratie201Con2.setString (10,   declaratie._telefon_c);
      cstmtDeclaratie201Con2.setString (11,   declaratie._cif_c);
      cstmtDeclaratie201Con2.setString (12,   declaratie._banca_c);
      cstmtDeclaratie201Con2.setString (13,   declaratie._cont_c);
      cstmtDeclaratie201Con2.setString (14,   declaratie._den_i);
      cstmtDeclaratie201Con2.setString (15,   declaratie._cif_i);
      cstmtDeclaratie201Con2.setString (16,   declaratie._adresa_i);
      cstmtDeclaratie201Con2.setString (17,   declaratie._telefon_i);
      cstmtDeclaratie201Con2.setString (18,   declaratie._totalPlata_A);
      cstmtDeclaratie201Con2.setString (19,   (det._statul_f<10 ? "00" : det._statul_f<100 ? "0" : "") + Long.toString (det._statul_f)); 
      cstmtDeclaratie201Con2.setString (20,   det._categ_venit);
      cstmtDeclaratie201Con2.setString (21,   det._data_I);
      cstmtDeclaratie201Con2.setString (22,   det._data_P); 
      cstmtDeclaratie201Con2.setString (23,   det._venit);  
      cstmtDeclaratie201Con2.setString (24,   det._pierdere);
      cstmtDeclaratie201Con2.setString (25,   det._imp1);
      cstmtDeclaratie201Con2.setString (26,   det._imp2);
      cstmtDeclaratie201Con2.setString (27,   det._nrcrt);
      cstmtDeclaratie201Con2.setString (28,   det._idInregistrare);
      cstmtDeclaratie201Con2.setString (29,   det._decId); 
      cstmtDeclaratie201Con2.setString (30,   det._numarInregistrare); 
      cstmtDeclaratie201Con2.setString (31,   det._dataInregistrare); 
      cstmtDeclaratie201Con2.execute();  /* nu preia datele rezultat! */
      result = establishResults (cstmtDeclaratie201Con2, whatExecuted);
      return result;
    } 
    catch (Throwable exc)
    {
      result = exc.toString();
    }
    return establishResults (result, 4, whatExecuted);
  } /* insertDeclaratie201Con2 */



  /**
   * Streams the file into the anexa column of the row whose id is _idPrimaInregistrare and returns
   * null only when exactly one row changes; zero rows gives a message ending in (0). If no record
   * with _nrcrt_f 1 was inserted, parseLong fails and error text is returned. The update goes
   * through _connection2, which endDeclaratie commits or rolls back.
   */
  public String updateBlob (String blobFilePath)
  {
    Throwable exceptie = null;
    try
    {
      File blobFile = new File (blobFilePath);
      try (FileInputStream fIn = new FileInputStream (blobFile))
      {
        pstmtUpdateBLOB.setBinaryStream (1, fIn, blobFile.length());
        pstmtUpdateBLOB.setLong (2, Long.parseLong (_idPrimaInregistrare));
        int nRows = pstmtUpdateBLOB.executeUpdate();
        if (nRows == 1)
          return null;
        else
          return "Eroare update BLOB: numar inregistrari actualizate diferit de 1 (" + Integer.toString(nRows) + ")";
      }
    }
    catch (Throwable exc)
    {
      exceptie = exc;
    }
    return "Eroare update BLOB: " + exceptie.toString();
  } /* updateBlob */



  /**
   * The single argument of validari_finale is bound only as the integer out parameter at index 2.
   */
  public String validariFinale ()
  {
    String result, whatExecuted = "validariFinale"; 

    try
    {
      cstmtValidariFinale.registerOutParameter (1,  Types.VARCHAR);
      cstmtValidariFinale.registerOutParameter (2,  Types.INTEGER);
      cstmtValidariFinale.execute();
      result = establishResults (cstmtValidariFinale, whatExecuted);
      return result;
    } 
    catch (Throwable exc)
    {
      result = exc.toString();
    }
    return establishResults (result, 4, whatExecuted);
  } /* validariFinale */



  /*---------------------------------------------------------------------------------------
    Stergerea informatiilor declaratiei din baza de date secundara.
  ---------------------------------------------------------------------------------------*/
  public String delCon2 (long declarationId)
  {
    // Removes what the secondary database holds for the declaration; connectDB2 calls it only
    // after cstmtDelCon2 is prepared.
    String result, whatExecuted = "del_Con2";

    try
    {
      cstmtDelCon2.registerOutParameter (1, Types.VARCHAR);
      cstmtDelCon2.registerOutParameter (2, Types.INTEGER); 
      // Index 2 is registered as an integer out parameter and also set to declarationId, acting as
      // in-out; index 3 is always 0.
      cstmtDelCon2.setLong (2, declarationId);
      cstmtDelCon2.setLong (3, 0L);
      cstmtDelCon2.execute();
      return establishResults (cstmtDelCon2, whatExecuted);
    }
    catch (Throwable exc)
    {
      result = exc.toString();
    }
    return establishResults (result, 4, whatExecuted);
  } /* delCon2 */


}
