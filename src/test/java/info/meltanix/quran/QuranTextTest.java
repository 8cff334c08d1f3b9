/*
 * Exercises the verse index in Quran, the text catalogue and downloads in QuranicTextManager, and
 * the registry of loaded texts in QuranicTextList. The catalogue files are first copied from the
 * app's assets into the text folder, because getTextsOnServer and the length checks read them.
 * Downloads go through a local FileServer reached via the http.proxyHost and http.proxyPort system
 * properties; in finally, these properties are cleared and the server is stopped. QuranicTextList
 * holds static state, so the test empties it before and after use.
 */
package info.meltanix.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.meltanix.quran.text.QuranicTextIdentifier;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.quran.text.QuranicTextType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class QuranTextTest {

	@Test
	public void versesAtSuraEdges() {
		// Verses are indexed from 0 across the whole book. Neighbours stop at sura boundaries, so
		// the first verse has no previous verse and index 6 (Al-Fatiha 1:7) has no next one.
		QuranicVerse first = Quran.getVerse(0);
		assertNull(first.getPreviousVerseInSection());
		assertEquals("Al-Fatiha 1:2", first.getNextVerseInSection().toLongNotationString());
		QuranicVerse v = Quran.getVerse(6);
		assertEquals("Al-Fatiha 1:7", v.toLongNotationString());
		assertNull(v.getNextVerseInSection());
		v = Quran.getVerse(7);
		assertEquals(2, v.getSectionNumber());
		assertEquals(1, v.getVerseNumber());
		assertNull(v.getPreviousVerseInSection());
		// Index 6235 is the last verse, An-Nas 114:6, whose previous verse is at 6234.
		v = Quran.getVerse(6235);
		assertEquals("An-Nas 114:6", v.toLongNotationString());
		assertNull(v.getNextVerseInSection());
		assertEquals(6234, v.getPreviousVerseInSection().getIndex());
		assertEquals("Al-Ikhlas", QuranConstants.getSectionName(Quran.getVerse(6221).getSectionNumber()));
	}

	@Test
	public void catalogueDownloadsAndTexts() throws Exception {
		for (String name : new String[] {"Files.txt", "FileLengths.txt", "FileCompletenesses.txt"}) {
			File f = QuranicTextManager.getTextFile(name);
			f.getParentFile().mkdirs();
			Files.copy(Paths.get("src/main/assets", name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// A minimum completeness of 99 drops text 62, which a minimum of 0 keeps; the ids follow
		// the catalogue's order.
		assertArrayEquals(new int[] {21, 41, 61}, ids(99));
		assertArrayEquals(new int[] {21, 41, 61, 62}, ids(0));

		// A file of the catalogue's length is kept as it is: no server runs yet.
		File en = QuranicTextManager.getTextFile(21);
		// 1031 zero bytes match the catalogue length for text 21, so retrieveText keeps the file,
		// and its first byte stays 0.
		Files.write(en.toPath(), new byte[1031]);
		assertTrue(QuranicTextManager.retrieveText(21));
		assertEquals(0, Files.readAllBytes(en.toPath())[0]);

		FileServer server = new FileServer(new File("stubs/server/files"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Files.write(en.toPath(), "short".getBytes());
			// A file of the wrong length is fetched again and replaced by the served one, 1031
			// bytes long.
			assertTrue(QuranicTextManager.retrieveText(21));
			assertEquals(1031, en.length());
			assertTrue(QuranicTextManager.retrieveText(41));
			// Text 61 fails to download and leaves no file behind.
			assertFalse(QuranicTextManager.retrieveText(61));
			assertFalse(QuranicTextManager.getTextFile(61).exists());
			assertTrue(QuranicTextManager.updateMushaf("QuranSimple.txt"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}

		Quran.setMushaf("QuranSimple.txt");
		assertEquals("بسم الله الرحمن الرحيم", Quran.getVerseContent(0));
		// The verse at index 7 gives an empty string in this text.
		assertEquals("", Quran.getVerseContent(7));

		QuranicTextList.removeAll();
		// An id of -1 is not added: the count stays 0 and getPreferred reports -1 for the empty
		// list.
		QuranicTextList.addText(-1);
		assertEquals(0, QuranicTextList.getTextCount());
		assertEquals(-1, QuranicTextList.getPreferred());
		QuranicTextList.addText(21);
		QuranicTextList.addText(41);
		// After 21 and then 41 are added, getPreferred returns 41.
		assertEquals(41, QuranicTextList.getPreferred());
		assertEquals("Say: He is Allah, the One!", QuranicTextList.getTextByOrder(0).getVerseContent(6221));
		// Order 0 is text 21, the first one added; an order past the end gives null.
		assertNull(QuranicTextList.getTextByOrder(2));
		assertTrue(QuranicTextList.getTextByID(41).getIdentifier().isRightToLeft());
		// Text 41 reads right to left and, like the mushaf, gives empty content at index 7.
		assertEquals("", QuranicTextList.getTextByID(41).getVerseContent(7));
		QuranicTextList.removeAll();
		assertNull(QuranicTextList.getTextByID(21));
		assertEquals(-1, QuranicTextList.getPreferred());
	}

	private static int[] ids(int minPercent) {
		return QuranicTextManager.getTextsOnServer(QuranicTextType.TRANSLATION_TEXT, minPercent).stream()
				.mapToInt(QuranicTextIdentifier::getID).toArray();
	}
}
