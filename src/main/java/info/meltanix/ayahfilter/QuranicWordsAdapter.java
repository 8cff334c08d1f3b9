package info.meltanix.ayahfilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;

import java.util.ArrayList;

public class QuranicWordsAdapter extends ArrayAdapter<QuranicWordSuggestion> {

	//Decides which text (Arabic or translation) gets the highlighted representation. It recieves a value during initialization in the constructor.
    private final boolean nonArabicInput;
	
    /**
     * True when the rows currently inflated use the Arabic-only layout, so recycled views can be
     * checked against the layout item 0 needs.
     */
    private boolean noText;
    
    // Cached highlighted representations of the items, created lazily.
    private final SpannableString itemTexts[];
    
    public QuranicWordsAdapter(Context context, int textViewResourceId, ArrayList<QuranicWordSuggestion> myArrayList) 
    { 
        super(context, textViewResourceId, myArrayList);
        noText = false;
        // One cache slot per item, sized once; the list must not grow after construction or
        // positions will overflow the array.
        itemTexts = new SpannableString[myArrayList.size()];
        nonArabicInput = !MainActivity.isArabicInput();
    }
    
    /** 
     * This will set the ViewHolder and specify the way of displaying the filtered list.
     * Note that the {@link getView(int position, View convertView, ViewGroup parent)} method is always called by Android to load list items.
     * The {@link ViewHolder} improves performance by storing view references for later reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	ViewHolder viewHolder = null;
        // Reuses convertView only when its layout kind matches what item 0 needs; item 0 decides
        // the layout for every row.
        if (convertView != null && (noText && (getItem(0).getTranslationString() == null) || !noText && (getItem(0).getTranslationString() != null))) {
        	//If a recycled view is passed -- "recycles" the view to not instantiate a new view, as getView is often called.
        	viewHolder = (ViewHolder) convertView.getTag();
        } else {
	    	// Inflate a new row layout and cache its views in a holder for later reuse.
	    	LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate((getItem(0).getTranslationString() != null) ? R.layout.suggestions : R.layout.suggestions_ar, null);
            viewHolder = new ViewHolder();
            if (getItem(0).getTranslationString() != null) {
            	viewHolder.en = (TextView) convertView.findViewById(R.id.Suggestion_EN);
                viewHolder.en.setTypeface(MainActivity.typeface_EN, Typeface.BOLD);
                viewHolder.ar = (TextView) convertView.findViewById(R.id.Suggestion_AR);
                // Persian and Urdu translations are shown right-aligned.
                if (MainActivity.getTranslation() == SearchEngine.PERSIAN_TRANSLATION || MainActivity.getTranslation() == SearchEngine.URDU_TRANSLATION) { 
                	viewHolder.en.setGravity(Gravity.RIGHT); 
                }
                noText = false;
            } else {
            	viewHolder.ar = (TextView) convertView.findViewById(R.id.Suggestion_AR_);
            	noText = true;
            }
            viewHolder.ar.setTypeface(MainActivity.typeface_AR, Typeface.BOLD);
            // A new view is being created, so its view object can be set to its tag.
            
            convertView.setTag(viewHolder);
        } 
        
        if (getItem(position) != null) { 
            // Arabic input highlights the Arabic text; otherwise the Arabic is set plain and the
            // translation gets the highlight.
            if (SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED && !nonArabicInput) {
            	if (itemTexts[position] == null) { setItemText(position); }
            	viewHolder.ar.setText(itemTexts[position]);
            } else {
            	viewHolder.ar.setText((!MainActivity.typeface_AR.equals(Typeface.DEFAULT)) ? getItem(position).getArabicString().replace(" ", "     ") : getItem(position).getArabicString());
            }
            
	        if (getItem(0).getTranslationString() != null) {
	        	if (itemTexts[position] == null && nonArabicInput) { setItemText(position); } 
	        	if (nonArabicInput) {
	        		viewHolder.en.setText(itemTexts[position]);
	        	} else {
	        		viewHolder.en.setText(getItem(position).getTranslationString());
	        	}
	        }
        }
        
        return convertView;
	}
	
	private void setItemText(int position) {
    	final String str;
    	if (nonArabicInput) {
    		str = getItem(position).getTranslationString();
    	} else {
            str = (!MainActivity.typeface_AR.equals(Typeface.DEFAULT)) ? getItem(position).getArabicString().replace(" ", "     ") : getItem(position).getArabicString(); 
    	}
    	// The cached text is built once per position, so a later change of the search phrase does
    	// not refresh rows already cached.
    	itemTexts[position] = new SpannableString(str);
    	final String phrase = MainActivity.getWordCandidate();
        // No highlight is applied while SearchEngine.sigTerm is set; the cached text stays plain.
        if (!SearchEngine.sigTerm) {
    		// Each match span covers the trimmed phrase length, e.g. a match at 4 of "ab " spans 4
    		// to 6.
    		int[] indices = StringEssentials.indicesOf(itemTexts[position].toString(), phrase.trim(), MainActivity.getSuggestionMethod());
        	for (int j = 0; j < indices.length; j++) {
        		itemTexts[position].setSpan(new ForegroundColorSpan(Color.BLACK), indices[j], (indices[j] + phrase.trim().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	    			        		
        	}
    	}
    }
	
	public QuranicWordSuggestion getItemAt(int index) { return getItem(index); }
	
	/**
	 * Used for recycling. Recycling of the design - the row - is important to minimize memory and improve speed.
	 */
	static class ViewHolder {
		TextView ar;
		TextView en;
	}
	
	/**
	 * Null items show as rows that cannot be selected.
	 */
	@Override
	public boolean isEnabled(int position) { return getItem(position) != null; }
	
}
