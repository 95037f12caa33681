package com.alribex.km;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

/**
 * One archivage, stored whole as Gson JSON in the object column. The id is also the row key and is
 * overwritten from that column on load.
 */
public class Archivage_KMPath {

	private static Gson gson = new Gson();

	/**
	 * Stays -1 until the archivage is inserted. With -1, commit matches no row.
	 */
	int id = -1;                    // ID unique de l'archivage 
	String label = "new archivage";  // Titre de l'archivage 
	int nb_path = 0;                // Nombre de trajet 
	double sum_distance = 0;        // Somme de la distance des trajets ces trajets
	boolean send = false;           // Indique si le fichier Excel a été générer 
	boolean isModify = false;       // Indique si le fichier a été modifier
	String defaultName = "";        // Le titre par défaut est override si la personne modifie le titre

	
	// Création de l'archivage avec un nom par défaut du style "juin 2017"
	public Archivage_KMPath() {
	    // The default label is the current month and year in the device locale, capitalised: "juin
	    // 2017" becomes "Juin 2017".
	    Calendar thisMonth = Calendar.getInstance() ;
	    String month = thisMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) ; 
	    month += " "+thisMonth.get(Calendar.YEAR);
	    month = month.substring(0,1).toUpperCase() + month.substring(1);
	    label = month ; 
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getNb_path() {
		return nb_path;
	}

	public void setNb_path(int nb_path) {
		this.nb_path = nb_path;
	}

	public double getSum_distance() {
		return sum_distance;
	}

	public void setSum_distance(double sum_distance) {
		this.sum_distance = sum_distance;
	}

	public boolean getSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
	
	public boolean getIsModify(){
		return isModify;
	}
	
	public void setIsModify(boolean modify){
		isModify = modify;
	}
	
	public String getDefaultName(){
		return defaultName;
	}
	
	public void setDefaultName(String name){
		defaultName = name;
	}
	
	

	/**
	 * Serialises the whole object, including id and counters, and replaces the stored JSON of the
	 * row with the same id.
	 */
	public void commit(Database_IK db_IK){
		String json = gson.toJson(this);
		ContentValues values = new ContentValues();
		values.put(db_IK.OBJECT, json);
		SQLiteDatabase db = db_IK.getReadableDatabase();
		String whereClause = "id = " + id;
		db.update(db_IK.TABLE_ARCHIVAGE, values, whereClause, null);
	}

}
