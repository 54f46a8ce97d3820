/*
 * Keeps a local SQLite database with two tables, naha keyed by sifra and osnv keyed by invs, and
 * offers query, insert, update, delete and merge helpers on them. The read methods open a readable
 * handle and return a live cursor, which the caller owns and must close. addnaha, addosnv,
 * updateosnvdata and the two delete methods close their handle when done. syncosnvdata merges one
 * incoming osnv row into the stored one, field by field. A schema version change drops both
 * tables, rebuilds them empty and stores a fixed string under the setkatmaxdatum preference.
 */
package org.solvora.mirosnt;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

public class sqldb extends SQLiteOpenHelper {
	
	
	/**
	 * In the naha table sifra is the primary key, so two rows can never share a sifra.
	 */
	private static final String NAHA_TABLE_NAME = "naha";
	static final String colnahasifra = "sifra";
	static final String colnahaopis = "opis";
	static final String colnahaodgovorni = "odgovorni";
	private static final String NAHA_TABLE_CREATE =	
                "CREATE TABLE " + NAHA_TABLE_NAME + " (" +
                		colnahasifra + " TEXT PRIMARY KEY, " +
                        colnahaopis + " TEXT," +
                        colnahaodgovorni + " TEXT );" ;

	private static final String OSNV_TABLE_NAME = "osnv";
	static final String colosnvinvs = "invs";
	static final String colosnvopis = "opis";
	static final String colosnvnaha = "naha";
    static final String colosnvnahaorig = "nahaorig";
	static final String colosnvopomba = "opomba";
	static final String colosnvdatn = "datn";
	static final String colosnvst = "st";
	static final String colosnvslabaetiketa = "slabaetiketa";
	static final String colosnvspremembanaha = "spremembanaha";
	static final String colosnvdatumvnosa = "datumvnosa";
	
    /**
     * invs is the primary key. slabaetiketa and spremembanaha have INTEGER affinity, so getString
     * on them returns text such as "1".
     */
    private static final String OSNV_TABLE_CREATE =	
                    " CREATE TABLE " + OSNV_TABLE_NAME  + " ( " +
                    		colosnvinvs + " TEXT PRIMARY KEY, " +
                            colosnvopis + " TEXT, "+
                            colosnvnahaorig + " TEXT, "+
                            colosnvnaha + " TEXT, "+
                            colosnvopomba + " TEXT, "+
                            colosnvdatn + " TEXT, "+
                            colosnvst + " TEXT, "+
                            colosnvslabaetiketa + " INTEGER, "+
                            colosnvspremembanaha + " INTEGER, "+
                            colosnvdatumvnosa + " TEXT );" ;
    /**
     * Raising this number makes onUpgrade run on existing installs, which discards every stored
     * row in both tables.
     */
    private static final int DATABASE_VERSION  = 10;


   static final String DATABASE_NAME="osnvter.db";
   
   /**
    * The context is kept because onUpgrade needs one for the default preferences and receives none
    * as a parameter.
    */
   private Context appContext;
   SharedPreferences prefs;
   
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file has no schema yet.
		db.execSQL(OSNV_TABLE_CREATE);
	    db.execSQL(NAHA_TABLE_CREATE);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done: both tables are dropped and onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + OSNV_TABLE_NAME );
        db.execSQL("DROP TABLE IF EXISTS " + NAHA_TABLE_NAME );
        onCreate(db);
		// commit writes the preference synchronously before onUpgrade returns.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String maxdatum="2000-01-01T00:00:00";
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("setkatmaxdatum",maxdatum);
        editor.commit();
	}
	
	public void DeleteOSNV(){
		try{
			 SQLiteDatabase db = this.getWritableDatabase();
			 // Removes every osnv row but keeps the table. Any exception is logged under tag
			 // "napaka" and swallowed, so the caller gets no failure signal.
			 db.execSQL("DELETE  from "+OSNV_TABLE_NAME); 
			 db.close();
		}catch (Exception ex){
		     Log.v("napaka" , ex.getMessage());
		}
	}

public void DeleteNAHA(){
	try{
		 SQLiteDatabase db = this.getWritableDatabase();
		 // The "1=1" clause matches every row, so all naha rows are deleted. Failures are
		 // swallowed the same way.
		 db.delete(NAHA_TABLE_NAME,"1=1", null); 
		 db.close();
	}catch (Exception ex){
	     Log.v("napaka" , ex.getMessage());
	}
}
    public sqldb(Context context){ 
        // SQLiteOpenHelper defers opening the file until the first get*Database call, which is
        // when onCreate or onUpgrade run.
        super(context, DATABASE_NAME, null, DATABASE_VERSION );
        appContext=context;
    }
//****************************************************************************
//    read table naha
//****************************************************************************
    public Cursor getnahaseznam(String piscitext){
    	 SQLiteDatabase db = this.getReadableDatabase();
    	 Cursor cur;
 		 // An empty filter lists every naha ordered by sifra. idnaziv joins sifra and opis with no
 		 // separator, e.g. "01" and "Office" give "01Office". poz is always -1 and rowid is
 		 // aliased as _id.
 		 if (piscitext.equals("")){
 		 cur = db.rawQuery(
 				"SELECT  "+
 				 colnahasifra+" || "+colnahaopis+" as idnaziv, "+
 			     colnahasifra+", "+colnahaopis+", "+colnahaodgovorni+", "+
 				"rowid as _id,-1 as poz from " + NAHA_TABLE_NAME + " order by "+colnahasifra+"  "
 		 ,new String[] { }
 				 );
 		 }
 		 else
 		 {
 		// A non-empty filter is wrapped in % for a substring LIKE on either column, e.g. "12"
 		// becomes "%12%" and matches sifra "A12". SQLite LIKE ignores ASCII case. Results are
 		// ordered by opis instead.
 		cur = db.rawQuery(
 				"SELECT  "+colnahasifra+" || "+colnahaopis+" as idnaziv, "+
 			            colnahasifra+", "+
 			            colnahaopis+", "+
 			            colnahaodgovorni+", "+
 				        "rowid as _id,-1 as poz from " + NAHA_TABLE_NAME + " where  "+
 				        colnahasifra+" like ? or "+colnahaopis+" like ?  order by "+colnahaopis+"  "
 				 ,new String[] {"%"+piscitext+"%","%"+piscitext+"%" }
 				 ); 
 		 }
 		 return cur;
    }

//****************************************************************************
//read record naha
//****************************************************************************  
public Cursor getnahaexact(String piscitext){
	
	 SQLiteDatabase db = this.getReadableDatabase();
		 // The match is on the primary key, so the cursor holds zero or one row. The caller must
		 // check moveToFirst.
		 Cursor cur = db.rawQuery(
				 "SELECT  "+
		 colnahasifra+", "+colnahaopis+", "+colnahaodgovorni+
	" from "+NAHA_TABLE_NAME +" where  "+
	 colnahasifra+" = ? "
	 	 ,new String[] {piscitext} );
		 return cur;
}
//****************************************************************************
//Seznam vseh osnv sredstev neke nahe
//****************************************************************************
    public Cursor getosnvseznam(String piscitext,Boolean neobdelanaos,Boolean obdelanaos,Boolean izlocenaos ){
   	 SQLiteDatabase db = this.getReadableDatabase();

  	 // The default clause lists all osnv whose nahaorig equals piscitext.
  	 String cosnv=" where "+colosnvnahaorig+" =? ";
  	 
  	 if ( piscitext.equals("") ){
		  	 // With an empty piscitext the single placeholder binds "". NOT LIKE '' then keeps
		  	 // every row whose invs is non-empty, across all nahaorig.
		  	 cosnv=" where "+colosnvinvs+" NOT LIKE ? ";
		    }
  	 
		  // Each flag picks a subset. neobdelanaos keeps rows with an empty naha and obdelanaos
		  // keeps rows with a non-empty naha (> ''), both excluding st 'I'. izlocenaos keeps rows
		  // with st 'I'.
		  if (neobdelanaos){
			  if ( piscitext.equals("") ){
			  cosnv=" where "+colosnvinvs+" NOT LIKE ? AND "+colosnvnaha+" = '' AND "+colosnvst+" NOT LIKE 'I' ";
			  }
			  else
			  {
			  cosnv=" where "+colosnvnahaorig+" =? AND "+colosnvnaha+" = '' AND "+colosnvst+" NOT LIKE 'I' ";
			  } 
		  }
		  if (obdelanaos){
			  if ( piscitext.equals("") ){
			 cosnv=" where "+colosnvinvs+" NOT LIKE ? AND "+colosnvnaha+" > '' AND "+colosnvst+" NOT LIKE 'I' ";
			  }
			 else
			 {
			 cosnv=" where "+colosnvnahaorig+" =? AND "+colosnvnaha+" > '' AND "+colosnvst+" NOT LIKE 'I' ";
			 }
		  }
		  if (izlocenaos){
			  if ( piscitext.equals("") ){
			  cosnv=" where "+colosnvinvs+" NOT LIKE ? AND "+colosnvst+" LIKE 'I' ";
			  }
			  else
			  {
			  cosnv=" where "+colosnvnahaorig+" =? AND "+colosnvst+" LIKE 'I' ";
			  }
		  }
	     // The checks run in sequence and each later match overwrites cosnv, so pair and triple
	     // cases must stay after the single flags. Example: neobdelanaos and izlocenaos true with
	     // piscitext "X" sets the neobdelanaos clause first, then the izlocenaos clause, and
	     // finally the pair clause wins: nahaorig='X' AND (naha='' OR st='I').
	     if (neobdelanaos && obdelanaos){
	    	 if ( piscitext.equals("") ){
	    		 cosnv=" where "+colosnvinvs+" NOT LIKE ?  AND "+colosnvst+" NOT LIKE 'I' ";
	    	 }
	    	 else
	    	 {
	    		 cosnv=" where "+colosnvnahaorig+" =?  AND "+colosnvst+" NOT LIKE 'I' ";
	    	 }	
	     }
	     if (obdelanaos && izlocenaos){
	    	 if ( piscitext.equals("") ){
	    	  cosnv=" where ("+colosnvinvs+" NOT LIKE ?) AND ("+colosnvst+" = 'I' OR "+colosnvnaha+" > '') ";
	    	 }
	    	 else
	    	 {
	    	 cosnv=" where "+colosnvnahaorig+" =? AND ("+colosnvnaha+" > '' OR "+colosnvst+" = 'I') ";
	    	 }
	     }
	    if (neobdelanaos && izlocenaos){
	    	 if ( piscitext.equals("") ){
	    	cosnv=" where "+colosnvinvs+" NOT LIKE ? AND ("+colosnvst+" = 'I' OR "+colosnvnaha+" = '') ";
	    	 }
	    	 else
	    	 {
	    	 cosnv=" where "+colosnvnahaorig+" =? AND ("+colosnvnaha+" = '' OR "+" "+colosnvst+"='I') ";
	    	 }
	     }
	    // With all three flags set, the subset condition is dropped, which gives the same rows as
	    // the default.
	    if (neobdelanaos && obdelanaos && izlocenaos){
	    	 if ( piscitext.equals("") ){
	    	 cosnv=" where "+colosnvinvs+" NOT LIKE ? ";
	    	 }
	    	 else
	    	 {
	    	 cosnv=" where "+colosnvnahaorig+" =? ";
	    	 }
	     }
    	 
	 		// Every clause has exactly one placeholder, so piscitext is always the only argument.
	 		// Rows are ordered by invs.
	 		Cursor cur = db.rawQuery("SELECT "+
	 		colosnvinvs+", "+colosnvopis+", "+colosnvnahaorig+", "+colosnvnaha+", "+colosnvst+", "+
	 		"rowid as _id from "+OSNV_TABLE_NAME +cosnv+" order by "+colosnvinvs+" "
	 	 ,new String[] {piscitext}
	 	);
	 		 return cur;
    }


//****************************************************************************
//    read record osnv
//****************************************************************************
public Cursor getosnvexact(String piscitext){
	 SQLiteDatabase db = this.getReadableDatabase();
	 // Returns all ten columns for one invs, so the cursor holds zero or one row.
	 Cursor cur = db.rawQuery(
			 "SELECT "+colosnvinvs+", "+colosnvopis+", "+colosnvnahaorig+", "+colosnvnaha+", "+colosnvopomba+", "+colosnvdatn+", "+colosnvst+", "+
	 		colosnvslabaetiketa+", "+colosnvspremembanaha+", "+colosnvdatumvnosa+
	 		" from "+OSNV_TABLE_NAME +" where "+
	 colosnvinvs+" = ?  "
	 	 ,new String[] {piscitext} );
	 return cur;
}
//****************************************************************************
//    read table osnv
//****************************************************************************
public Cursor getosnv(){
	SQLiteDatabase db = this.getReadableDatabase();
	// Returns every osnv row with all ten columns, in no guaranteed order.
	Cursor cur = db.rawQuery(
			 "SELECT "+colosnvinvs+", "+colosnvopis+", "+colosnvnahaorig+", "+colosnvnaha+", "+colosnvopomba+", "+colosnvdatn+", "+colosnvst+", "+
			 colosnvslabaetiketa+", "+colosnvspremembanaha+", "+colosnvdatumvnosa+
	 		 			" from "+OSNV_TABLE_NAME ,new String[] {} );
	 		 return cur;
}
public void syncosnvdata(String Invs, String Opis,String Nahaorig,String Nahaname,String Opom,String Datum, String Stat, String Slabaetiketa,String Spremembanaha, String Datumvnosa){	
SQLiteDatabase db = this.getWritableDatabase();	
// Looks up the stored row with the same invs to choose between merge and insert.
Cursor cur = 	db.rawQuery("SELECT "+colosnvinvs+", "+colosnvopis+", "+colosnvnahaorig+", "+colosnvnaha+", "+colosnvopomba+", "+colosnvdatn+", "+colosnvst+", "+
 		colosnvslabaetiketa+", "+colosnvspremembanaha+", "+colosnvdatumvnosa+" from "+OSNV_TABLE_NAME +" where "+
		 colosnvinvs+"=? "
		 ,new String[] {Invs}
		);
		if (cur.moveToFirst()){
			String datumTu=cur.getString(cur.getColumnIndex(colosnvdatumvnosa));
			ContentValues cv = new ContentValues();
			// Date-gated fields change only when the incoming Datumvnosa is non-empty and the
			// stored value sorts before it. compareTo compares strings character by character, so
			// stored "10" against incoming "9" is negative. Stamps therefore order correctly only
			// in a fixed-width format.
			if (!Datumvnosa.equals("")){
				Integer isGreater=datumTu.compareTo(Datumvnosa);
				if (isGreater<0){
					// getString returns null for SQL NULL and equals(null) is false, so a NULL
					// stored value is always replaced by the incoming one.
					if (!Nahaname.equals(cur.getString(cur.getColumnIndex(colosnvnaha)))){
						cv.put(colosnvnaha, Nahaname);
					}
					if (!Opom.equals(cur.getString(cur.getColumnIndex(colosnvopomba)))){
						cv.put(colosnvopomba, Opom);
					}
					// The INTEGER column reads back as text, e.g. "1", so it is compared as a
					// string. When it differs, the stored flag takes the incoming value.
					if (!Slabaetiketa.equals(cur.getString(cur.getColumnIndex(colosnvslabaetiketa)))){
						cv.put(colosnvslabaetiketa, Slabaetiketa);
					}
					if (!Spremembanaha.equals(cur.getString(cur.getColumnIndex(colosnvspremembanaha)))){
						cv.put(colosnvspremembanaha, Spremembanaha);
					}
					if (!Datumvnosa.equals(cur.getString(cur.getColumnIndex(colosnvdatumvnosa)))){
						cv.put(colosnvdatumvnosa, Datumvnosa);
					}
					if (!Stat.equals(cur.getString(cur.getColumnIndex(colosnvst)))){
						cv.put(colosnvst, Stat);
					}
					
				}
				
				
					
			}
			// opis, nahaorig and datn take the incoming value whenever it differs, regardless of
			// the date comparison.
			if (!Opis.equals(cur.getString(cur.getColumnIndex(colosnvopis)))){
				cv.put(colosnvopis, Opis);
			}
			if (!Nahaorig.equals(cur.getString(cur.getColumnIndex(colosnvnahaorig)))){
				cv.put(colosnvnahaorig, Nahaorig);
			}
			
			if (!Datum.equals(cur.getString(cur.getColumnIndex(colosnvdatn)))){
				cv.put(colosnvdatn, Datum);
			}
			// The row is updated only if at least one column differs, which skips no-op writes.
			if (cv.size()>0){
				db.update(OSNV_TABLE_NAME, cv, colosnvinvs + "=?", new String[] {Invs});
			}	
		}
		else
		{
			// No stored row exists, so all ten incoming values are inserted as given.
			ContentValues cv = new ContentValues();
			cv.put(colosnvinvs, Invs);
			cv.put(colosnvopis, Opis);
			cv.put(colosnvnahaorig,Nahaorig);
			cv.put(colosnvnaha,Nahaname);
			cv.put(colosnvopomba, Opom);
			cv.put(colosnvdatn, Datum);
			cv.put(colosnvst, Stat);
			cv.put(colosnvslabaetiketa, Slabaetiketa);
			cv.put(colosnvspremembanaha, Spremembanaha);
			cv.put(colosnvdatumvnosa,Datumvnosa);
			db.insert(OSNV_TABLE_NAME, colosnvinvs, cv);
			
			
		}
		// Only the cursor is closed here. The database handle stays open.
		cur.close();
}

//****************************************************************************
//    spremeni OSNV podatke v zb OSNV. Spremeni Naha, opomba,stanje
//****************************************************************************
public void updateosnvdata(String Invs,String Nahaorig, String Nahaname,String Opom,String Stat,Integer Slabaetiketa,Integer Spremembanaha, String Datumvnosa){	
         // Updates the row by invs. If no row matches, zero rows change and nothing is inserted.
         // Unlike syncosnvdata, all seven columns are overwritten without comparing, and the two
         // flags are stored as integers.
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues cv = new ContentValues();
         cv.put(colosnvnahaorig,Nahaorig);
         cv.put(colosnvnaha,Nahaname);
         cv.put(colosnvopomba, Opom);
         cv.put(colosnvst, Stat);
         cv.put(colosnvslabaetiketa, Slabaetiketa);
         cv.put(colosnvspremembanaha, Spremembanaha);
         cv.put(colosnvdatumvnosa,Datumvnosa);
         db.update(OSNV_TABLE_NAME, cv, colosnvinvs + "=?", new String[] {Invs});
         db.close();
          
}  

//****************************************************************************
//    add naha
//****************************************************************************
void addnaha(String Nahasifra,String Nahaopis, String Nahaodgovorni)
{
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues cv = new ContentValues();

         cv.put(colnahasifra, Nahasifra);
         cv.put(colnahaopis, Nahaopis);
         cv.put(colnahaodgovorni, Nahaodgovorni);

         // A duplicate sifra violates the primary key. insert then returns -1 instead of throwing,
         // and that result is discarded here.
         db.insert(NAHA_TABLE_NAME, colnahasifra, cv);
         db.close();                                                             
}
//****************************************************************************
//    add osnv
//****************************************************************************
void addosnv(String Osnvinvs,String Osnvopis, String Osnvnahaorig,String Osnvnaha,String Osnvopomba,
             String Osnvdatn,String Osnvst,String Osnvslabaetiketa,String Osnvspremembanaha,String Osnvdatumvnosa)
{
         SQLiteDatabase db = this.getWritableDatabase();                        
         ContentValues cv = new ContentValues();

         cv.put(colosnvinvs, Osnvinvs);
         cv.put(colosnvopis, Osnvopis);
         cv.put(colosnvnahaorig, Osnvnahaorig);
         cv.put(colosnvnaha, Osnvnaha);
         cv.put(colosnvopomba, Osnvopomba);
         cv.put(colosnvdatn, Osnvdatn);
         cv.put(colosnvst, Osnvst);
         cv.put(colosnvslabaetiketa, Osnvslabaetiketa);
         cv.put(colosnvspremembanaha, Osnvspremembanaha);
         cv.put(colosnvdatumvnosa, Osnvdatumvnosa);                         
         // A duplicate invs makes insert return -1 the same way, and nothing is updated.
         db.insert(OSNV_TABLE_NAME, colosnvinvs, cv);
         db.close();                                                             
}	

}
