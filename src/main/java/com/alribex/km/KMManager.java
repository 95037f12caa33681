/*
 * Stores trip records (KMPath) as JSON files in one folder handled by FFManager, with trips and
 * favorites told apart only by a file-name prefix. Each record is saved as prefix + id + ".json",
 * and listing works backwards by scanning the folder's file names and parsing the id out of each.
 * The list methods load every record and sort it by id or by date. The date-sorted trip list
 * drives the xls and csv exports, which write a summary (period and total distance) and one row
 * per trip to the public Downloads folder. A separate method asks a directions web service for the
 * driving distance between two coordinates.
 */
package com.alribex.km;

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
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMManager
{

    /**
     * Folder name handed to FFManager; every record of both kinds lives directly in it.
     */
    private String MAIN_FOLDER = "KM";
	private String JSON = ".json";
	/**
	 * File names are built as prefix + id + JSON, so trip id 7 is stored as "KM_7.json" and
	 * favorite id 7 as "FAV_7.json", and the two never collide.
	 */
	private String KM_PREFIX = "KM_";
	private String FAV_PREFIX = "FAV_";

	private FFManager ffManager;
	private Gson gson;

	public KMManager(ContextWrapper context)
	{
		ffManager = new FFManager(MAIN_FOLDER, context);
		gson = new Gson();
	}

	public String addKMPrefix(int id)
	{
		return KM_PREFIX + Integer.toString(id);
	}

	public String removeKMPrefix(String name)
	{
		// String.replace removes every occurrence, not only a leading one.
		return name.replace(KM_PREFIX, "");
	}

	public String addFAVPrefix(int id)
	{
		return FAV_PREFIX + Integer.toString(id);
	}

	public String removeFAVPrefix(String name)
	{
		return name.replace(FAV_PREFIX, "");
	}

	public String removeJSONsufix(String name)
	{
		return name.replace(JSON, "");
	}

	public void saveKM(KMPath path)
	{
		String km_id = addKMPrefix(path.getId());
		try
		{
			// Any existing file with the same id is passed to writeFile under the same name;
			// failures are only printed, so the caller is not told the save failed.
			ffManager.writeFile("", km_id + JSON, gson.toJson(path));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public KMPath getKM(int id)
	{
		String km_id = addKMPrefix(id);
		String content = "";
		try
		{
			// If the read fails, content stays empty and that empty text is what Gson receives.
			content = ffManager.readFile("", km_id + JSON);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return gson.fromJson(content, KMPath.class);
	}

	public void deleteKM(int id)
	{
		String km_id = addKMPrefix(id);
		ffManager.deleteFileOrFolder(km_id + JSON);
	}

	public List<Integer> listKMId()
	{
		List<Integer> idList = new ArrayList<Integer>();
		File[] kmList = ffManager.listFilesFromMainFolder();
		for (int i = 0; i < kmList.length; i++)
		{
			// Matching uses contains, and the rest of the name after stripping the prefix and
			// ".json" must be a plain integer or parseInt throws; "KM_12.json" yields 12.
			if (kmList[i].getName().contains(KM_PREFIX))
				idList.add(Integer.parseInt(removeJSONsufix(removeKMPrefix(kmList[i]
						.getName()))));
		}
		return idList;
	}

	public List<KMPath> listKM()
	{
		List<KMPath> kmList = new ArrayList<KMPath>();
		List<Integer> idList = listKMId();
		for (int i = 0; i < idList.size(); i++)
			kmList.add(getKM(idList.get(i)));
		// Explicit comparisons rather than subtraction keep the order correct even for ids far
		// apart, where a difference could overflow int.
		Collections.sort(kmList, new Comparator<KMPath>()
		{
			public int compare(KMPath km1, KMPath km2)
			{
				return km1.getId() > km2.getId() ? 1
						: (km1.getId() < km2.getId() ? -1 : 0);
			}
		});
		return kmList;
	}

	public List<KMPath> listKMByDate()
	{
		List<KMPath> kmList = new ArrayList<KMPath>();
		List<Integer> idList = listKMId();
		for (int i = 0; i < idList.size(); i++)
			kmList.add(getKM(idList.get(i)));
		Collections.sort(kmList, new Comparator<KMPath>()
		{
			public int compare(KMPath km1, KMPath km2)
			{
				// Dates are stored as comma-separated year, month and day; a new formatter is
				// built per comparison. The result is oldest first, which the exports rely on for
				// their first and last entries.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd",
						Locale.getDefault());
				Date date1 = null;
				Date date2 = null;
				try
				{
					date1 = sdf.parse(km1.getDate());
					date2 = sdf.parse(km2.getDate());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				return date1.compareTo(date2) > 0 ? 1
						: (date1.compareTo(date2) < 0 ? -1 : 0);
			}
		});
		return kmList;
	}

	public boolean existingKM(int id)
	{
		// Rescans the folder on every call, so the answer reflects files added or deleted through
		// any path.
		List<Integer> idList = listKMId();
		for (int kmId : idList)
			if (kmId == id)
				return true;
		return false;
	}

	// Get distance information standard way
	// Need to have internet connection
	public double getDistanceInfo(double lat1, double lon1, double lat2,
			double lon2)
	{

		StringBuilder stringBuilder = new StringBuilder();

		Double dist = 0.0;

		// Coordinates go straight into the query string using Java's default double formatting.
		String url = "http://maps.googleapis.com/maps/api/directions/json?"
				+ "origin=" + lat1 + "," + lon1 + "&destination=" + lat2 + ","
				+ lon2 + "&mode=driving";

		try
		{

			HttpPost httppost = new HttpPost(url);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			stringBuilder = new StringBuilder();

			response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			// The body is read one byte at a time and each byte cast to a char, so only
			// single-byte text comes through unchanged.
			while ((b = stream.read()) != -1)
			{
				stringBuilder.append((char) b);
			}
		}
		catch (ClientProtocolException e)
		{
		}
		catch (IOException e)
		{
		}

		JSONObject jsonObject = new JSONObject();
		try
		{

			jsonObject = new JSONObject(stringBuilder.toString());

			JSONArray array = jsonObject.getJSONArray("routes");

			// Only the first route and its first leg are used.
			JSONObject route = array.getJSONObject(0);

			JSONArray legs = route.getJSONArray("legs");

			JSONObject leg = legs.getJSONObject(0);

			JSONObject distance = leg.getJSONObject("distance");

			// The distance text keeps only digits and dots, so "12.3 km" gives 12.3 and "1,234 km"
			// gives 1234; a route under one kilometre is given in metres, so "850 m" gives 0.85.
			dist = Double.parseDouble(distance.getString("text").replaceAll(
					"[^\\.0123456789]", ""));
			// Only the " m" suffix is rescaled; other texts are taken as kilometres.
			if (distance.getString("text").endsWith(" m"))
				dist = dist / 1000;

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return dist;
	}

	// Save KMPaths as xls file
	@SuppressWarnings("deprecation")
	public File saveExcel()
	{

		// Total distance is formatted with the device locale, so the decimal separator follows the
		// user's settings.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());

		List<KMPath> kmList = listKMByDate();
		// No saved trip: nothing to export. First and last entries give the period because the
		// list is sorted by date.
		if (kmList.isEmpty())
			return null;
		// Built from the first and last trip dates joined with "-", so exporting again over the
		// same period overwrites the earlier file.
		String fileName = "Relevé_kilométrique_" + kmList.get(0).getNiceDate("-") + "_"
				+ kmList.get(kmList.size() - 1).getNiceDate("-") + ".xls";
		double kmTot = 0;

		// create workbook
		Workbook wb = new HSSFWorkbook();


		// create sheet
		wb.getCreationHelper();
		Sheet sheet = wb.createSheet("new sheet");

		// render values
		int nb_row = 7;
		for (KMPath km : kmList)
		{
			// creating a row to set each km
			Row row = sheet.createRow(nb_row);
			km.create_row(row);
			nb_row += 1;
			kmTot += km.dist;
		}

		// write header
		Row row0 = sheet.createRow(0);
		row0.createCell(0).setCellValue("Relevé Kilométrique");

		// write summary
		Row row2 = sheet.createRow(2);
		row2.createCell(0).setCellValue("Résumé");

		Row row3 = sheet.createRow(3);
		row3.createCell(0).setCellValue("Période");
		row3.createCell(1).setCellValue(kmList.get(0).getNiceDate("/") + " - "
				+ kmList.get(kmList.size() - 1).getNiceDate("/"));

		Row row4 = sheet.createRow(4);
		row4.createCell(0).setCellValue("Total (km)");
		row4.createCell(1).setCellValue(nf.format(kmTot));

		Row row6 = sheet.createRow(6);
		row6.createCell(0).setCellValue("Date");
		row6.createCell(1).setCellValue("Client");
		row6.createCell(2).setCellValue("Distance (km)");
		row6.createCell(3).setCellValue("Adresse de Départ");
		row6.createCell(4).setCellValue("Adresse D'arrivée");

		// Widths are in 1/256 of a character, so 6000 is about 23 characters and 12000 about 47.
		sheet.setColumnWidth(2, 6000);
		sheet.setColumnWidth(3, 12000);
		sheet.setColumnWidth(4, 12000);
		
		File file = new File(Environment.getExternalStoragePublicDirectory
	            (Environment.DIRECTORY_DOWNLOADS), fileName);
		FileOutputStream fileOut;
		try
		{
			fileOut = new FileOutputStream(file);
			wb.write(fileOut);
			fileOut.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A write failure returns null, the same result as having no trips, so callers cannot
			// tell the two apart.
			return null;
		}

		return file;
	}

	// Save KMPaths as csv file
	public File saveCSV()
	{

		String content = "";
		// Semicolons match the separator passed to toCSV, so the summary and the trip rows split
		// into the same columns.
		String sep = ";";
		String endLine = "\n";
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());

		List<KMPath> kmList = listKMByDate();
		if (kmList.isEmpty())
			return null;
		String fileName = "Relevé_kilométrique_" + kmList.get(0).getNiceDate("-") + "_"
				+ kmList.get(kmList.size() - 1).getNiceDate("-") + ".csv";

		String tmp = "";
		double kmTot = 0;

		for (KMPath km : kmList)
		{
			tmp = tmp + km.toCSV(sep);
			kmTot += km.dist;
		}

		// Mirrors the xls layout: title, blank line, summary with period and total, blank line,
		// column headings, then the trip rows.
		content = content + "Relevé Kilométrique" + endLine + endLine + "Résumé"
				+ endLine + "Période" + sep + kmList.get(0).getNiceDate("/") + " - "
				+ kmList.get(kmList.size() - 1).getNiceDate("/") + endLine + "Total (km)" + sep
				+ nf.format(kmTot) + endLine + endLine
				+ "Date;Client;Distance (km);Adresse de Départ; Adresse D'arrivée" + endLine + tmp;

		File file = new File(Environment.getExternalStoragePublicDirectory
	            (Environment.DIRECTORY_DOWNLOADS), fileName);
		       
		try
		{
			// Writes the whole text as UTF-8, replacing any file of the same name, so accented
			// headings survive.
			FileUtils.write(file, content, "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return file;
	}

	// Favorites
	public void saveFAV(KMPath path)
	{
		// Favorites reuse the trip storage scheme under their own prefix, so a favorite and a trip
		// may share an id.
		String km_id = addFAVPrefix(path.getId());
		try
		{
			ffManager.writeFile("", km_id + JSON, gson.toJson(path));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public KMPath getFAV(int id)
	{
		String km_id = addFAVPrefix(id);
		String content = "";
		try
		{
			content = ffManager.readFile("", km_id + JSON);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return gson.fromJson(content, KMPath.class);
	}

	public void deleteFAV(int id)
	{
		String km_id = addFAVPrefix(id);
		ffManager.deleteFileOrFolder(km_id + JSON);
	}

	public List<Integer> listFAVId()
	{
		List<Integer> idList = new ArrayList<Integer>();
		File[] kmList = ffManager.listFilesFromMainFolder();
		for (int i = 0; i < kmList.length; i++)
		{
			// Same name parsing as listKMId, with the favorite prefix.
			if (kmList[i].getName().contains(FAV_PREFIX))
				idList.add(Integer.parseInt(removeJSONsufix(removeFAVPrefix(kmList[i]
						.getName()))));
		}
		return idList;
	}

	public List<KMPath> listFAV()
	{
		List<KMPath> kmList = new ArrayList<KMPath>();
		List<Integer> idList = listFAVId();
		for (int i = 0; i < idList.size(); i++)
			kmList.add(getFAV(idList.get(i)));
		// Favorites are sorted by id only; there is no date-ordered variant.
		Collections.sort(kmList, new Comparator<KMPath>()
		{
			public int compare(KMPath km1, KMPath km2)
			{
				return km1.getId() > km2.getId() ? 1
						: (km1.getId() < km2.getId() ? -1 : 0);
			}
		});
		return kmList;
	}

}
