package info.meltanix.ayahfilter;

import android.content.Context;

import info.meltanix.core.essentials.DataEssentials;
import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.search.SearchSimilarity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Cross-source search for Quranic words and verses. Verse lookups read index files from the app
 * assets and stop early once sigTerm is set.
 */
public class SearchEngine 
{	
	public static final int ENGLISH_TRANSLATION = 1;
	public static final int TURKISH_TRANSLATION = 2;
	public static final int FRENCH_TRANSLATION = 3;
	public static final int SPANISH_TRANSLATION = 4;
	public static final int INDONESIAN_TRANSLATION = 5;
	public static final int GERMAN_TRANSLATION = 6;
	public static final int RUSSIAN_TRANSLATION = 7;
	public static final int CHINESE_TRANSLATION = 8;
	public static final int HINDI_TRANSLATION = 9;
	public static final int URDU_TRANSLATION = 10;
	public static final int BENGALI_TRANSLATION = 11;
	public static final int PERSIAN_TRANSLATION = 12;
	public static final int ALBANIAN_TRANSLATION = 13;
	
	/**
	 * Shared cancel flag, checked between lines and entries. While it is set, getSuggestions
	 * returns null and the verse lookups return null or an empty result.
	 */
	protected static volatile boolean sigTerm = false;
	
	/**
	 * This method returns an ArrayList of Quranic word suggestions based on the keyword that was given.
	 */
	public static ArrayList<QuranicWordSuggestion> getSuggestions(Context context, final String keyword, final int translation_order) 
	{
		ArrayList<QuranicWordSuggestion> suggestions = new ArrayList<QuranicWordSuggestion>();
		
		//The QuranicWords.txt Filepath
		String filepath = "db/QuranicWords.txt";
		
		InputStream reader = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		// The preference default depends on the input script: 2 (starts with) for foreign input
		// and 0 (similarity) for Arabic.
		int suggestionMethod = 0;
		if(!MainActivity.isArabicInput())
			suggestionMethod = MainActivity.pref.getInt("SuggestionMethodForeign", 2);
		else
			suggestionMethod = MainActivity.pref.getInt("SuggestionMethodArabic", 0);
		
		try
		{
			reader = context.getResources().getAssets().open(filepath, 0);
			isr = new InputStreamReader(reader);
			br = new BufferedReader(isr, 32768);	
			
			String line = null;
			
			//Run thru words in the words file
			while((line = br.readLine()) != null)
			{
				// Cancelling mid-read discards the partial list, so callers must handle a null
				// return.
				if(sigTerm)
				{
					suggestions = null;
					break;
				}
				
				String[] stringarray = line.split(";");
				
				// Foreign input is matched against the translation column and Arabic input against
				// the Arabic column. Either way the Arabic word is always kept as the suggestion.
				if(!MainActivity.isArabicInput())
				{
					//Similarity search
					if(suggestionMethod == 0 && info.meltanix.core.search.SearchEngine.containsSimilar(stringarray[translation_order], keyword, SearchSimilarity.EXCEPTIONALLY_SIMILAR, false))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
					//If match equals word
					else if(suggestionMethod == 1 && info.meltanix.core.search.SearchEngine.search(stringarray[translation_order], keyword, SearchModifier.CONTAINS_PHRASE_EXACTLY))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
					//If match starts with word
					else if(suggestionMethod == 2 && info.meltanix.core.search.SearchEngine.search(stringarray[translation_order], keyword, SearchModifier.CONTAINS_PHRASE_STARTING_WITH))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
					//If match ends with word
					else if(suggestionMethod == 3 && info.meltanix.core.search.SearchEngine.search(stringarray[translation_order], keyword, SearchModifier.CONTAINS_PHRASE_ENDING_WITH))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
				}
				else
				{
					//Similarity search
					if(suggestionMethod == 0 && info.meltanix.core.search.SearchEngine.containsSimilar(stringarray[0], keyword, SearchSimilarity.SIMILAR, false))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
					//If match equals word
					else if(suggestionMethod == 1 && info.meltanix.core.search.SearchEngine.search(stringarray[0], keyword, SearchModifier.CONTAINS_PHRASE_EXACTLY))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
					//If match starts with word
					else if(suggestionMethod == 2 && info.meltanix.core.search.SearchEngine.search(stringarray[0], keyword, SearchModifier.CONTAINS_PHRASE_STARTING_WITH))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
					//If match ends with word
					else if(suggestionMethod == 3 && info.meltanix.core.search.SearchEngine.search(stringarray[0], keyword, SearchModifier.CONTAINS_PHRASE_ENDING_WITH))
					{
						if(translation_order > 0)
							suggestions.add(new QuranicWordSuggestion(stringarray[0], stringarray[translation_order]));
						else
							suggestions.add(new QuranicWordSuggestion(stringarray[0]));
					}
				}							
			}		
		}
		catch(Exception e)
		{
			// Read errors are swallowed, so a failed read returns whatever matched before the
			// failure.
			e.getMessage();
		}
		finally
		{
			try
			{	
				if(isr != null)
					isr.close();
				
				if(reader != null)
					reader.close();
				
				if(br != null)
					br.close();
			}
			catch(Exception e)
			{
				e.getMessage();
			}
		}
		
		//Sort the suggestions list
		//Suggestions which found at beginning will be counted higher
		//Sort by length secondary
		
		if(suggestions != null)
		{
			if(suggestions.size() > 0)
			{
				// Captured once so the comparator can decide whether to run the finer length-based
				// ordering.
				final int size = suggestions.size();
				
				Collections.sort(suggestions, new Comparator<QuranicWordSuggestion>() 
				{
					@Override
					public int compare(QuranicWordSuggestion word1, QuranicWordSuggestion word2) 
					{	
						int compared = 0;
						
						String word1_arabic = word1.getArabicString();
						String word2_arabic = word2.getArabicString();
						
						// Arabic words that start with the keyword rank first, with or without the
						// "ال" prefix and for any " / " alternative.
						if(MainActivity.isArabicInput())
						{
							//Arabic
							if(word1_arabic.startsWith(keyword) || word1_arabic.startsWith("ال" + keyword) || word1_arabic.contains(" / " + keyword) || word1_arabic.contains(" / ال" + keyword))
							{
								if(word2_arabic.startsWith(keyword) || word2_arabic.startsWith("ال" + keyword) || word2_arabic.contains(" / " + keyword) || word2_arabic.contains(" / ال" + keyword))
								{	
									// For lists above 333 entries, ties inside a group compare as
									// 0. Collections.sort is stable, so those entries keep file
									// order and the costlier tie-break is skipped.
									if(size <= 333)
										compared = getSortIndex(word1_arabic, word2_arabic, keyword);
								}
								else
									compared = -1;
							}
							else if(word2_arabic.startsWith(keyword) || word2_arabic.startsWith("ال" + keyword) || word2_arabic.contains(" / " + keyword) || word2_arabic.contains(" / ال" + keyword))
								compared = 1;
							else
							{
								if(size <= 333)
									compared = getSortIndex(word1_arabic, word2_arabic, keyword);
							}
						}
						else
						{
							//Non-Arabic input
							compared = getSortIndex(word1_arabic, word2_arabic, keyword);
						}
												
						return(compared);
					}		
				});
			}
		}
		
		return(suggestions);
	}
	
	/**
	 * Ranks by how close the word length is to the keyword length, then alphabetically. Only the
	 * first " / " alternative counts. With a 3-letter keyword, "abcd" (distance 1) sorts before
	 * "abcdef" (distance 3).
	 */
	private static int getSortIndex(String word1, String word2, String keyword)
	{
		int compared = 0;
		
		word1 = word1.split(" / ")[0];
		word2 = word2.split(" / ")[0];
				
		int i = keyword.length();
		
		int keydis1 = Math.abs(i - word1.length()),
			keydis2 = Math.abs(i - word2.length());
		
		//Sort by distance from searchword to found word.
		
		if(keydis1 == keydis2)
		{
			//If distance equal, sort A to Z
			compared = word1.compareTo(word2);
		}
		else if(keydis1 < keydis2)
		{
			compared = -1;
		}
		else if(keydis1 > keydis2)
		{
			compared = 1;
		}
		
		return compared;
	}
	
	/**
	 * Finds all matching indexes and saves them in a special format.
	 * 
	 * @param text
	 * @param context
	 * 
	 * @return The matching entries in a Set 
	 */
	private static Set<SearchResult> searchWord(String text, Context context)
	{
		Set<SearchResult> results = null;
		
		if(text != null && text.length() >= 2)
		{
			if(!sigTerm)
				results = getEntriesLike(text, context);
		}
		
		return(results);
	}
	
	/**
	 * This Method will search for all indexes that match the string given.
	 * 
	 * @param key
	 * @param context
	 * 
	 * @return Returns the SearchResult objects of all entries matching the word given
	 */
	private static Set<SearchResult> getEntriesLike(String key, Context context) 
	{   
		Set<SearchResult> set = new HashSet<SearchResult>();
		
		// The conversion runs before the cancel check, so a cancelled lookup still returns null
		// here.
		Set<SearchResult> temp = entriesToSearchResults(fetchLinesLike(key, context), context);
		
		if(!sigTerm)
		{
			if(temp != null && !temp.isEmpty())
			{
				set.addAll(temp);
			}
		}
		else
			set = null;
		
		return(set);
	}
	/**
	 * Converts entries such as 'هيئة=45;47;49;51;53;55;57;59;61;63;65;67;69' to SearchResult objects.
	 * 
	 * @param collection
	 * @param context
	 * 
	 * @return Returns a Set containing the SearchResult objects.
	 */
	private static Set<SearchResult> entriesToSearchResults(ArrayList<String> collection, Context context) 
	{
		Set<SearchResult> set = null;

		ArrayList<Integer> intSet = new ArrayList<Integer>();
		
		for (int i = 0; i < collection.size(); i++) 
		{   
			if(sigTerm)
			{
				return null;
			}
			
			String[] item = StringEssentials.splitStatement(collection.get(i), "=");
			String[] items = item[1].split(";");
			
			Integer[] integers = DataEssentials.toIntegerArray(items);
			
			for(int z = 0; z < integers.length; z++)
			{
				//Add if new
				if(!intSet.contains(integers[z]))
					intSet.add(integers[z]);
			}		
		}
		
		//Sort
		Collections.sort(intSet);
		
		//Convert to SearchResults as set
		set = toSearchResults(intSet, context);
		
		return(set);
	}
	
	/**
	 * Fetches lines that contain the given string.
	 * 
	 * @param key
	 * @param context
	 * 
	 * @return Returns an ArrayList of entries that contain the string given. 
	 */
	private static ArrayList<String> fetchLinesLike(String key, Context context) 
	{    	
		ArrayList<String> collection = new ArrayList<String>();		
		
		InputStream reader = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		
		//The VerseIndices.txt Filepath
		String filepath = "db/VerseIndices.txt";
		
		int searchMethod = MainActivity.pref.getInt("SearchMethod", 0);
		
		if(searchMethod == 1)
			filepath = "db/VerseIndices_Exact.txt";
		else if(searchMethod == 2)
			filepath = "db/VerseIndices_StartsWith.txt";
		else if(searchMethod == 3)
			filepath = "db/VerseIndices_EndsWith.txt";
		
		try
		{   
			//Open custom database and search from there.        
			reader = context.getResources().getAssets().open(filepath, 0);
			isr = new InputStreamReader(reader);
			input = new BufferedReader(isr, 32768);
			
			String line;
			
			while((line = input.readLine()) != null)
			{
				// On cancel, the lines gathered so far are still returned. The caller's sigTerm
				// check discards them.
				if(sigTerm)
				{
					break;
				}
				
				//Each line holds the word followed by its verse indices.
				String[] splitLine = StringEssentials.splitStatement(line, '=');
				String lineKey = splitLine[0];
				
				//0 is similar containing
				if(searchMethod == 0 && info.meltanix.core.search.SearchEngine.containsSimilar(lineKey, key, SearchSimilarity.ALMOST_IDENTICAL, false))
				{
					collection.add(line);
				}
				else
				{
					//An exact match counts for every method
					if(lineKey.equals(key))
					{
						collection.add(line);
					}//2 starts with
					else if(searchMethod == 2 && lineKey.startsWith(key))
					{
						collection.add(line);
					}//3 is ends with
					else if(searchMethod == 3 && lineKey.endsWith(key))
					{
						collection.add(line);
					}
				}
			} 
		}
		catch (Exception e) 
		{   
			e.getMessage();
		}
		finally
		{
			try 
			{   
				//Close resources again
				if(isr != null)
					isr.close();
				
				if(reader != null)
					reader.close();
				
				if(input != null)
					input.close();
			}
			catch (Exception e) 
			{   
				e.getMessage();
			}
		}
		
		return(collection);
	}
	
	/**
	 * Walks verse positions 0 to 6235 together with the sorted, duplicate-free index list. A match
	 * advances both. Indices at or above 6236, or any entry that is not strictly greater than the
	 * one before, stop all later entries from matching.
	 */
	private static Set<SearchResult> toSearchResults(ArrayList<Integer> inVerseIndices, Context context) 
	{   
		Set<SearchResult> result = new HashSet<SearchResult>();
		int start = 0;
		int indexCount = 0;
		    
		for (int i = 0; i < 6236 && indexCount < inVerseIndices.size(); i++) 
		{   
			if (inVerseIndices.get(indexCount)== start) 
			{   
				//Double set entries are ignored so no need to delete these before adding.
				result.add(new SearchResult(start));
				indexCount++;
			}
		
			start++;
		} 
		
		return(result);
	}
	
	/**
	 * This method is used to search for multiple keywords in the String Array and returns
	 * an ArrayList of the verses in which they are found.
	 * 
	 * @param phrases Array of Strings or keywords
	 * @param context Current context
	 * 
	 * @return A sorted ArrayList of SearchResult objects for the verses where all keywords are found.
	 */
	public static synchronized ArrayList<SearchResult> searchPhrases(String[] phrases, Context context)
	{
		ArrayList<SearchResult> result = new ArrayList<SearchResult>();
		Set<SearchResult> rawResult = new HashSet<SearchResult>();//Raw result
		Set<SearchResult> tmp = null;
		
		for(int i = 0; i < phrases.length; i++)
		{
			Set<SearchResult> search = null;
			
			if(!phrases[i].contains(LanguageEssentials.Logic.OR))
			{
				//AND like logic
				search = searchWord(phrases[i], context);
			}
			else
			{
				//OR like logic
				
				search = new HashSet<SearchResult>();
				String[] ps = phrases[i].split(LanguageEssentials.Logic.OR);
				
				for(int z = 0; z < ps.length; z++)
				{	
					//Search for each word in the OR logic
					Set<SearchResult> temp = searchWord(ps[z], context);
					
					if(temp != null)
						search.addAll(temp);
				}
			}

			// A phrase with no hits, or a cancelled search, empties the whole result, because an
			// intersection with nothing is empty.
			if(search == null || search.isEmpty())
			{
				//If one of the words are not found. Result will be empty.
				result = new ArrayList<SearchResult>();
				break;
			}
			else
			{
				// Keeps only verses already found by all earlier phrases.
				if(i != 0)
				{
					//If second search - for every word after the first one.
					tmp = new HashSet<SearchResult>();//Reset for each run
					//Compare with old entries
					for(SearchResult v : rawResult)
					{	
						//If key exists in new search result
						if(search.contains(v))
						{
							tmp.add(v);
						}
					}
					
					rawResult = tmp;
				}
				else
				{
					//If first word
					rawResult.addAll(search);
				}
				
				//If last word, then sort
				if(i == phrases.length - 1)
				{
					result.addAll(rawResult);
					Collections.sort(result);
				}
			}
		}

		return(result);
	}
}
