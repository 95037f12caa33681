/*
 * Shows the alert types from the list_type string array, each with an icon, and opens the
 * Evenement screen for the tapped type. The adapter and the click handler each load list_type
 * themselves, so a row's position indexes the same name in both. The click sends a fresh Alerte
 * built from the type, as JSON under "Alerte", plus the bare type under "strType".
 */
package com.norlelix.alerterh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

public class List_evenement extends BaseActivity {

	ListView list_evenement;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_list_evenement);
		Log.v("Liste_evenement onCreate ", "Début");

		list_evenement = findViewById(R.id.list_type);

		// Loaded here, separately from the adapter's copy, as a final local so the anonymous
		// listener can capture it.
		final String[] list_type = getResources().getStringArray(R.array.list_type);

		list_evenement.setAdapter(new typeListAdapter());

		list_evenement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getApplicationContext(), list_type[position], Toast.LENGTH_SHORT).show();
				Intent evenement = new Intent();
				evenement.setClass(List_evenement.this, Evenement.class);
				String type = list_type[position];
				Log.v("Liste_evenement onItemClick ", "type - " + type);

				Gson gson = new Gson();
				// Only a new Alerte of this type is sent, and no id goes with it. The row-click
				// path in Main_Alerte_RH adds an "Id" extra.
				String alerte = gson.toJson(new Alerte(type));
				Log.v("Liste_evenement onItemClick ", "alerte - " + alerte);
				evenement.putExtra("Alerte", alerte);
				evenement.putExtra("strType", type);
				startActivity(evenement);
			}
		});

		Log.v("Liste_evenement onCreate ", "Fin");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_list_evenement, menu);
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

	class typeListAdapter extends BaseAdapter {

		String[] list_type;
		String[] list_image;

		/**
		 * list_type_icone must be ordered like list_type and be at least as long, since getView
		 * indexes both arrays with the same position.
		 */
		public typeListAdapter() {

			list_type = getResources().getStringArray(R.array.list_type);
			list_image = getResources().getStringArray(R.array.list_type_icone);

		}

		@Override
		public int getCount() {
			return list_type.length;
		}

		@Override
		public Object getItem(int position) {
			return list_type[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("Liste_evenement getView ", "Début");
			// A new row is inflated on every call; convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.item_list_evenement, parent, false);

			TextView type = row.findViewById(R.id.type_alerte);
			ImageView image = row.findViewById(R.id.image_alerte);

			type.setText(list_type[position]);
			Log.v("Liste_evenement getView ", "type.setTex - " + list_type[position]);

			// The icon array holds drawable names, which are turned into resource ids at display
			// time. getIdentifier returns 0 when no drawable has that name.
			int id = getResources().getIdentifier(list_image[position], "drawable", getPackageName());
			image.setImageResource(id);

			Log.v("Liste_evenement getView ", "Fin");

			return row;
		}

	}
}
