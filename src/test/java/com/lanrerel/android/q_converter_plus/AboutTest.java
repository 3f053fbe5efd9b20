/*
 * Checks that the About activity shows its HTML text with clickable links, picks its picture by
 * screen orientation, and sets the keep-screen-on window flag only when the "prefs_checkbox1"
 * preference is true. The static helpers are package-visible so HelpTest can run the same checks
 * on the Help activity.
 */
package com.lanrerel.android.q_converter_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Masks the window flags, so the result is true only when FLAG_KEEP_SCREEN_ON is among them.
	 */
	static boolean keepsScreenOn(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	static void assertShowsHtmlWithLinks(Activity activity, int textView, int html) {
		TextView text = (TextView) activity.findViewById(textView);
		// Compares plain text only, because Html.fromHtml drops the tags; the links are checked by
		// the next two assertions.
		assertEquals(Html.fromHtml(activity.getString(html)).toString(), text.getText().toString());
		// The cast needs the view to hold styled text, and at least one URLSpan shows the links
		// survived.
		assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);
		// Without LinkMovementMethod the URL spans would show but could not be tapped.
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}

	static void assertShowsPicture(Activity activity, int drawable) {
		ImageView image = (ImageView) activity.findViewById(R.id.about_image);
		// Each load makes a new Drawable instance, so the shared constant state is what shows the
		// image's background came from the same resource.
		assertEquals(activity.getDrawable(drawable).getConstantState(), image.getBackground().getConstantState());
	}

	@Test
	public void showsTheTextAndThePortraitPicture() {
		About about = Robolectric.setupActivity(About.class);
		assertShowsHtmlWithLinks(about, R.id.about_detail, R.string.about);
		assertShowsPicture(about, R.drawable.roaming_squirrel);
		// With default preferences the flag stays clear.
		assertFalse(keepsScreenOn(about));
	}

	/**
	 * The "land" qualifier makes resource lookup choose the landscape drawable.
	 */
	@Test
	@Config(qualifiers = "land")
	public void showsTheLandscapePictureOnAWideScreen() {
		assertShowsPicture(Robolectric.setupActivity(About.class), R.drawable.roaming_squirrel_landscape);
	}

	@Test
	public void keepsTheScreenOnWhenSet() {
		// commit writes synchronously before the activity is set up, so it reads true when it
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefs_checkbox1", true).commit();
		assertTrue(keepsScreenOn(Robolectric.setupActivity(About.class)));
	}
}
