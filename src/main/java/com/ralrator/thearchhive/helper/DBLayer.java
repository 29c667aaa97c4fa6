/*
 * Keeps alerts, SOS entries and contacts in a local SQLite database of three tables named by the
 * Globals enums, with every column typed TEXT. SQLiteOpenHelper creates the tables on first open
 * and rebuilds them when the stored version is below DATABASE_VERSION, and wipeDB reuses that
 * rebuild. Rows arrive as parsed JSON maps that become ContentValues, and are read back as lists
 * of column-name to string maps. Each data method opens the writable database itself and closes it
 * before returning, so no handle is held between calls.
 */
package com.ralrator.thearchhive.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.managers.DataManager;

import java.util.ArrayList;

public class DBLayer extends SQLiteOpenHelper {

    String TAG = "DB Layer";

    Context context;

    private static final String DATABASE_NAME = "CSSTacticalDB";
    /**
     * Raising this number makes the next open call onUpgrade, which drops all three tables
     * together with their rows.
     */
    private static final int DATABASE_VERSION = 2;

    public DBLayer(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table and column names come from enum toString, which yields the constant name, and for
        // every constant here that name equals its value string. No column is a key or unique, so
        // inserting the same id twice gives two rows.
        String CREATE_ALERTS_TABLE = "CREATE TABLE IF NOT EXISTS " + Globals.DBTables.alerts + " ( "
                + Globals.DBColumn_Alert.id + " TEXT, " + Globals.DBColumn_Alert.title + " TEXT, "
                + Globals.DBColumn_Alert.msg + " TEXT, " + Globals.DBColumn_Alert.pContacts + " TEXT, "
                + Globals.DBColumn_Alert.sContacts + " TEXT, " + Globals.DBColumn_Alert.type + " TEXT )";

        String CREATE_SOS_TABLE = "CREATE TABLE IF NOT EXISTS " + Globals.DBTables.sos + " ( "
                + Globals.DBColumn_SOS.id + " TEXT, " + Globals.DBColumn_SOS.name + " TEXT, "
                + Globals.DBColumn_SOS.contact + " TEXT)";

        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + Globals.DBTables.contacts + " ( "
                + Globals.DBColumn_Contact.id + " TEXT, " + Globals.DBColumn_Contact.name + " TEXT, "
                + Globals.DBColumn_Contact.mobile + " TEXT, " + Globals.DBColumn_Contact.home + " TEXT, "
                + Globals.DBColumn_Contact.address + " TEXT, " + Globals.DBColumn_Contact.email + " TEXT )";

        db.execSQL(CREATE_ALERTS_TABLE);
        db.execSQL(CREATE_SOS_TABLE);
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + Globals.DBTables.alerts);
        db.execSQL("DROP TABLE IF EXISTS " + Globals.DBTables.sos);
        db.execSQL("DROP TABLE IF EXISTS " + Globals.DBTables.contacts);

        // Create tables again
        onCreate(db);
    }

    public void wipeDB(Boolean all) {
        if (all) {
            // onUpgrade ignores the version numbers, so true drops and recreates all three tables,
            // while false deletes their rows and keeps the table definitions.
            onUpgrade(this.getWritableDatabase(), 0, 1);
        } else {
            deleteDataFromTable(Globals.DBTables.alerts.toString());
            deleteDataFromTable(Globals.DBTables.sos.toString());
            deleteDataFromTable(Globals.DBTables.contacts.toString());
        }
    }

    //Returns data using custom query
    public ArrayList getDataUsingQuery(String query) {
        // Runs the SQL text as given with no bound arguments. Every value is read with getString,
        // so numbers come back as text and SQL NULL as null. No matching rows gives an empty list,
        // not null.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<LinkedTreeMap<String, String>> arrayList = new ArrayList<LinkedTreeMap<String, String>>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                LinkedTreeMap<String, String> row = new LinkedTreeMap<String, String>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }

                arrayList.add(row);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return arrayList;
    }

    //Returns all data From a table
    public ArrayList getDataFromTable(String tableName) {
        // The table name is concatenated into the statement unquoted, so it must be a plain table
        // name such as a DBTables value.
        String query = "Select * from " + tableName;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<LinkedTreeMap<String, String>> arrayList = new ArrayList<LinkedTreeMap<String, String>>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                LinkedTreeMap<String, String> row = new LinkedTreeMap<String, String>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }

                arrayList.add(row);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return arrayList;
    }

    //Delete all data from a table
    public void deleteDataFromTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row but leaves the table in place.
        db.delete(tableName, null, null);
        db.close();
    }

    //Delete specific data from a table using a where clause
    public void deleteData(String tableName, String column, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The value is bound to the placeholder rather than spliced into the SQL, and matching no
        // rows is not an error.
        db.delete(tableName, column + "=?", new String[]{value});
        db.close();
    }

    //Update data in a table using values passed
    public int updateData(String tableName, String columnName, String ID, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows changed; 0 means no row had that ID in the named column.
        int value = db.update(tableName, values, columnName + "=?", new String[]{ID});
        db.close();

        return value;
    }

    /**
     * p_contact and s_contact in the JSON feed the pContacts and sContacts columns. Every key must
     * exist, because a missing one makes get return null and toString throw NullPointerException
     * before anything is written.
     */
    public void insertAlert(LinkedTreeMap linkedTreeMap) {
        if (linkedTreeMap != null) {
            ContentValues values = new ContentValues();
            values.put(Globals.DBColumn_Alert.id.toString(), linkedTreeMap.get("id").toString());
            values.put(Globals.DBColumn_Alert.title.toString(), linkedTreeMap.get("title").toString());
            values.put(Globals.DBColumn_Alert.msg.toString(), linkedTreeMap.get("msg").toString());
            values.put(Globals.DBColumn_Alert.pContacts.toString(), linkedTreeMap.get("p_contact").toString());
            values.put(Globals.DBColumn_Alert.sContacts.toString(), linkedTreeMap.get("s_contact").toString());
            values.put(Globals.DBColumn_Alert.type.toString(), linkedTreeMap.get("type").toString());

            insertAlert(values);
        }
    }

    /**
     * A null argument is ignored and nothing is opened.
     */
    public void insertAlert(ContentValues values) {
        if (values != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(Globals.DBTables.alerts.toString(), null, values);
            db.close();
        }
    }

    /**
     * Only id, name and contact are copied; any other key in the map is dropped, and each of these
     * three must be present.
     */
    public void insertSOS(LinkedTreeMap linkedTreeMap) {
        if (linkedTreeMap != null) {
            ContentValues values = new ContentValues();
            values.put(Globals.DBColumn_SOS.id.toString(), linkedTreeMap.get("id").toString());
            values.put(Globals.DBColumn_SOS.name.toString(), linkedTreeMap.get("name").toString());
            values.put(Globals.DBColumn_SOS.contact.toString(), linkedTreeMap.get("contact").toString());

            insertSOS(values);
        }
    }

    public void insertSOS(ContentValues values) {
        if (values != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(Globals.DBTables.sos.toString(), null, values);
            db.close();
        }
    }

    /**
     * All six keys must be present, even with empty values, for the same NullPointerException
     * reason as insertAlert.
     */
    public void insertContact(LinkedTreeMap linkedTreeMap) {
        if (linkedTreeMap != null) {
            ContentValues values = new ContentValues();
            values.put(Globals.DBColumn_Contact.id.toString(), linkedTreeMap.get("id").toString());
            values.put(Globals.DBColumn_Contact.name.toString(), linkedTreeMap.get("name").toString());
            values.put(Globals.DBColumn_Contact.mobile.toString(), linkedTreeMap.get("mobile").toString());
            values.put(Globals.DBColumn_Contact.home.toString(), linkedTreeMap.get("home").toString());
            values.put(Globals.DBColumn_Contact.address.toString(), linkedTreeMap.get("address").toString());
            values.put(Globals.DBColumn_Contact.email.toString(), linkedTreeMap.get("email").toString());

            insertContact(values);
        }
    }

    public void insertContact(ContentValues values) {
        if (values != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(Globals.DBTables.contacts.toString(), null, values);

            db.close();
        }
    }

    /**
     * Inserts one row per element in list order, each with its own open and close; a null list
     * does nothing and a null element is skipped by insertAlert.
     */
    public void addAlerts(ArrayList<LinkedTreeMap> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                insertAlert(arrayList.get(i));
            }
        }
    }

    public void addSOS(ArrayList<LinkedTreeMap> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                insertSOS(arrayList.get(i));
            }
        }
    }

    public void addContacts(ArrayList<LinkedTreeMap> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                insertContact(arrayList.get(i));
            }
        }
    }

    /**
     * The ids "01" to "04" used here are the ones Globals.isDefaultRecord recognises.
     */
    public void addDefaultRecords() {
        LinkedTreeMap contact, sos;

        contact = new LinkedTreeMap();
        contact.put("id", "01");
        contact.put("name", "Demo Company");
        contact.put("mobile", "");
        contact.put("home", "");
        contact.put("address", "");
        contact.put("email", "info@company.example");
        sos = new LinkedTreeMap();
        sos.put("id", "01");
        sos.put("uid", "");
        sos.put("name", "Demo Company");
        sos.put("contact", "");
        sos.put("status", "1");

        sos = new LinkedTreeMap();
        sos.put("id", "02");
        sos.put("name", "Ambulance");
        sos.put("contact", "10177");


        sos = new LinkedTreeMap();
        sos.put("id", "03");
        sos.put("name", "Fire");
        sos.put("contact", "10111");

        sos = new LinkedTreeMap();
        sos.put("id", "04");
        sos.put("name", "Police");
        sos.put("contact", "10111");

        // The contact row is written only when the allowDefaultRecords flag in the application
        // data reads true; a failure reading the flag is logged and leaves the tables unchanged.
        try {
            DataManager dataManager = new DataManager(context);
            Boolean allowDefaultRecords = dataManager.getApplicationData().getBoolean(Globals.allowDefaultRecords);

            if(allowDefaultRecords)
                insertContact(contact);
        }catch (Exception ex){
            Logger.e(TAG, ex);
        }
    }
}
