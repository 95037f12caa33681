/*
 * Lists the alerts kept by Alerte_Manager_File and has a button that opens List_evenement to
 * create one. onResume reloads the list from disk each time the screen comes back to the front, so
 * newly saved alerts appear without any other signal. Each row shows the date, type, first and
 * last name, a shared or unshared badge and a type icon. Tapping a row that is not shared reloads
 * the alerts, finds that alert by its id and opens Evenement with the id and type as extras.
 */
package com.norlelix.alerterh;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main_Alerte_RH extends BaseActivity {

	String str = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main__alerte__rh);

		Log.v("Main_Alerte_RH onCreate ", "Début");

		Button add_alerte;
		add_alerte = findViewById(R.id.add_alerte);

		add_alerte.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent list_evenement = new Intent();
				list_evenement.setClass(Main_Alerte_RH.this, List_evenement.class);
				startActivity(list_evenement);

			}
		});

		Log.v("Main_Alerte_RH onCreate ", "Fin");

	}

	@Override
	protected void onResume() {
		super.onResume();
		ListView list_alerte;
		list_alerte = findViewById(R.id.list_alerte);

		// A new manager is built on each resume. It keeps no cache, so each resume costs a full
		// directory scan.
		Alerte_Manager alerteManager = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
		Log.v("Main_Alerte_RH onCreate ", "alerteManager OK");
		// get_alertes also deletes alerts older than 30 days, so this pruning runs every time the
		// screen is shown.
		list_alerte.setAdapter(new alerteListAdapter(alerteManager.get_alertes()));
		Log.v("Main_Alerte_RH onCreate ", "list_alerte OK");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class alerteListAdapter extends BaseAdapter {

		/**
		 * Formats dates as day/month/year with zero padding: day 5 of month 3 shows as 05/03
		 * followed by the four-digit year.
		 */
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		String[] list_type;
		String[] list_image;
		Map<String, String> iconByType = new HashMap<String, String>();

		List<Alerte> liste;

		public alerteListAdapter(List<Alerte> listAlert) {

			list_type = getResources().getStringArray(R.array.list_type);
			list_image = getResources().getStringArray(R.array.list_type_icone);

			// Maps each type name to its icon name from the two parallel arrays, so a row's icon
			// is found by its alert's type rather than by its position. If a type name repeats,
			// the later icon wins.
			int listTypeLength = list_type.length;
			for (int i = 0; i < listTypeLength; i++) {
				iconByType.put(list_type[i], list_image[i]);
			}

			liste = listAlert;

		}

		@Override
		public int getCount() {
			return liste.size();
		}

		@Override
		public Object getItem(int position) {
			return liste.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.item_list_instance_evenement, parent, false);

			TextView date = row.findViewById(R.id.date_alerte);
			TextView type = row.findViewById(R.id.type_alerte);
			TextView personne = row.findViewById(R.id.personne_alerte);

			// The id is written into this view so the click handler can tell which alert the row
			// shows from the view alone.
			TextView textviewId = row.findViewById(R.id.id_alerte);

			ImageView image = row.findViewById(R.id.image_alerte_instance);
			ImageView imageShared = row.findViewById(R.id.image_alerte_states);

			// Rows run in reverse list order. With 3 alerts, position 0 shows liste.get(2) and
			// position 2 shows liste.get(0).
			Alerte alerte = liste.get(liste.size() - position - 1);

			date.setText(format.format(alerte.getDate()));
			type.setText(alerte.getType().trim());
			personne.setText(alerte.getPrenom().trim() + "  " + alerte.getNom().trim());

			textviewId.setText("" + alerte.getId());

			if (alerte.isShared == true) {
				imageShared.setBackgroundResource(R.drawable.ic_alertrh_shared);
			} else {
				imageShared.setBackgroundResource(R.drawable.ic_alertrh_non_shared);
			}

			// The lookup uses the untrimmed type while the label shows the trimmed one. The stored
			// type must match a list_type entry exactly for the icon to resolve.
			int id = getResources().getIdentifier(iconByType.get(alerte.getType()), "drawable", getPackageName());
			image.setImageResource(id);

			row.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					TextView textviewId = v.findViewById(R.id.id_alerte);
					TextView textViewType = v.findViewById(R.id.type_alerte);
					String strId = textviewId.getText().toString();
					String strType = textViewType.getText().toString();

					Alerte_Manager_File alerte_Manager_File = new Alerte_Manager_File(
							new ContextWrapper(getApplicationContext()));
					// The alerts are reloaded from disk rather than taken from liste, so the
					// shared flag checked below is the one currently stored. This reload also
					// prunes old files, as every get_alertes call does.
					List<Alerte> listeAlerte = alerte_Manager_File.get_alertes();
					Alerte myAlerte = Alerte_Manager_File.get_alerte(listeAlerte, Integer.parseInt(strId));
					// Tapping a shared alert does nothing.
					if (!myAlerte.isShared) {
						Toast.makeText(getApplicationContext(), strType, Toast.LENGTH_SHORT).show();

						Intent evenement = new Intent();
						evenement.setClass(Main_Alerte_RH.this, Evenement.class);

						Gson gson = new Gson();
						// As in List_evenement, only a fresh Alerte of this type is sent as JSON.
						// The stored alert is identified only by the "Id" extra.
						String alerte = gson.toJson(new Alerte(strType));

						evenement.putExtra("Alerte", alerte);
						evenement.putExtra("Id", strId);
						evenement.putExtra("strType", strType);
						startActivity(evenement);

					}

				}
			});

			return row;
		}
	}
}
