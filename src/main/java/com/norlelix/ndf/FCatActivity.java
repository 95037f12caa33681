/*
 * Lets the user pick a cost category for an expense report, then opens CostActivity for a new cost
 * in that category. Categories come from two parallel resource arrays (labels and icon names);
 * displayCat lays them out two per row, and each button's id is its array index, which onCatClick
 * forwards as "cat_id". The report id received as "ndf_id" is passed straight through.
 */
package com.norlelix.ndf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class FCatActivity extends BaseActivity {

    int _id = 0;
    /**
     * Stays 0 here, so CostActivity always receives cost id "0" from this screen, unlike the list
     * screen that passes an existing cost's id.
     */
    int _fid = 0;
    String[] _cat = null;
    String[] _catIc = null;
    LinearLayout _ll = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.activity_fcat);

        getActionBar().setDisplayHomeAsUpEnabled(true); //Flèche retour
        setTitle(R.string.ndf_CatActName);

        _id = Integer.parseInt(getIntent().getExtras().getString("ndf_id"));

        _cat = getResources().getStringArray(R.array.ndf_CatArray);
        _catIc = getResources().getStringArray(R.array.ndf_CatArrayIc);

        _ll = findViewById(R.id.ndf_CatCont);

        displayCat();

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
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onCatClick(View vue) {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        // Finishing before starting CostActivity keeps this picker off the back stack, so going
        // back from the cost returns to the list.
        finish();

        Intent mIntent = new Intent(this, CostActivity.class);
        mIntent.putExtra("cat_id", Integer.toString(vue.getId()));
        mIntent.putExtra("ndf_id", Integer.toString(_id));
        mIntent.putExtra("f_id", Integer.toString(_fid));
        startActivity(mIntent);
    }

    public void displayCat() {

        // Two category buttons per row
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 50f);
        ViewGroup.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setWeightSum(100);
        // With 5 categories: indexes 0 and 1 fill row one, 2 and 3 row two, and index 4 starts row
        // three, which is attached at once because 4+1 equals the length, leaving one half-width
        // button.
        for (int i = 0; i < _cat.length; i++) {

            if (i%2==0){
                ll = new LinearLayout(this);
                ll.setWeightSum(100);
            }
            Button button = setButton(i, lp);
            ll.addView(button);

            if (i%2==1 || (i%2==0 && i+1==_cat.length)){
                _ll.addView(ll, llp);
            }
        }
    }

    public Button setButton(int i, ViewGroup.LayoutParams lp) {

        Button button = new Button(this);
        int id = getResources().getIdentifier(_catIc[i], "drawable", getPackageName());
        button.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        button.setBackgroundColor(Color.TRANSPARENT);
        String styledText = "<big> <font color='#333333'>" + _cat[i] + "</font> </big>";
        button.setText(Html.fromHtml(styledText));
        button.setTextSize(15);
        // The index becomes the view id, read back in onCatClick as the category number.
        button.setId(i);
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vue) {

                onCatClick(vue);

            }

        });
        return button;
    }

}
