/*
 * Shows the top-level menu and starts a module activity for each button: PresentationActivity,
 * MainActivity_KM, NFMainActivity, RecommendationActivity, LoginActivity and Main_Alerte_RH.
 * onCreate installs MultiDex and initialises OneSignal before wiring the buttons. The alert button
 * has its own anonymous listener, while the other five share onClick, which switches on the view
 * id.
 */
package com.activity.ace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.View;
import android.widget.Button;

import com.activity.valexp.R;
import com.alribex.km.MainActivity_KM;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.ndf.NFMainActivity;
import com.onesignal.OneSignal;

public class MainMenuActivity extends Activity implements View.OnClickListener{

	Button _private = null;
	Button _ndf = null;
	Button _km = null ; 
	Button _charts=null ; 
	Button _alerte = null ;
	Button _presentation = null ;
	Button _recommendation = null ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);		
		setContentView(R.layout.activity_main_menu);


		// The icon is made transparent and then the whole bar is hidden, so this screen shows no
		// action bar.
		getActionBar().hide();
		 MultiDex.install(this);
		OneSignal.startInit(this).init();



		_private = findViewById(R.id.bprivate);
		_ndf = findViewById(R.id.ndf);
		_km =findViewById(R.id.km) ;
		 _alerte =findViewById(R.id.alerte_rh);
		_presentation=findViewById(R.id.presentation);
		_recommendation=findViewById(R.id.recommendation);

		_private.setOnClickListener(this);
		_ndf.setOnClickListener(this);
		_km.setOnClickListener(this);
		_presentation.setOnClickListener(this);
		_recommendation.setOnClickListener(this);
		// This button is not routed through onClick, so adding a case for alerte_rh there would
		// have no effect.
		_alerte.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, Main_Alerte_RH.class);
				startActivity(intent);
				
			}
		});

  
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.presentation:

			Intent presentationIntent = new Intent(this, PresentationActivity.class);

			startActivity(presentationIntent);
			
			break;

		case R.id.km:

			Intent kMMainActivity = new Intent(this, MainActivity_KM.class);

			startActivity(kMMainActivity);

			break;

		case R.id.ndf:

			Intent nFMainActivity = new Intent(this, NFMainActivity.class);

			startActivity(nFMainActivity);

			break;
			
		case R.id.recommendation:

			Intent recommendationIntent = new Intent(this, RecommendationActivity.class);

			startActivity(recommendationIntent);

			break;

		// The private button opens the login screen; any unmatched id leaves the switch without
		// starting anything.
		case R.id.bprivate:

			Intent loginActivity = new Intent(this, LoginActivity.class);

			startActivity(loginActivity);

			break;
		}
	}
}
