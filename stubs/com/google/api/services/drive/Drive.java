/*
 * Requests are built through files(), then run against a local folder that spaceDir resolves from
 * the selected account on each execute; list filters stored metadata by a parsed query and orders
 * it by creation time.
 */
package com.google.api.services.drive;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for the Google Drive v3 client (google-api-services-drive); the Drive server can't be
 * had. Each account's Drive is a local folder: the system property "drive.dir" if set, else
 * files/drive under the app's data, then one folder per account name and one per space ("drive",
 * "appDataFolder"). A file is stored as &lt;id&gt; (its content) and &lt;id&gt;.properties (name,
 * mimeType, parents, createdTime). Only the members the app calls exist.
 */
public class Drive {
	private static final String APP_DATA_FOLDER = "appDataFolder";

	private final GoogleAccountCredential credential;

	private Drive(Builder builder) {
		credential = builder.initializer instanceof GoogleAccountCredential ? (GoogleAccountCredential) builder.initializer : null;
	}

	public Files files() {
		return new Files();
	}

	/** The folder of one space of the signed-in account; a request without an account fails. */
	private java.io.File spaceDir(String space) throws IOException {
		if (credential == null || credential.getSelectedAccountName() == null) {
			throw new IOException("401 Unauthorized: no account selected");
		}
		Context context = credential.getContext();
		String base = System.getProperty("drive.dir");
		java.io.File root = base != null ? new java.io.File(base) : new java.io.File(context.getFilesDir(), "drive");
		java.io.File dir = new java.io.File(new java.io.File(root, credential.getSelectedAccountName()), space);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		return dir;
	}

	public class Files {
		public List list() {
			return new List();
		}

		public Create create(File content) {
			return new Create(content, null);
		}

		public Create create(File content, InputStreamContent mediaContent) {
			return new Create(content, mediaContent);
		}

		public class List {
			private String spaces = "drive";
			private String q;

			public List setSpaces(String spaces) {
				this.spaces = spaces;
				return this;
			}

			public List setQ(String q) {
				this.q = q;
				return this;
			}

			public FileList execute() throws IOException {
				java.util.List<String[]> conditions = parseQuery(q);
				java.util.List<File> files = new ArrayList<File>();
				final java.util.Map<String, Long> created = new java.util.HashMap<String, Long>();
				for (String space : spaces.split(",")) {
					java.io.File dir = spaceDir(space.trim());
					String[] names = dir.list();
					if (names == null) {
						continue;
					}
					for (String n : names) {
						if (!n.endsWith(".properties")) {
							continue;
						}
						Properties p = new Properties();
						try (InputStream in = new FileInputStream(new java.io.File(dir, n))) {
							p.load(in);
						}
						File f = new File().setId(n.substring(0, n.length() - ".properties".length()))
								.setName(p.getProperty("name"))
								.setMimeType(p.getProperty("mimeType"))
								.setParents(Arrays.asList(p.getProperty("parents", "").split(",")));
						if (matches(f, conditions)) {
							files.add(f);
							created.put(f.getId(), Long.parseLong(p.getProperty("createdTime", "0")));
						}
					}
				}
				Collections.sort(files, (a, b) -> Long.compare(created.get(a.getId()), created.get(b.getId())));
				// All matches come back in one FileList with no next-page token, whereas the real
				// server splits a long listing into pages.
				return new FileList().setFiles(files);
			}
		}

		public class Create {
			private final File content;
			private final InputStreamContent mediaContent;

			Create(File content, InputStreamContent mediaContent) {
				this.content = content;
				this.mediaContent = mediaContent;
			}

			/** The stand-in always answers every field it keeps. */
			public Create setFields(String fields) {
				// The fields argument is ignored; the real client has the server return only the
				// named fields, so here parents also come back even when not asked for.
				return this;
			}

			public File execute() throws IOException {
				java.util.List<String> parents = content.getParents();
				String space = parents != null && parents.contains(APP_DATA_FOLDER) ? APP_DATA_FOLDER : "drive";
				java.io.File dir = spaceDir(space);
				String id = UUID.randomUUID().toString().replace("-", "");
				String mimeType = content.getMimeType();
				if (mimeType == null && mediaContent != null) {
					mimeType = mediaContent.getType();
				}
				if (mediaContent != null) {
					try (InputStream in = mediaContent.getInputStream(); OutputStream out = new FileOutputStream(new java.io.File(dir, id))) {
						byte[] buffer = new byte[8192];
						int length;
						while ((length = in.read(buffer)) != -1) {
							out.write(buffer, 0, length);
						}
					}
				}
				Properties p = new Properties();
				p.setProperty("name", content.getName() == null ? "Untitled" : content.getName());
				p.setProperty("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
				p.setProperty("parents", parents == null ? "root" : String.join(",", parents));
				p.setProperty("createdTime", Long.toString(System.currentTimeMillis()));
				try (OutputStream out = new FileOutputStream(new java.io.File(dir, id + ".properties"))) {
					p.store(out, null);
				}
				return new File().setId(id).setName(p.getProperty("name")).setMimeType(p.getProperty("mimeType"))
						.setParents(Arrays.asList(p.getProperty("parents").split(",")));
			}
		}
	}

	/**
	 * Drive query terms joined by "and": name = '...', mimeType = '...', '...' in parents and
	 * trashed = false (nothing is ever trashed here). Anything else is refused as the server does.
	 */
	private static java.util.List<String[]> parseQuery(String q) throws IOException {
		java.util.List<String[]> conditions = new ArrayList<String[]>();
		if (q == null || q.trim().length() == 0) {
			return conditions;
		}
		// Only terms joined by "and" are split; the real server also accepts or, not, contains, !=
		// and other fields, which throw a 400 error here.
		for (String term : q.trim().split("(?i)\\s+and\\s+")) {
			term = term.trim();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'").matcher(term);
			java.util.regex.Matcher in = java.util.regex.Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents").matcher(term);
			if (m.matches()) {
				conditions.add(new String[] {m.group(1), m.group(2).replace("\\'", "'")});
			} else if (in.matches()) {
				conditions.add(new String[] {"parents", in.group(1).replace("\\'", "'")});
			} else if (!term.toLowerCase(Locale.US).matches("trashed\\s*=\\s*false")) {
				throw new IOException("400 Bad Request: Invalid Value for q: " + term);
			}
		}
		return conditions;
	}

	private static boolean matches(File f, java.util.List<String[]> conditions) {
		for (String[] c : conditions) {
			if (c[0].equals("name") && !c[1].equals(f.getName())) {
				return false;
			}
			if (c[0].equals("mimeType") && !c[1].equals(f.getMimeType())) {
				return false;
			}
			if (c[0].equals("parents") && !f.getParents().contains(c[1])) {
				return false;
			}
		}
		return true;
	}

	public static final class Builder {
		private final HttpRequestInitializer initializer;

		/**
		 * The transport and JSON factory are dropped; the real client sends its HTTP requests and
		 * parses its replies through them.
		 */
		public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
			initializer = httpRequestInitializer;
		}

		/** Only named in request headers by the real client; nothing goes over the network here. */
		public Builder setApplicationName(String applicationName) {
			return this;
		}

		public Drive build() {
			return new Drive(this);
		}
	}
}
