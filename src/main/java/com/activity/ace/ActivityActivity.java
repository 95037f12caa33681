/*
 * Shows a list of activity entries fetched from a web service and offers to download the file
 * behind an entry when it is tapped. onCreate decodes a WSConnection from JSON in the intent
 * extras, reads the type, and starts MyAsyncTask. The task shows a cancellable progress dialog,
 * locks rotation, and calls the provider or customer fetch off the main thread. It then hands the
 * result to loadListActivity, which binds it to the ListView through ActivityAdapter and keeps it
 * in _activity so onItemClick can look up the tapped entry by position.
 */
package com.activity.ace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Activity;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ActivityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * _providerID is only filled when the type is CUSTOMER; for PROVIDER it stays null and is
	 * never parsed.
	 */
	String _type, _providerID;
	ListView _activityList;
	/**
	 * _activity is the list shown and indexed by onItemClick; _listActivity is written by the
	 * background thread and only copied into _activity after a successful load.
	 */
	List<Activity> _activity = null, _listActivity = null;
	WSConnection _connectData;
	ProgressDialog dialog;
	
	/**
	 * Position of the last tapped file entry, read by the dialog listener when a button is
	 * pressed.
	 */
	int _position;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running task.
	 */
	MyAsyncTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		Bundle extras = getIntent().getExtras();
		// The extras must be present and hold "connectData" as JSON of a WSConnection; a missing
		// bundle throws here.
		String data = extras.getString("connectData");
		_type = extras.getString("type");

		_connectData = gson.fromJson(data, WSConnection.class);

		// Any type other than PROVIDER takes the customer path in doInBackground. For a type that
		// is neither, _providerID stays null, Integer.parseInt(null) throws inside the caught
		// block, and the list ends up null.
		if (_type.equalsIgnoreCase("CUSTOMER"))
			_providerID = extras.getString("providerID");

		// Started last because doInBackground reads _type, _connectData and _providerID set above.
		task = new MyAsyncTask();
		task.execute();
	}

	
	
	/**
	 * Runs on the UI thread from onPostExecute. A null list means the fetch threw or the task was
	 * no longer running, and WSTools.lostConnection is called instead of showing anything.
	 */
	private void loadListActivity(List<Activity> listActivity) {

		// L'affichage des différentes activitées
		if(listActivity != null){
			_activity = listActivity;
			_activityList = findViewById(R.id.activityList);
			ActivityAdapter adapter = new ActivityAdapter(this, _activity);
	
			_activityList.setAdapter(adapter);
			_activityList.setOnItemClickListener(this);
		}
		else{
			WSTools tools = new WSTools();
			tools.lostConnection();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

		// Only entries whose action contains "File" (case-sensitive), such as FileDownloaded or
		// FileDeleted, open a dialog; folder, customer and null actions are ignored.
		if (_activity.get(position).getAction() != null)
			if (_activity.get(position).getAction().indexOf("File") != -1) {
				_position = position;
	
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The download uses the URL and title of the entry at _position
								// when Oui is pressed; an InterruptedException from getFile is
								// only printed.
								DownloadFile dl = new DownloadFile(
										_activity.get(_position).getElementURL(),
										_activity.get(_position).getElementURL(),
										_activity.get(_position).getElementTitle(),
										getApplicationContext());
	
								try {
									dl.getFile();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								break;
	
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.cancel();
								break;
						}
					}
				};
	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("Oui", dialogClickListener);
				builder.setNegativeButton("Non", dialogClickListener);
	
				builder.setMessage("Souhaitez-vous télécharger le fichier: \""
						+ _activity.get(_position).getElementTitle() + "\" ?");
				builder.show();
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The up button finishes this screen instead of navigating elsewhere.
		boolean result;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
				result = true;
	            break;
	        default:
				result = super.onOptionsItemSelected(item);
        }
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the menu built by BaseActivity is displayed.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	// Chargement des activités dans une thread asynchrone
		// La méthode onPreExecute affiche la popup de chargement, doInBackground récupère les activités
		// La méthode onPostExecute permet de fermer la popup du ProgressDialog et l'affichage des informations récupérées
		public class MyAsyncTask extends AsyncTask<Void, Integer, List<Activity>> {
			
			private volatile boolean running = true;  // Permet de gérer l'arrêt de la thread
	        
			@Override
		    protected void onPreExecute() {
		       super.onPreExecute();
	           lockScreenOrientation();		// Blocage de la rotation

	           // Initialisation et lancement de la popup indiquant que les données sont en train d'être téléchargées
	           dialog = ProgressDialog.show(ActivityActivity.this,
	        		   					getString(R.string.title_activity_activity), 
	        		   					getString(R.string.Loading));
	           // Cancelling the dialog, for example with back, cancels the task with interruption
	           // and closes the screen.
	           dialog.setCancelable(true);
	           dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
						ActivityActivity.this.finish();
					}
				});
	           dialog.show();
		    }
			@Override
			protected void onCancelled() {
				// running is checked only once at the start of doInBackground, so a cancel during
				// the web call does not stop it. For a cancelled task AsyncTask calls onCancelled
				// instead of onPostExecute, so no list is loaded.
				running = false;		// La variable est à false lorsque la phase de chargement est annulée
		    }
		    @Override
		    protected List<Activity> doInBackground(Void... params) {
		    	List<Activity> result = null;
		    	
            	if(running){
		
            		WebService ws = new WebService();
            		
            		if (_type.equalsIgnoreCase("PROVIDER")) {
            			try {
            				// On any exception _listActivity keeps its previous value, null on the
            				// first load, which leads to the lostConnection path.
            				_listActivity = ws.getPActivity(_connectData.getUserKey(), 50);
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		} else {
            			try {
            				_listActivity = ws.getCActivity(_connectData.getUserKey(), Integer.parseInt(_providerID), 50);
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            		result = _listActivity;
            	}
		    // Null when the task was already cancelled before the work started.
		    return result;
		    }
		    @Override
		    protected void onPostExecute(List<Activity> result) {
		       dialog.dismiss();		// on ferme la popup
		       unlockScreenOrientation();	// Restauration de la rotation du téléphone.
		       loadListActivity(result);	// on affiche les résultats
		    }
		    
		    // Bloque la rotation du device
			private void lockScreenOrientation() {
			    // Pins the current orientation so a rotation cannot recreate the activity while
			    // the dialog and task still refer to it.
			    int currentOrientation = getResources().getConfiguration().orientation;
			    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    } else {
			        // Any orientation other than portrait, including undefined, is pinned as
			        // landscape.
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);                    
			    }
			}
			// Débloque la rotation du device
			private void unlockScreenOrientation() {
				// Hands orientation back to the sensor once loading is over.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
}
