/*
 * Builds one HTML page holding three bar charts from hard-coded sample arrays and shows it in a
 * WebView. onCreate configures the WebView, then concatenates setHeader, one setPage script per
 * chart and setBody into _content, and loads the result. Each setPage script draws into a div id
 * that setBody later creates from the same charts array, so both calls must receive matching ids.
 */
package com.norlelix.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.activity.valexp.R;

public class ChartsMainActivity extends Activity {

	WebView _chart = null;
	/**
	 * Starts empty so the successive concatenations in onCreate build the page from the header
	 * onward.
	 */
	String _content = "";
	/**
	 * Font sizes handed to every setPage call: _titleSize goes to titleTextStyle, _elementSize to
	 * the base, axis and legend text.
	 */
	int _titleSize = 40;
	int _elementSize = 30;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_charts_main);
		
		_chart = findViewById(R.id.chart_view);
		// JavaScript must be on because every chart is drawn by the generated scripts, not by the
		// HTML itself.
		final WebSettings webSettings = _chart.getSettings();

		//Enable Java Script
		webSettings.setJavaScriptEnabled(true);

		// Wide viewport with overview mode lets the page, whose chart divs are 900 pixels wide,
		// start zoomed out to fit the screen.
		webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true); 
	    _chart.setWebChromeClient(new WebChromeClient());
		_chart.setWebViewClient(new WebViewClient());
	    _chart.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    _chart.setScrollbarFadingEnabled(false);
	    
	    //Mettre les détails
		//DATA Example (H Axis / data / legend / title / subtitle / elementSize / titleSize)
		String[] _hAxis1 = {"2014", "2015"};
		// Each row pairs with the hAxis label at the same index and needs one value per legend
		// entry after the first: label plus 3 values gives 4 columns, matching the 4 legend names.
		String[][] _data1 = {{"1000", "400", "200"}, {"1150", "460", "230"}};
		String[] _legend1 = {"Leg1", "Leg2", "Leg3", "Leg4"};
		String _title1 = "Title 1";
		String _subtitle1 = "Subtitle 1 !!!!";
		
		String[] _hAxis2 = {"2014", "2015"};
		String[][] _data2 = {{"460", "230", "500"}, {"400", "1000", "1150"}};
		String[] _legend2 = {"Leg1", "Leg2", "Leg3", "Leg4"};
		String _title2 = "Title 2";
		String _subtitle2 = "Subtitle 2 !!!!";
		
		String[] _hAxis3 = {"2013", "2014", "2015"};
		String[][] _data3 = {{"100", "100", "100", "100"}, {"400", "400", "400", "400"}, {"400", "300", "200", "100"}};
		String[] _legend3 = {"Leg1", "Leg2", "Leg3", "Leg4", "Leg5"};
		String _title3 = "Title 3";
		String _subtitle3 = "Subtitle 3 !!!!";
		
		// These ids serve both as draw targets inside setPage and as div ids in setBody.
		String[] charts = {"chart1", "chart2", "chart3"};
		_content+=setHeader();
		_content+=setPage(_hAxis1, _data1, _legend1, charts[0], _title1, _subtitle1, _elementSize, _titleSize);
		_content+=setPage(_hAxis2, _data2, _legend2, charts[1], _title2, _subtitle2, _elementSize, _titleSize);
		_content+=setPage(_hAxis3, _data3, _legend3, charts[2], _title3, _subtitle3, _elementSize, _titleSize);
		_content+=setBody(charts);
		
		Log.v("CODE :", _content);
		// The app's asset folder is the base, so relative references in the page resolve there;
		// the chart loader script is fetched over the network.
		_chart.loadDataWithBaseURL("file:///android_asset/", _content, "text/html", "utf-8", null);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public String setHeader(){
		// Opens the document and head and pulls in the Google loader that every setPage script
		// calls.
		return "<html><head><script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>";
	}
	
	/**
	 * Closes the head and adds one 900 by 500 div per chart id, in array order.
	 */
	public String setBody(String[] charts){
		String body = "</head><body>";
		for (int i = 0; i<charts.length; i++){
			body+="<div id=\""+charts[i]+"\" style=\"width: 900px; height: 500px;\"></div>";
		}
		
		return body;
	}
	
	/**
	 * Returns one script block whose drawChart builds a data table from a legend header row plus
	 * one row per hAxis label and draws a bar chart into the element with id chart. Example: hAxis
	 * {"2014"}, data {{"1000","400"}}, legend {"Year","A","B"} give [['Year', 'A', 'B'], ['2014',
	 * 1000, 400]].
	 */
	public String setPage(String [] hAxis, String [][] data, String [] legend, String chart, String title, String subtitle,
			int elementSize, int titleSize){
		String page = "<script type=\"text/javascript\">"+
						" google.load(\"visualization\", \"1.1\", {packages:[\"bar\"]});"+
						" google.setOnLoadCallback(drawChart);"+
						"function drawChart() {"+
							"var data = google.visualization.arrayToDataTable(["+
							"";
		//LEGEND
		page+="[";
		for(int i = 0; i<legend.length; i++){
			page+="'"+legend[i]+"'";
			if(i+1<legend.length){
				page+=", ";
			}
		}
		page+="], ";
	
		//DATA
		for (int i = 0; i<hAxis.length; i++){
			page+="['"+hAxis[i]+"', ";
			for(int y = 0; y<data[i].length; y++){
				// Values are written without quotes, so each must already be a valid JavaScript
				// number; data needs at least hAxis.length rows.
				page+=(data[i][y]);
				if (y+1<data[i].length){
					page+=", ";
				}
			}
			page+="]";
			
			if((i+1)<hAxis.length){
				page+=", ";
			}
		}
		page+="]);";
							
		// elementSize sets the base, axis and legend font sizes; convertOptions turns these
		// classic options into the form the material bar chart reads.
		page+="var options = {"+
  							 "fontSize: "+elementSize+","+
  							 "chart: {"+
							"title: '"+title+"', "+
							"subtitle: '"+subtitle+"',"+
  							" },"+
						   "titleTextStyle: {fontSize: "+titleSize+""+"},"+ 
						   "hAxis: {textStyle:{fontSize: "+elementSize+"}},"+
						   "vAxis: {textStyle:{fontSize: "+elementSize+"}},"+
						   "legend: {textStyle:{fontSize: "+elementSize+"}}"+
  							"};"+
		
  						"var chart = new google.charts.Bar(document.getElementById('"+chart+"'));"+
  						" chart.draw(data, google.charts.Bar.convertOptions(options));}"+
  						"</script>";
		return page;
	}

}
