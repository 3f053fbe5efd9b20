/*
 * Checks which settings the Preferences screen holds by locale: English shows every listed key
 * except "prefs_checkbox3", and Spanish adds it.
 */
package com.lanrerel.android.q_converter_plus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	@Config(qualifiers = "en")
	public void holdsEverySettingButMultiLanguageInEnglish() {
		Preferences prefs = Robolectric.setupActivity(Preferences.class);
		// findPreference returns null for a key that is missing, and passing the key as the
		// message names the one that failed.
		for (String key : new String[] {"prefs_checkbox1", "prefs_list1", "prefs_list3", "prefs_checkbox4", "prefs_cat1"}) {
			assertNotNull(key, prefs.findPreference(key));
		}
		assertNull(prefs.findPreference("prefs_checkbox3"));
	}

	@Test
	@Config(qualifiers = "es")
	public void showsMultiLanguageInSpanish() {
		assertNotNull(Robolectric.setupActivity(Preferences.class).findPreference("prefs_checkbox3"));
	}
}
