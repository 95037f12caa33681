package com.norlelix.km;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * Shows one button per saved KM path, in the order given by listKMByDate. Each button opens
 * KMNewPathActivity for that path.
 */
public class KMMainActivity extends BaseActivity {
	
	KMManager _kmManager = null;
	ContextWrapper _contextWrapper = null;
	List<KMPath> _kmList = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Transparent icon
		getActionBar().setIcon(android.R.color.transparent);
		
        setContentView(R.layout.activity_kmmain);
		
		Log.v("KMMainActivity onCreate ", "Début");
		
		// On crée le contextWrapper
		_contextWrapper  = new ContextWrapper(getApplicationContext());
		_kmManager = new KMManager(_contextWrapper);
		
      	// Action bar and button back
      	getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Titre
		setTitle(getString(R.string.km_mainName));
		
		Log.v("KMMainActivity onCreate ", "Fin");
    }
    
    
	/**
	 * The list is rebuilt on every resume, so changes made in KMNewPathActivity show up on return.
	 */
	protected void onResume() {
		super.onResume();
		
		// Affichage des buttons
		setKMButtonList();
	}
    
    
	// ----- Action bar ---------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		super.onCreateOptionsMenu(menu);
		
		// Inflate ce layout dans le menu
		inflater.inflate(R.menu.kmmain, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		switch(item.getItemId()){   
			case android.R.id.home:
				// Réponse à l'application
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);  
				// Quitter l'activité
				finish();
			 	break;
			case R.id.km_action_share:
				// Sharing only starts when at least one KM exists; otherwise a toast is shown.
				if (_kmManager.listKMByDate().size() > 0) {
					shareKM();
				} else {
					Toast.makeText(KMMainActivity.this, getString(R.string.km_share_noKM), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.km_action_new:
				Intent kmNewPathActivity = new Intent(this, KMNewPathActivity.class);
				// New paths are opened with id 0, while list buttons pass a stored KM id.
				kmNewPathActivity.putExtra("km_id", 0);
				startActivity(kmNewPathActivity);
				// Pas de break : on continue avec le traitement par défaut
			default:
				retour = super.onOptionsItemSelected(item);
			 	break;
		}
		return retour; 
	}
    
    
    public void setKMButtonList() {
    	Log.v("KMMainActivity setKMButtonList ", "Début");
    	
		// On récupère la vue
		LinearLayout buttonContainer = findViewById(R.id.KMButtonContainer);		
		
		// On définit les layout params
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.MATCH_PARENT, 
														LinearLayout.LayoutParams.WRAP_CONTENT
													);
		layoutParams.bottomMargin = 12;
		// setMargins sets all four margins to 10, so the bottom margin ends at 10 rather than 12.
		layoutParams.setMargins(10, 10, 10, 10);
		
		// On efface les buttons précédents
		if (buttonContainer.getChildCount() > 0) {
			// The old buttons are removed first; without this, each resume would add the whole
			// list again.
			buttonContainer.removeAllViews();
		}
    	
		// On liste les KM par date
		_kmList = _kmManager.listKMByDate();
		Log.v("KMMainActivity setKMButtonList ", "Create the km button list.");
    	
		// On crée un button par KM
		for (int i = 0; i < _kmList.size(); i++) {
			
			// Création du button
			Button button = new Button(this);
			// The name is shown in large text, then the date with "/" separators, the client, both
			// addresses and the distance followed by "km".
			String styledText = "<big> <font color='#333333'><br />" + _kmList.get(i).getName()  + "</font> </big><br /><small>" +
								_kmList.get(i).getNiceDate("/")  + "<br/>" + 
								_kmList.get(i).getClient()  + "<br/>" + 
								_kmList.get(i).getAdd_1()  + "<br/>" +
								_kmList.get(i).getAdd_2()  + "<br/>" +
								_kmList.get(i).getDist()  + "km</small>";
			Log.v("KMMainActivity setKMButtonList ", "button.setText = " + Html.fromHtml(styledText));
			button.setText(Html.fromHtml(styledText));
			// Ajout de l'Id du KM pour ré-ouvrir le bon KM
			Log.v("KMMainActivity setKMButtonList ", "button.setId = " + _kmList.get(i).getId());
			// The button id carries the KM id. The click handler reads it back with vue.getId() to
			// reopen that path.
			button.setId(_kmList.get(i).getId());
			button.setBackgroundResource(R.drawable.km_button);
			
	    	// Définir l'action du OnClick
	    	button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View vue) {
	            	Intent kmNewPathActivity = new Intent(KMMainActivity.this, KMNewPathActivity.class);
            	    kmNewPathActivity.putExtra("km_id", vue.getId());
            	    startActivity(kmNewPathActivity);
                }
            });  
	    	
			// Ajout du button à ma vue
	    	buttonContainer.addView(button, layoutParams);
		}
    	Log.v("KMMainActivity setKMButtonList ", "Fin");
    }
    
    public void shareKM() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.km_share_title)
		.setMessage(R.string.km_share_msg)
		.setPositiveButton(R.string.km_share_send, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) { 
		        // Création du fichier KM et envoi
		        File km = _kmManager.saveExcel();
		        // A null file from saveExcel means the workbook could not be written. The .xls file is
		        // sent as an Excel stream through its file Uri.
		        if (km != null) {
		        	Toast.makeText(KMMainActivity.this, getString(R.string.km_share_newFileSuccess), Toast.LENGTH_LONG).show();
		        	Intent sendIntent = new Intent();
		        	sendIntent.setAction(Intent.ACTION_SEND); 
		        	sendIntent.setType("application/vnd.ms-excel");
		        	sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(km));
		        	startActivity(sendIntent);
		        } else {
		        	Toast.makeText(KMMainActivity.this, getString(R.string.km_share_newFileError), Toast.LENGTH_LONG).show();
		        }
		    }
		 })
		 .setNegativeButton(R.string.km_share_cancel, new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) { 
		        // do nothing
		     }
		  })
		 .show();
    }
}
