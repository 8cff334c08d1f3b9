/*
 * Adapts search results to list rows, showing each result's Arabic text, its position label and,
 * when translation texts are loaded, its translation. getView inflates and caches a row holder,
 * then starts a background thread that builds the row's highlighted SpannableString and may
 * prefetch the translation. It waits on the calling thread by polling until that thread stores the
 * text in itemTexts. One preparer reshapes Arabic by hand and finds matches with indicesOf; the
 * other relies on platform Arabic support and StringEssentials.indicesOf. Highlighting reads the
 * current query and search method from MainActivity, and the search stops once
 * SearchEngine.sigTerm is set.
 */
package info.meltanix.ayahfilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.quran.text.QuranicText;
import info.meltanix.quran.text.QuranicTextList;

import java.util.ArrayList;

public class ResultListAdapter extends ArrayAdapter<SearchResult> {
	
	/**
	 * Prepared row text per position, sized from the list given to the constructor; null means the
	 * background thread has not yet stored it, and a stored value is reused for every later
	 * binding of that row.
	 */
	private final SpannableString[] itemTexts;
	/**
	 * Translation prefetched by the background thread, per position; getView consumes it once and
	 * then sets the slot back to null.
	 */
	private final String[] tempTrans;
	
	public ResultListAdapter(final Context context, final int textViewResourceId, ArrayList<SearchResult> objects) {
		super(context, textViewResourceId, objects);
		itemTexts = new SpannableString[objects.size()];
		tempTrans = new String[objects.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A null convertView means a new row whose holder must be built; a recycled row keeps its
		// holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// With no translation texts loaded, the Arabic-only layout is used, so
			// holder.translation stays null and the preparers are told there is no translation.
			if(QuranicTextList.getTextCount() == 0) {
				convertView = vi.inflate(R.layout.result_list_ar, null);		
				
				holder.position = (TextView) convertView
						.findViewById(R.id.SourceInfo_);
				holder.text = (TextView) convertView.findViewById(R.id.TextInfo_);
				holder.position.setTypeface(MainActivity.typeface_EN, Typeface.BOLD);
				holder.position.setGravity(Gravity.RIGHT);
			} else {
				convertView = vi.inflate(R.layout.result_list, null);		
				
				holder.position = (TextView) convertView
						.findViewById(R.id.SourceInfo);
				holder.text = (TextView) convertView.findViewById(R.id.TextInfo);
				holder.translation = (TextView) convertView
						.findViewById(R.id.TranslationInfo);
				holder.translation.setTypeface(MainActivity.typeface_EN, Typeface.BOLD);
				holder.position.setTypeface(MainActivity.typeface_EN, Typeface.BOLD);
				holder.position.setLineSpacing(0, 1.1f);
				
				// Right-aligns the translation and position when the first ordered text, or else
				// the preferred one, is right-to-left; any exception keeps the layout's default
				// gravity.
				try {
					QuranicText txt = QuranicTextList.getTextByOrder(0);
					if(txt == null) {
						txt = QuranicTextList.getTextByID(QuranicTextList.getPreferred());
					}
					if(txt != null && txt.getIdentifier().isRightToLeft()) {
						holder.translation.setGravity(Gravity.RIGHT);
						holder.position.setGravity(Gravity.RIGHT);
					}
				} catch (Exception e) {
				}
			}
			// Line spacing and the bold Arabic typeface are applied to the text view in both
			// layouts.
			holder.text.setLineSpacing(-10, 1);			
			holder.text.setTypeface(MainActivity.typeface_AR, Typeface.BOLD);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first binding of a position starts a preparer thread; platform Arabic support
		// decides which preparer runs.
		if (itemTexts[position] == null) {

			if (!SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED) {
				setItemText(position, holder.translation != null);
			} else {
				setItemTextArabicSupported(position, holder.translation != null);
			}

		}
		// The item text is prepared on a background thread; wait until it is ready
		while (itemTexts[position] == null) {
			SystemClock.sleep(10);
		}
		
		holder.text.setText(itemTexts[position]);
		// The position label comes straight from the SearchResult and is not cached.
		holder.position.setText(this.getItem(position).getPosition());
		// The translation fetched by the background thread for this position; it is cleared after
		// its use, so a later binding of the row fetches it again.
		if (tempTrans[position] != null) {
			holder.translation.setText(tempTrans[position]);
		} else {
			// Without a prefetched translation, it is read synchronously on this thread, with an
			// empty string if that read throws; rows from the Arabic-only layout have no
			// translation view and skip this.
			if (holder.translation != null) {
				String s = "";
				try {
					s = this.getItem(position).getTranslation();
				} catch (Exception e) {
				}
				holder.translation.setText(s);
			}
		}		
		tempTrans[position] = null;
		
		return convertView;
	}

	/**
	 * Sets item text - version with manual Arabic reshaping
	 * @param position Item position
	 * @param trans Is there a translation 
	 */
	private void setItemText(final int position, final boolean trans) {

		// Runs off the calling thread and ends by storing itemTexts[position], which getView polls
		// for.
		new Thread(new Runnable() {

			public void run() {
				String txt = getItem(position).getText();

				try {
					if (trans)
						tempTrans[position] = getItem(position).getTranslation();
				} catch (Exception e) {
				}

				// Diacritics are removed before reshaping, so the match indices below refer to the
				// reshaped, diacritic-free string.
				txt = StringEssentials.removeDiacritics(txt);
				txt = ArabicUtilities.reshapeSentence(txt);

				// Published in itemTexts only once its highlights are set, as getView shows it then
				SpannableString text = new SpannableString(
						MainActivity.typeface_AR.equals(Typeface.DEFAULT) ? txt : txt.replace(" ", "     "));

				// Only positions 0 through 30 get highlights; later rows are stored plain.
				if (position <= 30) {

					// The query is split on spaces and on the OR operator character, which is
					// escaped with a backslash because split takes a regular expression.
					String[] inputWords = MainActivity.getInputString().trim()
							.split(" |\\" + LanguageEssentials.Logic.OR);
					String search = "";
					for (int i = 0; i < inputWords.length && !SearchEngine.sigTerm; i++) {
						search = inputWords[i];
						int[] indices = indicesOf(
								text.toString().replace("ى", "ي"), search);
						for (int j = 0; j < indices.length; j++) {
							// Each span starts at the match and its length is the reshaped search
							// word's length minus one; a three-character reshaped word found at 5
							// is colored over characters 5 and 6.
							text.setSpan(new ForegroundColorSpan(
									Color.rgb(255, 20, 147)), indices[j],
									indices[j]
											+ ArabicUtilities.reshapeSentence(search)
													.length() - 1, 0);
						}

					}
				}
				itemTexts[position] = text;
			}

		}).start();

	}

	/**
	 * 
	 * Sets item text - version for devices with Arabic support
	 * 
	 * @param position Item position
	 * @param trans Is there a translation
	 */
	private void setItemTextArabicSupported(final int position, final boolean trans) {

		// Same flow as setItemText but without manual reshaping, since the platform shapes the
		// Arabic when drawing it.
		new Thread(new Runnable() {

			public void run() {
				String txt = getItem(position).getText();

				try {
					if (trans)
						tempTrans[position] = getItem(position).getTranslation();
				} catch (Exception e) {
				}

				txt = StringEssentials.removeDiacritics(txt);

				// Published in itemTexts only once its highlights are set, as getView shows it then
				SpannableString text = new SpannableString(
						MainActivity.typeface_AR.equals(Typeface.DEFAULT) ?
								txt : txt.replace(" ", "     "));

				if (position <= 30) {

					String[] inputWords = MainActivity.getInputString().trim()
							.split(" |\\" + LanguageEssentials.Logic.OR);
					String search = "";
					for (int i = 0; i < inputWords.length 
							&& !SearchEngine.sigTerm; i++) {
						search = inputWords[i];
						// Matching here follows the search method through
						// StringEssentials.indicesOf, and each span covers the full length of the
						// search word.
						int[] indices = StringEssentials.indicesOf(text
								.toString().replace("ى", "ي"), search,
								MainActivity.getSearchMethod());
						
						for (int j = 0; j < indices.length; j++) {
							text.setSpan(
									new ForegroundColorSpan(
											Color.rgb(255, 20, 147)),
									indices[j],
									indices[j] + search.length(), 0);
						}

					}
				}
				itemTexts[position] = text;
			}

		}).start();

	}
	
	// Returns the indices of all occurrences of "rawPhrase" in "sentence"
	public int[] indicesOf(String sentence, String rawPhrase) {

		// Phrases shorter than two characters never produce a match.
		if (rawPhrase.length() < 2) {
			return new int[0];
		} else {
			SearchModifier sm = MainActivity.getSearchMethod();
			
			// Applying the simple reshaping rules	
			String phrase  = ArabicUtilities.reshapeSentence(rawPhrase);
			// The phrase is searched in four passes, for its shapes alone, after a joining letter,
			// before one and between two, with every hit gathered in occurences.
			int t = 0;
			ArrayList<Integer> occurences = new ArrayList<Integer>();
			int i = 0;
			
			// (i) The word appears independently  , e.g.: ABC
			while (i < sentence.length()) {
				
				// A set sigTerm cancels the search and returns no indices.
				if (SearchEngine.sigTerm) {
					return new int[0];
				}
				
				t = sentence.indexOf(phrase, i);
				if (t == -1)
					break;
				else {
					// CONTAINS accepts any hit; EXACTLY needs a boundary or whitespace on both
					// sides; ENDING_WITH only after the match; STARTING_WITH only before it. Any
					// other modifier records nothing.
					if(sm.equals(SearchModifier.CONTAINS)) {
						occurences.add(t);
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& (t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))) {
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))) {
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH)) {					
						if ((t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))) {
							occurences.add(t);
						}
					} 
				}
				// The scan resumes after the match, so overlapping occurrences are not counted.
				i = t + phrase.length();
			}
			
			i = 0;
			// Reshaping with a lam in front and dropping that first character gives the phrase in
			// the form it takes after a joining letter.
			phrase = new String(ArabicUtilities.reshapeSentence("ل" + rawPhrase)
					.substring(1));
			
			// (ii) The word appears starting with 'لl' : e.g.: لABC
			while (i < sentence.length()) {
				
				if (SearchEngine.sigTerm) {
					return new int[0];
				}
				
				t = sentence.indexOf(phrase, i);
				if (t == -1)
					break;
				else {
					// CONTAINS adds without checking occurences, so an index found by several
					// passes can appear more than once; the other modes skip duplicates.
					if(sm.equals(SearchModifier.CONTAINS)) {					
						occurences.add(t);
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& (t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))
								&& !occurences.contains(t)) {			
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& !occurences.contains(t)) {	
						
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH)) {					
						if ((t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))
								&& !occurences.contains(t)) {		
						
							occurences.add(t);
						}
					}
				}
				i = t + phrase.length();
			}

			i = 0;
			
			String temp = ArabicUtilities.reshapeSentence(rawPhrase + "ل");
			// Reshaping with a trailing lam and dropping the last two characters gives a shorter
			// phrase; if reshaping keeps one character per letter, a three-letter phrase becomes
			// four characters and then a two-character search phrase.
			phrase = new String(temp.substring(0, temp.length() - 2));
			
			// (iii) The word appears ending with 'ل-l' : e.g.: ABCل
			while (i < sentence.length()) {
				
				if (SearchEngine.sigTerm) {
					return new int[0];
				}
				
				t = sentence.indexOf(phrase, i);
				// A lam-alef ligature can leave no character after the cuts; an empty phrase
				// would be found at every index without advancing
				if (t == -1 || phrase.isEmpty())
					break;
				else {
					if(sm.equals(SearchModifier.CONTAINS)) {					
						occurences.add(t);
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& (t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))
								&& !occurences.contains(t)) {
						
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& !occurences.contains(t)) {
						
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH)) {					
						if ((t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))
								&& !occurences.contains(t)) {
						
							occurences.add(t);
						}
					}
				}
				i = t + phrase.length();
			}
			
			i = 0;
			temp = ArabicUtilities.reshapeSentence("ل" + rawPhrase + "ل");
			
			// Combines both cuts: the leading character and the last two characters of the
			// lam-wrapped reshaping are dropped.
			phrase = new String(temp.substring(1, temp.length() - 2));
			
			// (iv) The word appears both starting with 'لl' AND ending with 'ل-l': e.g.: لABCل
			while (i < sentence.length()) {
				// This pass has no cancellation check inside its loop; sigTerm is checked once it
				// ends.
				t = sentence.indexOf(phrase, i);
				if (t == -1 || phrase.isEmpty())
					break;
				else {
					if(sm.equals(SearchModifier.CONTAINS)) {					
						occurences.add(t);
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_EXACTLY)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& (t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))
								&& !occurences.contains(t)) {
						
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_ENDING_WITH)) {					
						if ((t + phrase.length() == sentence.length()
								|| Character.isWhitespace(sentence.charAt(t + phrase.length())))
								&& !occurences.contains(t)) {
						
							occurences.add(t);
						}
					} else if(sm.equals(SearchModifier.CONTAINS_PHRASE_STARTING_WITH)) {					
						if ((t == 0 || Character.isWhitespace(sentence.charAt(t - 1)))
								&& !occurences.contains(t)) {
							occurences.add(t);
						}
					}				
				}
				i = t + phrase.length();
			}

			if (SearchEngine.sigTerm) {
				return new int[0];
			}
			
			if (occurences.size() <= 0) {
				return new int[0];
			}
			
			// Copies the boxed indices into an int array in the order they were found, pass by
			// pass, so the result is not sorted.
			int[] indices = new int[occurences.size()];
			for (int j = 0; j < indices.length; j++) {
				if (SearchEngine.sigTerm) {
					return new int[0];
				}				
				indices[j] = occurences.get(j);
			}
			return indices;
		}
	}

	/**
	 * Returns the same item as getItem.
	 */
	public SearchResult getItemAt(int index) {
		return this.getItem(index);
	} 

}
