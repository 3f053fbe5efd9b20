package com.lanrerel.android.q_converter_plus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the about text and a picture picked by screen shape, and keeps the screen on when the
 * "prefs_checkbox1" preference is set.
 */
public class About extends Activity{
	ImageView image;
	TextView selection;
	
	//IMPORTANT PREFERENCE VARIABLES
	boolean screen_on = false;
	
    @Override
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        setContentView(R.layout.about);
        
        // Must run before the flag check below, otherwise screen_on keeps its false default.
        getPrefs();//get the users' preferences from the xml file
        
        //determine the screen orientation from its dimensions
	    DisplayMetrics auto_metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(auto_metrics);
		int mywidth = auto_metrics.widthPixels;
		int myheight = auto_metrics.heightPixels;
		boolean landscape;
	    // A square screen counts as portrait, since only a strictly wider display picks the
	    // landscape picture.
	    if (mywidth > myheight)
	    {
	    	landscape = true;
	    }
	    else{
	    	landscape = false;
	    }
	    
        if (screen_on){
			  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//helps to keep screen alive
		  }
		  else{
			  // Cleared explicitly so the window drops the flag whenever the preference is off.
			  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		  }
        
        //get object references
        image = (ImageView)findViewById(R.id.about_image);
		selection = (TextView)findViewById(R.id.about_detail);
        
        selection.setTypeface(Typeface.SANS_SERIF);//TEXT STYLE CHANGES WITH THIS STATEMENT
        
		//object modification
        if (landscape){
        	image.setBackgroundResource(R.drawable.roaming_squirrel_landscape);
        }
        else{
        	image.setBackgroundResource(R.drawable.roaming_squirrel);
        }
        selection.setText(Html.fromHtml(getString(R.string.about)));//set the about text
        // Without this, links in the HTML text are drawn but tapping them does nothing.
        selection.setMovementMethod(LinkMovementMethod.getInstance());//this helps to implement hyperlinks

    }
    
    @Override
    protected void onStop() {
      super.onStop();

    }
    
    @Override
    protected void onPause() {
      super.onPause();
    }
    
    @Override
    protected void onResume() {
      super.onResume();
    }
    
    @Override
	  protected void onStart(){
		  super.onStart();
	  }
    
	  public void getPrefs(){
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);//get the default prefs from the menu
		  screen_on = prefs.getBoolean("prefs_checkbox1",false);//initialize the value from the prefs
	  }
}
