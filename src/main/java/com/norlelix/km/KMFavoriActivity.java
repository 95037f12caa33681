/*
 * Lists the saved favourite paths from KMManager as rows of a description button and a delete
 * button. Tapping a description copies that favourite's addresses, coordinates and distance onto
 * the KM record named by the km_id extra, saves it and closes. Tapping delete asks for
 * confirmation, removes the favourite and rebuilds every row through setKMButtonList.
 */
package com.norlelix.km;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;

import java.util.List;

public class KMFavoriActivity extends BaseActivity {
	/**
	 * Refreshed on every setKMButtonList call.
	 */
	List<KMPath> _favList = null;
	KMManager _kmManager = null;
	ContextWrapper _contextWrapper = null;
	/**
	 * Id of the KM record that a chosen favourite is copied onto.
	 */
	int _id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_kmfavori);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.km_favActName));
		
		// KMManager gets a wrapper around the application context rather than the activity itself.
		_contextWrapper = new ContextWrapper(getApplicationContext());
		_kmManager = new KMManager(_contextWrapper);
		// The launching intent must carry an int extra km_id naming the record to overwrite.
		_id = getIntent().getExtras().getInt("km_id");
		
		setKMButtonList();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Returning true lets the options menu be shown.
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	        // Home leaves with RESULT_CANCELED and an empty intent, without touching the record.
	        Intent returnIntent = new Intent();
	        setResult(RESULT_CANCELED, returnIntent);
	        finish();
	        return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void setKMButtonList(){
		LinearLayout buttonContainer = findViewById(R.id.KMFavContainer);

		// Clearing first lets this method be called again after a delete without duplicating rows.
		if(buttonContainer.getChildCount()>0){
			buttonContainer.removeAllViews();
		}
		_favList = _kmManager.listFAV();
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		// Two sevenths are reserved, one for the delete button; for a width of 1080, 1080/7 is
		// 154, so favW is 772 and delW 154.
		int favW = width - (width/7)*2;
		int delW = width / 7; 
		// These two LayoutParams objects are shared by every row built below.
		LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_button.setMargins(0, 0, 0, 12);

		LinearLayout.LayoutParams params_deletebutton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
		params_deletebutton.setMargins(10, 12, 0, 0);
		
		for (int i = 0; i<_favList.size(); i++)
        {
			LinearLayout ll = new LinearLayout(KMFavoriActivity.this);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);

			Button button = new Button(this);
			button.setLayoutParams(params_button);
			button.setBackgroundResource(R.drawable.km_button);
			
			button.setWidth(favW);

			String fav_content = "<big> <font color='#333333'>"+_favList.get(i).getName()+"</font> </big><br /><small>" +_favList.get(i).getAdd_1() +
					"<br/>" +_favList.get(i).getAdd_2() + "<br/>" +_favList.get(i).getDist() + "km</small>";
			button.setText(Html.fromHtml(fav_content));
			// The favourite's id is stored as the view id so the click listener can find the
			// favourite from the clicked view; the delete button gets the same id.
			button.setId(_favList.get(i).getId());
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Only addresses, coordinates and distance are copied; the record's other
					// fields stay as they were.
					KMPath fv = _kmManager.getFAV(v.getId());
					KMPath km = _kmManager.getKM(_id);
					
				      km.setAdd_1(fv.getAdd_1());
				      km.setAdd_2(fv.getAdd_2());
				      km.setLat_1(fv.getLat_1());
				      km.setLat_2(fv.getLat_2());
				      km.setLon_1(fv.getLon_1());
				      km.setLon_2(fv.getLon_2());
				      km.setDist(fv.getDist());
				      
				      // Saved here because the result intent carries no data, so the caller can
				      // only see the change through KMManager.
				      _kmManager.saveKM(km);
				      
				      Intent returnIntent = new Intent();
				      // RESULT_CANCELED is also returned by the home button, so the caller cannot
				      // tell a pick from a back press by code.
				      setResult(RESULT_CANCELED, returnIntent);
				      finish(); 
				      
					}
				});
			
			ImageButton deleteButton = new ImageButton(this);
			deleteButton.setLayoutParams(params_deletebutton);
			deleteButton.setMinimumWidth(delW);
			deleteButton.setId(_favList.get(i).getId());
			deleteButton.setBackgroundResource(R.drawable.ic_action_discard);
			
			deleteButton.setOnClickListener(new View.OnClickListener() {
				  // v is final so the dialog callback can still read the favourite id after this
				  // handler returns.
				  public void onClick(final View v) {
					  new AlertDialog.Builder(KMFavoriActivity.this)
						    .setTitle(R.string.km_deleteTitle)
						    .setMessage(R.string.km_deleteFav)
						    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) { 
						           _kmManager.deleteFAV(v.getId());
						           // Rebuilds all rows from a fresh listFAV so the deleted
						           // favourite disappears.
						           setKMButtonList();
						        }
						     })
						    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						        // No action; the dialog simply closes.
						        public void onClick(DialogInterface dialog, int which) { 
						        }
						     })
						    .setIcon(android.R.drawable.ic_dialog_alert)
						     .show();
				  } 

			});
			
			// Each row holds the description button first, then its delete button.
			ll.addView(button);
			ll.addView(deleteButton);
			buttonContainer.addView(ll);
			
        }
	}
	
}
