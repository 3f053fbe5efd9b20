/*
 * Exercises DatabaseHelper on the application's SQLite database: the currency names and rates, the
 * stored rates date and the favourite-conversions rows. A helper is opened before each test and
 * closed after it. The assertions expect currencies back in insertion order and favourites
 * addressed by a 1-based row number passed as a string.
 */
package com.lanrerel.android.q_converter_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	DatabaseHelper dh;

	@Before
	public void open() {
		dh = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		dh.close();
	}

	@Test
	public void currencyRatesAreStoredUpdatedAndDeleted() {
		// Clears any earlier rows so the expected lists start from nothing.
		dh.deleteAllCurrencies();
		dh.insertCurrency_Values("USD", "1.0");
		dh.insertCurrency_Values("EUR", "0.9");
		dh.insertCurrency_Values("GBP", "0.8");
		// Updating a rate keeps the currency in its place, so EUR stays second with its new value.
		dh.updateCurrency_Values("EUR", "0.95");
		assertEquals(Arrays.asList("USD", "EUR", "GBP"), dh.selectAllCurrencies());
		assertEquals(Arrays.asList("1.0", "0.95", "0.8"), dh.selectAllCurrency_Values());

		dh.deleteAllCurrencies();
		assertTrue(dh.selectAllCurrencies().isEmpty());
		dh.insertCurrency_Values("JPY", "150");
		assertEquals(Arrays.asList("JPY"), dh.selectAllCurrencies());
	}

	@Test
	public void ratesDateStartsAtZeroThenKeepsTheUpdate() {
		// The date reads "0" until it is first updated.
		assertEquals("0", dh.selectCurrency_date());
		// The date is stored and returned as the same string, not parsed.
		dh.updateCurrency_date("17/12/2026");
		assertEquals("17/12/2026", dh.selectCurrency_date());
	}

	@Test
	public void favouritesStartAsNineDefaultsAndUpdateOneRow() {
		List<String> favs = dh.selectFavConversions();
		assertEquals(9, favs.size());
		for (String fav : favs) assertEquals("0,0,0", fav);

		// Row "2" is the second favourite, so it appears at list index 1 while its neighbours keep
		// the default.
		dh.updateFavConversions("3,1,4", "2");
		favs = dh.selectFavConversions();
		assertEquals("3,1,4", favs.get(1));
		assertEquals("0,0,0", favs.get(0));
		assertEquals("0,0,0", favs.get(2));

		// A favourites table that doSetup did not create is made by selectFavConversions itself.
		SQLiteDatabase other = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("currrencies.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// A second connection to the same file removes the table behind the helper's back.
		other.execSQL("DROP TABLE fav_conversions");
		other.close();
		// After the drop, selectFavConversions rebuilds nine default rows, and row "9" then lands
		// at index 8.
		assertEquals(9, dh.selectFavConversions().size());
		dh.updateFavConversions("5,2,6", "9");
		assertEquals("5,2,6", dh.selectFavConversions().get(8));
	}
}
