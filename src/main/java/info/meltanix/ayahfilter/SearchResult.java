/*
 * Wraps one verse index as a value that can be held in hash sets and sorted. Equality, hash and
 * ordering depend only on the index. The text, translation and position are looked up from the
 * index on each call, not stored.
 */
package info.meltanix.ayahfilter;

import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranConstants;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.quran.text.QuranicTextList;

public class SearchResult implements Comparable<SearchResult>
{
	private final int index;
	
	public SearchResult(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
	
	public String getText()
	{
		return Quran.getVerseContent(index);
	}
	
	public String getPosition()
	{
		QuranicVerse v = Quran.getVerse(index);
		return(v.getSectionNumber() + "-" + QuranConstants.getSectionName(v.getSectionNumber()) + " : " + v.getVerseNumber());
	}
	
	public String getTranslation()
	{
		// Gives an empty string when no translation text is loaded; otherwise it uses the text at
		// order 0.
		return QuranicTextList.getTextCount() > 0 ? QuranicTextList.getTextByOrder(0).getVerseContent(index) : "";
	}
	
	@Override
	public int hashCode()
	{
		// Built from the index alone, as equals is, so two results for the same verse fall into
		// one HashSet entry.
		return(31 + index);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result = true;
		
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else
		{
			SearchResult other = (SearchResult) obj;
			if (index != other.index)
				result = false;	
		}

		return result;
	}
	
	@Override
	public int compareTo(SearchResult another)
	{
		// Ascending by index; equal indices compare as 0, consistent with equals.
		return this.index > another.index ? 1 : this.index < another.index ? -1 : 0;
	}
	
	@Override
	public String toString() 
	{
		return(getText() + "\n" + getTranslation() + "\n" + getPosition());
    }
}
