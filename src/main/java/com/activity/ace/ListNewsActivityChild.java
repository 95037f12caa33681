/*
 * Shows one news item in detail. onCreate decodes the JSON "actuality" extra into an Actuality,
 * downloads its image through ImageDownloader, and fills the image, title, date and content views.
 * The up button finishes the activity and returns to the list.
 */
package com.activity.ace;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.ws.v1.Actuality;

public class ListNewsActivityChild extends BaseActivity {

	ImageView _image;
	TextView _title;
	TextView _date;
	TextView _content;
	Actuality _actuality;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent); 
		setContentView(R.layout.activity_list_news_activity_child);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		
		// Get information from last activity
		String data = getIntent().getExtras().getString("actuality");
		_actuality = gson.fromJson(data, Actuality.class);
		
		// Download image
		ImageDownloader dl = new ImageDownloader(_actuality.getImage());
		// The download runs here, before getImage is read to fill the image view.
		dl.downloadImage();
		
		// Fill view
		_image = findViewById(R.id.listNewsImageChild);
		_title = findViewById(R.id.listNewsTitleChild);
		_date = findViewById(R.id.listNewsDateChild);
		_content = findViewById(R.id.listNewsContentChild);
		
		_image.setImageBitmap(dl.getImage());
		_title.setText(_actuality.getTitle());
		_date.setText(_actuality.getDate());
		// Html.fromHtml renders the message's markup as styled text instead of showing the raw
		// tags.
		_content.setText(Html.fromHtml(_actuality.getMessage()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// If panel item is closed, close current activity and return to previous activity
	        	finish();
	            return true;

			default:
				// Pass through any other request
				return super.onOptionsItemSelected(item);
		}
	}

}
