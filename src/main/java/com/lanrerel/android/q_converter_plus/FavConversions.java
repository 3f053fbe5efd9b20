/*
 * Lets the user edit one stored favourite conversion: the entry picked by the caller's
 * button_number is loaded from the database as "type,from,to" positions, shown in three spinners,
 * and written back when OK is pressed. onCreate reads the stored positions and copies them into
 * the previous_* fields. onStart then styles the screen from preferences and screen size and fills
 * spinner 1, whose selection handler calls doChooseUnits to fill spinners 2 and 3 with the unit
 * list of that type. Each spinner handler applies its pending previous_* position once, then
 * zeroes it so later picks are kept. The activity finishes with RESULT_OK after a back press or a
 * valid OK, and the caller tells them apart by the "back_key" extra.
 */
package com.lanrerel.android.q_converter_plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the selected positions and their Spanned labels as fields shared by the spinner listeners,
 * do_OK and the adapters; CustomArrayAdapter also writes from_position and to_position when it
 * falls back to row 0.
 */
public class FavConversions extends Activity {

	/**
	 * Result extras returned to the caller: onCreate puts "back_key"="notback", do_OK adds
	 * "position", and onBackPressed overwrites "back_key" with "back".
	 */
	Bundle bundle = new Bundle();

	/**
	 * Screen class 1 to 6 chosen in onStart from diagonal inches and pixel count, 0 until then; it
	 * picks button sizes, header sizes and spinner row text sizes.
	 */
	int screensize = 0;
		
	TextView header,subhead1,subhead2,subhead3; 
	Spinner spin1, spin2, spin3;	
	Button ok_button;
	/**
	 * 1-based index of the favourite being edited, taken from the launching intent; it selects
	 * list entry button_number-1 and is the key passed to updateFavConversions.
	 */
	int button_number;

	/**
	 * Current selections: type_position picks the unit list in doChooseUnits, and all three are
	 * joined into the saved "type,from,to" string.
	 */
	int type_position = 0;
	/**
	 * Positions loaded from the database waiting to be forced onto the spinners; each is used by
	 * the first selection callback of its spinner and then reset to 0, so 0 also means nothing is
	 * pending.
	 */
	int previous_type_position = 0;
	int previous_from_position = 0;
	int previous_to_position = 0;
	int from_position = 0;
	int to_position = 0;
	
	protected ArrayAdapter<Spanned> mAdapter1; 
	protected ArrayAdapter<Spanned> mAdapter2;
	protected ArrayAdapter<Spanned> mAdapter3; 
	
	/**
	 * Labels of the last selected items, used after adapters are rebuilt to find and reselect the
	 * same entry with getPosition.
	 */
	Spanned type = Html.fromHtml("");
	Spanned unit_from = Html.fromHtml(""); 
	Spanned unit_to = Html.fromHtml("");
	String[] types;
	String[] items;
	/**
	 * Currency names loaded on demand by doChooseUnits for type 17; it stays null until a load
	 * succeeds and then keeps that list for later calls.
	 */
	String[] currencies = null;
	ArrayList<String> mycurrencies = new ArrayList<String>();
	
	DatabaseHelper dh;
	
	Vibrator vibrator;
	
	// Preferences
	int design = 1;
	/**
	 * Preference values read by getPrefs: design 1 to 8 picks the colour scheme, vibration 1 to 3
	 * the touch vibration length, and vibration_mode whether to vibrate at all.
	 */
	int vibration = 3;
	boolean vibration_mode = true;
	boolean language = false;	
	
	/**
	 * Loads the favourite being edited. Requires a "button_number" extra between 1 and the number
	 * of stored favourites, and that entry must hold three comma-separated integers, otherwise get
	 * or parseInt throws. A database exception is swallowed and leaves the list empty.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.fav_conversion);
		
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so the caller must always
		// supply button_number.
		button_number = extras.getInt("button_number");
		
		List<String> myfavconversions = new ArrayList<String>();
		try {		 
			dh = new DatabaseHelper(FavConversions.this);
			myfavconversions = dh.selectFavConversions();
			dh.close();
		} catch (Exception e) {}	
		
		// Example: stored entry "3,1,4" gives type 3, from unit 1 and to unit 4.
		String[] positions = myfavconversions.get(button_number-1).split(",");
		
		type_position = Integer.parseInt(positions[0]);
		from_position = Integer.parseInt(positions[1]);
		to_position = Integer.parseInt(positions[2]);
		
		// These copies are consumed by the spinner listeners registered in onStart and
		// doChooseUnits; the current positions themselves are overwritten as soon as those
		// listeners fire.
		previous_type_position = type_position;
		previous_from_position = from_position;
		previous_to_position = to_position;									
		
		// passes info if back-key was pressed or not back-key
		bundle.putString("back_key", "notback");
					
	}

	/**
	 * Routes a click on the OK button to do_OK; the id switch lets other buttons share this
	 * listener.
	 */
	private View.OnClickListener btn1Listener = new View.OnClickListener() {
		public void onClick(View target) {
			// Perform action on clicks
			switch (target.getId()) {
			case R.id.fav_conversion_button:
				
				do_OK();
				
				break;
					
			}	

		}
	};
	
	/**
	 * Gives haptic feedback on the OK button: on press it vibrates 15, 30 or 50 ms for vibration
	 * level 1, 2 or 3 (other values give none), and on release it cancels. Returning false leaves
	 * the event unconsumed so the click listener still receives the click. vibrator is obtained in
	 * onStart only when vibration_mode is true, the same flag checked here.
	 */
	private OnTouchListener myOnTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

				if (vibration_mode) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					switch(vibration) {
					case 1:
					vibrator.vibrate( 15 );
					break;
					case 2:
					vibrator.vibrate( 30 );
					break;
					case 3:
					vibrator.vibrate( 50 );
					break;
					default:
					break;
					
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
					vibrator.cancel();
				}				
				return false;
			
		}

	};
	
	
	
	/**
	 * Validates and saves the edited favourite. Equal from and to units are refused with a toast
	 * and the activity stays open. Otherwise the positions are joined, e.g. type 3, from 1, to 4
	 * gives "3,1,4", stored under button_number, returned in the "position" extra with back_key
	 * still "notback", and the activity finishes. Returns true in both cases.
	 */
	public boolean do_OK() {

		if (from_position == to_position) {
    		// Unit1 and Unit2 are the same and you can only convert from a different unit..
    		String response = getString(R.string.q_converter_from_equals_to);
    		// Shows only the text before the first '-' of the resource, trimmed; the resource must
    		// contain a '-', since indexOf would return -1 and substring would throw. For a text
    		// "abc - def" the toast says "abc".
    		response = response.substring(0,response.indexOf("-")).trim();
    		showLongToast(response);
    	} else {
    		
    		
        	String myfav = Integer.toString(type_position) + "," + Integer.toString(from_position) + "," + Integer.toString(to_position); 
       	
        	// A database failure is swallowed, so the result is still returned to the caller even
        	// if the update did not happen.
        	try {
        		dh = new DatabaseHelper(FavConversions.this);
        		dh.updateFavConversions(myfav,Integer.toString(button_number));
        		dh.close();
        	} catch (Exception e) {}
        	
        	// passes info if this is OK-option
        	Intent myIntent = new Intent();
        	
        	bundle.putString("position", myfav);
        	
        	myIntent.putExtras(bundle);
        	
        	// RESULT_OK is used for both OK and back; the caller tells them apart by back_key.
        	setResult(RESULT_OK, myIntent);
        	
        	FavConversions.this.finish();				
    		
    	}		
		
		return true;
	}
	
	@Override
	protected void onStop(){
	   super.onStop();
	}

	@Override
	protected void onPause(){
	   super.onPause();
	}

	@Override
	protected void onResume(){
	   super.onResume();
	}
	
	/**
	 * Runs on every start, so each return to the activity re-reads preferences, re-measures the
	 * screen, restyles the views and rebuilds spinner 1, which in turn triggers doChooseUnits
	 * through its selection listener. It relies on onCreate having set the previous_* positions
	 * that those listeners apply.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	
		// FLAG_HARDWARE_ACCELERATED is set only on API 11 and later, where the flag exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Enable hardware acceleration
			this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}		
		
		// Preferences are read before the vibrator and colour decisions below, which depend on
		// vibration_mode and design.
		getPrefs();
		
		if (vibration_mode) {
			vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		}		
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Physical width and height in inches are pixels over dots per inch, combined into the
		// diagonal. Example: 480x800 at 240 dpi gives 2 and 3.33 inches, a diagonal of about 3.89.
		float screenWidth  = dm.widthPixels / dm.xdpi;
		float screenHeight = dm.heightPixels / dm.ydpi;
		double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));		
		
		// The branches are tested in order and the first match wins. The 480x800 example has
		// 384000 pixels, too many for classes 1 and 2, is outside the tablet ranges and not over
		// 520000, so it lands in class 3; 320x480 at 160 dpi gives about 3.61 inches and 153600
		// pixels, so class 2. A diagonal between 6.4 and 6.5 meets the class 4 test first, and one
		// between 4.5 and 4.7 falls through to the pixel tests.
		if (size <= 3.5 && (dm.widthPixels*dm.heightPixels < 150000)) {
			// landscape QVGA < 3.5
			screensize = 1;
		} else if (size <= 3.5 && (dm.widthPixels*dm.heightPixels < 200000)) {
			// portrait HVGA smaller than 3.5
			screensize = 2;
		} else if (size > 3.5 && size <= 4.5 && (dm.widthPixels*dm.heightPixels < 200000)) {
			// landscape HVGA between 3.5 and 4.5 
			screensize = 2;
		} else if (size > 4.7 && size < 6.5) {
			// Normal tablets
			screensize = 4;			
		} else if (size > 6.4 && size < 8.1) {
			// 7 tablets
			screensize = 5;
		} else if (size > 8.0) {
			// 10 tablets
			screensize = 6;							
		} else if (dm.widthPixels*dm.heightPixels > 520000) {
			// High-resolution smartphones
			//Tablet mode buttons
			screensize = 4;
		} else {
			// WVGA
			screensize = 3;
		}				
		
		// Buttons and header
		header = (TextView) findViewById(R.id.fav_conversion_header);
		header.setTypeface(Typeface.SANS_SERIF);
		
		subhead1 = (TextView) findViewById(R.id.fav_conversion_subhead1);
		subhead1.setTypeface(Typeface.SANS_SERIF);
		
		subhead2 = (TextView) findViewById(R.id.fav_conversion_subhead2);
		subhead2.setTypeface(Typeface.SANS_SERIF);
		
		subhead3 = (TextView) findViewById(R.id.fav_conversion_subhead3);
		subhead3.setTypeface(Typeface.SANS_SERIF);
	
		spin1 = (Spinner) findViewById(R.id.fav_conversion_spinner1);
		spin2 = (Spinner) findViewById(R.id.fav_conversion_spinner2);
		spin3 = (Spinner) findViewById(R.id.fav_conversion_spinner3);
		
		ok_button = (Button) findViewById(R.id.fav_conversion_button);
		// The touch listener gives the vibration and the click listener runs do_OK; both fire
		// because onTouch returns false.
		ok_button.setOnTouchListener(myOnTouchListener);
		ok_button.setOnClickListener(btn1Listener);		
		ok_button.setTypeface(Typeface.SANS_SERIF);
		
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.LinearLayout01); // Main layout

    	// Set different colors and resources
    	switch (design) {
    	// Design 1 uses a dark button with white text, 2 to 8 use coloured buttons with black
    	// text, and any other value keeps the layout's button.
    	case 1:
    		ok_button.setBackgroundResource(R.drawable.my_black_selector_button);
    		ok_button.setTextColor(Color.WHITE);
    		break;
    	case 2:
    		ok_button.setBackgroundResource(R.drawable.my_blue_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;
    	case 3:
    		ok_button.setBackgroundResource(R.drawable.my_green_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;
    	case 4:
    		ok_button.setBackgroundResource(R.drawable.my_orange_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;
    	case 5:
    		ok_button.setBackgroundResource(R.drawable.my_purple_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;
    	case 6:
    		ok_button.setBackgroundResource(R.drawable.my_red_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;
    	case 7:
    		ok_button.setBackgroundResource(R.drawable.my_violet_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;
    	case 8:
    		ok_button.setBackgroundResource(R.drawable.my_yellow_selector_button);
    		ok_button.setTextColor(Color.BLACK);
    		break;    				
    	default:
    		break;
    	}

    	

     	// Sizes of buttons       
        LayoutParams params = ok_button.getLayoutParams();
        // The density scale converts dp to pixels. Example with scale 1.5 in class 1: height
        // floor(52.5)=52 px, width floor(105)=105 px, and the text size is
        // floor(52/1.5*0.5)=floor(17.33)=17 dip, half the button height in dp rounded down.
        final float scale = this.getResources().getDisplayMetrics().density;
        
        	// Classes 1 and 2 share the smallest sizes and 4, 5 and 6 share the largest; every
        	// branch above assigns a class from 1 to 6, so the default is not reached from
        	// onStart.
        	switch(screensize) {
        	case 1:
        		params.height = (int)FloatMath.floor(35*scale);
        		params.width = (int)FloatMath.floor(70*scale);
				ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) FloatMath.floor((params.height/scale)*0.5f));  
				
				header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);				
        		break;
        	case 2:
        		params.height = (int)FloatMath.floor(35*scale);
        		params.width = (int)FloatMath.floor(70*scale);
				ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) FloatMath.floor((params.height/scale)*0.5f));
				
				header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);				
        		break;
        	case 3:
        		params.height = (int)FloatMath.floor(40*scale);
        		params.width = (int)FloatMath.floor(80*scale);
				ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) FloatMath.floor((params.height/scale)*0.5f));  
				
				header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);				
        		break;
        	case 4:
        		params.height = (int)FloatMath.floor(50*scale);
        		params.width = (int)FloatMath.floor(100*scale);
           		ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) FloatMath.floor((params.height/scale)*0.5f));   
           		
				header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);				
        		break;
        	// 7" Tablets
        	case 5:
        		params.height = (int)FloatMath.floor(50*scale);
        		params.width = (int)FloatMath.floor(100*scale);
           		ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) FloatMath.floor((params.height/scale)*0.5f)); 
           		
				header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);				
        		break;
        	// 10" Tablets
        	case 6:
        		params.height = (int)FloatMath.floor(50*scale);
        		params.width = (int)FloatMath.floor(100*scale);
           		ok_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) FloatMath.floor((params.height/scale)*0.5f)); 
           		
				header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
				subhead1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				subhead2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				subhead3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);				
        		break;        		
        	default:
        		break;
        	}		 

        // The same design value gives the main layout, header and subheads one shared background
        // colour, with white text only for design 1.
        switch (design) {
    	case 1:
    		linearlayout.setBackgroundColor(0xff434f60); // dark-grey
    		header.setBackgroundColor(0xff434f60); // dark-grey 
    		header.setTextColor(Color.WHITE); 
    		subhead1.setBackgroundColor(0xff434f60); // dark-grey 
    		subhead1.setTextColor(Color.WHITE); 
    		subhead2.setBackgroundColor(0xff434f60); // dark-grey 
    		subhead2.setTextColor(Color.WHITE); 
    		subhead3.setBackgroundColor(0xff434f60); // dark-grey 
    		subhead3.setTextColor(Color.WHITE);     		    		    		
    		break;
    	case 2:
    		linearlayout.setBackgroundColor(0xffabecff); // h blue
    		header.setBackgroundColor(0xffabecff); // h blue
    		header.setTextColor(Color.BLACK);  
    		subhead1.setBackgroundColor(0xffabecff); // h blue
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffabecff); // h blue
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffabecff); // h blue
    		subhead3.setTextColor(Color.BLACK);     		 		
    		break;
    	case 3:
    		linearlayout.setBackgroundColor(0xffb4e1b4); // h green
    		header.setBackgroundColor(0xffb4e1b4); // h green
    		header.setTextColor(Color.BLACK);  
    		subhead1.setBackgroundColor(0xffb4e1b4); // h green
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffb4e1b4); // h green
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffb4e1b4); // h green
    		subhead3.setTextColor(Color.BLACK); 		   		
    		break;
    	case 4:
    		linearlayout.setBackgroundColor(0xffffe65d); // h orange
    		header.setBackgroundColor(0xffffe65d); // h orange  
    		header.setTextColor(Color.BLACK); 
    		subhead1.setBackgroundColor(0xffffe65d); // h orange  
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffffe65d); // h orange  
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffffe65d); // h orange  
    		subhead3.setTextColor(Color.BLACK);     		    		
    		break;
    	case 5:
    		linearlayout.setBackgroundColor(0xffffa0ff); // h purple
    		header.setBackgroundColor(0xffffa0ff); // h purple
    		header.setTextColor(Color.BLACK); 
    		subhead1.setBackgroundColor(0xffffa0ff); // h purple
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffffa0ff); // h purple
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffffa0ff); // h purple
    		subhead3.setTextColor(Color.BLACK); 		   		
    		break;
    	case 6:
    		linearlayout.setBackgroundColor(0xffff9696); // h red
    		header.setBackgroundColor(0xffff9696); // h red
    		header.setTextColor(Color.BLACK); 
    		subhead1.setBackgroundColor(0xffff9696); // h red
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffff9696); // h red
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffff9696); // h red
    		subhead3.setTextColor(Color.BLACK); 		   		
    		break;
    	case 7:
    		linearlayout.setBackgroundColor(0xffffdcff); // h violet
    		header.setBackgroundColor(0xffffdcff); // h violet
    		header.setTextColor(Color.BLACK); 
    		subhead1.setBackgroundColor(0xffffdcff); // h violet
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffffdcff); // h violet
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffffdcff); // h violet
    		subhead3.setTextColor(Color.BLACK); 		   		
    		break;
    	case 8:
    		linearlayout.setBackgroundColor(0xffffffbe); // h yellow
    		header.setBackgroundColor(0xffffffbe); // h yellow
    		header.setTextColor(Color.BLACK); 
    		subhead1.setBackgroundColor(0xffffffbe); // h yellow
    		subhead1.setTextColor(Color.BLACK); 
    		subhead2.setBackgroundColor(0xffffffbe); // h yellow
    		subhead2.setTextColor(Color.BLACK); 
    		subhead3.setBackgroundColor(0xffffffbe); // h yellow
    		subhead3.setTextColor(Color.BLACK); 		   		
    		break;    		    		    		    		    		    		
    	default:
    		break;        	
    	}   
    	
		// Units 
    	types = getResources().getStringArray(R.array.convert_types);
        
        // Check if resources are found or not!
        if (types != null) {
        
	        // Each type name is parsed from HTML markup to a Spanned so spinner rows can show
	        // formatting; the array is captured by the listener below to map a position back to
	        // its label.
	        Spanned[] mytypes = new Spanned[types.length];
	        
	        for (int i=0;i<types.length;i++) {		
	        		mytypes[i] = Html.fromHtml(types[i]);
	        }  	
	        
	        // Content for Spinner 1
	    
	        mAdapter1 = new CustomArrayAdapter(this,mytypes); 
	        
	    	// Set the adapter to the spinner (Spinner 1) 
	    	spin1.setAdapter(mAdapter1);
	    			
	    	// Show previous selection
	    	int spinnerPosition1 = mAdapter1.getPosition(type);
	    	// Only if user has selected something before
	    	if (!type.equals(new SpannedString(""))) {
	    		// Set the selection to the previous selected item
	    		spin1.setSelection(spinnerPosition1); 
	    	}
	    	
	    	//set a listener
	    	spin1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
	    	   	    
	    	    // Called when the adapter is first set and on each user pick. On the first call
	    	    // after onCreate it replaces the reported position with the stored type and clears
	    	    // the pending value, so the restore happens once. Each call then rebuilds the unit
	    	    // spinners through doChooseUnits, so changing the type discards the previous unit
	    	    // lists.
	    	    public void onItemSelected(AdapterView<?> parent,
	    	            View view, int position, long id) {
	    	    	
	    	    	// If user refresh screen
	    	    	if (previous_type_position > 0) {
	    	    		spin1.setSelection(previous_type_position);
	    	    		position = previous_type_position;
	    	    		previous_type_position = 0;
	    	    	}
	    		    
	    	    	type = mytypes[position];
	    	    	type_position = position;
    				// check and choose correct units based on the type of unit
    	    		doChooseUnits();	    	   
	    		    
	    	    }
	    	    public void onNothingSelected(AdapterView<?> parent) {
	    	      // blank
	    	    }

	    	  });	    	
	             
        }  

	}
	
	
    /**
     * Fills spinners 2 and 3 with the unit list for type_position and re-attaches their listeners.
     * Types 0 to 20 map to string arrays, except 17, which reads currency names from the database.
     * A type outside 0 to 20 leaves items as set by the previous call. Always returns true.
     */
    public boolean doChooseUnits() {
    	
    	// Choose the unit list for the selected type
    	switch (type_position) {
    	case 0:
    		items = getResources().getStringArray(R.array.distance);
    		break;
    	case 1:
    		items = getResources().getStringArray(R.array.area);
    		break;
    	case 2:
    		items = getResources().getStringArray(R.array.volume);
    		break;
    	case 3:
    		items = getResources().getStringArray(R.array.weight);
    		break;
    	case 4:
    		 items = getResources().getStringArray(R.array.density);
    		break;
    	case 5:
    		items = getResources().getStringArray(R.array.speed);
    		break;
    	case 6:
    		items = getResources().getStringArray(R.array.pressure); 
    		break;
    	case 7:
    		items = getResources().getStringArray(R.array.energy);                		 
    		break;
    	case 8:
    		items = getResources().getStringArray(R.array.power);
    		break;
    	case 9:
    		items = getResources().getStringArray(R.array.frequency);     		 
    		break;
    	case 10:
    		items = getResources().getStringArray(R.array.magflux);     		 
    		break;
    	case 11:
    		items = getResources().getStringArray(R.array.viscosity); 
    		break;
    	case 12:
    		items = getResources().getStringArray(R.array.temperature);
    		break;
    	case 13:
    		items = getResources().getStringArray(R.array.heat_transfer); 
    		break;
    	case 14:
    		items = getResources().getStringArray(R.array.time);
    		break;
    	case 15:
    		items = getResources().getStringArray(R.array.angles);      		 
    		break;
    	case 16:
    		items = getResources().getStringArray(R.array.data);
    		break;
    	case 17:
			try {		 
				dh = new DatabaseHelper(FavConversions.this);
				// The names are copied only when selectAllCurrency_Values returns non-null, and
				// exceptions are swallowed; the local mycurrencies list hides the field of the
				// same name.
				List<String> mycurrencies = dh.selectAllCurrencies();
				if (dh.selectAllCurrency_Values() != null) {		
					currencies = new String[mycurrencies.size()];
					
					for (int i=0;i<mycurrencies.size();i++) {
						currencies[i] = mycurrencies.get(i);
					}	        		 	
					
				}
				dh.close();
			} catch (Exception e) {}	  
			
			// With no currency list, spinner 1 is sent back to the first type and a network error
			// toast is shown; returning here leaves spinners 2 and 3 with their old adapters.
			if (currencies == null) {				
				// Set selection back to first position
				spin1.setSelection(0);
	    		showLongToast(getMyString(R.string.network_error));
    			return true;
			} else {				
				items = currencies;
			}
			
    		break;
    	case 18:
    		items = getResources().getStringArray(R.array.fuel_efficiency);
      		break;
    	case 19:
    		items = getResources().getStringArray(R.array.sound_audio);
    		break;
    	case 20:
    		items = getResources().getStringArray(R.array.torque);
    		break;    		
    	default:
    		break;
    	}
    
        // items is null only if no list was ever chosen, which happens when the first call gets a
        // type outside 0 to 20.
        if (items != null) {
		        	
        	Spanned[] myarray = new Spanned[items.length];
		        
	        for (int i=0;i<items.length;i++) {	        		
	        		myarray[i] = Html.fromHtml(items[i]);

	        }  	          
		        
	        // Both unit adapters are built from the same Spanned array but are separate objects,
	        // so spinners 2 and 3 select independently.
	        mAdapter2 = new CustomArrayAdapter(this,myarray);
	        
    		mAdapter3 = new CustomArrayAdapter(this,myarray); 
        
            // Apply the adapter to the spinner
		    	spin2.setAdapter(mAdapter2);
		    	spin3.setAdapter(mAdapter3);
		    	
		    	// Show previous selection
		    	int spinnerPosition2 = mAdapter2.getPosition(unit_from);
		    	int spinnerPosition3 = mAdapter3.getPosition(unit_to);
		    	// Only if user has selected something before
		    	if (!unit_from.equals(new SpannedString(""))) {
		    		// Set the selection to the previous selected item
		    		spin2.setSelection(spinnerPosition2);
		    	}
		    	if (!unit_to.equals(new SpannedString(""))) {
		    		// Set the selection to the previous selected item
		    		spin3.setSelection(spinnerPosition3); 
		    	}		    	
  	 
		    	//set a listener 1
		    	spin2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		    	   	    
		    	    // Same one-time restore as spinner 1, for the stored from unit. The array
		    	    // lookup is guarded: a position outside myarray sends spinner 1 back to type 0
		    	    // instead of throwing.
		    	    public void onItemSelected(AdapterView<?> parent,
		    	            View view, int position, long id) {
		    	    	
		    	    	// If user refresh screen
		    	    	if (previous_from_position > 0) {
		    	    		spin2.setSelection(previous_from_position);
		    	    		position = previous_from_position;
		    	    		previous_from_position = 0;
		    	    	}		    	    
		    	    	
		    	    	try {
		    	    		unit_from = myarray[position];
		    	    		from_position = position;
		    	    	} catch (Exception e){
		    	    		spin1.setSelection(0);
		    	    	}		    			    		    	    	

		    	    }
		    	    public void onNothingSelected(AdapterView<?> parent) {
		    	      // blank
		    	    }

		    	  });	
		    	
		    	
		    	//set a listener 2
		    	spin3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		    	   	    
		    	    // Mirrors the from listener for the to unit, using previous_to_position and
		    	    // writing unit_to and to_position, which do_OK compares and saves.
		    	    public void onItemSelected(AdapterView<?> parent,
		    	            View view, int position, long id) {
		    	    	
		    	    	// If user refresh screen
		    	    	if (previous_to_position > 0) {
		    	    		spin3.setSelection(previous_to_position);
		    	    		position = previous_to_position;
		    	    		previous_to_position = 0;
		    	    	}		    	    	
		    	    	
		    	    	try {
		    	    		unit_to = myarray[position];
		    	    		to_position = position;
		    	    	} catch (Exception e){
		    	    		spin1.setSelection(0);
		    	    	}
		    	    	
		    	    }
		    	    public void onNothingSelected(AdapterView<?> parent) {
		    	      // blank
		    	    }

		    	  });		        
	}
    	else{
    		// Set selection back to first position
    		spin1.setSelection(0);
    		// Reached only when items is null; resets to the first type like the currency failure
    		// case.
    		showLongToast(getMyString(R.string.network_error));
    	} 
        return true;    	
    }		

    /**
     * Thin wrapper over getString used for toast texts.
     */
    public String getMyString(int string) {
        return getString(string);
    }
    
    /**
     * Shows msg in a custom toast layout, centred vertically, for the long duration. The text is
     * parsed with Html.fromHtml, so markup in msg is rendered and a literal '<' or '&' needs
     * escaping.
     */
    public void showLongToast(String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.special_toast,
                                       (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setTypeface(Typeface.SANS_SERIF);
        text.setText(Html.fromHtml(msg));
        
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }	
    
    /**
     * Starts tracking the first back key press (repeat count 0) and consumes it, so the back
     * action fires only on release in onKeyUp; other keys and repeats go to the default handling.
     */
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 boolean rVal = false;
	     if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
	         event.startTracking();
	         rVal = true;
	     } else {
	         rVal = super.onKeyDown(keyCode, event);
	     }
	    
	     return rVal;
	 }
	 /**
	  * Calls onBackPressed only for a tracked back key that was not canceled, pairing with
	  * onKeyDown.
	  */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
	 boolean rVal = false;
	    
	     if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
		    onBackPressed();	 
	         rVal = true;
	     } else {
	         rVal = super.onKeyUp(keyCode, event);
	     }
	    
	     return rVal;
	 }
    	// Catches the back key
    @Override
    public void onBackPressed() {
    	// passes info if back-key was pressed or not back-key
    	bundle.putString("back_key", "back");
    	// Back also returns RESULT_OK; back_key="back" tells the caller nothing was saved, and no
    	// position extra is added here.
    	Intent myIntent = new Intent();
    	myIntent.putExtras(bundle);       	 
    	setResult(RESULT_OK, myIntent);
    	
    	FavConversions.this.finish();    		
    }   
    
	/**
	 * List preferences are stored as strings and parsed to int, so a non-numeric value throws
	 * NumberFormatException. Defaults are design 1, vibration 3, vibration on and language off.
	 */
	public void getPrefs() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		design = Integer.parseInt(settings.getString("prefs_list1", "1"));
		vibration = Integer.parseInt(settings.getString("prefs_list3", "3")); 
    	vibration_mode = settings.getBoolean("prefs_checkbox4", true);   
    	language = settings.getBoolean("prefs_checkbox3", false); // Language setting
		
	}

	/**
	 * Spinner adapter over Spanned labels using spinnerlayout; it sets sans-serif and a text size
	 * chosen from the outer screensize field on each row.
	 */
	class CustomArrayAdapter extends ArrayAdapter<Spanned> {
	    public CustomArrayAdapter(Context ctx,Spanned[] objects) {
	        super(ctx, R.layout.spinnerlayout, objects);
	    }

        /**
         * Builds the closed-spinner view. Text sizes are set only for classes 1 to 4, so classes 5
         * and 6 keep the layout size. If building the view throws, it retries with row 0 and also
         * sets the activity's from_position and to_position to 0, which changes what do_OK would
         * save.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	View item = null;
        	
        	int the_position = position;  
        	
        	try {
        		item = super.getView(the_position, convertView, parent);
        		TextView text = (TextView) item.findViewById(R.id.spinnerTarget);
        		text.setTypeface(Typeface.SANS_SERIF);
        		
        		// Sizes of texts        		
                switch(screensize) {
                case 1:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            		break;
                case 2:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            		break;
                case 3:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            		break;
                case 4:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            		break;
            	default:
            		break;
            	}           		
        		
        	} catch (Exception e) { 			
            	the_position = 0;
            	from_position = 0;
            	to_position = 0;
        		item = super.getView(the_position, convertView, parent);
        		TextView text = (TextView) item.findViewById(R.id.spinnerTarget);
        		text.setTypeface(Typeface.SANS_SERIF);
        		
        		// Sizes of texts
                switch(screensize) {
                case 1:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            		break;
                case 2:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            		break;
                case 3:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            		break;
                case 4:
                	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            		break;
            	default:
            		break;
            	}          		                		
        	} 
        			        	
	        return item;
        	}        	
        
    	/**
    	 * Builds drop-down rows with super.getView, so they use the same spinnerlayout as the
    	 * closed view, plus a white background and a minimum height. The height is dp converted to
    	 * pixels and rounded: 24 dp at scale 1.5 gives (int)(36+0.5)=36 px. On an exception the
    	 * done flag triggers a retry at row 0 that also zeroes from_position and to_position and
    	 * skips the white background.
    	 */
    	@Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
        	View row = null;
        	
        	boolean done = true;
        	int the_position = position;          	
             
        	try {
	            row = super.getView(the_position, convertView, parent);
	
	            TextView text = (TextView) row.findViewById(R.id.spinnerTarget);
	            text.setTypeface(Typeface.SANS_SERIF);
	            text.setBackgroundColor(getResources().getColor(R.color.white));
	            
	            // Sizes of items inside spinners
	    		final float scale = getResources().getDisplayMetrics().density;
	    		
	            switch(screensize) {
	            case 1:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	            	text.setMinHeight((int) (24 * scale + 0.5f));
	            	break;
	            case 2:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	            	text.setMinHeight((int) (24 * scale + 0.5f));
	            	break;
	            case 3:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	            	text.setMinHeight((int) (30 * scale + 0.5f));
	            	break;
	            case 4:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	            	text.setMinHeight((int) (40 * scale + 0.5f));
	            	break;
            	default:
            		break;
	            }
	            
        	} catch (Exception e) { 			
            	the_position = 0;
            	from_position = 0;
            	to_position = 0;
            	done = false;
        	}
        	if (done == false) {
        		row = super.getView(the_position, convertView, parent);
        		TextView text = (TextView) row.findViewById(R.id.spinnerTarget);
        		text.setTypeface(Typeface.SANS_SERIF);
        		
	            // Sizes of items inside spinners
	    		final float scale = getResources().getDisplayMetrics().density;
	    		    		 
	            switch(screensize) {
	            case 1:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	            	text.setMinHeight((int) (24 * scale + 0.5f));
	            	break;
	            case 2:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
	            	text.setMinHeight((int) (24 * scale + 0.5f));
	            	break;
	            case 3:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	            	text.setMinHeight((int) (30 * scale + 0.5f));
	            	break;
	            case 4:
	            	text.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	            	text.setMinHeight((int) (40 * scale + 0.5f));
	            	break;
	        	default:
	        		break;
	            }        		                        		           		
        	}
             
            return row;
        }         
	    
	 
	}	    
	
}
