/*
 * Drives MainActivity's search screen through its keyboard callbacks under Robolectric. It covers
 * typing into the search field, Arabic and translated-word suggestions, picking a suggestion, and
 * verse searches that end in a result list, a summary dialog or a toast, plus voice input. Each
 * test starts with launch(), which clears the static MainActivity fields and SearchEngine.sigTerm,
 * commits one int preference, starts the file server through AppHost and opens the activity.
 * close() shuts AppHost down and clears the same statics, so no test sees another's field text,
 * keyboard choice or stop flag. Suggestions and results arrive asynchronously, so assertions first
 * wait on list counts, bounded at 20000 ms.
 */
package info.meltanix.ayahfilter;

import static info.meltanix.ayahfilter.ArabicUtilities.reshapeSentence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	MainActivity a;

	/**
	 * reset() runs first because the fields it clears are static and outlive the previous
	 * activity. The preference is committed before AppHost.launch so the activity can read it when
	 * it is created.
	 */
	void launch(String pref, int value) {
		reset();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(pref, value).commit();
		AppHost.serve();
		a = AppHost.launch(null);
	}

	String field() {
		return ((EditText) a.findViewById(R.id.SearchField)).getText().toString();
	}

	/**
	 * A lone space goes through onRelease(' ') like a key release. Any other string goes to onText
	 * as a whole, so "ab" arrives as one text event, not two letters.
	 */
	void type(String... words) {
		for (String w : words)
			if (w.equals(" "))
				a.onRelease(' ');
			else
				a.onText(w);
	}

	/** Types the words, lets their suggestions come, then the space, as a user does. */
	void enter(String... words) {
		// suggestions() blocks until the suggestion list has rows, so the space below is sent only
		// after the typed word has been looked up.
		type(words);
		suggestions();
		type(" ");
	}

	QuranicWordsAdapter suggestions() {
		// Waits up to 20000 ms for at least one row, then casts the list returned by AppHost.list
		// to QuranicWordsAdapter.
		AppHost.waitFor(() -> AppHost.list(a, R.id.SuggestionsList).getCount() > 0, 20000);
		return (QuranicWordsAdapter) AppHost.list(a, R.id.SuggestionsList);
	}

	TextView row(int list, int pos, int id) {
		ListView l = a.findViewById(list);
		// Builds a fresh row from the adapter with no recycled view, so the TextView reflects the
		// adapter's item at pos, not what the ListView has laid out.
		return l.getAdapter().getView(pos, null, l).findViewById(id);
	}

	static int spans(TextView t) {
		// Counts ForegroundColorSpan objects over the whole text; the tests take a count above
		// zero as a sign that matched letters were coloured.
		return ((Spanned) t.getText()).getSpans(0, t.length(), ForegroundColorSpan.class).length;
	}

	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no dialog has been shown yet, so callers can poll with
		// startsWith without a null check.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void typing() {
		launch("translation", 1);
		// a rotation, which MainActivity handles itself, leaves the keyboard and the field working
		Configuration c = new Configuration(a.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		AppHost.controller.configurationChange(c);
		shadowOf(Looper.getMainLooper()).idle();
		// The activity reference is fetched again from the controller after the looper has idled,
		// since the change may hand back a different instance.
		a = AppHost.controller.get();
		type("ق", "ل");
		assertEquals(reshapeSentence("قل"), field());
		// Per the next assertion, the Latin text "ab" and the space after it leave the field as
		// the Arabic word followed by a single space.
		type(" ", "ab", " ");
		assertEquals(reshapeSentence("قل "), field());
		type("رب");
		// Per the assertion below, the delete key removes only the last letter of the two just
		// typed.
		a.onRelease(Keyboard.KEYCODE_DELETE);
		assertEquals(reshapeSentence("قل ر"), field());
		type(",");
		assertEquals(reshapeSentence("قل ر,"), field());
		// Per the assertion below, key code -55 empties the whole field; verseSearch uses it the
		// same way between searches.
		a.onRelease(-55);
		assertEquals("", field());
	}

	@Test
	public void arabicSuggestionsAndPicking() {
		launch("translation", 1);
		type("قل", " ", "الن");
		QuranicWordsAdapter s = suggestions();
		// The first suggestion joins two forms with " / ". The second row must not contain the
		// typed prefix, so suggestions are not limited to prefix matches.
		assertEquals("الناس / والناس", s.getItemAt(0).getArabicString());
		assertTrue(spans(row(R.id.SuggestionsList, 0, R.id.Suggestion_AR)) > 0);
		assertTrue(s.getCount() > 1 && !s.getItemAt(1).getArabicString().contains("الن"));
		((ListView) a.findViewById(R.id.SuggestionsList)).performItemClick(null, 0, 0);
		// Picking a suggestion replaces the partial word with both forms joined by a comma and
		// appends a space, which starts the search awaited below.
		assertEquals(reshapeSentence("قل الناس,والناس "), field());
		AppHost.waitFor(() -> AppHost.list(a, R.id.ResultList).getCount() == 1, 20000);
		assertEquals("114-An-Nas : 1", ((ResultListAdapter) AppHost.list(a, R.id.ResultList)).getItemAt(0).getPosition());
	}

	@Test
	public void foreignSuggestions() {
		// Unlike the other tests, this one sets translation 6 and turns the virtual keyboard off,
		// so the word is set directly on the field and matched against the translation.
		launch("translation", 6);
		((ToggleButton) a.findViewById(R.id.KeyboardButton)).setChecked(false);
		((EditText) a.findViewById(R.id.SearchField)).setText("König");
		QuranicWordsAdapter s = suggestions();
		assertEquals("ملك / مالك", s.getItemAt(0).getArabicString());
		TextView t = row(R.id.SuggestionsList, 0, R.id.Suggestion_EN);
		// The row shows the translated word lower-cased, although it was typed with a capital.
		assertEquals("könig", t.getText().toString());
		assertTrue(spans(t) > 0);
		((ListView) a.findViewById(R.id.SuggestionsList)).performItemClick(null, 0, 0);
		AppHost.waitFor(() -> AppHost.list(a, R.id.ResultList).getCount() == 2, 20000);
		ResultListAdapter r = (ResultListAdapter) AppHost.list(a, R.id.ResultList);
		// Both results are read in list order, joined with a space, so the order is checked as
		// well as the positions.
		assertEquals("1-Al-Fatiha : 4 114-An-Nas : 2", r.getItemAt(0).getPosition() + " " + r.getItemAt(1).getPosition());
	}

	@Test
	public void verseSearch() {
		// This test sets textCode 21 instead of translation; the result row then carries the
		// English line asserted below.
		launch("textCode", 21);
		enter("رب", " ", "العالمين");
		AppHost.waitFor(() -> AppHost.list(a, R.id.ResultList).getCount() == 1, 20000);
		assertEquals("1-Al-Fatiha : 2", ((ResultListAdapter) AppHost.list(a, R.id.ResultList)).getItemAt(0).getPosition());
		assertTrue(spans(row(R.id.ResultList, 0, R.id.TextInfo)) > 0);
		assertEquals("Praise be to Allah, Lord of the Worlds,", row(R.id.ResultList, 0, R.id.TranslationInfo).getText().toString());
		a.onRelease(-55);
		enter("الفلق", ",", "الناس");
		// Two words separated by a comma produce a count dialog instead of a list: 6 results split
		// by sura, as the exact message shows.
		AppHost.waitFor(() -> dialog().startsWith("A total"), 20000);
		assertEquals("A total of 6 results found.\n\n113-Al-Falaq: 1\n114-An-Nas: 5", dialog());
		a.onRelease(-55);
		enter("قل", " ", "ملك");
		// This phrase has no match, so a toast is the only outcome; the wait polls for its text.
		AppHost.waitFor(() -> "No results found!".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("No results found!", ShadowToast.getTextOfLatestToast());
		// With sigTerm set, both entry points return at once: searchPhrases gives an empty result
		// and getSuggestions null. reset() clears the flag again after the test.
		SearchEngine.sigTerm = true;
		assertTrue(SearchEngine.searchPhrases(new String[] { "رب" }, a).isEmpty());
		assertNull(SearchEngine.getSuggestions(a, "رب", 1));
	}

	@Test
	public void voiceInput() {
		launch("translation", 1);
		// Before a speech recognizer is registered, key -111 only shows the not-available toast.
		// After the ResolveInfo below is added, it starts an activity whose result is fed back.
		a.onRelease(-111);
		assertEquals(a.getString(R.string.NA_SPEECH_RECOGNITION), ShadowToast.getTextOfLatestToast());
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
		type("قل", " ");
		for (String w : new String[] { "الفلق", "قل أعوذ,ظظظ" }) {
			a.onRelease(-111);
			// Each recognizer result is the word string split on commas: the first round returns
			// one candidate, the second returns two.
			Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(w.split(","))));
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
		}
		// Only the first round's word reaches the field. The second round's candidates leave it
		// unchanged and end in the "Word is not found!" toast.
		assertEquals(reshapeSentence("قل الفلق"), field());
		assertEquals("Word is not found!", ShadowToast.getTextOfLatestToast());
	}

	static void reset() {
		// The fields are written by reflection, and must be, because they are static and survive
		// from one activity to the next within a run.
		ReflectionHelpers.setStaticField(MainActivity.class, "inputString", "");
		ReflectionHelpers.setStaticField(MainActivity.class, "virtualArabicKeyboardSelected", true);
		SearchEngine.sigTerm = false;
	}

	@After
	public void close() {
		// Runs after every test, including failed ones, so the statics are cleared before the next
		// launch.
		AppHost.close();
		reset();
	}
}
