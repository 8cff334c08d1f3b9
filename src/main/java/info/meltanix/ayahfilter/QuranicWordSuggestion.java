package info.meltanix.ayahfilter;

/**
 * A simple model class which acts as a data item to be bound to views in 
 * {@link android.widget.ListView}.
 */
public class QuranicWordSuggestion {
	
    private final String arabicString;
    private final String translationString;

    /**
     * translationString may be null; the adapter uses that to choose the Arabic-only row layout.
     */
    public QuranicWordSuggestion(String arabicString, String translationString) 
    {
        this.arabicString = arabicString;	
        this.translationString = translationString;
    }
    
    /**
     * Arabic-only suggestion; the translation stays null.
     */
    public QuranicWordSuggestion(String arabicString) 
    {
        this.arabicString = arabicString;	
        this.translationString = null;
    }

    public String getArabicString() 
    {
        return arabicString;
    }
    
    public String getTranslationString() 
    {
        return translationString;
    }
}
