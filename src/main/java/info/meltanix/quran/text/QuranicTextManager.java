package info.meltanix.quran.text;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.IOEssentialsAndroid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text files in the texts folder and their download from the server. The catalogue there:
 * Files.txt `ID|TYPE|LANGUAGE|AUTHOR|ltr or rtl`, FileLengths.txt `ID|BYTES`, FileCompletenesses.txt `ID|PERCENT`.
 */
public class QuranicTextManager {

	/**
	 * Fixed at class load from the external storage path.
	 */
	private static final String FOLDER = IOEssentialsAndroid.PATH_EXTERNAL_STORAGE + "/meltanix/texts";
	private static final String SERVER = "http://server.fonthost.example/_public/texts/";

	public static File getTextFile(String name) {
		return new File(FOLDER, name);
	}

	public static File getTextFile(int id) {
		return getTextFile(id + ".txt");
	}

	/** The catalogue's texts of that type at least minPercent complete. */
	public static List<QuranicTextIdentifier> getTextsOnServer(QuranicTextType type, int minPercent) {
		Map<String, String> percents = table("FileCompletenesses.txt");
		List<QuranicTextIdentifier> list = new ArrayList<QuranicTextIdentifier>();
		// Files.txt and the completeness table are read afresh on every call; a non-numeric
		// percent throws NumberFormatException.
		for (String[] r : rows("Files.txt"))
			if (r[1].equals(type.word) && percents.containsKey(r[0]) && Integer.parseInt(percents.get(r[0])) >= minPercent)
				list.add(identifier(r));
		return list;
	}

	/** True when text id is in the texts folder with the catalogue's length, downloading it when not. */
	public static boolean retrieveText(int id) {
		File f = getTextFile(id);
		// An id missing from FileLengths.txt never matches, so it is downloaded, then deleted, and
		// false is returned.
		if (hasCatalogueLength(id, f))
			return true;
		// download already removes a failed file; the delete below also drops a whole download of
		// the wrong length.
		if (IOEssentials.download(f, IOEssentials.toURL(SERVER + f.getName())) && hasCatalogueLength(id, f))
			return true;
		f.delete();
		return false;
	}

	/** Downloads the mushaf file of that name into the texts folder. */
	public static boolean updateMushaf(String name) {
		// There is no length check: any 200 body is kept.
		return IOEssentials.download(getTextFile(name), IOEssentials.toURL(SERVER + name));
	}

	/** The catalogue entry of id, null when absent. */
	static QuranicTextIdentifier getIdentifier(int id) {
		for (String[] r : rows("Files.txt"))
			if (r[0].equals(String.valueOf(id)))
				return identifier(r);
		return null;
	}

	/** The file's UTF-8 lines, none when it cannot be read. */
	static List<String> lines(File f) {
		try {
			// readAllLines decodes UTF-8; malformed bytes also throw an IOException and give no
			// lines.
			return Files.readAllLines(f.toPath());
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	private static boolean hasCatalogueLength(int id, File f) {
		// Compares decimal text, so the BYTES field must hold no spaces or leading zeros.
		return f.exists() && String.valueOf(f.length()).equals(table("FileLengths.txt").get(String.valueOf(id)));
	}

	private static QuranicTextIdentifier identifier(String[] r) {
		// A row needs five fields, else ArrayIndexOutOfBoundsException; only the exact word "rtl"
		// means right-to-left.
		return new QuranicTextIdentifier(Integer.parseInt(r[0]), r[2], r[3], r[4].equals("rtl"));
	}

	private static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : lines(getTextFile(name)))
			if (!line.trim().isEmpty())
				rows.add(line.trim().split("\\|"));
		return rows;
	}

	private static Map<String, String> table(String name) {
		Map<String, String> map = new HashMap<String, String>();
		for (String[] r : rows(name))
			map.put(r[0], r[1]);
		return map;
	}
}
