/*
 * Shows one contact passed as JSON in the "contact" extra: photo, last and first name, email, and
 * one table row per additional-information entry. Entries whose lowercased name mentions a phone
 * keyword are drawn in blue and made clickable. A click tints the text and starts a call to the
 * shown value through onClick and callPhone. When the contact has no extra entries, a "no
 * information" string goes into the message view instead.
 */
package com.activity.ace;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.ListAdditionalInformation;
import com.norlelix.ws.v1.Contact;

/**
 * Lets the class use API 16 calls such as Intent.setDataAndNormalize without a lint error.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ContactActivityChild extends BaseActivity implements View.OnClickListener{

	Contact _contact;
	TextView _nom, _prenom, _email, _message;
	ImageView _image;
	TableLayout _TabLayoutContactChild;
	LinearLayout _LinLayoutContactChild;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_contact_child);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		String data = this.getIntent().getExtras().getString("contact");
		_contact = gson.fromJson(data, Contact.class);
		
		Bitmap imageToDisplay;

		
		// getImage must not be null; an empty value falls back to the launcher icon instead of a
		// download.
		if (!_contact.getImage().equalsIgnoreCase("")){
			ImageDownloader dl = new ImageDownloader(_contact.getImage());
			dl.downloadImage();
			imageToDisplay = dl.getImage();
		}else{
			imageToDisplay = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		}
		
		String otherInformation = "";
		ListAdditionalInformation additionalInformation = _contact.getExtra();
		
		// getExtra must not be null; with zero entries only the "no information" text is shown.
		if (additionalInformation.size() > 0) {
			
			_TabLayoutContactChild = findViewById(R.id.LinLayContactChild);
			
			for (int i = 0; i < additionalInformation.size(); i++) {
				Boolean tel = false;
				
				String label = additionalInformation.get(i).getName();
				// Lowercased first so "Téléphone" matches "tél" and "Mobile pro" matches "mobile";
				// any label merely containing "tel", such as "hotel", is also treated as a phone.
				label = label.toLowerCase();
				
				if ((label.contains("phone")) || (label.contains("tel")) || (label.contains("tél"))
						|| (label.contains("mobile")) || (label.contains("fixe"))) {
					tel = true;
				}
				
				// The row joins the table before its two cells are added.
				TableRow l_row = new TableRow(getApplicationContext());
					_TabLayoutContactChild.addView(l_row);
					
					TextView key = new TextView(getApplicationContext());
					// Padding is in pixels; setTextSize(16) is in scaled pixels.
					key.setPadding(20, 10, 0, 0);
					key.setText(additionalInformation.get(i).getName() + " : ");
					key.setTextColor(getResources().getColor(R.color.dark_grey));
					key.setTypeface(null, Typeface.BOLD);
					key.setTextSize(16);
					l_row.addView(key);
					
					TextView value = new TextView(getApplicationContext());
					value.setPadding(20, 10, 0, 0);
					value.setText(additionalInformation.get(i).getValue());
					
					// Only phone values get this activity as their click listener, which onClick
					// relies on for its cast.
					if (tel) {
						value.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
						value.setClickable(true);
						value.setTextIsSelectable(true);
						value.setOnClickListener(this);
					} else {
						value.setTextColor(getResources().getColor(R.color.dark_grey));
					}
					
					value.setTextSize(16);
					l_row.addView(value);
				}
		} else {
			// The message view only gets text when there are no extra entries; otherwise it is set
			// to empty.
			otherInformation = getString(R.string.NoInformation);
		}
		
		_image = findViewById(R.id.contactImageChild);
		_nom = findViewById(R.id.ContactNomChild);
		_prenom = findViewById(R.id.ContactPrenomChild);
		_email = findViewById(R.id.contactEmailChild);
		_message = findViewById(R.id.contactMessageChild);

		_image.setImageBitmap(imageToDisplay);
		_nom.setText(_contact.getLastname());
		_prenom.setText(_contact.getFirstname());
		_email.setText(_contact.getEmail());
		_message.setText(otherInformation);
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
	
	public void callPhone(String tel) {
		Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setDataAndNormalize(Uri.parse("tel://" + tel));
        startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The cast holds because only phone value TextViews register this listener.
		TextView txtV = (TextView) v;
		// The tint stays on the view after the call is started.
		txtV.setBackgroundColor(getResources().getColor(R.color.sand));
		callPhone(txtV.getText().toString());
	}
}
