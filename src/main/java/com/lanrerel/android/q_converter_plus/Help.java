package com.lanrerel.android.q_converter_plus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the help text and, like About, reads "prefs_checkbox1" to decide whether the screen stays
 * on.
 */
public class Help extends Activity{

	TextView selection;
	
	//IMPORTANT PREFERENCE VARIABLES
	boolean screen_on = false;
	
    @Override
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        setContentView(R.layout.infosnippet);
        // Read preferences before the flag check, or screen_on keeps its false default.
        getPrefs();	
        if (screen_on){
			  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//helps to keep screen alive
		  }
		  else{
			  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		  }
        
        //get object references
		selection = (TextView)findViewById(R.id.info_snippet);
        
        selection.setTypeface(Typeface.SANS_SERIF);//TEXT STYLE CHANGES WITH THIS STATEMENT
        
        selection.setText(Html.fromHtml(getString(R.string.help)));//set the help file's content
        // Needed so tapping the links in the help text opens them.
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
