/*
 * Stores trip records (KMPath) and favourite trips as JSON files in one folder handled by
 * FFManager, naming each file by a prefix plus its id, and turns the stored trips into reports.
 * Save methods serialize with Gson, get methods read a file back and deserialize it, and list
 * methods scan the folder, recover ids from the file names and load each record. The export
 * methods take the date-sorted trip list, sum each trip's dist, and write an Excel or CSV report
 * to the public Downloads folder. getDistanceInfo separately asks a web directions service for the
 * driving distance between two coordinates.
 */
package com.norlelix.km;

import android.content.ContextWrapper;
import android.os.Environment;

import com.google.gson.Gson;
import com.norlelix.tools.FFManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMManager {

	//=====================//
	// 		Properties
	//=====================//
	private String MAIN_FOLDER= "KM";
	/**
	 * File names are built as prefix + id + JSON, so id 12 is stored as "KM_12.json" for a trip
	 * and "FAV_12.json" for a favourite; both kinds share one folder and are told apart only by
	 * this prefix.
	 */
	private String KM_PREFIX = "KM_";
	private String FAV_PREFIX = "FAV_";
	private String JSON = ".json";
	/**
	 * Performs every file read, write, delete and listing, relative to the folder named by
	 * MAIN_FOLDER.
	 */
	private FFManager ffManager;
	private Gson gson;

	//=====================//
	// 		Constructors
	//=====================//
	public KMManager(ContextWrapper cw){
		//create a folder named "KM" to differentiate from other kind of data
		ffManager = new FFManager(MAIN_FOLDER ,cw);
		
		//Used to read json
		gson = new Gson();
	}

	//=====================//
	// 		Methods
	//=====================//
	
	//=====================//
	//		 KM-related 		//
	public String addKMPrefix(int id){
		return KM_PREFIX+Integer.toString(id);
	}
	public String removeKMPrefix(String km_id){
		// String.replace removes every occurrence of the prefix, not only a leading one.
		return km_id.replace(KM_PREFIX,"");
	}
	
	//=====================//
	//		 FAV-related 		//
	public String addFAVPrefix(int id){
		return FAV_PREFIX+Integer.toString(id);
	}
	public String removeFAVPrefix(String fav_id){
		return fav_id.replace(FAV_PREFIX,"");
	}
	
	//=====================//
	//		 JSON-related 		//
	public String removeJSONsufix(String json_id){
		// Used after the prefix is removed to leave only the numeric id, so "12.json" becomes
		// "12".
		return json_id.replace(JSON,"");
	}
	
	//=====================//
	//		 Operation-related 		//
	public void saveKM(KMPath kmPath){
		String km_id = addKMPrefix(kmPath.getId());
		try {
			// Saving again with the same id targets the same file name; any exception is only
			// printed, so the caller is not told of a failure.
			ffManager.writeFile("", km_id + JSON, gson.toJson(kmPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public KMPath getKM(int kmId){
		String km_id = addKMPrefix(kmId);
		String JSONString = "";
		try {
			// If the read fails, the exception is printed and the empty string is passed on to
			// Gson.
			JSONString = ffManager.readFile("", km_id + JSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gson.fromJson(JSONString, KMPath.class);
	}
	public void deleteKM(int kmId){
		String km_id = addKMPrefix(kmId);
		ffManager.deleteFileOrFolder(km_id + JSON);
	}
	//list the KM identifiers
	public List<Integer> listKMId(){
		List<Integer> idList = new ArrayList<Integer>();
		File[] kmList = ffManager.listFilesFromMainFolder();
		// Each file whose name contains "KM_" is parsed: "KM_12.json" loses its prefix, then its
		// suffix, and yields 12. Ids keep the listing order, and a matching name whose remainder
		// is not an integer makes parseInt throw.
		for (int i=0; i < kmList.length; i++){
			if(kmList[i].getName().contains(KM_PREFIX)){
				idList.add(Integer.parseInt(removeJSONsufix(removeKMPrefix(kmList[i].getName()))));
			}
		}
		return idList;
	}
	//list the KM paths, sorted by id
	public List<KMPath> listKM(){
		List<KMPath> kmList = new ArrayList<KMPath>();
		List<Integer> idList = listKMId();
		for (int i=0; i< idList.size(); i++){
			// Each id costs a separate file read and JSON parse.
			kmList.add(getKM(idList.get(i)));
		}
		Collections.sort(kmList, new Comparator<KMPath>() {
			@Override
			public int compare(KMPath kmPath1, KMPath kmPath2) {
				// Ascending by id, so ids 3, 1, 2 come back as 1, 2, 3.
				return kmPath1.getId() > kmPath2.getId() ? +1 : kmPath1.getId() < kmPath2.getId() ? -1 : 0;
			}
		});
		return kmList;
	}
	
	public List<KMPath> listKMByDate(){
		//Get the list of KM Path
		List<KMPath> kmList = new ArrayList<KMPath>();
		List<Integer> idList = listKMId();
		for (int i=0; i < idList.size(); i++){
			kmList.add(getKM(idList.get(i)));
		}
		//Sort it by date
		Collections.sort(kmList, new Comparator<KMPath>() {
			@Override
			public int compare(KMPath kmPath1, KMPath kmPath2) {
				Date date1 = null;
				Date date2 = null;
				// Dates are stored as text in the pattern year, month, day separated by commas, so
				// each comparison parses both dates again with the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd", java.util.Locale.getDefault());
				try {
					date1 = sdf.parse(kmPath1.getDate());
					date2 = sdf.parse(kmPath2.getDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Ascending by date, so the earliest trip comes first and the latest last;
				// saveExcel and saveCSV rely on this order for the period in the file name and
				// summary.
				return date1.compareTo(date2) > 0 ? +1 : date1.compareTo(date2) < 0 ? -1 : 0;
			}
		});
		return kmList;
	}
	
	public boolean existingKM(int id){
		List<Integer> idList = listKMId();
		// Rescans the folder and rebuilds the id list on every call.
		for(int kmId:idList){
			if (kmId == id){
				return true;
			}
		}
		return false;
	}
	
	public double getDistanceInfo(double lat1, double lng1, double lat2, double lng2) {
		StringBuilder stringBuilder = new StringBuilder();
		Double dist = 0.0;
		// The query carries origin and destination as latitude,longitude pairs and asks for a
		// driving route.
		String url = "http://maps.googleapis.com/maps/api/directions/json?origin=" + lat1 + "," + lng1 + "&destination=" + lat2 + "," + lng2 + "&mode=driving";
		try {

			HttpPost httppost = new HttpPost(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			stringBuilder = new StringBuilder();
			response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			// The body is read one byte at a time until end of stream; network or protocol errors
			// are swallowed, leaving the builder as it was, and the method goes on to JSON
			// parsing.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		//After this processing you get json data String and process it to get distance data
		JSONObject jsonObject = new JSONObject();
		try {
			// Takes the first route and its first leg; a missing key, an empty array or an
			// unparsable body throws JSONException, which is printed, and 0.0 is returned.
			jsonObject = new JSONObject(stringBuilder.toString());
			JSONArray array = jsonObject.getJSONArray("routes");
			JSONObject route = array.getJSONObject(0);
			JSONArray legs = route.getJSONArray("legs");
			JSONObject leg = legs.getJSONObject(0);
			JSONObject distance = leg.getJSONObject("distance");
			//Get distance in km ("850 m" for a route under one kilometre)
			dist = Double.parseDouble(distance.getString("text").replaceAll("[^\\.0123456789]","")); 
			// Every character except digits and dots is stripped, so "12.3 km" gives 12.3 and
			// "1,234 km" gives 1234; a text ending in " m" is in metres and is divided by 1000.
			if (distance.getString("text").endsWith(" m"))
				dist = dist / 1000;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dist;
	}
	
	public File saveExcel() {
		NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.getDefault());

		//Get the kmPathList and Sort it by date
		List<KMPath> kmPathList = listKMByDate();
		// The name spans the first and last entries of the date-sorted list, the earliest and
		// latest trip dates, formatted with dashes by getNiceDate.
		String fileName = "Relevé_kilométrique_"+kmPathList.get(0).getNiceDate("-")+"_"+kmPathList.get(kmPathList.size()-1).getNiceDate("-")+".xls";

		//Add the calculated data
		double kmTot = 0.0;
		Workbook wb = new HSSFWorkbook();
		wb.getCreationHelper();
		Sheet sheet = wb.createSheet("new sheet");
		
		//create table of content
		int nb_row = 7;
		// Trip rows start at index 7, below the header on row 6, so three trips fill rows 7 to 9;
		// kmTot sums each trip's dist for the summary.
		for (KMPath kmPath :kmPathList){
			Row row = sheet.createRow(nb_row);
			kmPath.create_row(row);
			nb_row += 1;
			kmTot += kmPath.dist;
		}


		//Title
		Row rowTitle = sheet.createRow(0);
		Cell specification = rowTitle.createCell(0);
		specification.setCellValue("Relevé Kilométrique"); 

		//Summary
		Row rowState = sheet.createRow(2);
		Cell stateTitle = rowState.createCell(0);
		stateTitle.setCellValue("Résumé"); 

		Row rowPeriod = sheet.createRow(3);
		Cell periodTitle = rowPeriod.createCell(0);
		periodTitle.setCellValue("Période"); 
		Cell period = rowPeriod.createCell(1);
		period.setCellValue(kmPathList.get(0).getNiceDate("/") + " - " + kmPathList.get(kmPathList.size()-1).getNiceDate("/"));

		Row rowStateTot = sheet.createRow(4);
		Cell stateTotTitle = rowStateTot.createCell(0);
		stateTotTitle.setCellValue("Total (km)"); 
		Cell stateTot = rowStateTot.createCell(1);
		// The total is stored as locale-formatted text rather than a numeric cell, so its decimal
		// and grouping marks follow the device locale.
		stateTot.setCellValue(nf.format(kmTot)); 

		//Header
		Row rowHeader = sheet.createRow(6);
		Cell date = rowHeader.createCell(0);
		date.setCellValue("Date"); 
		Cell client = rowHeader.createCell(1);
		client.setCellValue("Client"); 
		Cell distance = rowHeader.createCell(2);
		distance.setCellValue("Distance (km)"); 
		Cell depart = rowHeader.createCell(3);
		depart.setCellValue("Adresse de Départ"); 
		Cell destination = rowHeader.createCell(4);
		destination.setCellValue("Adresse D'arrivée"); 
		
		// Widths are in units of 1/256 of a character, so 6000 is about 23 characters and 12000
		// about 47 for the two address columns.
		sheet.setColumnWidth(2, 6000);
		sheet.setColumnWidth(3, 12000);
		sheet.setColumnWidth(4, 12000);
		
		// Written to the public Downloads folder. FileOutputStream replaces any existing file with
		// the same name. A failed write gives null.
		File file = new File(Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_DOWNLOADS), fileName);
		        
		FileOutputStream fileOut = null;
		try {
		    fileOut = new FileOutputStream(file);
		    wb.write(fileOut);
		    // The stream is closed here on success and again quietly in finally, which also covers
		    // the failure path.
		    fileOut.close();
		} catch (IOException e) {
		    e.printStackTrace();
		    return null;
		} finally {
		    IOUtils.closeQuietly(fileOut);
		}
		return file;
	}
	
	public File saveCSV() {
		//Define the String used in writing the CSV file
		String contents = "";
		// The separator is also written literally as ";" in the header line below, so changing it
		// here means changing that line too.
		String separator = ";";
		String newLine = "\n";
		NumberFormat nf = NumberFormat.getNumberInstance(java.util.Locale.getDefault());

		//Get the kmPathList and Sort it by date
		List<KMPath> kmPathList = listKMByDate();
		String fileName = "Relevé_kilométrique_"+kmPathList.get(0).getNiceDate("-")+"_"+kmPathList.get(kmPathList.size()-1).getNiceDate("-")+".csv";

		//Add the calculated data
		String kmPathInfo = "";
		double kmTot = 0.0;
		for (KMPath kmPath :kmPathList){
			// Each trip adds its own text through toCSV; these lines are appended after the
			// summary and header.
			kmPathInfo += kmPath.toCSV(separator);
			kmTot += kmPath.dist;
		}

		contents += "Relevé Kilométrique" + newLine + newLine;

		contents += "Résumé" + newLine;
		contents += "Période" + separator + kmPathList.get(0).getNiceDate("/") + " - " + kmPathList.get(kmPathList.size()-1).getNiceDate("/") + newLine;

		contents += "Total (km)" + separator + nf.format(kmTot) + newLine + newLine;

		contents += "Date;Client;Distance (km);Adresse de Départ; Adresse D'arrivée" + newLine;

		//Concatenate to the contents
		contents += kmPathInfo;

		//Save the file to the Downloads folder
		File file = new File(Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_DOWNLOADS), fileName);
		        
		try {
			// Writes the whole string at once as UTF-8, replacing any earlier file with the same
			// name; a failure returns null.
			FileUtils.write(file, contents, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
	
	public void saveFAV(KMPath kmPath){
		String km_id = addFAVPrefix(kmPath.getId());
		try {
			// Favourites are stored exactly like trips, only under the FAV_ prefix, so a favourite
			// and a trip can share an id.
			ffManager.writeFile("", km_id + JSON, gson.toJson(kmPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public KMPath getFAV(int favId){
		String km_id = addFAVPrefix(favId);
		String JSONString = "";
		try {
			JSONString = ffManager.readFile("", km_id + JSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gson.fromJson(JSONString, KMPath.class);
	}
	public void deleteFAV(int kmId){
		String km_id = addFAVPrefix(kmId);
		ffManager.deleteFileOrFolder(km_id + JSON);
	}
	//list the FAV identifiers
	public List<Integer> listFAVId(){
		List<Integer> idList = new ArrayList<Integer>();
		File[] kmList = ffManager.listFilesFromMainFolder();
		for (int i=0; i < kmList.length; i++){
			// Names containing "FAV_" are parsed the same way as in listKMId; "KM_" files never
			// match.
			if(kmList[i].getName().contains(FAV_PREFIX)){
				idList.add(Integer.parseInt(removeJSONsufix(removeFAVPrefix(kmList[i].getName()))));
			}
		}
		return idList;
	}
	//list the FAV paths, sorted by id
	public List<KMPath> listFAV(){
		List<KMPath> kmList = new ArrayList<KMPath>();
		List<Integer> idList = listFAVId();
		for (int i=0; i< idList.size(); i++){
			kmList.add(getFAV(idList.get(i)));
		}
		// Same ascending id order as listKM.
		Collections.sort(kmList, new Comparator<KMPath>() {
			@Override
			public int compare(KMPath kmPath1, KMPath kmPath2) {
				return kmPath1.getId() > kmPath2.getId() ? +1 : kmPath1.getId() < kmPath2.getId() ? -1 : 0;
			}
		});
		return kmList;
	}
}
