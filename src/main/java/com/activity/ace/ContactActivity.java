/*
 * Lists contact names from the web service and opens a detail screen for the tapped contact.
 * onCreate decodes the WSConnection from the JSON extras, reads the type and, for customers,
 * parses the provider id, then runs MyAsyncTask. The task shows a cancellable progress dialog,
 * fills the shared _contact field in the background, and on completion calls loadListContact to
 * show first and last names through an ArrayAdapter. onItemClick serializes the tapped contact
 * back to JSON and passes it to ContactActivityChild under "contact".
 */
package com.activity.ace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Contact;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	String _type;
	ListView _contactList;
	String[] _contactNameList;
	/**
	 * Left at 0 for providers; only the customer path reads it.
	 */
	int _providerID;
	List<Contact> _contact = null;
	WSConnection _connectData;
	ProgressDialog dialog;
	MyAsyncTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_contact);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		String data = this.getIntent().getExtras().getString("connectData");
		_type = this.getIntent().getExtras().getString("type");
		_connectData = gson.fromJson(data, WSConnection.class);

		if (_type.equalsIgnoreCase("CUSTOMER"))
			_providerID = Integer.parseInt(this.getIntent().getExtras().getString("providerID"));
		
		task = new MyAsyncTask();
		task.execute();
	}

	private void loadListContact(List<Contact> listContact) {

		// L'affichage des différents contacts
		if(listContact != null){
			// The names array parallels the list, so adapter position i matches _contact.get(i) in
			// onItemClick; this holds because the caller passes _contact itself.
			_contactNameList = new String[listContact.size()];
			for (int i = 0; i < listContact.size(); i++) {
				// A null first or last name shows as "null" through string concatenation.
				_contactNameList[i] = listContact.get(i).getFirstname() + " "
						+ listContact.get(i).getLastname();
			}
	
			ArrayAdapter<String> listAdapter;
	
			listAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, _contactNameList);
	
			// _contactList was looked up in doInBackground, which always runs before onPostExecute
			// calls this method.
			_contactList.setAdapter(listAdapter);
			_contactList.setOnItemClickListener(this);
		}else{
			Log.w("Contact", "Null");
			WSTools tools = new WSTools();
			tools.lostConnection();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Gson gson = new Gson();
		Intent contactActivityChild = new Intent(ContactActivity.this,
				ContactActivityChild.class);
		// ContactActivityChild reads the same "contact" key and decodes it with Gson.
		String contact = gson.toJson(_contact.get(position));
		contactActivityChild.putExtra("contact", contact);
		startActivity(contactActivityChild);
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
        }
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	// Chargement des contacts dans une thread asynchrone
		public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
			private volatile boolean running = true;  // Permet de gérer l'arrêt de la thread
	        
			@Override
		    protected void onPreExecute() {
		       super.onPreExecute();
	           lockScreenOrientation();		// Blocage de la rotation

	           // Initialisation et lancement de la popup indiquant que les données sont en train d'être téléchargées
	           dialog = ProgressDialog.show(ContactActivity.this,
	        		   					getString(R.string.title_activity_contact), 
	        		   					getString(R.string.Loading));
	           dialog.setCancelable(true);
	           dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
						ContactActivity.this.finish();
					}
				});
	           dialog.show();
		    }
			@Override
			protected void onCancelled() {
				running = false;		// La variable est à false lorsque la phase de chargement est annulée
		    }
			@Override
			protected Void doInBackground(Void... params) {
				if(running){
					WebService ws = new WebService();
					// Assigned here so loadListContact can use it later on the UI thread.
					_contactList = findViewById(R.id.contactList);
					if (_type.equalsIgnoreCase("PROVIDER")) {
						try {
							// On an exception _contact stays null, so loadListContact takes the
							// lostConnection path; only this provider branch also logs a warning.
							_contact = ws.getPContact(_connectData.getUserKey());
						} catch (Exception e) {
							e.printStackTrace();
							Log.w("CONTACTTASK", "Failed to load Contacts", e);
						}
					} else {
						try {
							_contact = ws.getCContact(_connectData.getUserKey(), _providerID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The result travels through the _contact field, not the return value, which is
				// why the task is typed Void.
				return null;
			}
			@Override
			protected void onPostExecute(Void unused) {
				// The dialog is dismissed and rotation released before the list is bound.
				dialog.dismiss();
				unlockScreenOrientation();
				loadListContact(_contact);
			}
			
			// Bloque la rotation du device
			private void lockScreenOrientation() {
			    int currentOrientation = getResources().getConfiguration().orientation;
			    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    } else {
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);                    
			    }
			}
			// Débloque la rotation du device
			private void unlockScreenOrientation() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
}
