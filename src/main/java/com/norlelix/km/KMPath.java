package com.norlelix.km;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Holds one trip row and writes it either as a CSV line or as a spreadsheet row, with the same
 * five columns in the same order.
 */
public class KMPath {
	int id = 0;
	String name = "";
	String date = "";
	String client = "";
	String add_1 = "";
	String add_2 = "";
	double lon_1 = 0;
	double lat_1 = 0;
	double lon_2 = 0;
	double lat_2 = 0;
	double dist = 0;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @return the client
	 */
	public String getClient() {
		return client;
	}
	/**
	 * @return the add_1
	 */
	public String getAdd_1() {
		return add_1;
	}
	/**
	 * @return the add_2
	 */
	public String getAdd_2() {
		return add_2;
	}
	/**
	 * @return the lon_1
	 */
	public double getLon_1() {
		return lon_1;
	}
	/**
	 * @return the lat_1
	 */
	public double getLat_1() {
		return lat_1;
	}
	/**
	 * @return the lon_2
	 */
	public double getLon_2() {
		return lon_2;
	}
	/**
	 * @return the lat_2
	 */
	public double getLat_2() {
		return lat_2;
	}
	/**
	 * @return the dist
	 */
	public double getDist() {
		return dist;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @param client the client to set
	 */
	public void setClient(String client) {
		this.client = client;
	}
	/**
	 * @param add_1 the add_1 to set
	 */
	public void setAdd_1(String add_1) {
		this.add_1 = add_1;
	}
	/**
	 * @param add_2 the add_2 to set
	 */
	public void setAdd_2(String add_2) {
		this.add_2 = add_2;
	}
	/**
	 * @param lon_1 the lon_1 to set
	 */
	public void setLon_1(double lon_1) {
		this.lon_1 = lon_1;
	}
	/**
	 * @param lat_1 the lat_1 to set
	 */
	public void setLat_1(double lat_1) {
		this.lat_1 = lat_1;
	}
	/**
	 * @param lon_2 the lon_2 to set
	 */
	public void setLon_2(double lon_2) {
		this.lon_2 = lon_2;
	}
	/**
	 * @param lat_2 the lat_2 to set
	 */
	public void setLat_2(double lat_2) {
		this.lat_2 = lat_2;
	}
	/**
	 * @param dist the dist to set
	 */
	public void setDist(double dist) {
		this.dist = dist;
	}
	@Override
	public String toString() {
		return "KMPath [id=" + id + ", name=" + name + ", date=" + date
				+ ", client=" + client + ", add_1=" + add_1 + ", add_2="
				+ add_2 + ", lon_1=" + lon_1 + ", lat_1=" + lat_1 + ", lon_2="
				+ lon_2 + ", lat_2=" + lat_2 + ", dist=" + dist + "]";
	}
	/**
	 * Expects date as "year,month,day" and returns it reversed, so "a,b,c" with sep "/" gives
	 * "c/b/a". Throws ArrayIndexOutOfBoundsException when date has fewer than two commas,
	 * including the empty default.
	 */
	public String getNiceDate(String sep) {
		String[] dateTab = this.getDate().split(",");
		return dateTab[2]+sep+dateTab[1]+sep+dateTab[0];
	}

	/**
	 * Columns are date, client, distance, first address, second address, ending in a single "\n".
	 */
	public String toCSV(String sep) {
		String csv = "";
		String endLine = "\n";
		// The default locale sets both the decimal mark and grouping, so 1234.5 can come out as
		// "1,234.5" or "1 234,5". A comma separator can then split the distance across fields.
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		csv += this.getNiceDate("/")+sep+this.client+sep+numberFormat.format(this.dist)+sep+this.add_1+sep+this.add_2+endLine;
		
		return csv;
	}

	/**
	 * Cell indexes 0 to 4 must follow the toCSV column order. The distance goes in as a number,
	 * not as formatted text.
	 */
	public void create_row(Row row) {
		Cell dateCell = row.createCell(0);
		dateCell.setCellValue(this.getNiceDate("/"));
		
		Cell clientCell = row.createCell(1);
		clientCell.setCellValue(this.client);	

		Cell distCell = row.createCell(2);
		distCell.setCellValue(this.dist);;

		Cell add1 = row.createCell(3);
		add1.setCellValue(this.add_1);
		
		Cell add2 = row.createCell(4);
		add2.setCellValue(this.add_2);

	}
}
