/*
 * Shows the contents of one remote folder as a list and lets the user open subfolders or download
 * files. onCreate reads the serialized connection, the user type, the folder id and, for
 * customers, a provider id from the intent. volleyLoadFiles then asks the web service for that
 * folder through the shared Volley queue while a progress dialog is shown. The response is kept in
 * _folderBis, and loadFiles turns its subfolders and files into name arrays for FilesAdapter,
 * which lists folders first. Tapping a folder starts a new instance of this activity for it;
 * tapping a file asks for confirmation and hands the file to DownloadFile.
 */
package com.activity.ace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.GsonRequest;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.File;
import com.norlelix.ws.v1.Folder;
import com.norlelix.ws.v1.FolderDataPackage;
import com.norlelix.ws.v1.FolderDataPackageBis;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;

import java.util.ArrayList;

public class FilesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Arrives as JSON in the intent and is serialized again to pass to each subfolder screen.
	 */
	private WSConnection _connectData;
	private String _url;
	/**
	 * Compared without case: "PROVIDER" chooses one base URL and URL shape, any other value the
	 * other.
	 */
	private String _type;
	/**
	 * Read from the intent only for "CUSTOMER", then inserted into the request URL and forwarded
	 * to subfolder screens.
	 */
	private String _providerID;
	/**
	 * A value of 0 means the root folder, which gets a fixed title instead of the folder's name.
	 */
	private int _folderID;
	ListView _filesList;
	String[] _filesNameList;
	/**
	 * Holds the subfolder names in list order; its length is the boundary between folder rows and
	 * file rows in onItemClick.
	 */
	String[] _subFolderNameList;
	ArrayList<FolderDataPackage> _subFolderList;
	FolderDataPackageBis _folderBis;
	private RequestQueue _requestQueue;
	private GsonRequest _gsonRequest;
	private Gson _gson;
	private VolleyService vs;
	ProgressDialog dialog;
	/**
	 * Set on each file tap and read later, when the dialog's Yes button is pressed.
	 */
	int _filePosition = 0;

	String[] _listActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);

		MyCompanyFiles app = (MyCompanyFiles) getApplication();
		_requestQueue = app.getVolleyRequestQueue();
		setContentView(R.layout.activity_files);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		// getExtras() is used without a null check, so this activity must be started with these
		// extras present.
		String data = getIntent().getExtras().getString("connectData");
		_type = getIntent().getExtras().getString("type");
		_folderID = getIntent().getExtras().getInt("folderID");
		_connectData = gson.fromJson(data, WSConnection.class);

		if (_type.equalsIgnoreCase("CUSTOMER")) {
			_providerID = getIntent().getExtras().getString("providerID");
		}

		vs = new VolleyService();
		if (_type.equalsIgnoreCase("PROVIDER")) {
			_url = vs.getFolderUrl(true);
		} else {
			_url = vs.getFolderUrl(false);
		}

		// This only queues the request; the list view found below is filled later from the
		// response callback, after onCreate has returned.
		volleyLoadFiles(_url, _folderID);

		_filesList = findViewById(R.id.filesList);

		_filesList.setOnItemClickListener(this);

		_filesList.setBackgroundColor(this.getResources().getColor(android.R.color.white));

	}

	private void loadListFiles(String[] p_fileNameList, String[] p_folder) {

		// Called right after loadFiles sets a title, so this title is the one that stays; the root
		// shows "Fichiers".
		if (_folderID != 0) {
			getActionBar().setTitle(_folderBis.getFolder().getName());

		} else {
			getActionBar().setTitle("Fichiers");
		}
		_filesList.setAdapter(new FilesAdapter(this, p_fileNameList, p_folder));
	}

	@Override
	public void onItemClick(AdapterView<?> p_parent, View p_view, final int p_position, long p_id) {
		// Folders occupy the first rows, as in FilesAdapter, so any position below the folder
		// count is a folder.
		if (p_position < _subFolderNameList.length) {
			Gson gson = new Gson();
			String connectData = gson.toJson(_connectData);
			Intent filesIntent = new Intent(FilesActivity.this, FilesActivity.class);
			filesIntent.putExtra("type", _type);
			filesIntent.putExtra("connectData", connectData);
			// Ids are read in the same order as the names, so folderIds[p_position] belongs to the
			// tapped row.
			int[] folderIds = new int[_folderBis.getSubfolders().size()];
			for (int i = 0; i < folderIds.length; i++) {
				folderIds[i] = _folderBis.getSubfolders().get(i).getId();
			}
			filesIntent.putExtra("folderID", folderIds[p_position]);

			if (_type.equalsIgnoreCase("CUSTOMER")) {
				filesIntent.putExtra("providerID", _providerID);
			}

			startActivity(filesIntent);
		} else {
			// File rows follow the folders: with 3 subfolders, position 4 is file index 1.
			_filePosition = p_position - _subFolderNameList.length;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					// Uses the application context, so the download lookup does not depend on this
					// activity still being alive.
					DownloadFile dl = new DownloadFile(_folderBis.getFiles().get(_filePosition).getUrl(), _folderBis
							.getFiles().get(_filePosition).getUrl(), _folderBis.getFiles().get(_filePosition).getName(),
							getApplicationContext());

					try {
						dl.getFile();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			});

			builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.setMessage("Souhaitez-vous télécharger le fichier: " + "\""
					+ _folderBis.getFiles().get(p_position - _subFolderNameList.length).getName() + "\" ?");

			builder.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void volleyLoadFiles(String p_url, int p_folderId) {

		if (p_folderId == _folderID) {
			p_folderId = _folderID;
		}

		// For "PROVIDER" the URL is base + user key + folder segment + id; otherwise the provider
		// segment and provider id sit between the key and the folder segment.
		if (_type.equalsIgnoreCase("PROVIDER")) {
			p_url = p_url + _connectData.getUserKey() + vs.getMCF_FOLDER() + p_folderId;
		} else {
			p_url = p_url + _connectData.getUserKey() + vs.getMCF_PROVIDER() + _providerID + vs.getMCF_FOLDER()
					+ p_folderId;
		}

		dialog = ProgressDialog.show(FilesActivity.this, this.getString(R.string.title_activity_files), this.getString(R.string.Loading));
		// Cancelling the dialog, for example with Back, finishes the activity rather than leaving
		// an empty list on screen.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
		dialog.show();

		_gsonRequest = new GsonRequest<FolderDataPackageBis>(Request.Method.GET, p_url, FolderDataPackageBis.class,
				null, new Response.Listener<FolderDataPackageBis>() {

					@Override
					public void onResponse(FolderDataPackageBis response) {
						// Kept in a field because loadFiles, loadListFiles and onItemClick all
						// read the folder, its subfolders and its files from it later.
						_folderBis = response;

						dialog.dismiss();

						loadFiles();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure _folderBis stays null, so the list stays empty until
						// onRestart tries again.
						dialog.dismiss();
						Toast.makeText(FilesActivity.this, "Error while getting JSON: " + error.getMessage(),
								Toast.LENGTH_LONG).show();

					}

				});
		// The tag is this activity, which is the key onStop passes to cancelAll.
		_gsonRequest.setTag(this);
		_requestQueue.add(_gsonRequest);
	}

	private void loadFiles() {
		if (_folderID != 0) {
			getActionBar().setTitle(_folderBis.getFolder().getName());

		} else {
			getActionBar().setTitle("Racine");
		}

		if (_folderBis.getSubfolders() != null) {
			_subFolderNameList = new String[_folderBis.getSubfolders().size()];
			for (int i = 0; _subFolderNameList.length > i; i++) {
				_subFolderNameList[i] = _folderBis.getSubfolders().get(i).getName();
			}
		} else {
			// onItemClick relies on a non-null folder list
			_subFolderNameList = new String[0];
		}

		if (_folderBis.getFiles() != null) {
			_filesNameList = new String[_folderBis.getFiles().size()];

			for (int i = 0; _filesNameList.length > i; i++) {
				_filesNameList[i] = _folderBis.getFiles().get(i).getName();
			}
		} else {
			// FilesAdapter counts a null file array as zero rows.
			_filesNameList = null;
		}

		loadListFiles(_filesNameList, _subFolderNameList);
	}

	@Override
	protected void onStop() {
		// Cancels pending requests so that no response is handled after the screen stops;
		// onRestart loads the folder again if it had not arrived.
		_requestQueue.cancelAll(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A null _folderBis means the earlier request failed or was cancelled in onStop, so the
		// old dialog is closed before volleyLoadFiles shows a new one.
		if (_folderBis == null) {
			dialog.dismiss();
			volleyLoadFiles(_url, _folderID);
		}
	}

}
