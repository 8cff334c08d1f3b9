package info.meltanix.salat.recitation;

/** The reciters whose recitations the server holds, in the settings' order. */
public class QuranReciterList {

	private static final String[] NAMES = {"Abdullah Basfar", "Abdul Basit", "Mahmoud Al-Husary",
			"Mishary Al-Afasy", "Saad Al-Ghamdi", "Saud Al-Shuraim"};

	/** The reciter of that name, null when unknown. */
	public static QuranReciter getReciterByName(String name) {
		// The match is exact and case-sensitive; each call returns a new instance.
		for (String n : NAMES) {
			if (n.equals(name))
				return new QuranReciter(n);
		}
		return null;
	}
}
