/*
 * Lists the archives returned by Database_IK.getAllArchivages, one row each, showing the label,
 * the number of trips, the total distance rounded to two decimals, and a check picture once the
 * archive is sent. Tapping a row, or choosing the new-archive menu item, serializes the chosen
 * Archivage_KMPath to JSON with Gson and passes it as the "Archivage" extra to Activity_Archivage.
 * The list is read again in every onResume, so changes made on that screen show when the user
 * comes back. The click listener and the adapter both index that same list.
 */
package com.alribex.km;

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

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import java.util.List;

public class MainActivity_KM extends BaseActivity {

	ListView list_archivage_view;
	/**
	 * Set only in onResume, which always runs after onCreate, so it is filled before any row can
	 * be tapped.
	 */
	List<Archivage_KMPath> liste_archivage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main_activity__km);

		Log.v("MainActivity_KM onCreate ", "Début");

		list_archivage_view = findViewById(R.id.liste_archivage);





		setAction();

		Log.v("MainActivity_KM onCreate ", "Fin");
	}

	void setAction()
	{
		Log.v("MainActivity_KM setAction ", "Début");
		list_archivage_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.v("MainActivity_KM setAction ", "onItemClick Début");


				 // position indexes the same list the adapter was built from, so the tapped row
				 // and the archive agree.
				 Archivage_KMPath archivage = liste_archivage.get(position);

				 Intent intent = new Intent();
				 intent.setClass(MainActivity_KM.this, Activity_Archivage.class);

				 String text_object = (new Gson()).toJson(archivage);
				 Log.v("MainActivity_KM setAction ", "onItemClick text_object = " + text_object);

				intent.putExtra("Archivage", text_object);
				startActivity(intent);

				Log.v("MainActivity_KM setAction ", "onItemClick Fin");


			}
		});


		Log.v("MainActivity_KM setAction ", "Fin");
	}






	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloaded on each resume, including the first one after onCreate, and wrapped in a new
		// adapter so the view shows the fresh data.
		liste_archivage = new Database_IK(getApplicationContext()).getAllArchivages();
		list_archivage_view.setAdapter(new archivageList(liste_archivage));


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity__km, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bool_return = true;

		int id = item.getItemId();
		// Settings is consumed, since bool_return stays true, but it does nothing.
		if (id == R.id.action_settings)
		{

		}
		else if ( id == R.id.km_new_archivage) {

			Intent intent = new Intent();
			intent.setClass(this, Activity_Archivage.class);


			// The archive from create_archivage is serialized and passed exactly as a tapped one
			// would be, so Activity_Archivage handles both cases through the same extra.
			Archivage_KMPath archivage = (new Database_IK(getApplicationContext())).create_archivage();
			 String text_object = (new Gson()).toJson(archivage);
			 intent.putExtra("Archivage", text_object);

			startActivity(intent);
		}
		else
			bool_return = super.onOptionsItemSelected(item);

		return bool_return;
	}

	class archivageList extends BaseAdapter {

		List<Archivage_KMPath> liste_archivage;

		public archivageList(List<Archivage_KMPath> liste) {
			liste_archivage = liste;

		}



		@Override
		public int getCount() {
			return liste_archivage.size();
		}

		@Override
		public Object getItem(int position) {
			return liste_archivage.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Makes the id argument of onItemClick the archive id rather than the position.
			return liste_archivage.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.v("MainActivity_KM archivageList ", "getView Début");

			// A new row is inflated on every call and convertView is not reused, so no picture or
			// text from an earlier row carries over.
			View row = getLayoutInflater().inflate(R.layout.item_archivage_km, parent, false);

			TextView label = row.findViewById(R.id.label_archivage);
			TextView nb_path = row.findViewById(R.id.nb_path);
			ImageView image = row.findViewById(R.id.archivage_send);

			 Archivage_KMPath archive = liste_archivage.get(position);

			if (archive.getIsModify() ==  true) {
				label.setText(archive.getLabel() );
			} else
				label.setText(archive.getLabel() );

			// Rounds to two decimals: 12.3456 km gives 1234.56, which rounds to 1235, and dividing
			// by 100.0 gives 12.35.
			nb_path.setText("" + archive.getNb_path() + " trajets / " + Math.round(archive.getSum_distance()*100)/100.0 + " km");

			// Otherwise the picture stays as the layout declares it, because each row is freshly
			// inflated.
			if (archive.getSend())
				image.setImageResource(R.drawable.picto_ok);

			Log.v("MainActivity_KM archivageList ", "getView Fin");

			return row;

		}

	}

}
