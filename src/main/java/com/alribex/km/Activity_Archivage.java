/*
 * Shows one archive of kilometre trips: it rebuilds the archive from a Gson JSON extra, lists the
 * archive's trips read from Database_IK, and writes the trip count and total distance back to the
 * archive. onCreate wires the views and the adapter; onResume then reloads the trips by archive
 * id, refreshes the list and commits the totals. Adding or tapping a trip opens KMNewPathActivity
 * with that trip as JSON and the archive id. The menu saves the label, deletes the archive after
 * confirmation, or exports the trips to an .xls file and sends it by mail or to Login_km_ndf.
 */
package com.alribex.km;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.Login_km_ndf;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Archivage extends BaseActivity {
	
	Button add_path;
	ListView list_path;
	TextView resume;
	EditText label;
	
	Database_IK db_ik;
	
	/**
	 * Archive being shown. Its id keys every database call here, and commit writes it back in
	 * onResume and on the done action.
	 */
	Archivage_KMPath archivage;
	/**
	 * Backing list for the adapter. onResume swaps in a new list, which still works because the
	 * adapter reads this field on each call rather than keeping its own copy.
	 */
	List<KMPath> paths = new ArrayList<KMPath>();
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove icone 
		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_activity__archivage);
		add_path = findViewById(R.id.archivage_add_path);
		label = findViewById(R.id.archivage_title);
		list_path = findViewById(R.id.list_path);
		resume = findViewById(R.id.archivage_resume);

		Intent intent = getIntent();
		Gson gson = new Gson();
		// The caller must pass the serialized archive under "Archivage". Without it fromJson
		// yields null and getLabel on the next line throws.
		archivage = gson.fromJson(intent.getStringExtra("Archivage"),Archivage_KMPath.class);
		label.setText(archivage.getLabel());
		
		db_ik = new Database_IK(getApplicationContext());

		// setListView has to run here, because onResume, which follows onCreate, casts the list's
		// adapter to BaseAdapter.
		setAction();
		setListView();

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume brings in trips added or changed in KMNewPathActivity.
		// getPaths returns them newest id first.
		paths = db_ik.getPaths(archivage.getId());
		((BaseAdapter)list_path.getAdapter()).notifyDataSetChanged();
		
		double sum_dist = 0.0;
		for (KMPath p : paths){
			sum_dist += p.getDist();
		}
		// The total is rounded to two decimals. For example, 12.345 becomes 1234.5, rounds to
		// 1235, and is divided by 100.0 to give 12.35, so the text reads "3 trajet(s)/ 12.35 km".
		resume.setText(paths.size() + " trajet(s)/ "+Math.round(sum_dist*100)/100.0 + " km");
		
		archivage.setNb_path(paths.size());
		archivage.setSum_distance(sum_dist);
		// Stores the refreshed count and total so that other screens reading the archive see
		// current figures.
		archivage.commit(db_ik);
		
		
		// Close Keyboard
		if ( getCurrentFocus() !=null){
			InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
		}
		
	}

	void setAction(){
		add_path.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent();

				i.setClass(Activity_Archivage.this, KMNewPathActivity.class);
				Database_IK ik;
				ik = new Database_IK(getApplicationContext());
				// create_path inserts a default KMPath row right away, so the new trip already has
				// a database id when the editor opens.
				KMPath p = ik.create_path(archivage.getId());

				Gson gson = new Gson();
				String json = gson.toJson(p);
				i.putExtra("Path",json);
				i.putExtra("id_archivage",archivage.getId());
				startActivity(i);

			}
		});
	}

	void setListView(){
		list_path.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call, and convertView is never reused.
				View v = getLayoutInflater().inflate(R.layout.item_list_path, parent,false);
				
				TextView p_label = v.findViewById(R.id.path_label);
				TextView p_date = v.findViewById(R.id.path_date);
				TextView p_client = v.findViewById(R.id.path_client);
				TextView p_add1 = v.findViewById(R.id.path_start_adresse);
				TextView p_add2 = v.findViewById(R.id.path_end_adresse);
				TextView p_dist = v.findViewById(R.id.path_sum_km);
				
				KMPath path = paths.get(position);

				p_label.setText(path.getName());
				// Every comma in the stored date string is shown as a slash.
				p_date.setText(path.getDate().replace(",", "/"));
				p_client.setText(path.getClient());
				p_add1.setText(path.getAdd_1());
				p_add2.setText(path.getAdd_2());
				p_dist.setText(Double.toString(path.getDist()) + " km ");
				
				return v;

			}

			@Override
			public long getItemId(int position) {
				// Item ids are always 0, so the click handler indexes paths by position instead.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public int getCount() {
				return paths.size();
			}
		});

		list_path.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent i = new Intent();
				i.setClass(Activity_Archivage.this, KMNewPathActivity.class);

				KMPath path = paths.get(position);
				Gson gson = new Gson();
				String json = gson.toJson(path);
				i.putExtra("Path",json);
				i.putExtra("id_archivage",archivage.getId());

				startActivity(i);
			}
		});

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity__archivage, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		// Archivage Actions - Doné
		else if (id == R.id.archivage_action_done ){

			// Gestion du changement du nom par utilisateur

			if (archivage.getIsModify()){
				// When the label has already been marked as changed by the user, the typed text
				// simply replaces it.
				archivage.setLabel(label.getText().toString());
			}else{
				String mDefaultName = archivage.getDefaultName();
				String mDefaultLabel = label.getText().toString();

				// For example, with defaultName "Juin 2017" and typed text "Trajets clients", the
				// texts differ, so isModify becomes true and defaultName becomes "Trajets
				// clients".
				if (!mDefaultLabel.equals(mDefaultName)){
					archivage.setIsModify(true);
				}
				archivage.setDefaultName(label.getText().toString());
			}

			// The label is set in both branches before a fresh helper commits the archive row.
			archivage.setLabel(label.getText().toString());
			archivage.commit(new Database_IK(getApplicationContext()));
			finish();
			return true;
		}

		// Archivage Actions - Suprimer
		else if (id == R.id.archivage_action_delete){
			deleteKM();
			return true;
		}
		// Achivage Actions-  Partager
		else if (id == R.id.archivage_action_share){
			shareKM();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void deleteKM(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.km_deleteTitle)
		.setMessage(R.string.km_deleteKM)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Database_IK db = new Database_IK(getApplicationContext());
				// deleteArchivage removes the archive's trips as well as the archive row, so the
				// screen is closed right after.
				db.deleteArchivage(archivage.getId());
				finish();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}

	public void shareKM(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.km_share_title)
		.setMessage(R.string.km_share_msg)
		.setPositiveButton(R.string.km_share_send, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				shareKM_mail();
			}
		})
		.setNegativeButton(R.string.ndf_en_plateforme, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				shareKM_new();
			}
		}).show();
	}
	
	// partage via la plateforme !!!
	public void shareKM_new(){
        Database_IK db = new Database_IK(getApplicationContext());
        // saveExcel returns null when the archive has no trips or the file write fails. In that
        // case this method does nothing, and no error toast is shown.
        File mFile = db.saveExcel(archivage.getId(),archivage.getLabel());
       
        MyCompanyFiles application = (MyCompanyFiles) getApplication();
	    // Sets the application's type to the web service's rk value before Login_km_ndf starts.
	    application.setType(new WebService().rk);
	    
        if (mFile != null){
            Toast.makeText(this, getString(R.string.km_share_newFileSuccess), Toast.LENGTH_LONG).show();
            
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
            // setClass makes the intent explicit, so the file goes to Login_km_ndf and not to an
            // app chosen by the system.
            emailIntent.setClass(this, Login_km_ndf.class);
            startActivity(emailIntent);
            // setSend changes only the object in memory. The flag reaches the database on the next
            // commit, in onResume or on the done action.
            archivage.setSend(true);
        }
	}

	// partage par mail !!!
	public void shareKM_mail(){
		Database_IK db = new Database_IK(getApplicationContext());
		File mFile = db.saveExcel(archivage.getId(),archivage.getLabel());


		if (mFile != null){
			Toast.makeText(this, getString(R.string.km_share_newFileSuccess), Toast.LENGTH_LONG).show();
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
			// An implicit ACTION_SEND with the file as EXTRA_STREAM lets the system pick the
			// receiving app.
			startActivity(emailIntent);
			archivage.setSend(true);
		}else{
			Toast.makeText(this, getString(R.string.km_share_newFileError), Toast.LENGTH_LONG).show();
		}

	}


}
