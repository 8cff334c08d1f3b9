/*
 * Shows one search-result verse in a retained dialog: the Arabic text, its translation and its
 * position, with buttons to copy, share, play a recitation and step to neighbouring verses in the
 * same section. The mutable result field drives setView, so it must be set before the dialog is
 * created. Stepping replaces result with a new SearchResult built from the neighbour's index and
 * then redraws. Playback lives in a single imam object that the play button resumes or stops, and
 * that stepping or view teardown terminates.
 */
package info.meltanix.ayahfilter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import info.meltanix.core.essentials.LocaleEssentials;
import info.meltanix.core.ui.Boast;
import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.salat.recitation.Dhikr;
import info.meltanix.salat.recitation.QuranReciter;
import info.meltanix.salat.recitation.QuranReciterList;
import info.meltanix.salat.recitation.imam.DhikrImam;

public class AyahView extends DialogFragment {
	
	private TextView textInfo, translationInfo, sourceInfo;
	
	private View view;
	
	protected SearchResult result;
	
	private DhikrImam imam;
	
	private ToneGenerator toneGen;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it result, across configuration changes.
        // onDestroyView checks this flag before clearing the dismiss message.
        setRetainInstance(true);
    }
    
	@Override
	public void onDestroyView() {
	    // Audio must not outlive the dialog's view. Both references are nulled so a recreated view
	    // starts fresh and lazily builds its own player and tone generator.
	    if (imam != null) {
	    	imam.terminate();
			imam = null;
	    }
	    if (toneGen != null) {
	    	toneGen.release();
	    	toneGen = null;
	    }
	    Dialog dialog = getDialog();
	    // For a retained instance, the dismiss message would otherwise fire while the view is torn
	    // down during a configuration change, and that would dismiss the fragment.
	    if (dialog != null && getRetainInstance()) {
	      dialog.setDismissMessage(null);
	    }
	    super.onDestroyView();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The vibrator may be null, so each tap handler checks it before vibrating: 50 ms for play
		// and 10 ms for navigation.
		final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		view = getActivity().getLayoutInflater().inflate(R.layout.ayah_view, null);
		
		textInfo = (TextView) view.findViewById(R.id.TextInfo_);
		
		textInfo.setTypeface(MainActivity.typeface_AR);
		
		translationInfo = (TextView) view.findViewById(R.id.TranslationInfo_);
		
		sourceInfo = (TextView) view.findViewById(R.id.SourceInfo_);
		
		// The translation gets a 1.1 line-height multiplier, while the Arabic text is pulled 6 px
		// tighter per line.
		translationInfo.setLineSpacing(0, 1.1f);
		textInfo.setLineSpacing(-6, 1);
		
		ImageButton prev = (ImageButton) view.findViewById(R.id.ImageButton_Previous);
		ImageButton next = (ImageButton) view.findViewById(R.id.ImageButton_Next);
		ImageButton play = (ImageButton) view.findViewById(R.id.ImageButton_Play);
	
		Button copy = (Button) view.findViewById(R.id.Button_Copy);
		Button share = (Button) view.findViewById(R.id.Button_Share);
		
		copy.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {		
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The text from result.toString() is what gets both copied and shared.
				clipboard.setText(result.toString());
				// getString needs the fragment attached to its activity, while the toast itself
				// uses the application context.
				if (isAdded()) {
					Toast.makeText(MainActivity.getAppContext(),
							getString(R.string.COPIED_TO_CLIPBOARD), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		share.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The subject and chooser title are Turkish only when the default language is
				// "tr". Either branch writes its extras into the shared MainActivity.shareIntent,
				// overwriting those from any earlier share.
				if (LocaleEssentials.LANGUAGE_DEFAULT.equals("tr")) {
					MainActivity.shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ayet S\u00fczgeci - Ayet Payla\u015f\u0131m\u0131");
					MainActivity.shareIntent.putExtra(Intent.EXTRA_TEXT, result.toString());
					startActivity(Intent.createChooser(MainActivity.shareIntent, "Ayeti Payla\u015f"));
				} else {
					MainActivity.shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ayah Filter - Ayah Share");
					MainActivity.shareIntent.putExtra(Intent.EXTRA_TEXT, result.toString());
					startActivity(Intent.createChooser(MainActivity.shareIntent, "Share Ayah"));
				}
			}
		});
        
        play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrator != null) {vibrator.vibrate(50);}
				// Play acts as a toggle. A paused imam with the same reciter is revived. Any other
				// existing imam is terminated, and terminated blocks a restart, so that press only
				// stops playback. With no imam, a new one starts. For example, after pausing and
				// then changing the reciter preference, the first press stops and the second
				// starts the new reciter.
				boolean terminated = false;
				QuranReciter rec = QuranReciterList.getReciterByName(MainActivity.pref.getString("reciterName", "Abdullah Basfar"));
				if (imam != null) {
					if (imam.isPaused() && imam.getReciter().equals(rec)) {
						imam.revive();
					} else {
						imam.terminate();
						imam = null;
						terminated = true;
					}
				}
				if (imam == null && !terminated) {
					QuranicVerse ver = Quran.getVerse(result.getIndex());
					// A missing local file only triggers the download notice; the imam is created
					// and begun either way.
					if (!rec.getFile(ver).exists()) {
						notifyDownloadStart(rec, ver);
					}
					imam = new DhikrImam(new Dhikr(ver), rec);
					imam.begin();
				}
			}
		});
        
        prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrator != null) {vibrator.vibrate(10);}
				displayPreviousVerseInSection();
			}
		});
        
        next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrator != null) {vibrator.vibrate(10);}
				displayNextVerseInSection();
			}
		});
        
        setView();
        
        builder.setView(view);
        
        AlertDialog res = builder.create();
               
        // The dialog closes on an outside touch and is centred on screen.
        res.setCanceledOnTouchOutside(true);
        
        Window window = res.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
       
        wlp.gravity = Gravity.CENTER;
        
        window.setAttributes(wlp);

        return res;
    }
	
	/**
	 * Builds a Turkish or English message from the verse's long notation and the reciter's name,
	 * and shows it as a long Boast.
	 */
	private static void notifyDownloadStart(QuranReciter reciter, QuranicVerse verse) {
		String text;
		if (LocaleEssentials.LANGUAGE_DEFAULT.equals("tr")) {
			text = verse.toLongNotationString() + " ayetinin " + reciter.getName() + " taraf\u0131ndan okunu\u015fu indiriliyor...";
		} else {
			text = "Recitation of " + verse.toLongNotationString() + " by " + reciter.getName() + " is being downloaded...";
		}
		Boast.showText(MainActivity.getAppContext(), text, Toast.LENGTH_LONG);
	}
	
	private void setView() {
		// With a non-default Arabic typeface, each space becomes five spaces before reshaping, so
		// "a b" turns into "a     b".
		textInfo.setText(ArabicUtilities.reshapeSentence((!MainActivity.typeface_AR.equals(Typeface.DEFAULT)) ? result.getText().replace(" ", "     ") : result.getText()));
		translationInfo.setText(result.getTranslation());
		sourceInfo.setText(result.getPosition());
	}
	
	private void playBeep() {
		// One generator serves every beep of the view; onDestroyView releases it
		if (toneGen == null)
			toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGen.startTone(ToneGenerator.TONE_PROP_BEEP); 
	}
	
	/**
	 * Any recitation is stopped first because it belongs to the old verse. When the section has no
	 * next verse, result stays unchanged and a beep sounds instead.
	 */
	private void displayNextVerseInSection() {
		if (imam != null) {
			imam.terminate();
			imam = null;
        }
		QuranicVerse qv = Quran.getVerse(result.getIndex());
		QuranicVerse next = qv.getNextVerseInSection();
		if (next != null) {
			result = new SearchResult(next.getIndex());
			setView();
		} else {
			playBeep();
		}	
	}
	
	/**
	 * Mirrors displayNextVerseInSection, stopping playback and beeping at the start of the
	 * section.
	 */
	private void displayPreviousVerseInSection() {
		if (imam != null) {
			imam.terminate();
			imam = null;
        }
		QuranicVerse qv = Quran.getVerse(result.getIndex());
		QuranicVerse prev = qv.getPreviousVerseInSection();
		if (prev != null) {
			result = new SearchResult(prev.getIndex());
			setView();
		} else {
			playBeep();
		}
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
	    // commitAllowingStateLoss lets the dialog be added even after the activity state was
	    // saved. Any IllegalStateException from the transaction is swallowed, so the dialog simply
	    // does not appear.
	    try {
	        FragmentTransaction ft = manager.beginTransaction();
	        ft.add(this, tag);
	        ft.commitAllowingStateLoss();
	    } catch (IllegalStateException ignored) {}
	}
	
}
