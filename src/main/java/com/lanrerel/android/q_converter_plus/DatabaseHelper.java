/*
 * Stores currency rates, the last update date and nine favourite conversion slots in a local
 * SQLite database, all reached through one writable handle. The constructor opens the database
 * through the nested SQLiteOpenHelper and then runs doSetup, which creates the three tables when
 * checkDataBase finds the file. Each select and insert method also issues CREATE TABLE IF NOT
 * EXISTS before touching its table, so these calls work even if setup skipped the tables. Rows
 * always come back in ascending id order, so the currency list and the value list line up index by
 * index. Call close() once the helper is no longer needed.
 */
package com.lanrerel.android.q_converter_plus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper
{       
        /**
         * The same name is used by OpenHelper and by the path that checkDataBase opens, so both
         * refer to one file.
         */
        private static final String DATABASE_NAME = "currrencies.db";
		/**
		 * SQLiteOpenHelper compares this with the version stored in the file, and raising it makes
		 * onUpgrade run on databases that already exist.
		 */
		private static final int DATABASE_VERSION = 1;
		
		private static final String TABLE_CURRENCY_RATES = "currency_rates";
        private static final String TABLE_CURRENCY_UPDATED = "currency_updated";
        private static final String TABLE_FAV_CONVERSIONS = "fav_conversions";
                        
        private final Context context;
        /**
         * The directory where SQLiteOpenHelper keeps DATABASE_NAME; the constructor sets it from
         * the context, so that checkDataBase finds the file and doSetup creates the tables.
         */
        private static String DB_PATH = "/data/data/com.lanrerel.android.q_converter_plus/databases/";
        /**
         * This is the one handle that every method uses; the constructor opens it and close()
         * releases it, so no method should be called after close().
         */
        private SQLiteDatabase db;

        public DatabaseHelper(Context ctx) 
        {
        	
                context = ctx;
                // The parent directory plus a trailing slash lets checkDataBase append
                // DATABASE_NAME directly; because the field is static, the most recently
                // constructed helper decides the path.
                DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
                OpenHelper openHelper = new OpenHelper(context);
                // getWritableDatabase creates the file if it is missing, so by the time doSetup
                // runs, checkDataBase normally finds it.
                db = openHelper.getWritableDatabase();
                openHelper.doSetup(db);
        }

        public void close() 
        {
                db.close();
        }
        
        //For the TABLE_CURRENCY_UPDATED table
        public String selectCurrency_date()
        {
        	
        	
        	// Returns the newdate of the lowest-id row, seeding that row first so later calls
        	// always have a row to read and to update.
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_UPDATED + " (id INTEGER PRIMARY KEY, newdate TEXT)");
        	
        	boolean empty = false;
        	String selection = "";
        	Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_CURRENCY_UPDATED, null);
        	if(cursor != null )
        	{
        	    cursor.moveToFirst();
        	    if (cursor.getInt(0) == 0){
        	    	empty = true;//We determine if there are items in the database
        	    }
        	    
        	    if (!cursor.isClosed()) {
        	    	cursor.close();
        	    }
        	}
        	
        	// On a fresh table the insert with a null id gets id 1, so the method returns "0", the
        	// placeholder date.
        	if (empty){//if db is empty
        		selection = "0";
        		db.execSQL("INSERT INTO " + TABLE_CURRENCY_UPDATED + " VALUES (null, '" + selection + "')");

        		cursor = db.query(TABLE_CURRENCY_UPDATED,
                        new String[] {"newdate"},
                        null,
                        null,
                        null,
                        null,
                        "id asc");
        		
        	}
        	else{
        		cursor = db.query(TABLE_CURRENCY_UPDATED,
                        new String[] {"newdate"},
                        null,
                        null,
                        null,
                        null,
                        "id asc");
        	}
        	 
            if (cursor != null )
            {
                cursor.moveToFirst();
                // The table holds at least one row here, either found by the count or inserted
                // just above, so moveToFirst has a row to land on.
                selection = cursor.getString(0);
                if (!cursor.isClosed()) 
	    	    {
	    	         cursor.close();
	    	    }
            }

        	return selection;
        }
        
        public void updateCurrency_date(String value) 
        {
        	
               // Only row id 1 is changed, so selectCurrency_date must have seeded that row first
               // or this update touches nothing.
               db.execSQL("UPDATE " + TABLE_CURRENCY_UPDATED 
		                               + " SET newdate=?" 
		                               	+ " WHERE id='1'", new Object[] {value});
        }
        
        
        //For the TABLE_CURRENCY_RATES table.
        public List<String> selectAllCurrencies()
        {
        	
        	// Index i of the returned list matches index i of selectAllCurrency_Values, because
        	// both read the same table ordered by id.
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_RATES + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");
        	
            List<String> list = new ArrayList<String>();
            Cursor cursor = db.query(TABLE_CURRENCY_RATES,
                                                              new String[] {"currency"},
                                                              null,
                                                              null,
                                                              null,
                                                              null,
                                                              "id asc");
            
            if (cursor != null)
            {
                // moveToFirst returns false on an empty table, and in that case the method returns
                // an empty list.
                if  (cursor.moveToFirst())
                {
                    do 
                    {
                        list.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) 
        	    {
        	    	 cursor.close();
        	    }
            }      
            return list;
        }
        
        public List<String> selectAllCurrency_Values()
        {
        	
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_RATES + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");
        	
            List<String> list = new ArrayList<String>();
            Cursor cursor = db.query(TABLE_CURRENCY_RATES,
                                                              new String[] {"value"},
                                                              null,
                                                              null,
                                                              null,
                                                              null,
                                                              "id asc");
            
            if (cursor != null)
            {
                if  (cursor.moveToFirst())
                {
                    do 
                    {
                        list.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) 
        	    {
        	    	 cursor.close();
        	    }
            }      
            return list;
        }
        
        public void insertCurrency_Values(String currency, String value) 
        {
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_RATES + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");
            // The null id makes SQLite assign the next key, so insertion order becomes list order;
            // nothing stops the same currency being inserted twice.
            db.execSQL("INSERT INTO " + TABLE_CURRENCY_RATES + " VALUES (null, ?, ?)", new Object[] {currency, value});
        }
        
        /**
         * Every row whose currency equals entry gets the new value, and if no row matches, nothing
         * is inserted.
         */
        public void updateCurrency_Values(String entry, String value) 
        {
		    db.execSQL("UPDATE " + TABLE_CURRENCY_RATES 
		                    + " SET value=?" 
		                    + " WHERE currency=?", new Object[] {value, entry});
        }
        
        public void deleteAllCurrencies() 
        {
                // This removes the rows but keeps the table, so insertCurrency_Values can refill
                // it straight away.
                db.delete(TABLE_CURRENCY_RATES, null, null);
        }
        
        //For the TABLE_FAV_CONVERSIONS table
        public List <String> selectFavConversions()
        {
        	
        	// Returns one parameters string per slot, creating the table and its nine default rows
        	// on first use.
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAV_CONVERSIONS + " (id INTEGER PRIMARY KEY, parameters TEXT)");
        	
        	boolean empty = false;
        	Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_FAV_CONVERSIONS, null);
        	if(cursor != null )
        	{
        	    cursor.moveToFirst();
        	    if (cursor.getInt(0) == 0){
        	    	empty = true;//We determine if there are items in the database
        	    }
        	    
        	    if (!cursor.isClosed()) {
        	    	cursor.close();
        	    }
        	}
        	
        	if (empty){//if db is empty
        		// The loop runs for i = 1 to 9, so an empty table gets nine '0,0,0' rows, which
        		// take ids 1 to 9 on a fresh table.
        		for (int i = 1; i < 10; i++){
              	  db.execSQL("INSERT INTO " + TABLE_FAV_CONVERSIONS + " VALUES (null, '0,0,0')");
              	}//nine default rows
        	}
        	
        
        	
        	List<String> list = new ArrayList<String>();
            cursor = db.query(TABLE_FAV_CONVERSIONS,
                                                              new String[] {"parameters"},
                                                              null,
                                                              null,
                                                              null,
                                                              null,
                                                              "id asc");
            if (cursor != null)
            {
                if  (cursor.moveToFirst())
                {
                    do 
                    {
                        list.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) 
        	    {
        	    	 cursor.close();
        	    }
            }
            return list;
        }
        
        /**
         * SQLite converts a text id such as "3" to a number when comparing it with the integer
         * key, so the call updates the third slot.
         */
        public void updateFavConversions(String value, String id) 
        {
		    db.execSQL("UPDATE " + TABLE_FAV_CONVERSIONS 
		                    + " SET parameters=?" 
		                    + " WHERE id=?", new Object[] {value, id});
        }
        
        //used to determine if database exists already
        private static boolean checkDataBase() throws IOException{
    		
    		// Opens the file read-only only to learn whether it exists; an SQLiteException leaves
    		// checkDB null, which makes the result false.
    		SQLiteDatabase checkDB = null;
    		 
    		try{
    			String myPath = DB_PATH + DATABASE_NAME;
    			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		}catch(SQLiteException e){
    		 
    			//database does't exist yet.
    		}
    		if(checkDB != null){
    			// The probe handle is closed at once, since only the true or false result is used.
    			checkDB.close();
    		}
    		return checkDB != null;
    	}
        
        private static class OpenHelper extends SQLiteOpenHelper
        {
                OpenHelper(Context context) 
                {
                        super(context, DATABASE_NAME, null, DATABASE_VERSION);
                }

                /**
                 * Creating the tables is left to doSetup and to the CREATE TABLE IF NOT EXISTS
                 * statements in the query methods.
                 */
                @Override
                public void onCreate(SQLiteDatabase db) 
                {
                        //tables are created in doSetup
                }
                
                public void doSetup(SQLiteDatabase db)//creates the tables if the database file already exists
                {
                	// Any failure while creating a table is caught and dropped, so the constructor
                	// still returns a usable handle.
                	try{ 
                		boolean dbExist = checkDataBase();
     		    		if(dbExist){
     		    		 try{
     		        	        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_RATES + " (id INTEGER PRIMARY KEY, currency TEXT, value TEXT)");
     		        	        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CURRENCY_UPDATED + " (id INTEGER PRIMARY KEY, newdate TEXT)");
     		        	        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAV_CONVERSIONS + " (id INTEGER PRIMARY KEY, parameters TEXT)");
     		        	 }
     		        	 catch(Exception e){
     		         }
     		    		}
                	  }
            catch(IOException e){
            }
                	  
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) 
                {
                        Log.w("History", "Upgrading database, this will drop tables and recreate.");
                        // Only the currency_rates table is dropped, and onCreate creates nothing,
                        // so the table comes back on the next CREATE TABLE IF NOT EXISTS in a
                        // rates method.
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENCY_RATES);
                        onCreate(db);
                }
        } 
}
