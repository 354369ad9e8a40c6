/*
 * Writes validated declaration data to two databases through stored procedures, and reports
 * failures as message strings instead of throwing. connectDB prepares calls on the primary
 * connection inherited from the base class, while connectDB2 gets a second connection by
 * reflection and prepares its insert, BLOB update and delete statements. Each section is inserted
 * on the primary first; its output id, registration number and date are stored in the section and
 * then passed to the secondary insert. endDeclaratie closes the primary side and then commits or
 * rolls back the secondary connection.
 */
package evnera.v1;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

public class DbAccessImpl extends DECDbAccessRoot {
		private CallableStatement cstmtEndDeclaratie;
		private CallableStatement cstmtDeclaratie201;
		private CallableStatement cstmtDeclaratie201Con2;
		private CallableStatement cstmtDelCon2;
		private Connection _connection2;
		private PreparedStatement pstmtUpdateBLOB;
		/**
		 * Set by insertDeclaratie201 for the section whose _nrcrt_f is 1. updateBlob parses it as
		 * the target row id, so if it is still null the parse throws and an error string is
		 * returned.
		 */
		String _idPrimaInregistrare;
		private CallableStatement cstmtValidariFinale;

	  /**
	   * The base class opens the primary connection first, then the three calls are prepared on
	   * it. Any throwable, including a failed prepare, is returned as its text in place of the
	   * base result.
	   */
	  public String connectDB(Connection conn) {
		  try {
			  String ret = super.connectDB(conn);
			  
			  cstmtEndDeclaratie = _connection.prepareCall(
					  "{? = call d201_loader.end_declaratie(?, ?)}");
			  cstmtDeclaratie201 = _connection.prepareCall(
					  "{? = call d201_loader.insert_declaratie201_v1(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			  cstmtValidariFinale = _connection.prepareCall(
					  "{? = call d201_loader.validari_finale(?)}");
			  
			  return ret;
		  }
		  catch (Throwable any) {
			  return any.toString();
		  }
	  }
	  
	  /**
	   * Connects only once: if the secondary connection already exists, it only runs the optional
	   * delete. Otherwise the static getConnection of the class named by string is invoked with
	   * conD201. A null result is reported at severity 4 with that class's own error text, or with
	   * a fixed message when the text is null or at most one character. A nonzero optStergere
	   * deletes secondary data for declaratieId once the statements are prepared.
	   */
	  public void connectDB2(long declaratieId, long optStergere) {
		  if (_connection2 != null) {
			  if (optStergere != 0) delCon2(declaratieId);
			  return;
		  }
		  try {
			  Class connectionClass = Class.forName("validator.DECConnection");
			  Method method = connectionClass.getMethod("getConnection", new Class[] {String.class});
			  _connection2 = (Connection)method.invoke(null, new Object[] {"conD201"});
			  if (_connection2 == null) {
				  method = connectionClass.getMethod("getEroareConectare");
				  String msg = (String)method.invoke(null);
				  if (msg == null || msg.trim().length() <=1 ) msg = "eroare conexiune secundara";
				  establishResults(msg, 4, "conectare la BD secundara");
			  }
			  else {
				  cstmtDeclaratie201Con2 = _connection2.prepareCall(
						  "{? = call d201pac.insert_declaratie201_con2_v1(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				  pstmtUpdateBLOB = _connection2.prepareStatement(
						  "update d201_portal set anexa=? where id=?");		  
				  cstmtDelCon2 = _connection2.prepareCall(
						  "{? = call d201pac.delete_all(?, ?)}");
				  if (optStergere != 0) delCon2(declaratieId);
			  }
		  }
  		catch (Throwable any) {
			establishResults(any.toString(), 4, "conectare la BD secundara");
 		}		  
	  }	  
	  
	/**
	 * Output 1 is the message, output 2 the return code, and input 3 is the id. Any failure sets
	 * rc to 4 and id to -3, which forces a rollback of the secondary connection. A commit happens
	 * only when id is not negative and rc is at most 1. A commit or rollback failure also sets rc
	 * to 4, and codes above 1 are logged at level 2.
	 */
	public String endDeclaratie(int id) {
		String mesaj = "";
		int rc = 0;
		
		try {			  				
			cstmtEndDeclaratie.registerOutParameter(1, Types.VARCHAR);
			cstmtEndDeclaratie.registerOutParameter(2, Types.INTEGER);
			cstmtEndDeclaratie.setInt(3, id);
			cstmtEndDeclaratie.execute();
			try {
				mesaj = cstmtEndDeclaratie.getString(1);
				rc = cstmtEndDeclaratie.getInt(2);
			}
			catch (Throwable nested) {
				rc = 4;
				id = -3;
				mesaj = nested.toString();
			}
		  }

		  catch (Throwable any) {
			rc = 4;
			id = -3;
			mesaj = any.toString();
		  }
		  try {
			  if (id >= 0 && rc <= 1) {
				  _connection2.commit();
			  }
			  else {
				  _connection2.rollback();
			  }
		  }
		  catch (Throwable any) {
			  rc = 4;
			  mesaj = "connection2: " + any.toString();
		  }
		  if (rc > 1) LogTrace.log("eroare endDeclaratie: " + mesaj, 2);
		  return mesaj;
	}

		
	/**
	 * Binds header fields to parameters 3 to 18 and section fields to 19 to 29, and registers
	 * outputs 30 to 33. After execution it copies those outputs into the section, because the
	 * secondary insert needs them. Any exception goes to establishResults with severity 4.
	 */
	public String insertDeclaratie201(Declaratie201 declaratie, Sect_2 sect) {
		String stage = "declaratie201";

		try {			
			cstmtDeclaratie201.registerOutParameter(1, Types.VARCHAR);
			cstmtDeclaratie201.registerOutParameter(2, Types.INTEGER);
			cstmtDeclaratie201.registerOutParameter(30, Types.VARCHAR);
			cstmtDeclaratie201.registerOutParameter(31, Types.VARCHAR);
			cstmtDeclaratie201.registerOutParameter(32, Types.VARCHAR);
			cstmtDeclaratie201.registerOutParameter(33, Types.VARCHAR);
			
			cstmtDeclaratie201.setString(3, declaratie._luna);
			cstmtDeclaratie201.setString(4, declaratie._an);
			cstmtDeclaratie201.setString(5, declaratie._d_rec);
			cstmtDeclaratie201.setString(6, declaratie._nume_c);
			cstmtDeclaratie201.setString(7, declaratie._initiala_c);
			cstmtDeclaratie201.setString(8, declaratie._prenume_c);
			cstmtDeclaratie201.setString(9, declaratie._adresa_c);
			cstmtDeclaratie201.setString(10, declaratie._telefon_c);
			cstmtDeclaratie201.setString(11, declaratie._cif_c);
			cstmtDeclaratie201.setString(12, declaratie._banca_c);
			cstmtDeclaratie201.setString(13, declaratie._cont_c);
			cstmtDeclaratie201.setString(14, declaratie._den_i);
			cstmtDeclaratie201.setString(15, declaratie._cif_i);
			cstmtDeclaratie201.setString(16, declaratie._adresa_i);
			cstmtDeclaratie201.setString(17, declaratie._telefon_i);
			cstmtDeclaratie201.setString(18, declaratie._totalPlata_A);
			
			// Left-pads _statul_f with zeros to three digits: 7 becomes "007", 42 becomes "042",
			// and 123 stays "123".
			cstmtDeclaratie201.setString(19, (sect._statul_f<10 ? "00" : 
				sect._statul_f < 100 ? "0" : "")  + Long.toString(sect._statul_f));		
			cstmtDeclaratie201.setString(20, sect._categ_venit);
			cstmtDeclaratie201.setString(21, sect._data_I);
			cstmtDeclaratie201.setString(22, sect._data_P);
			cstmtDeclaratie201.setString(23, sect._venit_B);
			cstmtDeclaratie201.setString(24, sect._chlt_D);
			cstmtDeclaratie201.setString(25, sect._venit_N);
			cstmtDeclaratie201.setString(26, sect._pierdere);
			cstmtDeclaratie201.setString(27, sect._imp1);
			cstmtDeclaratie201.setString(28, sect._imp2);
			cstmtDeclaratie201.setString(29, sect._nrcrt);

			cstmtDeclaratie201.execute();

			sect._idInregistrare = cstmtDeclaratie201.getString(30); 
			sect._decId = cstmtDeclaratie201.getString(31); 
			
			
			sect._numarInregistrare = cstmtDeclaratie201.getString(32);  
			sect._dataInregistrare = cstmtDeclaratie201.getString(33); 
		
			if (sect._nrcrt_f == 1) _idPrimaInregistrare = sect._idInregistrare;
			
			return establishResults(cstmtDeclaratie201, stage);

		}
		 catch (Throwable any) {
			return establishResults(any.toString(), 4, stage);
		}
	}

	/**
	 * Binds parameters 3 to 29 as the primary insert does, and adds the four values returned by
	 * the primary as inputs 30 to 33. For the same section, insertDeclaratie201 must run first and
	 * connectDB2 must have prepared this statement.
	 */
	public String insertDeclaratie201Con2(Declaratie201 declaratie, Sect_2 sect) {
		String stage = "declaratie201 con2";

		try {			
			cstmtDeclaratie201Con2.registerOutParameter(1, Types.VARCHAR);
			cstmtDeclaratie201Con2.registerOutParameter(2, Types.INTEGER);
			
			cstmtDeclaratie201Con2.setString(3, declaratie._luna);
			cstmtDeclaratie201Con2.setString(4, declaratie._an);
			cstmtDeclaratie201Con2.setString(5, declaratie._d_rec);
			cstmtDeclaratie201Con2.setString(6, declaratie._nume_c);
			cstmtDeclaratie201Con2.setString(7, declaratie._initiala_c);
			cstmtDeclaratie201Con2.setString(8, declaratie._prenume_c);
			cstmtDeclaratie201Con2.setString(9, declaratie._adresa_c);
			cstmtDeclaratie201Con2.setString(10, declaratie._telefon_c);
			cstmtDeclaratie201Con2.setString(11, declaratie._cif_c);
			cstmtDeclaratie201Con2.setString(12, declaratie._banca_c);
			cstmtDeclaratie201Con2.setString(13, declaratie._cont_c);
			cstmtDeclaratie201Con2.setString(14, declaratie._den_i);
			cstmtDeclaratie201Con2.setString(15, declaratie._cif_i);
			cstmtDeclaratie201Con2.setString(16, declaratie._adresa_i);
			cstmtDeclaratie201Con2.setString(17, declaratie._telefon_i);
			cstmtDeclaratie201Con2.setString(18, declaratie._totalPlata_A); 
			
			cstmtDeclaratie201Con2.setString(19, (sect._statul_f<10 ? "00" : 
				sect._statul_f < 100 ? "0" : "")  + Long.toString(sect._statul_f));		
			cstmtDeclaratie201Con2.setString(20, sect._categ_venit);
			cstmtDeclaratie201Con2.setString(21, sect._data_I);
			cstmtDeclaratie201Con2.setString(22, sect._data_P);
			cstmtDeclaratie201Con2.setString(23, sect._venit_B);
			cstmtDeclaratie201Con2.setString(24, sect._chlt_D);
			cstmtDeclaratie201Con2.setString(25, sect._venit_N);
			cstmtDeclaratie201Con2.setString(26, sect._pierdere);
			cstmtDeclaratie201Con2.setString(27, sect._imp1);
			cstmtDeclaratie201Con2.setString(28, sect._imp2);
			cstmtDeclaratie201Con2.setString(29, sect._nrcrt);
			cstmtDeclaratie201Con2.setString(30, sect._idInregistrare);
			cstmtDeclaratie201Con2.setString(31, sect._decId);		
			cstmtDeclaratie201Con2.setString(32, sect._numarInregistrare);
			cstmtDeclaratie201Con2.setString(33, sect._dataInregistrare);
			
			cstmtDeclaratie201Con2.execute();

			return establishResults(cstmtDeclaratie201Con2, stage);

		}
		 catch (Throwable any) {
			 return establishResults(any.toString(), 4, stage);
		}
	}

	/**
	 * Streams the whole file into the anexa column of the row whose id is _idPrimaInregistrare. It
	 * returns null on success, or an error string when the update changes a row count other than
	 * one or anything throws. The stream is closed in finally, and close errors are ignored.
	 */
	public String updateBlob(String fileName) {
		FileInputStream fin = null;
		try {
			File blobFile = new File(fileName); 
			fin = new FileInputStream(blobFile);
			pstmtUpdateBLOB.setBinaryStream(1, fin, blobFile.length());
			pstmtUpdateBLOB.setLong(2, Long.parseLong(_idPrimaInregistrare));
			int nrLinii = pstmtUpdateBLOB.executeUpdate();
			if (nrLinii != 1) 
				return "Eroare update BLOB: numar inregistrari actualizate diferit de 1 (" + Integer.toString(nrLinii) + ")"; 
		}
		catch (Throwable any) { 
			return "Eroare update BLOB: " + any.toString(); 
		}
		finally {
			if (fin != null) {
				try { fin.close(); } catch (Throwable ignored) { }
			}
		}
		return null;
	}
	
	/**
	 * Runs the final-check procedure on the primary connection with only the message and return
	 * code as outputs; establishResults interprets them.
	 */
	public String validariFinale() {
		String stage = "validariFinale";
		
		try {			
			  cstmtValidariFinale.registerOutParameter(1, Types.VARCHAR);
			  cstmtValidariFinale.registerOutParameter(2, Types.INTEGER);
			 
			  cstmtValidariFinale.execute();

			return establishResults(cstmtValidariFinale, stage);

		  }
		  catch (Throwable any) {
				return establishResults(any.toString(), 4, stage);
		  }
	}
	
	/**
	 * Calls the secondary delete procedure with declaratieId and 0, and returns the
	 * establishResults text.
	 */
	public String delCon2(long declaratieId) {
		String stage = "del_Con2";

		try {			
			cstmtDelCon2.registerOutParameter(1, Types.VARCHAR);
			cstmtDelCon2.registerOutParameter(2, Types.INTEGER);
			cstmtDelCon2.setLong(2, declaratieId);
			cstmtDelCon2.setLong(3, 0);

			cstmtDelCon2.execute();
			
			return establishResults(cstmtDelCon2, stage);

		}
		 catch (Throwable any) {
			return establishResults(any.toString(), 4, stage);
		}
	}
	
}
