/*
 * Runs the About checks on the Help activity: its help HTML keeps clickable links, and the screen
 * stays on only when "prefs_checkbox1" is set.
 */
package com.lanrerel.android.q_converter_plus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void showsTheHelpTextWithLinks() {
		Help help = Robolectric.setupActivity(Help.class);
		AboutTest.assertShowsHtmlWithLinks(help, R.id.info_snippet, R.string.help);
		assertFalse(AboutTest.keepsScreenOn(help));
	}

	@Test
	public void keepsTheScreenOnWhenSet() {
		// The value is committed before setup so the activity reads it when it is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefs_checkbox1", true).commit();
		assertTrue(AboutTest.keepsScreenOn(Robolectric.setupActivity(Help.class)));
	}
}
