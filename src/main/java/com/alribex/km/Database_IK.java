/*
 * SQLite helper that stores each archive and each trip as Gson JSON in an "object" column, with
 * trips linked to their archive through the fk column. The readers parse the JSON and then
 * overwrite the object's id with the row's id column, so the id column is the one that counts.
 * create_archivage and create_path insert a default object and copy the new row id into it.
 * saveExcel reads an archive's trips and uses Apache POI to write a summary and one row per trip
 * into an .xls file in the public Downloads folder.
 */
package com.alribex.km;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class Database_IK extends SQLiteOpenHelper{

    private static final String LOG = "DATABASE_IK_LOG" ;
    public static final String DATABASE_NAME = "database_ik";
    private static final int DATABASE_VERSION = 1;

    // Table names
    public static final String TABLE_ARCHIVAGE = "archivage";
    public static final String TABLE_PATH = "path";
    // table connmun path - archivage
    public static final String KEY_ID = "id";
    public static final String OBJECT = "object";
    // colonnes archivage - path
    public static final String FK = "fk";

    // table create
    private static final String CREATE_TABLE_ARCHIVAGE = 
            "CREATE TABLE " + TABLE_ARCHIVAGE + "( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + OBJECT + " TEXT   " + ") ;";

    /**
     * The foreign key is declared here, but deleteArchivage still deletes the trips explicitly
     * before it deletes the archive row.
     */
    private static final String CREATE_TABLE_PATH  = 
            "CREATE TABLE " + TABLE_PATH + " ( " 
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + OBJECT + " TEXT , " 
            + FK + " INTEGER ," 
            + "FOREIGN KEY (" + FK + ")  REFERENCES " + TABLE_ARCHIVAGE  + "(id)"
            + " );" ; 

    // la class gson 
    Gson gson = new Gson();

    public Database_IK(Context context) {  super(context, DATABASE_NAME, null, DATABASE_VERSION); }

    @Override
    public void onCreate(SQLiteDatabase db) { db.execSQL(CREATE_TABLE_ARCHIVAGE); db.execSQL(CREATE_TABLE_PATH); }

    /**
     * An upgrade drops both tables, with all stored archives and trips, and then recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARCHIVAGE);  db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATH); onCreate(db); }


    // ##### ############################### MODEL ############################### #####
    public long add_archivage(Archivage_KMPath archivage) {
        String json = gson.toJson(archivage);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBJECT, json);

        // insert returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_ARCHIVAGE, null, values);

    }

    public long add_path(int fk, KMPath path) {
        String json = gson.toJson(path);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBJECT, json);
        values.put(FK, fk);

        return db.insert(TABLE_PATH, null, values);

    }


    // ##### ############################### SELECT ############################### #####

    public List<Archivage_KMPath> getAllArchivages() {

        List<Archivage_KMPath> archivages = new ArrayList <Archivage_KMPath>();

        // Newest archives come first because the query sorts by id in descending order.
        String selectQuery = "SELECT * FROM " + TABLE_ARCHIVAGE+" ORDER BY "+ KEY_ID + " DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                String json = c.getString(c.getColumnIndex(OBJECT));
                Archivage_KMPath archi = gson.fromJson(json, Archivage_KMPath.class);
                // The id comes from the column because the stored JSON may hold a stale id.
                // create_archivage serializes the archive while its id is still -1.
                archi.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                archivages.add(archi);  
            } while (c.moveToNext());
        }
        c.close();

        return archivages;
    }

    public List<KMPath> getPaths( int fk ) {

        List<KMPath> paths = new ArrayList <KMPath>();

        String selectQuery = "SELECT * FROM " + TABLE_PATH 
                + "  WHERE  " + FK + " = "+ fk+ " ORDER BY "+ KEY_ID + " DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                String json = c.getString(c.getColumnIndex(OBJECT));
                KMPath p = gson.fromJson(json, KMPath.class);
                p.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                paths.add(p); 
            } while (c.moveToNext());
        }
        c.close();

        return paths;
    }

    public Archivage_KMPath create_archivage (){
        Archivage_KMPath archivage = new Archivage_KMPath();
        // The row id is narrowed to int. A failed insert gives -1, and that -1 becomes the
        // archive's id.
        int id = (int) add_archivage(archivage);
        archivage.setId(id);
        return archivage;
    }

    public KMPath create_path ( int fk ){
        KMPath path = new KMPath();
        int id = (int)add_path(fk, path);
        path.setId(id);
        return path;
    }

    public void deleteArchivage( int id ) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Trips are deleted first, so none are left pointing at a removed archive.
        db.delete(TABLE_PATH,   FK + " = "+ id, null);
        db.delete(TABLE_ARCHIVAGE,   KEY_ID + " = "+ id, null);
    }

    public void deletePath( int id ) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_PATH,   KEY_ID + " = "+ id, null);
    }
    
    
    
    
    
    

    // ##### ############################### EXCEL /PDF  ############################### #####

    public File saveExcel(int id, String archi_label ){

        NumberFormat f = NumberFormat.getNumberInstance(Locale.getDefault()); 

        List<KMPath> kmList = getPaths(id);

        // no path to export
        if (kmList.isEmpty()){
            return null;
        }
       
        String fileName = kmList.get(0).getNiceDate("_") + "_" + kmList.get(kmList.size()-1).getNiceDate("_") + ".xls";
        // The file name is the archive label plus ".xls". For example, "Juin 2017" gives "Juin
        // 2017.xls", and FileOutputStream replaces any file of that name in Downloads.
        fileName = archi_label+".xls";
        
        double kmTot = 0;
        Log.v("Database_IK - saveExel ","");
        // create a new workbook
        Workbook wb = new HSSFWorkbook();
        wb.getCreationHelper();
        // create a new sheet
        Sheet s = wb.createSheet("new sheet");
        // Trip rows start at index 7, below the column headers at index 6. Three trips fill
        // indexes 7, 8 and 9. The summary uses indexes 0 and 2 to 4, and indexes 1 and 5 stay
        // empty.
        int nb_row =7;
        for (KMPath km : kmList ){

            Row km_row = s.createRow(nb_row);
            // Each trip fills the cells of its own row.
            km.create_row(km_row);
            nb_row += 1;
            kmTot += km.getDist();
        }

        Row row =s.createRow(0);
        row.createCell(0).setCellValue("Relevé Kilométrique");
        row.createCell(1).setCellValue(archi_label);

        row = s.createRow(2);
        row.createCell(0).setCellValue("Résumé");

        row = s.createRow(3);
        row.createCell(0).setCellValue("Période");
        // The period runs from the first list entry to the last. Because getPaths sorts by id in
        // descending order, the first entry is the most recently created trip.
        row.createCell(1).setCellValue( kmList.get(0).getNiceDate("/") +" - " +kmList.get(kmList.size()-1).getNiceDate("/") );


        row = s.createRow(4);
        row.createCell(0).setCellValue("Total (km)");
        // The total is written as text in the default locale's number format. For example, 1234.5
        // appears as "1,234.5" in English and as "1 234,5" in French.
        row.createCell(1).setCellValue(f.format(kmTot));

        row = s.createRow(6);
        row.createCell(0).setCellValue("Date");
        row.createCell(1).setCellValue("Client");
        row.createCell(2).setCellValue("Distance (km)");
        row.createCell(3).setCellValue("Adresse de Départ");
        row.createCell(4).setCellValue("Adresse D'arrivée");

        // POI measures widths in 1/256ths of a character, so 6000 is about 23 characters and 12000
        // about 47.
        s.setColumnWidth(2,6000);
        s.setColumnWidth(3,12000);
        s.setColumnWidth(4,12000);


        // Write the output to a file
        File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) 
                            , fileName  );

        // On a write error the stack trace is printed and null is returned, as for no path.
        try {
            FileOutputStream fileOut = new FileOutputStream(file);
            wb.write(fileOut);
            fileOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The same File object is returned, and the activity passes its Uri to the share intent.
        return file;
    }

}
