/*
 * Shared parent activity that inflates the common base menu and routes its items. Up finishes the
 * current screen. Each other known item starts its activity on top of the current one without
 * closing it. Unknown ids go to the platform default, which returns false when nothing handles
 * them.
 */
package com.alribex.base;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.activity.ace.LoginActivity;
import com.activity.ace.PresentationActivity;
import com.activity.ace.RecommendationActivity;
import com.activity.valexp.R;
import com.alribex.km.MainActivity_KM;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.ndf.NFMainActivity;

public class BaseActivity extends Activity{


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_base, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bool;
		int id = item.getItemId();
		switch (id) {
			// Subclasses that override this method and call super for ids they do not handle get
			// this routing.
			case android.R.id.home:
				this.finish();
				bool = true;
				break;
			case R.id.presentation:
				Intent presentationIntent = new Intent(this, PresentationActivity.class);
				this.startActivity(presentationIntent);
				bool = true;
				break;
			case R.id.alerte_rh:
				
				Intent intent = new Intent(this, Main_Alerte_RH.class);
				this.startActivity(intent);
				bool=true;
				break;
			case R.id.km:
				Intent kMMainActivity = new Intent(this, MainActivity_KM.class);
				this.startActivity(kMMainActivity);
				bool = true;
				break;
			case R.id.ndf:
				Intent nFMainActivity = new Intent(this, NFMainActivity.class);
				startActivity(nFMainActivity);
				bool = true;
				break;
			case R.id.recommendation:
				Intent recommendationIntent = new Intent(this, RecommendationActivity.class);
				this.startActivity(recommendationIntent);
				bool = true;
				break;
			case R.id.bprivate:
				Intent loginActivity = new Intent(this, LoginActivity.class);
				this.startActivity(loginActivity);
				bool = true;
				break;
			default:
				bool = super.onOptionsItemSelected(item);
		}
		return bool;
	}
	
}
