/*
 * Stores each alert as a Gson JSON file in a private app directory, with the alert's id as the
 * file name. add_alerte writes a file. modif_alerte and update_alerte first read the stored file,
 * then delete it and write it again through add_alerte. get_alertes and Modif_alertes read every
 * file in the directory. They return the alerts dated after a cutoff 30 days back and delete the
 * files of older ones. get_alerte then picks one alert out of such a list by id.
 */
package com.norlelix.alerterh;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.norlelix.tools.FFManager;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Alerte_Manager_File implements Alerte_Manager {
	private ContextWrapper cw;
	/**
	 * This one name is passed both to FFManager and to getDir, which names the private directory
	 * that holds one JSON file per alert.
	 */
	private String MAIN_FOLDER = "Alerte"; // Folder name on the filesystem
	private FFManager ffManager;
	private Gson gson;
	private File main_dir;

	public Alerte_Manager_File(ContextWrapper cw) {
		this.cw = cw;
		this.ffManager = new FFManager(MAIN_FOLDER, cw);
		this.gson = new Gson();
		// getDir creates the directory if needed, so main_dir exists before any read or write
		// below.
		this.main_dir = this.cw.getDir(this.MAIN_FOLDER, Context.MODE_PRIVATE);

	}

	@Override
	public void add_alerte(Alerte alerte) {
		Log.v("AlertManager_File add_alerte ", "Début");
		Log.v("AlertManager_File add_alerte ", "alerte = " + alerte);

		// The file name is the decimal id, so an alert with id 42 lives in file "42". Two alerts
		// with the same id share one file, and the later write wins.
		String nomfile = Integer.toString(alerte.getId());
		Log.v("AlertManager_File add_alerte ", "nomfile = " + nomfile);

		File file = new File(this.main_dir, nomfile);

		try {

			Log.v("AlertManager_File add_alerte ", "Try début");
			// FileWriter truncates an existing file, which lets the update paths rewrite an alert
			// in place. The JSON is written in the platform default charset, which matches the
			// charset used by the reads below.
			FileWriter writer = new FileWriter(file);
			writer.write(gson.toJson(alerte));
			writer.close();
			Log.v("AlertManager_File add_alerte ", "Try Fin");
		} catch (IOException e) {
			Log.v("AlertManager_File add_alerte ", "IOException = " + e);
			e.printStackTrace();
		}

		Log.v("AlertManager_File add_alerte ", "Fin");
	}

	@Override
	public void modif_alerte(Alerte myAlerte, boolean value) {
		Log.v("AlertManager_File modif_alerte ", "Début");
		Log.v("AlertManager_File modif_alerte ", "myAlerte = " + myAlerte);

		int id = myAlerte.getId();
		Log.v("AlertManager_File modif_alerte ", "id = " + id);

		String nomfile = Integer.toString(myAlerte.getId());
		Log.v("AlertManager_File modif_alerte ", "nomfile = " + nomfile);

		File file = new File(main_dir, nomfile);
		JsonParser parser = new JsonParser();
		try {
			Log.v("AlertManager_File modif_alerte ", "Try - jsonelement");

			// An alert that was never saved has no file, so the read raises IOException and
			// nothing is written. This method therefore only changes alerts already on disk.
			JsonElement jsonelement = parser.parse(FileUtils.readFileToString(file, Charset.defaultCharset()));
			Alerte tempAlerte = gson.fromJson(jsonelement, Alerte.class);

			Log.v("AlertManager_File modif_alerte ", "Try - tempAlerte origin = " + tempAlerte);

			// The flag is set on the caller's object, and that object is what add_alerte writes.
			// The copy parsed from disk is only logged.
			myAlerte.setIsShared(value);

			Log.v("AlertManager_File modif_alerte ", "Try - tempAlerte after modif = " + tempAlerte);

			// If add_alerte then hits an IOException, it only logs the error, so the file stays
			// deleted.
			file.delete();
			this.add_alerte(myAlerte);

			Log.v("AlertManager_File modif_alerte ", "Try - End ");

		} catch (JsonIOException e) {
			Log.v("AlertManager_File modif_alerte ", "JsonIOException  = " + e);
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			Log.v("AlertManager_File modif_alerte ", "JsonSyntaxException  = " + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("AlertManager_File modif_alerte ", "IOException  = " + e);
			e.printStackTrace();
		}

		Log.v("AlertManager_File modif_alerte ", "Fin");

	}

	@Override
	public void update_alerte(Alerte myAlerte) {
		
		Log.v("AlertManager_File update_alerte ", "Début");
		Log.v("AlertManager_File update_alerte ", "myAlerte = " + myAlerte);

		int id = myAlerte.getId();
		Log.v("AlertManager_File update_alerte ", "id = " + id);

		String nomfile = Integer.toString(myAlerte.getId());
		Log.v("AlertManager_File update_alerte ", "nomfile = " + nomfile);

		File file = new File(main_dir, nomfile);
		JsonParser parser = new JsonParser();
		try {
			Log.v("AlertManager_File update_alerte ", "Try - jsonelement");

			JsonElement jsonelement = parser.parse(FileUtils.readFileToString(file, Charset.defaultCharset()));
			Alerte tempAlerte = gson.fromJson(jsonelement, Alerte.class);

			Log.v("AlertManager_File update_alerte ", "Try - tempAlerte before file.delete() = " + tempAlerte);

			// This is the same read-then-rewrite as modif_alerte, except that the caller's alert
			// replaces the stored one unchanged.
			file.delete();
			this.add_alerte(myAlerte);

			Log.v("AlertManager_File update_alerte ", "Try - End ");

		} catch (JsonIOException e) {
			Log.v("AlertManager_File update_alerte ", "JsonIOException  = " + e);
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			Log.v("AlertManager_File update_alerte ", "JsonSyntaxException  = " + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("AlertManager_File update_alerte ", "IOException  = " + e);
			e.printStackTrace();
		}

		Log.v("AlertManager_File update_alerte ", "Fin");

	}

	@Override
	public List<Alerte> get_alertes() {
		List<Alerte> resultat = new ArrayList<Alerte>();

		JsonParser parser = new JsonParser();
		Log.v("Alerte_Manager_File get_alertes ", "Début");

		// Each call rescans the directory, so the result reflects every write made through any
		// instance.
		for (File alertFile : main_dir.listFiles()) {
			Log.v("Alerte_Manager_File get_alertes ", "For début alertFile.getName() = " + alertFile.getName());
			Log.v("Alerte_Manager_File get_alertes ", "For début alert.getPath() = " + alertFile.getPath());

			try {

				Log.v("Alerte_Manager_File get_alertes ", "For try début");
				// A file that fails to parse ends in one of the catches below. It is skipped but
				// left on disk.
				JsonElement jsonelement = parser.parse(FileUtils.readFileToString(alertFile, Charset.defaultCharset()));

				// Read the raw file content for logging
				StringBuilder text = new StringBuilder();
				try {
					BufferedReader br = new BufferedReader(new FileReader(alertFile));
					String line;

					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					br.close();
				} catch (IOException e) {
				}
				Log.v("Alerte_Manager_File get_alertes ", "For text = " + text.toString());

				Log.v("Alerte_Manager_File get_alertes ", "For Before alerte");
				Alerte alerte = gson.fromJson(jsonelement, Alerte.class);
				Log.v("Alerte_Manager_File get_alertes ", "For After alerte = " + alerte);

				// The cutoff is now minus 30 days, recomputed for each file. For example, if run
				// on the 31st of a month, the cutoff is the 1st at the same time of day.
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -30);
				Date cutoff = new Date();
				cutoff.setTime(c.getTime().getTime());
				
					// An alert dated exactly at the cutoff passes neither test, so it is neither
					// returned nor deleted. Newer alerts are returned; older ones have their file
					// removed and are left out of the result.
					if (alerte.getDate().compareTo(cutoff) > 0) {
						resultat.add(alerte);
					}
					if (alerte.getDate().compareTo(cutoff) < 0) {
						alertFile.delete();
					}
					
				Log.v("Alerte_Manager_File get_alertes ", "For try Fin");

			} catch (JsonIOException e) {
				Log.v("Alerte_Manager_File get_alertes ", "For Exception JsonIOException = " + e);
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				Log.v("Alerte_Manager_File get_alertes ", "For Exception JsonSyntaxException = " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("Alerte_Manager_File get_alertes ", "For Exception IOException = " + e);
				e.printStackTrace();
			}

		}

		Log.v("Alerte_Manager_File get_alertes ", "resultat.size() = " + resultat.size());
		Log.v("Alerte_Manager_File get_alertes ", "Fin");
		return resultat;

	}

	/**
	 * The alert of the list with the given id (lists follow the directory's order, not the ids),
	 * or null.
	 */
	static Alerte get_alerte(List<Alerte> liste, int id) {
		// This is a linear scan returning the first match, so with duplicate ids the one earliest
		// in list order wins.
		for (Alerte a : liste) {
			if (a.getId() == id)
				return a;
		}
		return null;
	}

	/**
	 * Repeats the load-and-prune pass of get_alertes without the logging; pos is not read.
	 */
	public List<Alerte> Modif_alertes(int pos) {

		List<Alerte> resultat = new ArrayList<Alerte>();

		JsonParser parser = new JsonParser();

		for (File alertFile : main_dir.listFiles()) {
			try {
				JsonElement jsonelement = parser.parse(FileUtils.readFileToString(alertFile, Charset.defaultCharset()));

				Alerte alerte = gson.fromJson(jsonelement, Alerte.class);
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -30);
				Date cutoff = new Date();
				cutoff.setTime(c.getTime().getTime());
					if (alerte.getDate().compareTo(cutoff) > 0) {
						resultat.add(alerte);
					}
					if (alerte.getDate().compareTo(cutoff) < 0) {
						alertFile.delete();
					}
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return resultat;

	}

}
