package info.meltanix.quran.text;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The translation texts loaded for display, in the order they were added. */
public class QuranicTextList {

	private static final List<QuranicText> texts = new ArrayList<QuranicText>();
	private static int preferred = -1;

	/** Loads text id from its file; an id without a file or catalogue entry (e.g. -1) is ignored. */
	public static synchronized void addText(int id) {
		// Reads the catalogue and the whole text under the class lock, blocking every other caller
		// meanwhile.
		File f = QuranicTextManager.getTextFile(id);
		QuranicTextIdentifier identifier = QuranicTextManager.getIdentifier(id);
		if (identifier == null || !f.exists())
			return;
		// Adding an id twice keeps two entries; getTextByID returns the first.
		texts.add(new QuranicText(identifier, f));
		preferred = id;
	}

	public static synchronized void removeAll() {
		texts.clear();
		preferred = -1;
	}

	public static synchronized int getTextCount() {
		return texts.size();
	}

	public static synchronized QuranicText getTextByOrder(int order) {
		// Returns null outside 0..count-1.
		return order >= 0 && order < texts.size() ? texts.get(order) : null;
	}

	public static synchronized QuranicText getTextByID(int id) {
		for (QuranicText t : texts)
			if (t.getIdentifier().getID() == id)
				return t;
		return null;
	}

	/** The id last added, -1 when none. */
	public static synchronized int getPreferred() {
		return preferred;
	}
}
