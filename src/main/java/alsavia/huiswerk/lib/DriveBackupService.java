package alsavia.huiswerk.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Backs up the database to Google Drive. Every piece of work is a Task run on one background
 * thread, in the order it was asked for, through the Drive client given to the constructor.
 */
public class DriveBackupService {
	private static final String LOG_TAG = "HOMEWORK";
	private static final String BACKUP_MIME_TYPE = "application/homeworkbackup";
	private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	private static final String DRIVE_BACKUP_FOLDER_NAME = "HomeWork Backup";

	private final Executor executor = Executors.newSingleThreadExecutor();
	private final Drive driveService;

	public DriveBackupService(Drive driveService) {
		this.driveService = driveService;
	}

	/**
	 * Looks up the backup folder on the signed-in Drive, creates it when missing, and stores its
	 * id under HW_PREF_DRIVE_BACKUP_FOLDERID, where backupToDrive reads it.
	 */
	public void initialize(Context context) {
		final Context appContext = context.getApplicationContext();
		Tasks.call(executor, () -> {
			String query = String.format("mimeType='%s' and name='%s' and trashed=false", FOLDER_MIME_TYPE, DRIVE_BACKUP_FOLDER_NAME);
			FileList result = driveService.files().list().setSpaces("drive").setQ(query).execute();
			String folderId;
			if (result.getFiles().size() > 0) {
				folderId = result.getFiles().get(0).getId();
			} else {
				File folder = new File().setName(DRIVE_BACKUP_FOLDER_NAME).setMimeType(FOLDER_MIME_TYPE);
				folderId = driveService.files().create(folder).setFields("id").execute().getId();
			}
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("HW_PREF_DRIVE_BACKUP_FOLDERID", folderId).commit();
			return folderId;
		}).addOnFailureListener(e -> Log.e(LOG_TAG, "Drive backup folder not available.", e));
	}

	/**
	 * Uploads a backup of the database under the given name into the backup folder, and answers
	 * the name of the file on Drive.
	 */
	public Task<String> backupToDrive(Activity activity, Context context, String fileName) {
		final Context appContext = context.getApplicationContext();
		return Tasks.call(executor, () -> {
			String folderId = HomeWorkUtils.getDriveBackupFolderId(appContext);
			return uploadBackup(folderId.length() > 0 ? folderId : null, appContext, fileName, true).getName();
		});
	}

	/**
	 * Uploads a backup of the database under the given name into the folder with the given id (null:
	 * the top of the Drive), and answers the id of the new file. The database is uploaded as it
	 * stands: the automatic backup skips an unchanged database by its file time, which storing the
	 * preferences would change.
	 */
	public Task<String> createBackupFile(String folderId, Context context, String fileName) {
		final Context appContext = context.getApplicationContext();
		return Tasks.call(executor, () -> uploadBackup(folderId, appContext, fileName, false).getId());
	}

	/**
	 * Uploads the file the picker returned, under its own display name, and answers that name.
	 */
	public Task<String> uploadFile(Activity activity, ContentResolver contentResolver, Uri uri) {
		return Tasks.call(executor, () -> {
			String name = uri.getLastPathSegment();
			try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
						name = cursor.getString(nameIndex);
					}
				}
			}
			String type = contentResolver.getType(uri);
			InputStream input = contentResolver.openInputStream(uri);
			if (input == null) {
				throw new IOException("Cannot open " + uri);
			}
			File metadata = new File().setName(name).setMimeType(type != null ? type : "application/octet-stream");
			return driveService.files().create(metadata, new InputStreamContent(metadata.getMimeType(), input)).setFields("id, name").execute().getName();
		});
	}

	/**
	 * The system file picker, for any openable file.
	 */
	public Intent createPickerIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		return intent;
	}

	/**
	 * Makes a backup at once, named after the current date and time like the automatic backups.
	 */
	public void runBackup(Context context) {
		Calendar cal = Calendar.getInstance();
		String fileName = String.format("HomeWork%d_%02d_%02d-%02d%02d.backup", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		final Context appContext = context.getApplicationContext();
		Tasks.call(executor, () -> uploadBackup(null, appContext, fileName, true).getId())
				.addOnSuccessListener(fileId -> Log.e(LOG_TAG, "Drive backup: " + fileId))
				.addOnFailureListener(e -> Log.e(LOG_TAG, "Couldn't create file.", e));
	}

	/**
	 * Writes the database, with the preferences stored in it when withPreferences is set, to a file
	 * in the cache folder as the local backup does, uploads that file and removes it again.
	 */
	private File uploadBackup(String folderId, Context context, String fileName, boolean withPreferences) throws IOException {
		java.io.File local = new java.io.File(context.getCacheDir(), new java.io.File(fileName).getName());
		try {
			HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
			try {
				if (withPreferences) {
					dbh.storePreferences(context);
				}
				dbh.backupDatabase(local.getPath());
			} finally {
				dbh.close();
			}

			File metadata = new File().setName(fileName).setMimeType(BACKUP_MIME_TYPE);
			if (folderId != null) {
				metadata.setParents(Collections.singletonList(folderId));
			}
			try (InputStream input = new FileInputStream(local)) {
				File file = driveService.files().create(metadata, new InputStreamContent(BACKUP_MIME_TYPE, input)).setFields("id, name").execute();
				Log.d(LOG_TAG, "Uploaded " + file.getName() + " (" + file.getId() + ")");
				return file;
			}
		} finally {
			local.delete();
		}
	}
}
