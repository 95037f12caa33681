package com.norlelix.ndf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * The Class NFMainActivity.
 */
public class NFMainActivity extends BaseActivity {
  
  /** The ndf manager. */
  NoteDeFraisManager _ndfManager = null;
  
  /** The context wrapper. */
  ContextWrapper _contextWrapper = null;
  
  /** The ndf list. */
  List<NoteDeFrais> _ndfList = null;
  
  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Get action bar and set icon
    getActionBar().setIcon(android.R.color.transparent);
    setContentView(R.layout.activity_nfmain);
    setTitle(R.string.ndf_mainTitle);
    
    // Créer le gestionnaire de frais
    _contextWrapper = new ContextWrapper(getApplicationContext());
    // The manager gets the application context, not the activity, so it does not depend on this
    // screen's lifetime.
    _ndfManager = new NoteDeFraisManager(_contextWrapper);
    
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    // The list is rebuilt on every resume so that changes made in CostListActivity show up on
    // return.
    setNDFButtonList();
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.ndf_main, menu);
    super.onCreateOptionsMenu(menu);
    return true;
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean ret = true;
    switch (item.getItemId()) {
    case android.R.id.home:
      
      // app icon in action bar clicked; go behind
      Intent returnIntent = new Intent();
      setResult(RESULT_CANCELED, returnIntent);
      finish();
      break;
    case R.id.ndf_action_new:
      // start costListActivity in add mode
      Intent costListActivity =
          new Intent(NFMainActivity.this, CostListActivity.class);
      // An id of "0" opens CostListActivity in add mode. It is passed as a string, the same way as
      // the button clicks.
      costListActivity.putExtra("ndf_id", Integer.toString(0));
      startActivity(costListActivity);
      break;
    default:
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }
  
  /**
   * Sets the nDF button list.
   */
  public void setNDFButtonList() {
    int index;
    // Récituperer la liste de boutons des NDF
    LinearLayout buttonContainer =
        findViewById(R.id.NDFButtonContainer);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.bottomMargin = 12;
    layoutParams.setMargins(10, 10, 10, 10);
    
    // supprimer ceux qui existe déjà
    if (buttonContainer.getChildCount() > 0) {
      // Clearing first keeps each resume from adding a second set of buttons.
      buttonContainer.removeAllViews();
    }
    
    // charger la liste des NDF
    _ndfList = _ndfManager.listNoteDeFrais();
    // créer les boutons
    Drawable img_envoyer =
        this.getResources().getDrawable(R.drawable.picto_ok);
    int h = img_envoyer.getMinimumHeight();
    int w = img_envoyer.getMinimumWidth();
    // setCompoundDrawables draws using the bounds already on the drawable, so they must be set
    // here. Both drawables are shared by every button.
    img_envoyer.setBounds(0, 0, w, h);
    
    Drawable img_edit =
        this.getResources().getDrawable(R.drawable.ic_ndf_edit);
    int he = img_edit.getMinimumHeight();
    int we = img_edit.getMinimumWidth();
    img_edit.setBounds(0, 0, we, he);
    
    
    for (index = 0; index < _ndfList.size(); index++) {
      {
        Button button = new Button(this);
        String styledText =
            "<big> <font color='#333333'>" + _ndfList.get(index).getName()
                + "</font> </big>" + "<br />" + "<small>"
                + _ndfList.get(index).getCostNb() + " "
                + getString(R.string.ndf_expense) + " / "
                + String.format(Locale.ENGLISH, "%.2f",
                    _ndfList.get(index).getTotal())
                + "\u20ac" + "</small>";
        button.setText(Html.fromHtml(styledText));
        
        
        // The view id carries the NDF id, which onClick reads back to open that note.
        button.setId(_ndfList.get(index).getId());
        Drawable img = img_edit;
        if (_ndfList.get(index).isEnvoyer()) {
          img = img_envoyer;
        }
        button.setCompoundDrawables(null, null, img, null);
        button.setBackgroundResource(R.drawable.ndf_button);
        
        // listener
        button.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View vue) {
            // Start a new costListActivity
            Intent costListActivity1 =
                new Intent(NFMainActivity.this, CostListActivity.class);
            // Using the id from the clicked view gives the right note for each button from one
            // listener.
            costListActivity1.putExtra("ndf_id", Integer.toString(vue.getId()));
            NFMainActivity.this.startActivity(costListActivity1);
          }
        });
        // ajouter le bouton au conteneur
        buttonContainer.addView(button, layoutParams);
      }
    }
  }
  
}
