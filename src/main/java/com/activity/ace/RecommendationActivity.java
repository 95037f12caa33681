/*
 * Lets the user recommend the accountant's app by email, send a suggestion to the contact address,
 * or open the app's Play Store page to rate it. onCreate reads the provider id and starts
 * MyAsyncTask, which fetches the smartphone info. The task fills the firm name, contact details
 * and store links twice: once in the background and again from its result on the UI thread. The
 * three buttons only read these fields, so a click before loading finishes uses the empty
 * defaults. Options-menu setup and all items except home defer to BaseActivity.
 */
package com.activity.ace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.InfoSmartPhone;
import com.norlelix.ws.v1.Presentation;
import com.norlelix.ws.v1.WebService;

public class RecommendationActivity extends BaseActivity implements View.OnClickListener {

	Presentation _presentation=null;
	InfoSmartPhone infoSmartPhone=null;
	MyAsyncTask task=null;
	ProgressDialog dialog;
	
	Button recomNous;
	Button suggest;
	Button rate;
	
	String strProviderId="";
    int providerId=0;
    
    /**
     * These start empty and are filled from the fetched info. Null values become empty strings,
     * except linkAndroid and linkApple, which are copied as returned.
     */
    String address="";
	String phoneNumber="";
	String webSite="";
	String cabinetName="";
	String mailContact="";
	String linkAndroid="";
	String linkApple="";
	/**
	 * The three store links stay empty unless linkAndroid is non-empty.
	 */
	String linkGooglePlay="";
	String linkGooglePlayNote="";
	String linkMarketDetail="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_recommendation);
		
		 this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		recomNous=findViewById(R.id.recomNous);
		suggest=findViewById(R.id.suggestButton);
		rate=findViewById(R.id.rateButton);
		
		recomNous.setOnClickListener(this);
		suggest.setOnClickListener(this);
		rate.setOnClickListener(this);
		
		// Must parse as an integer; a value of zero makes the background task skip the fetch
		// entirely.
		strProviderId = getResources().getString(R.string.providerId);
    	providerId = Integer.parseInt(strProviderId);
    	
    	task=new MyAsyncTask();
		task.execute();
		
	}
	
	
	/**
	 * Logs the current info object, null before loading succeeds, then dispatches on the clicked
	 * view's id.
	 */
	public void onClick(View v) {
		Log.e("infoSmartPhone", String.valueOf(infoSmartPhone));
		switch (v.getId()) {
		case R.id.recomNous:
			
			// The recommendation mail has no preset recipient; its subject starts with the firm
			// name and its body comes from mailBody.
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto","", null));
			mIntent.putExtra(Intent.EXTRA_SUBJECT, cabinetName + " " + "- Recommandation");
			// html text
			mIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody()));
			startActivity(Intent.createChooser(mIntent, "Email:"));
			
			break;
			
		case R.id.rateButton:
			
			// Tries the market-scheme URI first, which needs a store app to handle it. If none
			// does, it retries with the web details page and shows a toast only when both attempts
			// fail.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(linkMarketDetail));
			if (!MyStartActivity(intent)) {
				intent.setData(Uri.parse(linkGooglePlayNote));
				if (!MyStartActivity(intent)) {
					Toast.makeText(this, "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
			
		case R.id.suggestButton:
			
			// Suggestions go to the firm's contact address with an empty body.
			Intent sugIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", mailContact, null));
			sugIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion Application Mobile");
			sugIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
			startActivity(Intent.createChooser(sugIntent, "Email:"));
			
			break;
		default:
			return;
		}
	}
	
	/**
	 * Builds the HTML recommendation by inserting the firm name, address, phone, web site and both
	 * app links into fixed French text. Empty fields leave the matching paragraphs and links
	 * blank.
	 */
	private String mailBody() {
		
		return "<html><body> <p>"
				+ "Je te transmets les coordonnées de mon expert-comptable ainsi que son appli smartphone"
				+ "</p>" 	 
				+ "<b>"
				+ "<p><u>"
				+ cabinetName
				+ "</u></p>"
				+ "</b>"
				+ "<p>Adresse: " + address + "</p>"
				+ "<p>Tél : " + phoneNumber + "</p>"
				+ "<p>Adresse internet : "
				+ "<a href=\"" + webSite + "\">" + webSite + "</a>" + "</p>"
				+ "<p>Liens applications mobiles : </p>"
				+ "<a href=\"" + linkGooglePlay + "\">" + linkGooglePlay + "</a>"
				+ "<p>"
				+ "<a href=\"" +  linkApple + "\">"+  linkApple + "</a>"
				+ "</p>"
				+ "</body></html>";
	}
		

	/**
	 * Returns true so the menu built by the superclass is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	/**
	 * Returns false instead of throwing when no installed app can handle the intent, so the caller
	 * can try a fallback.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}
	
	/**
	 * Only up is handled here; it finishes the screen and returns true, and every other item goes
	 * to BaseActivity.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {

       case android.R.id.home:
           finish();
            return true;
           default:
               return super.onOptionsItemSelected(item);

       }

   }
	
	/**
	 * Fetches the smartphone info off the UI thread while a cancelable progress dialog is shown
	 * and the orientation is held fixed.
	 */
	public class MyAsyncTask extends AsyncTask<Void, Integer, InfoSmartPhone> {
		
		/**
		 * Set false by onCancelled and checked once, before the fetch starts.
		 */
		private volatile boolean running=true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			lockScreenOrientation();
			dialog = ProgressDialog.show(RecommendationActivity.this, getString(R.string.title_activity_recommendation), getString(R.string.Loading));
			dialog.setCancelable(true);
			// Cancelling the dialog cancels the task with interruption and finishes the activity.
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
		 * With a zero provider id nothing is fetched and the current infoSmartPhone, initially
		 * null, is returned. Only a record with a positive id updates the fields; exceptions are
		 * printed and swallowed.
		 */
		@Override
		protected InfoSmartPhone doInBackground(Void... params) {
			if (running) {
				WebService ws = new WebService();
				try {
					
					if (providerId != 0) {
						
						try {
							infoSmartPhone = ws.getInfoSmartPhone(providerId);
							Log.v("infoSmartPhone ", " "+infoSmartPhone.toString());
							if (infoSmartPhone != null && infoSmartPhone.getId() > 0) {
								
								String scabinetName=infoSmartPhone.getCabinetName();
								String sMailContact=infoSmartPhone.getMailContact();
								
								String strAddress = infoSmartPhone.getAddress();
								String strPhoneNumber = infoSmartPhone.getPhoneNumber();
								String strWebSite = infoSmartPhone.getWebSite();
								
								cabinetName  = (scabinetName  == null) ? "" : scabinetName;
								mailContact  = (sMailContact  == null) ? "" : sMailContact;
								address 		= (strAddress 		== null) ? "" : strAddress;
								phoneNumber 	= (strPhoneNumber 	== null) ? "" : strPhoneNumber;
								webSite 		= (strWebSite 		== null) ? "" : strWebSite;
								
								linkAndroid	= infoSmartPhone.getLinkAndroid();
								linkApple	= infoSmartPhone.getLinkApple();
								
								// Both store links use linkAndroid as the id query value. For
								// example, an id of abc gives a web page and a market URI that
								// both end in details?id=abc. The first two links are identical.
								if (linkAndroid != null && !linkAndroid.isEmpty()) {
									// the link of application on Google Play
									linkGooglePlay = "https://play.google.com/store/apps/details?id="+linkAndroid;
									linkGooglePlayNote = "https://play.google.com/store/apps/details?id="+linkAndroid;
									linkMarketDetail = "market://details?id="+linkAndroid;
								}
							}
			            	
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return infoSmartPhone;
			} else {
				return null;
			}
		}

		/**
		 * Dismisses the dialog and restores sensor orientation, then applies the same field
		 * mapping to the result on the UI thread. The fields therefore end with the values taken
		 * from the result, even if the background pass stopped early.
		 */
		@Override
		protected void onPostExecute(InfoSmartPhone result) {
			
			try {
				dialog.dismiss();
				
				unlockScreenOrientation();

				// résultat de getInfoSmartPhone, lu en arrière-plan
				if (providerId != 0) {
					
					try {
						infoSmartPhone = result;
						if (infoSmartPhone != null && infoSmartPhone.getId() > 0) {
							
							String scabinetName=infoSmartPhone.getCabinetName();
							String sMailContact=infoSmartPhone.getMailContact();
							
							String strAddress = infoSmartPhone.getAddress();
							String strPhoneNumber = infoSmartPhone.getPhoneNumber();
							String strWebSite = infoSmartPhone.getWebSite();
							
							cabinetName  = (scabinetName  == null) ? "" : scabinetName;
							mailContact  = (sMailContact  == null) ? "" : sMailContact;
							address 		= (strAddress 		== null) ? "" : strAddress;
							phoneNumber 	= (strPhoneNumber 	== null) ? "" : strPhoneNumber;
							webSite 		= (strWebSite 		== null) ? "" : strWebSite;
							
							linkAndroid	= infoSmartPhone.getLinkAndroid();
							linkApple	= infoSmartPhone.getLinkApple();
							
							if (linkAndroid != null && !linkAndroid.isEmpty()) {
								// the link of application on Google Play
								linkGooglePlay = "https://play.google.com/store/apps/details?id="+linkAndroid;
								linkGooglePlayNote = "https://play.google.com/store/apps/details?id="+linkAndroid;
								linkMarketDetail = "market://details?id="+linkAndroid;
							}
						}
		            	
		            } catch (Exception e) {
		            	e.printStackTrace();
		            }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Locks to portrait when the screen is in portrait, otherwise to landscape, so a rotation
		 * cannot recreate the activity mid-load.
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
	     * Returns orientation control to the sensor once the dialog is gone.
	     */
	    private void unlockScreenOrientation() {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    }

	}
}
