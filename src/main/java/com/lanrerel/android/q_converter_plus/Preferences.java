package com.lanrerel.android.q_converter_plus;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import java.util.Locale;

public class Preferences extends PreferenceActivity{
	@Override
	   public void onCreate(Bundle savedInstanceState){
	      super.onCreate(savedInstanceState); //Create Activity
	      addPreferencesFromResource(R.xml.preferences); //Get preferences from XML
	      showLangCheckbox();
	      }
	      
	      
	 //This method determines if multi-language option should be displayed or hidden
	 public boolean showLangCheckbox(){
	  // Keeps the multi-language checkbox only for Spanish, Portuguese, German or French locales
	  // and removes it for all others. The return value is always true.
	  String lingo = Locale.getDefault().getLanguage();
	  //Es = Spanish
	  //Pt = Portuguese
	  //De = German
	  //Fr = French
	  if (!lingo.equalsIgnoreCase("es") && !lingo.equalsIgnoreCase("pt") && !lingo.equalsIgnoreCase("de") && !lingo.equalsIgnoreCase("fr"))
	  {
	      CheckBoxPreference mCheckBoxPref = (CheckBoxPreference)findPreference("prefs_checkbox3");//get checkbox for multi language
	      PreferenceCategory mCategory= (PreferenceCategory)findPreference("prefs_cat1");//get category for multi language
	      // "prefs_checkbox3" and "prefs_cat1" must both exist in the preferences XML, or this
	      // line throws a NullPointerException.
	      mCategory.removePreference(mCheckBoxPref);//remove checkbox for multi language
	  }
	  return true;
	 }
	 
}
