/*
 * Lets the user pick a mushaf, a translation text, a word-translation language, search and
 * suggestion methods and a reciter, and hands every choice except the reciter to MainActivity when
 * the view is destroyed. onCreateDialog inflates the layout, loads saved values into the spinners
 * and fills the translation-text spinner from the server list. Choosing a text with no local file
 * starts a background download that locks the spinner and cancelling until it ends. The spinner
 * fields and texts, set in onCreateDialog, are read again in onDestroyView, so that method relies
 * on onCreateDialog having run first.
 */
package info.meltanix.ayahfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import info.meltanix.quran.text.QuranicTextIdentifier;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.quran.text.QuranicTextType;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsDialog extends DialogFragment
{
	private Spinner mushaf;
	private Spinner wordTranslations;
	private Spinner translationText;
	private View view;
	private List<QuranicTextIdentifier> texts;
	/**
	 * Set to false after a failed download; onDestroyView then sends -1 instead of a text ID.
	 */
	private boolean downloadSuccess = true;
	/**
	 * Lets the first selection event through without a download, so the preselected text set in
	 * onCreateDialog does not trigger one.
	 */
	private boolean init = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Retaining the instance keeps texts, downloadSuccess and init across configuration
	    // changes while a download thread may still refer to this fragment.
	    setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView()
	{
		// The translation text goes to MainActivity.set as the ID of texts[position - 1], because
		// position 0 is the "-" entry; it is -1 when "-" is chosen or the last download failed.
		int wordTranslation = 0;
		String selectedItem = (String) wordTranslations.getSelectedItem();
		// The language is found from the label's two-letter prefix, e.g. a label starting "tr"
		// gives TURKISH_TRANSLATION; a label matching no prefix leaves 0.
		if(selectedItem.startsWith("en"))
			wordTranslation = SearchEngine.ENGLISH_TRANSLATION;
		else if(selectedItem.startsWith("tr"))
			wordTranslation = SearchEngine.TURKISH_TRANSLATION;
		else if(selectedItem.startsWith("fr"))
			wordTranslation = SearchEngine.FRENCH_TRANSLATION;
		else if(selectedItem.startsWith("es"))
			wordTranslation = SearchEngine.SPANISH_TRANSLATION;
		else if(selectedItem.startsWith("id"))
			wordTranslation = SearchEngine.INDONESIAN_TRANSLATION;
		else if(selectedItem.startsWith("de"))
			wordTranslation = SearchEngine.GERMAN_TRANSLATION;
		else if(selectedItem.startsWith("ru"))
			wordTranslation = SearchEngine.RUSSIAN_TRANSLATION;
		else if(selectedItem.startsWith("zh"))
			wordTranslation = SearchEngine.CHINESE_TRANSLATION;
		else if(selectedItem.startsWith("hi"))
			wordTranslation = SearchEngine.HINDI_TRANSLATION;
		else if(selectedItem.startsWith("ur"))
			wordTranslation = SearchEngine.URDU_TRANSLATION;
		else if(selectedItem.startsWith("bn"))
			wordTranslation = SearchEngine.BENGALI_TRANSLATION;
		else if(selectedItem.startsWith("fa"))
			wordTranslation = SearchEngine.PERSIAN_TRANSLATION;
		else if(selectedItem.startsWith("sq"))
			wordTranslation = SearchEngine.ALBANIAN_TRANSLATION;
		
		((MainActivity) getActivity()).set(mushaf.getSelectedItemPosition(), (downloadSuccess && translationText.getSelectedItemPosition() != 0) ? texts.get(translationText.getSelectedItemPosition() - 1).getID() : -1, wordTranslation, 
				((Spinner) view.findViewById(R.id.S_SearchMethod)).getSelectedItemPosition(), ((Spinner) view.findViewById(R.id.S_SuggestionMethodArabic)).getSelectedItemPosition(), ((Spinner) view.findViewById(R.id.S_SuggestionMethodForeign)).getSelectedItemPosition());
		
		Dialog dialog = getDialog();
        
	    // Clearing the dismiss message keeps the retained dialog from being dismissed as its view
	    // is torn down in a configuration change.
	    if (dialog != null && getRetainInstance())
	        dialog.setDismissMessage(null);
	    
	    super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Kept in a field because the listeners and onDestroyView look up spinners in this view.
		view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);
		mushaf = (Spinner) view.findViewById(R.id.S_MushafSetting);
		translationText = (Spinner) view.findViewById(R.id.S_TranslationTextSetting);
		wordTranslations = (Spinner) view.findViewById(R.id.S_WordTranslationsSetting);
		((Spinner) view.findViewById(R.id.S_SearchMethod)).setSelection(MainActivity.pref.getInt("SearchMethod", 0));
		((Spinner) view.findViewById(R.id.S_SuggestionMethodArabic)).setSelection(MainActivity.pref.getInt("SuggestionMethodArabic", 0));
		((Spinner) view.findViewById(R.id.S_SuggestionMethodForeign)).setSelection(MainActivity.pref.getInt("SuggestionMethodForeign", 2));
		Spinner reciter = (Spinner) view.findViewById(R.id.Spinner_Reciter);
		// Clamps the saved index to the last entry, e.g. a saved 12 with 10 entries selects 9.
		reciter.setSelection(Math.min(MainActivity.pref.getInt("reciter", 0), reciter.getAdapter().getCount()-1));
		reciter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The reciter is saved as soon as it is picked, unlike the other settings, which
				// are applied only in onDestroyView.
				MainActivity.editor.putInt("reciter", ((Spinner) SettingsDialog.this.view.findViewById(R.id.Spinner_Reciter)).getSelectedItemPosition());
				MainActivity.editor.putString("reciterName", (String) ((Spinner) SettingsDialog.this.view.findViewById(R.id.Spinner_Reciter)).getSelectedItem());
				MainActivity.editor.apply();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		texts = QuranicTextManager.getTextsOnServer(QuranicTextType.TRANSLATION_TEXT, 99);
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.TERTIARY);
		// Sorts by the same "code | author" string the spinner shows, so texts[i] stays at spinner
		// position i + 1.
		Collections.sort(texts, new Comparator<QuranicTextIdentifier>()
		{
		    public int compare(QuranicTextIdentifier lhs, QuranicTextIdentifier rhs)
		    {
		        return collator.compare(lhs.getLanguageCode() + " | " + lhs.getAuthor(), rhs.getLanguageCode() + " | " + rhs.getAuthor());
		    }
		});
		
		// One extra slot at position 0 for "-", meaning no translation text.
		String[] txtNames = new String[texts.size() + 1];
		txtNames[0] = "-";
		for(int i = 1; i < txtNames.length; i++)
			txtNames[i] = texts.get(i - 1).getLanguageCode() + " | " + texts.get(i - 1).getAuthor();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, txtNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		translationText.setAdapter(adapter);
		mushaf.setSelection(MainActivity.getMushaf());
		int wordTranslationPosition;
		// Reverses the prefix mapping in onDestroyView; these positions must follow the order of
		// the word-translation spinner's entries, and unknown values select position 0.
		switch(MainActivity.getTranslation())
		{
			case SearchEngine.ENGLISH_TRANSLATION: wordTranslationPosition = 3;
				break;
			case SearchEngine.TURKISH_TRANSLATION: wordTranslationPosition = 11;
				break;
			case SearchEngine.FRENCH_TRANSLATION: wordTranslationPosition = 6;
				break;
			case SearchEngine.SPANISH_TRANSLATION: wordTranslationPosition = 4;
				break;
			case SearchEngine.INDONESIAN_TRANSLATION: wordTranslationPosition = 8;
				break;
			case SearchEngine.GERMAN_TRANSLATION: wordTranslationPosition = 2;
				break;
			case SearchEngine.RUSSIAN_TRANSLATION: wordTranslationPosition = 9;
				break;
			case SearchEngine.CHINESE_TRANSLATION: wordTranslationPosition = 13;
				break;
			case SearchEngine.HINDI_TRANSLATION: wordTranslationPosition = 7;
				break;
			case SearchEngine.URDU_TRANSLATION: wordTranslationPosition = 12;
				break;
			case SearchEngine.BENGALI_TRANSLATION: wordTranslationPosition = 1;
				break;
			case SearchEngine.PERSIAN_TRANSLATION: wordTranslationPosition = 5;
				break;
			case SearchEngine.ALBANIAN_TRANSLATION: wordTranslationPosition = 10;
				break;
			default: wordTranslationPosition = 0;
		}
		wordTranslations.setSelection(wordTranslationPosition);
		// Preselects the text QuranicTextList orders first; if none is loaded, or indexOf gives -1
		// because it is not in the server list, position 0 ("-") is chosen.
		translationText.setSelection((QuranicTextList.getTextCount() == 0) ? 0 : (texts.indexOf(QuranicTextList.getTextByOrder(0).getIdentifier()) + 1));
		translationText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
			{
				// Cleared on each selection so that an earlier failure does not carry over to a
				// new choice.
				downloadSuccess = true;
				if(init)
					init = false;
				else if(position != 0 && !QuranicTextManager.getTextFile(texts.get(position - 1).getID()).exists())
				{
					// Reached only when a real text is chosen and its file is not on disk.
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.DOWNLOADING), Toast.LENGTH_SHORT).show();
					translationText.setEnabled(false);
					// Blocks changing the choice or closing the dialog until the download ends.
					setCancelable(false);
					// Taken here: once the fragment is detached, getActivity() gives null
					final Activity activity = getActivity();
					new Thread(new Runnable(){
						@Override
						public void run()
						{
							// Runs off the UI thread; the result is stored in the shared field,
							// which the posted runnable and onDestroyView read.
							downloadSuccess = QuranicTextManager.retrieveText(texts.get(position - 1).getID());
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run()
								{
									// The fragment may have been detached before the download
									// ended; its views are then left alone.
									if(isAdded())
									{
										if(!downloadSuccess)
										{
											Toast.makeText(MainActivity.getAppContext(), getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
											// Reselecting "-" makes onDestroyView send -1 whatever
											// downloadSuccess holds.
											translationText.setSelection(0);
										}
										setCancelable(true);
										translationText.setEnabled(true);
									}
								}});
						}}).start();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		builder.setView(view);
		AlertDialog res = builder.create();
		// Closing by an outside tap also removes the fragment, so onDestroyView applies the
		// settings.
		res.setCanceledOnTouchOutside(true);
		return res;
	}
	
	@Override
	public void show(FragmentManager manager, String tag)
	{
	    // commitAllowingStateLoss lets the dialog be added after the activity state is saved; an
	    // IllegalStateException from the transaction is ignored, and the dialog is then not shown.
	    try
	    {
	        FragmentTransaction ft = manager.beginTransaction();
	        ft.add(this, tag);
	        ft.commitAllowingStateLoss();
	    }
	    catch (IllegalStateException e)
	    {
	    	
	    }
	}
}
