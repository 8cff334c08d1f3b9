package info.meltanix.core.essentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File and network helpers; connections go through the JVM's proxy settings. */
public class IOEssentials {

	/** Downloads url into f; true only on HTTP 200 with the whole body written. */
	public static boolean download(File f, URL url) {
		HttpURLConnection c = null;
		try {
			// A null url from toURL throws here and ends as false.
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			// Any other status, including a redirect that is not followed, also deletes an earlier
			// copy of f.
			if (c.getResponseCode() != 200) {
				f.delete();
				return false;
			}
			// This is -1 when the server sends no length; then any body counts as whole.
			long length = c.getContentLengthLong();
			// Folders are made only after a 200.
			makeParent(f);
			long n = 0;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f)) {
				byte[] b = new byte[8192];
				for (int r; (r = in.read(b)) != -1;) {
					out.write(b, 0, r);
					n += r;
				}
			}
			// A short body falls through to the delete below.
			if (length < 0 || n == length)
				return true;
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.disconnect();
		}
		// Reached on any exception or short body, so no partial file stays.
		f.delete();
		return false;
	}

	/**
	 * Returns null for a malformed address; download then returns false.
	 */
	public static URL toURL(String s) {
		try {
			return new URL(s);
		} catch (Exception e) {
			return null;
		}
	}

	/** Extracts every entry of the zip file into folder; an entry whose path leads out of it is skipped. */
	public static void unzip(String zipPath, String folder) {
		// Any failure stops extraction silently; entries already written stay.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] b = new byte[8192];
			// The trailing separator keeps a sibling such as folder + "2" from passing the prefix
			// test.
			String root = new File(folder).getCanonicalPath() + File.separator;
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File f = new File(folder, e.getName());
				if (!f.getCanonicalPath().startsWith(root))
					continue;
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				makeParent(f);
				try (OutputStream out = new FileOutputStream(f)) {
					// read stops at the end of the current entry.
					for (int r; (r = in.read(b)) != -1;)
						out.write(b, 0, r);
				}
			}
		} catch (Exception e) {
		}
	}

	/** Writes text as UTF-8 into f, making its folders. */
	public static void write(String text, File f, boolean append) {
		makeParent(f);
		// Failures are ignored; with append false the file is replaced.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f, append), StandardCharsets.UTF_8)) {
			w.write(text);
		} catch (Exception e) {
		}
	}

	/** True when the maker's server gives any HTTP response. */
	public static boolean gotInternetConnection() {
		// This uses http.proxyHost like every connection here, and waits up to 5 s to connect and
		// 5 s to read.
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://server.fonthost.example/").openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			int code = c.getResponseCode();
			c.disconnect();
			// -1 means the reply was not valid HTTP.
			return code != -1;
		} catch (Exception e) {
			return false;
		}
	}

	private static void makeParent(File f) {
		// Made absolute first, so a bare file name still has a parent folder.
		File p = f.getAbsoluteFile().getParentFile();
		if (p != null)
			p.mkdirs();
	}
}
