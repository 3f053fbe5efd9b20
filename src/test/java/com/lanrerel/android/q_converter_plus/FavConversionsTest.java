/*
 * Drives the FavConversions activity, which is started with a "button_number" extra and offers a
 * type spinner and two unit spinners. The helpers start the activity and let the main looper run
 * posted work after each selection, since a type change repopulates the unit spinners only once
 * its callback runs. The tests cover storing a favourite and reopening it, the result intent, the
 * toast for equal units, the back key, and listing stored currencies for the currency type.
 */
package com.lanrerel.android.q_converter_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavConversionsTest {

	/**
	 * setup runs the activity through its creation lifecycle, and idle then lets the spinners'
	 * first selection callbacks fire.
	 */
	static FavConversions start(int button) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavConversions.class).putExtra("button_number", button);
		FavConversions fav = Robolectric.buildActivity(FavConversions.class, intent).setup().get();
		idle();
		return fav;
	}

	/**
	 * Advances the main looper clock by 100 ms and runs whatever was posted in that time.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void pick(Spinner spinner, int position) {
		// The item-selected listener does not run inside setSelection, so the looper must be idled
		// before dependent spinners are read.
		spinner.setSelection(position);
		idle();
	}

	static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	@Test
	public void storesAndReturnsTheChosenConversion() {
		// Both preferences are written before the activity starts so it reads them; the button
		// drawable and background colour asserted below are those shown with these values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_list1", "3").putString("prefs_list3", "2").commit();
		FavConversions fav = start(2);
		// Type position 3 fills the unit spinners from the weight array, which the count check
		// confirms.
		pick(spinner(fav, R.id.fav_conversion_spinner1), 3);
		String[] weights = fav.getResources().getStringArray(R.array.weight);
		Spinner from = spinner(fav, R.id.fav_conversion_spinner2);
		assertEquals(weights.length, from.getCount());
		pick(from, 1);
		pick(spinner(fav, R.id.fav_conversion_spinner3), 4);

		TextView ok = (TextView) fav.findViewById(R.id.fav_conversion_button);
		assertEquals(R.drawable.my_green_selector_button, shadowOf(ok.getBackground()).getCreatedFromResId());
		assertEquals(0xffb4e1b4, ((ColorDrawable) fav.findViewById(R.id.LinearLayout01).getBackground()).getColor());
		// A touch-down on the button vibrates for 30 ms, before any click.
		ok.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Vibrator vibrator = (Vibrator) fav.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		// The click stores the positions as "type,from,to", here "3,1,4", and finishes with that
		// string and "notback" in the result.
		ok.performClick();

		assertTrue(fav.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fav).getResultCode());
		Intent result = shadowOf(fav).getResultIntent();
		assertEquals("3,1,4", result.getStringExtra("position"));
		assertEquals("notback", result.getStringExtra("back_key"));

		// Reopening for the same button number restores the three spinners from the stored
		// favourite.
		FavConversions again = start(2);
		assertEquals(3, spinner(again, R.id.fav_conversion_spinner1).getSelectedItemPosition());
		assertEquals(1, spinner(again, R.id.fav_conversion_spinner2).getSelectedItemPosition());
		assertEquals(4, spinner(again, R.id.fav_conversion_spinner3).getSelectedItemPosition());
		assertEquals(weights[4], spinner(again, R.id.fav_conversion_spinner3).getSelectedItem().toString());
	}

	@Test
	public void theSameUnitTwiceShowsTheMessageAndStays() {
		// With no picks the two unit spinners show the same unit, so the click must be refused.
		FavConversions fav = start(1);
		fav.findViewById(R.id.fav_conversion_button).performClick();
		assertFalse(fav.isFinishing());
		String message = fav.getString(R.string.q_converter_from_equals_to);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		// The toast shows only the message text before the first "-", trimmed; for example "Same
		// unit - choose again" would show as "Same unit".
		assertEquals(message.substring(0, message.indexOf("-")).trim(), toast.getText().toString());
	}

	@Test
	public void backReturnsBack() {
		FavConversions fav = start(1);
		// Both the down and the up event are sent so the back key is handled as a full press.
		fav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(fav.isFinishing());
		// Leaving with back marks the result "back" instead of "notback".
		assertEquals("back", shadowOf(fav).getResultIntent().getStringExtra("back_key"));
	}

	@Test
	public void theCurrencyTypeListsTheStoredCurrencies() {
		DatabaseHelper dh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// The helper is closed before start so the activity opens the database with the two rows
		// already in place.
		dh.insertCurrency_Values("USD", "1.0");
		dh.insertCurrency_Values("EUR", "0.9");
		dh.close();
		FavConversions fav = start(1);
		// Type position 17 lists the stored currencies, so the target spinner has two entries with
		// EUR second, in insertion order.
		pick(spinner(fav, R.id.fav_conversion_spinner1), 17);
		Spinner to = spinner(fav, R.id.fav_conversion_spinner3);
		assertEquals(2, to.getCount());
		assertEquals("EUR", to.getItemAtPosition(1).toString());
	}
}
