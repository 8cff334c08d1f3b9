/*
 * Android helpers: the absolute external storage path that the texts and recitations folders are
 * built under, and reading a whole asset as text.
 */
package info.meltanix.core.essentials;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.os.Environment;

public class IOEssentialsAndroid {

	public static final String PATH_EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** The whole asset as UTF-8 text, "" on failure. */
	public static String readString(String assetName, Context context) {
		try (InputStream in = context.getAssets().open(assetName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int r; (r = in.read(b)) != -1;)
				out.write(b, 0, r);
			// Decoding only after every byte is gathered keeps a UTF-8 character that is split
			// across two reads intact.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
