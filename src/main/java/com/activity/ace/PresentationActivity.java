/*
 * Shows a provider's presentation text, phone and web site, fetched off the UI thread from the web
 * service with the provider id read from a string resource, and lets the user email the contact
 * address returned with the smartphone info. onCreate binds the views and starts MyAsyncTask. The
 * task's background step fills presentation, clientName and clientMail, and its UI-thread step
 * copies the presentation into the text views. The contact button reads clientMail, so a click
 * before loading finishes addresses an empty recipient. The options menu opens the app's other
 * screens.
 */
package com.activity.ace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activity.valexp.R;
import com.alribex.base.InfoSmartPhone;
import com.alribex.base.Presentation;
import com.alribex.km.MainActivity_KM;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.ndf.NFMainActivity;
import com.norlelix.ws.v1.WebService;

public class PresentationActivity extends Activity implements View.OnClickListener {

	/**
	 * Set by the background task and returned as its result; stays null if the first web-service
	 * call throws.
	 */
	Presentation presentation=null;
	InfoSmartPhone infoSmartPhone=null;
	
	TextView description;
	TextView tel;
	TextView site;
	Button recom;
	MyAsyncTask task=null;
	ProgressDialog dialog;
	
	/**
	 * Replaced only when the service returns a record with a positive id, with null fields turned
	 * into empty strings.
	 */
	String clientName="";
	String clientMail="";
	
	String strProviderId="";
    int providerId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);	// hide Icon
		setContentView(R.layout.activity_presentation);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The resource must hold a decimal integer, or parseInt throws and creation fails.
        strProviderId = getResources().getString(R.string.providerId);
    	providerId = Integer.parseInt(strProviderId);
    	Log.v("Presentation onCreate ", "providerId = "+providerId);
    	
		recom=findViewById(R.id.recom);
		description=findViewById(R.id.presentationText);
		tel=findViewById(R.id.presentationTel);
		site=findViewById(R.id.presentationSite);
		
		recom.setOnClickListener(this);
		
		// Kept in a field so the progress dialog's cancel listener can stop it.
		task=new MyAsyncTask();
		task.execute();
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_base, menu);
		return true;
	}
    
    /**
     * Up finishes this screen and returns true. Each other listed item starts its activity and
     * then falls through to the superclass result. The presentation item stacks a new copy of this
     * same activity on top of the current one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
       // Have a switch Statement to switch between items.
       // Switching between items is done, by item id, which is very conveniently handled
       // for us by the getItemId() method of item.
       switch (item.getItemId()) {

           case android.R.id.home:
           {
           	 finish();
           	 return true;
           	 
           }
           case R.id.presentation:
           {	
           	Intent presentationIntent = new Intent(this, PresentationActivity.class);	
           	this.startActivity(presentationIntent);
           	break;
           }
           case R.id.alerte_rh:
           {
	        	Intent intent = new Intent(this, Main_Alerte_RH.class);
	        	startActivity(intent);
	        	break;
	        }
           case R.id.km:
           {
	        	Intent menuKmIntent = new Intent(this, MainActivity_KM.class);
	        	this.startActivity(menuKmIntent);
	        	break;
           }
           case R.id.ndf:
           {
	        	Intent ndfIntent = new Intent(this, NFMainActivity.class);
	        	this.startActivity(ndfIntent);
	        	break;
           }
           case R.id.recommendation:
           {
	        	// appeller RecommendationActivity
	        	Intent recommendationIntent = new Intent(this, RecommendationActivity.class);
	        	this.startActivity(recommendationIntent);
	        	break;
           } 
           case R.id.bprivate:
           {
	        	Intent loginActivity = new Intent(this, LoginActivity.class);
	        	startActivity(loginActivity);
	        	break;
           }
       }
       return super.onOptionsItemSelected(item);
    }

	/**
	 * Only the recom button is handled: it opens an email chooser addressed to clientMail, which
	 * stays empty until the task sets it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recom:
			
			String body = "<html><body> <b>"
					+ "<p></p>" 
					+ "</b></body></html>";
			
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", clientMail, null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Prise de contact");
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
			
			break;
		}
	}
	
	/**
	 * Loads the presentation off the UI thread behind a cancelable progress dialog, with the
	 * screen orientation held fixed meanwhile.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Integer, Presentation> {

		/**
		 * Cleared by onCancelled and read only once, at the start of doInBackground, so it cannot
		 * stop calls already under way.
		 */
		private volatile boolean running=true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			lockScreenOrientation();
			dialog = ProgressDialog.show(PresentationActivity.this, getString(R.string.title_activity_presentation), getString(R.string.Loading));
			dialog.setCancelable(true);
			// Backing out of the dialog cancels the task with interruption and closes the
			// activity.
			dialog.setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
					
					finish();
				}
			});
			dialog.show();
		}

		@Override
		protected void onCancelled() {
			running=false;
		}

		/**
		 * Fetches the presentation, then the smartphone info for the same provider id. Exceptions
		 * are printed and swallowed, so the return is whatever presentation was set before the
		 * failure, possibly null.
		 */
		@Override
		protected Presentation doInBackground(Void... params) {

			if (running) {
				WebService ws = new WebService();
				try {		
					presentation = ws.getPresentation(providerId);
					
					// appel getInfoSmartPhone
					infoSmartPhone = ws.getInfoSmartPhone(providerId);
					Log.v("infoSmartPhone ", "ws.getInfoSmartPhone(providerId) - OK ");
	            	Log.v("infoSmartPhone ", " "+infoSmartPhone.toString());
	            	// Only a record with a positive id updates the client name and mail.
	            	if (infoSmartPhone != null && infoSmartPhone.getId() > 0) {
	            		Log.v("Presentation MyAsyncTask ", "doInBackground - infoSmartPhone != null && infoSmartPhone.getId() > 0");
	            		
	            		clientName = infoSmartPhone.getCabinetName() == null 
	            						? ""
	            						: infoSmartPhone.getCabinetName() ;
	            		clientMail = infoSmartPhone.getMailContact() == null 
	            				? ""
	            				: infoSmartPhone.getMailContact() ;
	            		
	            		Log.v("Presentation MyAsyncTask ", "doInBackground - clientName = "+clientName);
	            		Log.v("Presentation MyAsyncTask ", "doInBackground - clientMail = "+clientMail);
	            	}else{
	            		Log.v("Presentation MyAsyncTask ", "doInBackground - infoSmartPhone != null && infoSmartPhone.getId() > 0");
	            	}	
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return presentation;
			} else {
				return null;
			}
		}

		/**
		 * On the UI thread, dismisses the dialog and releases the orientation before filling the
		 * views, with the description parsed as HTML. Any exception here is logged, and views not
		 * yet set are left as they were.
		 */
		@Override
		protected void onPostExecute(Presentation result) {
			try {
				dialog.dismiss();
				
				unlockScreenOrientation();
				
				description.setText(Html.fromHtml(result.getDescription()));
				tel.setText(result.getPhone());
				site.setText(result.getWebSite());
			} catch (Exception e) {
				Log.e("presentation", e.toString());
			}
		}

		/**
		 * Pins the current orientation so a rotation cannot recreate the activity while the dialog
		 * and task are pending. Any non-portrait value maps to landscape.
		 */
		private void lockScreenOrientation() {
	        int currentOrientation = getResources().getConfiguration().orientation;
	        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        } else {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	    }

	    /**
	     * Returns orientation control to the sensor once loading ends.
	     */
	    private void unlockScreenOrientation() {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    }

	}
}
