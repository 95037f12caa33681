/*
 * Holds one trip: a name, a date, a client, two addresses with their longitude and latitude, and a
 * distance, with plain getters and setters. Each trip can be exported three ways: as one CSV line
 * (toCSV), as five cells of an Apache POI spreadsheet row (create_row), or as a Gson JSON document
 * written into the "object" column of the "path" table row with the same id (commit). The CSV line
 * and the spreadsheet row use the same column order and the same day-first date from getNiceDate.
 */
package com.alribex.km;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Row;

public class KMPath {

	/**
	 * Static, so Gson leaves it out of the JSON that commit writes.
	 */
	private static Gson gson = new Gson();

	/**
	 * Key of the "path" row that commit updates; it stays 0 until setId is called.
	 */
	int id = 0;
	String name = "nouveau trajet";
	String date = "";
	String client = "";
	String add_1 = "";
	String add_2 = "";
	double lon_1 = 0.0;
	double lat_1 = 0.0;
	double lon_2 = 0.0;
	double lat_2 = 0.0;
	double dist = 0.0;

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDate()
	{
		return date;
	}

	public String getClient()
	{
		return client;
	}

	public String getAdd_1()
	{
		return add_1;
	}

	public String getAdd_2()
	{
		return add_2;
	}

	public double getLon_1()
	{
		return lon_1;
	}

	public double getLat_1()
	{
		return lat_1;
	}

	public double getLon_2()
	{
		return lon_2;
	}

	public double getLat_2()
	{
		return lat_2;
	}

	public double getDist()
	{
		return dist;
	}

	public void setId(int i)
	{
		this.id = i;
	}

	public void setName(String n)
	{
		this.name = n;
	}

	public void setDate(String n)
	{
		this.date = n;
	}

	public void setClient(String n)
	{
		this.client = n;
	}

	public void setAdd_1(String n)
	{
		this.add_1 = n;
	}

	public void setAdd_2(String n)
	{
		this.add_2 = n;
	}

	public void setLon_1(double n)
	{
		this.lon_1 = n;
	}

	public void setLat_1(double n)
	{
		this.lat_1 = n;
	}

	public void setLon_2(double n)
	{
		this.lon_2 = n;
	}

	public void setLat_2(double n)
	{
		this.lat_2 = n;
	}

	public void setDist(double n)
	{
		this.dist = n;
	}

	@Override
	public String toString() {
		return "KMPath [id=" + id + ", name=" + name + ", date=" + date + ", client=" + client + ", add_1=" + add_1
				+ ", add_2=" + add_2 + ", lon_1=" + lon_1 + ", lat_1=" + lat_1 + ", lon_2=" + lon_2 + ", lat_2="
				+ lat_2 + ", dist=" + dist + "]";
	}

	// Date is stored as "year,month,day"; returns "day<sep>month<sep>year"
	public String getNiceDate(String sep)
	{
		// Needs at least three comma-separated parts. The default empty date splits into one part,
		// so dateTab[2] below throws ArrayIndexOutOfBoundsException. For "y,m,d" with sep "/", the
		// result is "d/m/y".
		String dateTab[] = getDate().split(",");
		return dateTab[2] + sep + dateTab[1] + sep + dateTab[0];
	}

	public String toCSV(String sep)
	{
		String csv = "";
		String endLine = "\n";

		// The decimal mark follows the device locale, so 12.5 is written "12,5" under a French
		// locale, and sep must then differ from a comma. At most three fraction digits are kept:
		// 12.3456 becomes 12.346.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		csv = csv + getNiceDate("/") + sep + client + sep + nf.format(dist) + sep + add_1 + sep + add_2 + endLine;

		return csv;
	}

	public void create_row(Row r)
	{
		r.createCell(0).setCellValue(getNiceDate("/"));
		r.createCell(1).setCellValue(client);
		// Written as a numeric cell, not as the locale-formatted text that toCSV uses.
		r.createCell(2).setCellValue(dist);
		r.createCell(3).setCellValue(add_1);
		r.createCell(4).setCellValue(add_2);
	}

	public void commit(Database_IK db_IK)
	{
		 // Serializes every non-static field, id included, so the stored JSON carries the full
		 // trip.
		 String text_object = gson.toJson(this);

		// ContentValues to update
		ContentValues values = new ContentValues();
		values.put("object", text_object);
		// Update the existing row in database
		SQLiteDatabase db = db_IK.getReadableDatabase();

	        // Only the row with this id changes; if no row has it, update affects zero rows and
	        // nothing is written.
	        String whereClause ="id = " +   id;

	        db.update("path", values, whereClause,null) ;
	}
}
