/*
 * Activity screen that backs up and restores the homework database, either as local files chosen
 * through FileDialog or through Google Drive after a Google sign-in. Each button starts a sign-in,
 * a Drive picker or a file dialog under its own request code, and onActivityResult routes each
 * result back by that code, so a Drive action that first needed a sign-in carries on in
 * onSignInSuccess. Every restore path goes through confirmRestore and then restoreDatabase, which
 * keeps a temporary copy of the current database and rolls back to it if the incoming data fails.
 * One shared ProgressDialog is opened by the slow steps and closed through dismissProgress. Export
 * builds a plain-text summary of homework and a fourteen-day schedule and sends it together with a
 * chosen backup file.
 */
package alsavia.huiswerk.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the Drive helper, the shared progress dialog and the view references between the
 * asynchronous callbacks that finish each flow.
 */
public class BackupRestore extends AppCompatActivity
{
	private static final String LOG_TAG = "HOMEWORK";
	/**
	 * Request codes 42 to 45 mark a sign-in started for a plain account switch, a backup, a share
	 * or a restore; onActivityResult passes the code on to onSignInSuccess so it knows which
	 * action to continue.
	 */
	private static final int resultCodeSignIn = 42;
	private static final int resultCodeBackup = 43;
	private static final int resultCodeShare = 44;
	private static final int resultCodeRestore = 45;
	/**
	 * Request codes for the Drive file picker; the share picker's result goes to shareFromUri and
	 * the restore picker's result goes to restoreFromUri.
	 */
	private static final int resultCodeSharePicker = 46;
	private static final int resultCodeRestorePicker = 47;
	/**
	 * Request codes for the local FileDialog activity; they must differ from the Drive codes
	 * because onActivityResult tests all of them against the same requestCode.
	 */
	private static int localRestoreRequest = 1;
	private static int importRequest = 2;
	private static int exportRequest = 3;
	/**
	 * Null until a Drive client is built from a stored account or a successful sign-in; each Drive
	 * button first tries initDriveHelper and falls back to signIn while it stays null, and
	 * sign-out sets it back to null.
	 */
	private DriveBackupService driveHelper;
	/**
	 * The one progress dialog currently on screen, shared by every flow; dismissProgress closes it
	 * and sets it to null, so a second call does nothing.
	 */
	private ProgressDialog progressDialog = null;
	private Context context;
	private Activity activity;
	private TextView firstTextView  = null;
	private TextView secondTextView  = null;
	private Button localRestoreButton  = null;
	private Button exportButton = null;
	private Button importButton = null;
	private Button accountButton = null;
	private ImageButton backupButton = null;
	private ImageButton shareButton = null;
	private ImageButton restoreButton = null;
	/**
	 * Backup folder from HomeWorkUtils, reloaded by refreshStartPath before each file dialog and
	 * before the bundled backups are copied, so a changed setting is picked up.
	 */
	private String startPath = "";
	private ScrollView scrollView;
	private boolean openedFromIntent = false;
	private AdView adView = null;

	private final View.OnClickListener signInClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With an account signed in, the button works as a switch: it signs out first and then
			// starts a new sign-in; with no account it signs in directly.
			GoogleSignInAccount currentAccount = GoogleSignIn.getLastSignedInAccount(context);

			if(currentAccount != null) {
				signOut2(true);
			}
			else {
				signIn(resultCodeSignIn);
			}
		}
	};

	private final View.OnClickListener localRestoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			refreshStartPath();
			openRestoreFileDialog();
		}
	};

	private final View.OnClickListener exportClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			refreshStartPath();
			openExportFileDialog();
		}
	};

	private final View.OnClickListener importClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			refreshStartPath();
			openImportFileDialog();
		}
	};

	private final View.OnClickListener backupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Tries to rebuild the Drive client from the stored account name before asking the
			// user to sign in; signIn with resultCodeBackup makes onSignInSuccess open the name
			// dialog once sign-in finishes.
			if(driveHelper == null) {
				initDriveHelper();
			}

			if(driveHelper != null) {
				showBackupNameDialog();
			}
			else {
				signIn(resultCodeBackup);
			}
		}
	};

	private final View.OnClickListener shareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(driveHelper == null) {
				initDriveHelper();
			}

			// Same fallback as the backup button, with resultCodeShare so the picker opens after
			// sign-in.
			if(driveHelper != null) {
				openSharePicker();
			}
			else {
				signIn(resultCodeShare);
			}
		}
	};

	private final View.OnClickListener restoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(driveHelper == null) {
				initDriveHelper();
			}

			// Same fallback again; resultCodeRestore reopens the restore picker after sign-in.
			if(driveHelper != null) {
				openRestorePicker();
			}
			else {
				signIn(resultCodeRestore);
			}
		}
	};

	private void refreshStartPath()
	{
		startPath = HomeWorkUtils.getBackupDir(getApplicationContext());
	}

	private void initDriveHelper()
	{
		// An empty stored name means there was no earlier sign-in, so driveHelper stays null and
		// the caller goes through signIn instead.
		String accountName = HomeWorkUtils.getDriveBackupAccount(context);

		if (accountName.length() > 0) {
			// The credential asks for the same two Drive scopes that signIn requests, so a stored
			// account can be used without showing the sign-in screen again.
			GoogleAccountCredential credential =
					GoogleAccountCredential.usingOAuth2(
							this, Arrays.asList("https://www.googleapis.com/auth/drive.file",
									"https://www.googleapis.com/auth/drive.appdata"));
			// Only the account name is stored, so the Account object is rebuilt here with the
			// standard Google account type.
			credential.setSelectedAccount(new android.accounts.Account(accountName, "com.google"));
			Drive googleDriveService =
					new Drive.Builder(
							AndroidHttp.newCompatibleTransport(),
							new GsonFactory(),
							credential)
							.setApplicationName(getString(R.string.app_name))
							.build();
			// Unlike onSignInSuccess, this path does not call initialize on the new helper.
			driveHelper = new DriveBackupService(googleDriveService);
		}
	}

	private void openSharePicker()
	{
		Log.d(LOG_TAG, "Opening file picker for share.");
		Intent pickerIntent = driveHelper.createPickerIntent(context);
		startActivityForResult(pickerIntent, resultCodeSharePicker);
		// This dialog stays up until the upload in shareFromUri ends, or until onActivityResult
		// closes it when the picker is cancelled.
		progressDialog = ProgressDialog.show(context, "", getString(R.string.loadingMessage), true);
	}

	private void openRestorePicker()
	{
		Log.d(LOG_TAG, "Opening file picker for restore.");
		Intent pickerIntent = driveHelper.createPickerIntent(context);
		// No progress dialog is shown here; confirmRestore opens one once a file has been picked.
		startActivityForResult(pickerIntent, resultCodeRestorePicker);
	}

	private void signIn(int resultCode)
	{
		// This dialog is closed in onActivityResult when sign-in is cancelled, or later in
		// onSignInSuccess or onSignInFailed.
		progressDialog = ProgressDialog.show(context, "", getString(R.string.signingIn), true);

		// Requests the email, which onSignInSuccess stores as the Drive account name, along with
		// both Drive scopes used by the credential.
		GoogleSignInOptions signInOptions =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
						.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
						.build();
		GoogleSignInClient client = GoogleSignIn.getClient(context, signInOptions);

		// The caller's request code comes back in onActivityResult, which is how the pending
		// action is remembered across the sign-in screen.
		startActivityForResult(client.getSignInIntent(), resultCode);
	}

	private void signOut2(Boolean signIn)
	{
		GoogleSignInOptions signInOptions =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
						.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
						.build();
		GoogleSignInClient client = GoogleSignIn.getClient(context, signInOptions);

		// Sign-out runs asynchronously; the account button, driveHelper and any follow-up sign-in
		// are updated only when the task completes, on the activity's main thread.
		client.signOut()
				.addOnCompleteListener(
						activity,
						new OnCompleteListener()
						{
							@Override
							public void onComplete(Task task)
							{
								Log.e(LOG_TAG, "Signed out");
								accountButton.setVisibility(View.INVISIBLE);
								driveHelper = null;
								// With signIn true, as from the account button, a new sign-in
								// starts right after the old account has been cleared.
								if (signIn) {
									signIn(resultCodeSignIn);
								}
							}
						});
	}

	/**
	 * Builds a Drive client for the signed-in account, saves its email, updates the account button
	 * and then continues the action given by resultCode; resultCodeSignIn matches none of the
	 * branches, so a plain account switch stops after the button update.
	 */
	private void onSignInSuccess(int resultCode, GoogleSignInAccount googleSignInAccount)
	{
		GoogleSignInAccount account = googleSignInAccount;
		GoogleAccountCredential credential =
				GoogleAccountCredential.usingOAuth2(
						this, Arrays.asList("https://www.googleapis.com/auth/drive.file",
								"https://www.googleapis.com/auth/drive.appdata"));
		credential.setSelectedAccount(account.getAccount());

		// Storing the email lets initDriveHelper rebuild the client on later launches without a
		// new sign-in.
		HomeWorkUtils.setDriveBackupAccount(context, account.getEmail());

		Drive googleDriveService =
				new Drive.Builder(
						AndroidHttp.newCompatibleTransport(),
						new GsonFactory(),
						credential)
						.setApplicationName(getString(R.string.app_name))
						.build();
		driveHelper = new DriveBackupService(googleDriveService);
		driveHelper.initialize(context);
		//
		dismissProgress();
		//
		accountButton.setVisibility(View.VISIBLE);
		accountButton.setText(context.getString(R.string.accountLabel)+account.getEmail());
		//
		if(resultCode == resultCodeBackup) {
			showBackupNameDialog();
		}
		else if(resultCode == resultCodeShare) {
			openSharePicker();
		}
		else if(resultCode == resultCodeRestore) {
			openRestorePicker();
		}
	}

	/**
	 * Shows the exception message in a short toast after closing the signing-in dialog.
	 */
	private void onSignInFailed(Exception exception)
	{
		Log.e(LOG_TAG, "Unable to sign in.", exception);
		dismissProgress();
		Toast.makeText(context, "Failed to connect with Google Drive: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
	}

	private void showBackupNameDialog()
	{
		// Calendar.MONTH counts from 0, hence the +1 below; month index 2 and day 5 give a default
		// name ending in "-03-05".
		Calendar calendar = Calendar.getInstance();
		int currYear = calendar.get(Calendar.YEAR);
		int currMonth = calendar.get(Calendar.MONTH);
		int currDay = calendar.get(Calendar.DAY_OF_MONTH);

		String defaultName = String.format("HomeWork%d-%02d-%02d",currYear,currMonth+1,currDay);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.backupNameTitle));

		// Set up the input
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(defaultName);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String fileName = input.getText().toString();
				// The suffix is added only when it is missing, so "Week" becomes "Week.backup"
				// while "Week.backup" stays as typed.
				if(fileName.endsWith(".backup") == false) {
					fileName += ".backup";
				}
				if(driveHelper != null) {
					Log.d(LOG_TAG, "Creating a backup file: " + fileName);
					progressDialog = ProgressDialog.show(context, "", getString(R.string.creatingBackup), true);
					// The creating-backup dialog is closed by showBackupCreated or showBackupError
					// when the Drive task ends.
					driveHelper.backupToDrive(activity, context, fileName)
							.addOnSuccessListener(backupFile -> onBackupCreated(backupFile))
							.addOnFailureListener(e -> onBackupFailed(e));
				}
			}

            private void onBackupCreated(String backupFile)
            {
                Log.e(LOG_TAG, "backupFile created: " + backupFile);
				showBackupCreated(backupFile);
            }

            private void onBackupFailed(Exception exception)
            {
                Log.e(LOG_TAG, "Couldn't create file.", exception);
				showBackupError(exception);
            }
        });
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Closes the progress dialog opened by openSharePicker; no message is shown on success.
	 */
	private void onShareSuccess(String backupFile)
	{
		dismissProgress();
	}

	/**
	 * Failures of the share upload end here and are shown through showShareError.
	 */
	private void onOpenFileFailed(Exception exception)
	{
		Log.e(LOG_TAG, "Unable to open file from picker.", exception);
		showShareError(exception);
	}

	/**
	 * Runs only with a Drive client; the URI is queried first so that an empty result is reported
	 * before any stream is opened.
	 */
	private void restoreFromUri(Uri uri)
	{
		if(driveHelper != null) {
			Log.d(LOG_TAG, "Restoring " + uri.getPath());
			//
			IOException exception = null;
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
				// A null cursor or one with no rows is turned into an IOException and shown in the
				// restore error dialog.
				if ((cursor != null) && cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					String displayName = cursor.getString(nameIndex);
				}
				else {
					exception = new IOException("Empty cursor returned for file.");
				}
			}
			if(exception != null) {
				showRestoreError(exception);
			}
			else {
				try {
					// The opened stream passes to confirmRestore, which owns it from here: it is
					// closed on No or cancel, or by restoreDatabase on Yes.
					confirmRestore(getContentResolver().openInputStream(uri));
				} catch (Exception e) {
					showRestoreError(e);
				}
			}
		}
	}

	private void shareFromUri(Uri uri)
	{
		if(driveHelper != null) {
			Log.d(LOG_TAG, "Sharing " + uri.getPath());
			// Uploads the picked file through the helper; success only clears the progress dialog
			// and failure shows the share error.
			driveHelper.uploadFile(
							activity,
							getContentResolver(),
							uri)
					.addOnSuccessListener(backupFile -> onShareSuccess(backupFile))
					.addOnFailureListener(e -> onOpenFileFailed(e));
		}
	}

	/**
	 * The stream may be null; restoreDatabase reports that as an error and closeQuietly skips it,
	 * so callers need no null check.
	 */
	private void confirmRestore(InputStream input)
	{
		// The progress dialog stays behind the confirmation and is closed by No, by cancelling, or
		// by the result dialog that restoreDatabase shows.
		progressDialog = ProgressDialog.show(context, "", getString(R.string.loadingMessage), true);
		//
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.restoreWarning))
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						closeQuietly(input);
						dismissProgress();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						closeQuietly(input);
						dismissProgress();
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					// restoreDatabase runs on the main thread from this click and closes the
					// stream itself.
					public void onClick(DialogInterface dialog, int which)
					{
						restoreDatabase(input);
					}
				})
				.show();
	}

	/**
	 * Closes without throwing and accepts null, logging a failed close, so the cleanup in finally
	 * blocks and dialog handlers cannot raise.
	 */
	private void closeQuietly(Closeable stream)
	{
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException e) {
				Log.e(LOG_TAG, "Failed to close stream.", e);
			}
		}
	}

	/**
	 * A missing file is reported through the restore error dialog, and no confirmation is shown.
	 */
	private void restoreFromPath(String filePath)
	{
		try {
			confirmRestore(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			showRestoreError(e);
		}
	}

	/**
	 * Each result dialog first closes any progress dialog, so the two are never on screen
	 * together.
	 */
	private void showBackupError(Exception e)
	{
		dismissProgress();
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.error))
				.setMessage(e.getMessage())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
	}

	private void showBackupCreated(String fileName)
	{
		dismissProgress();
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.info))
				.setMessage(fileName)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
	}

	/**
	 * Also prints the stack trace, then shows the exception message under the error title.
	 */
	private void showRestoreError(Exception e)
	{
		e.printStackTrace();
		dismissProgress();
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.error))
				.setMessage(e.getMessage())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
	}

	private void showRestoreSuccess()
	{
		dismissProgress();
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.info))
				.setMessage("")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
	}

	private void showShareError(Exception e)
	{
		dismissProgress();
		new AlertDialog.Builder(context)
				.setTitle("SHARE FAILED")
				.setMessage(e.getMessage())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.show();
	}

	/**
	 * Clearing the field after dismiss turns later calls into no-ops, which matters because
	 * several paths may each try to close the same dialog.
	 */
	private void dismissProgress()
	{
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Copies one bundled asset into startPath under the same name, only when that folder already
	 * exists; an existing file with that name is overwritten, and any IO failure is logged and
	 * skipped.
	 */
	private void copyAsset(String filename)
	{
		File sdCardDirectory = new File(startPath);
		//
		if(sdCardDirectory.exists()) {
			// Create a file to copy the asset to
			File backupFile = new File(sdCardDirectory, filename);
			InputStream myInput = null;
			OutputStream myOutput = null;
			try {
				AssetManager am = getAssets();

				// Open the bundled asset as the input stream
				myInput = am.open(filename);

				// Open the target file as the output stream
				myOutput = new FileOutputStream(backupFile);

				// Copy the asset to the destination
				copyStream(myInput, myOutput);

				myInput.close();
				myOutput.flush();
				myOutput.close();
			} catch(IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			} finally {
				closeQuietly(myInput);
				closeQuietly(myOutput);
			}
		}
	}

	/**
	 * Copies the two backups shipped in the assets so they can be picked from the local file
	 * dialogs.
	 */
	private void copyBundledBackups()
	{
		copyAsset("Demo.backup");
		copyAsset("Reset.backup");
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; only the bytes actually read are written,
	 * so a short last chunk is handled, and neither stream is closed here.
	 */
	private void copyStream(InputStream myInput, OutputStream myOutput) throws IOException
	{
		byte buffer[] = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) != -1){
			myOutput.write(buffer, 0, length);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//
		switch (requestCode) {
		// Code 1 is the storage permission requested in onCreate; once it is granted the bundled
		// backups are copied again, because the first copy in onCreate ran before the answer
		// arrived.
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				refreshStartPath();
				copyBundledBackups();
			}
			return;
		}
		}
	}

	/**
	 * Schedule grid for the export text, allocated in onCreate as 14 days by 20 periods and
	 * refilled by each call to buildScheduleText.
	 */
	PeriodSlot cells[][];

	/**
	 * Holder for one day-and-period cell of the schedule export; buildScheduleText fills it from
	 * three cursors and then reads it back to write text rows.
	 */
	private class PeriodSlot
	{
		public boolean hasEntry;
		public boolean isBreak;
		public boolean isHoliday;
		public int dayOfMonth;
		public int dayOfWeek;
		public int period;
		public int lessonId;
		public int teacherId;
		public String subject;
		public String room;
		public String note;
		public int groupId;
		public int dateKey;
		public int count;
		public boolean hasLesson;
		public boolean hasTask;
		public int sortOrder;
		public int color;
		public String remark;
		public String title;
		public String extra;
		public boolean isNotice;

		PeriodSlot(boolean hasEntry, boolean isBreak, boolean isHoliday, int dayOfMonth, int dayOfWeek, int period, int lessonId, int teacherId, String subject, String room, String note,
		           int groupId, int dateKey, int count, boolean hasLesson, boolean hasTask, int sortOrder, int color, String remark, String title, String extra,
		           boolean isNotice)
		{
			this.hasEntry = hasEntry;
			this.isBreak = isBreak;
			this.isHoliday = isHoliday;
			this.dayOfMonth = dayOfMonth;
			this.dayOfWeek = dayOfWeek;
			this.period = period;
			this.lessonId = lessonId;
			this.teacherId = teacherId;
			this.subject = subject;
			this.room = room;
			this.note = note;
			this.groupId = groupId;
			this.dateKey = dateKey;
			this.count = count;
			this.hasLesson = hasLesson;
			this.hasTask = hasTask;
			this.sortOrder = sortOrder;
			this.color = color;
			this.remark = remark;
			this.title = title;
			this.extra = extra;
			this.isNotice = isNotice;
		}
	}

	/**
	 * Opens FileDialog at startPath, limited to .backup files; onActivityResult handles its result
	 * by writing a backup of the current database to the chosen path.
	 */
	private void openRestoreFileDialog()
	{
		Intent intent = new Intent(context, FileDialog.class);
		intent.putExtra("START_PATH", startPath);

		intent.putExtra("FORMAT_FILTER", new String[] {"backup"});
		intent.putExtra(Intent.EXTRA_INTENT, BackupRestore.class.getCanonicalName());
		startActivityForResult(intent, localRestoreRequest);
	}

	/**
	 * Same dialog with SELECTION_MODE 1; the chosen path is restored through restoreFromPath.
	 */
	private void openImportFileDialog()
	{
		Intent intent = new Intent(context, FileDialog.class);
		intent.putExtra("START_PATH", startPath);

		intent.putExtra("FORMAT_FILTER", new String[] {"backup"});
		intent.putExtra("SELECTION_MODE", 1);
		intent.putExtra(Intent.EXTRA_INTENT, BackupRestore.class.getCanonicalName());
		startActivityForResult(intent, importRequest);
	}

	/**
	 * Same as import but without the EXTRA_INTENT extra; the chosen file is sent together with a
	 * text summary.
	 */
	private void openExportFileDialog()
	{
		Intent intent = new Intent(context, FileDialog.class);
		intent.putExtra("START_PATH", startPath);

		intent.putExtra("FORMAT_FILTER", new String[] {"backup"});
		intent.putExtra("SELECTION_MODE", 1);
		startActivityForResult(intent, exportRequest);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//
		if(requestCode == resultCodeSignIn
				|| requestCode == resultCodeBackup
				|| requestCode == resultCodeShare
				|| requestCode == resultCodeRestore
				) {
			// Covers all four sign-in codes: on success onSignInSuccess continues the pending
			// action, while a cancel or missing data only closes the signing-in dialog.
			if(resultCode == Activity.RESULT_OK && data != null) {
				GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(googleSignInAccount -> onSignInSuccess(requestCode, googleSignInAccount))
						.addOnFailureListener(exception -> onSignInFailed(exception));
			}
			else {
				dismissProgress();
            }
        }
        //
		if(requestCode == localRestoreRequest && resultCode == Activity.RESULT_OK) {
			// Writes the current preferences and database to the chosen file, adding .backup when
			// it is missing; success shows the path, and failure shows the error and closes the
			// activity when OK is pressed.
			String filePath = data.getStringExtra("RESULT_PATH");
			String ok_s = context.getString(R.string.info);
			String fail_s = context.getString(R.string.error);
			String error = "";
			//
			if(filePath.endsWith(".backup") == false) {
				filePath += ".backup";
			}
			AlertDialog.Builder builder = null;
			try {
				// Back up to the chosen file
				final HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
				try {
					// storePreferences runs before backupDatabase, matching the restorePreferences
					// call that follows a successful restore.
					dbh.storePreferences(getApplicationContext());
					dbh.backupDatabase(filePath);
				} finally {
					// The helper is closed in finally, so it is released even when the backup
					// throws.
					dbh.close();
				}
				//
				error = filePath;
				//
				builder = new AlertDialog.Builder(context)
				.setTitle(ok_s)
				.setMessage(error);
				//
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
			} catch(IOException e) {
				e.printStackTrace();
				//
				error = e.getMessage();
				//
				builder = new AlertDialog.Builder(context)
				.setTitle(fail_s)
				.setMessage(error);
				//
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
			}
			//
			builder.show();
		}
		// The picked file goes through the same confirm-and-restore path as every other restore.
		if(requestCode == importRequest && resultCode == Activity.RESULT_OK) {
			final String filePath = data.getStringExtra("RESULT_PATH");
			restoreFromPath(filePath);
		}
		if(requestCode == exportRequest && resultCode == Activity.RESULT_OK) {
			// The work runs on a new thread, where buildEntriesText and buildScheduleText query
			// the database before the chooser starts.
			new Thread(new Runnable()
			{
				public void run()
				{
					String filePath = null;

					// Get the file path
					filePath = data.getStringExtra("RESULT_PATH");
					// FileProvider turns the file into a content URI under the app's authority,
					// and the read-grant flag below lets the receiving app open it.
					File f = new File(filePath);
					// Create a fileUri
					Uri fileUri = FileProvider.getUriForFile(context,
													context.getString(R.string.fileProviderAuthority),
					                                f);
					// Build the text data
					String textData = "";
					textData += buildEntriesText();
					textData += buildScheduleText();

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setDataAndType(fileUri, "application/homeworkbackup");
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HomeWork Backup");
					sendIntent.putExtra(Intent.EXTRA_TEXT, textData);
					sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

					startActivity(Intent.createChooser(sendIntent, ""));
				}
			}).start();

		}
		//

		if(requestCode == resultCodeSharePicker) {
			// On cancel this closes the share picker's progress dialog; after a pick the dialog
			// stays open until the upload task ends.
			if(resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				if(uri != null) {
					shareFromUri(uri);
				}
			}
			else {
				dismissProgress();
			}
		}
		//
		if(requestCode == resultCodeRestorePicker) {
			// A picked URI goes to restoreFromUri; null data or a null URI ends the flow without a
			// message.
			if(resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				if(uri != null) {
					restoreFromUri(uri);
				}
			}
			else {
				dismissProgress();
			}
		}
	}

	/**
	 * Initialize layout resources
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate so it is in effect when the layout is
		// inflated.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_layout);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		try {
			// The activity's own label from the manifest, when one is set, replaces the default
			// action bar title; a lookup failure is only logged.
			int titleId = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
			if(titleId > 0) {
				actionbar.setTitle(titleId);
			}
		} catch(Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		//
		activity = this;
		context = this;

		// When isProFlavorStrict is true the ad view and upgrade banner are shown, with the ad
		// loaded three seconds later and only if the view is then on screen; otherwise both are
		// hidden.
		if(HomeWorkUtils.isProFlavorStrict(context)) {
			adView = (AdView) findViewById(R.id.adView);
			final AdRequest adRequest = new AdRequest.Builder().build();

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					BackupRestore backupRestore = BackupRestore.this;
					if(backupRestore.adView.isShown()) {
						backupRestore.adView.loadAd(adRequest);
					}
				}
			}, 3000);
			//
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.upgradeBanner);
			//
			final Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			rl.startAnimation(a);
		}
		else {
			adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
			//
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.upgradeBanner);
			rl.setVisibility(View.GONE);
		}
		//
		LinearLayout ll = (LinearLayout) findViewById(R.id.upgradeButton);
		ll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=exampledev.huiswerk.pro"));
				startActivity(i);
			}
		});

		firstTextView = (TextView)findViewById(R.id.firstText);
		secondTextView = (TextView)findViewById(R.id.secondText);
		localRestoreButton = (Button)findViewById(R.id.localRestoreButton);
		exportButton = (Button)findViewById(R.id.exportButton);
		importButton = (Button)findViewById(R.id.importButton);
		accountButton = (Button)findViewById(R.id.accountButton);
		backupButton = (ImageButton)findViewById(R.id.backupButton);
		shareButton = (ImageButton)findViewById(R.id.shareButton);
		restoreButton = (ImageButton)findViewById(R.id.restoreButton);

		// With Google sync enabled, import and Drive restore are disabled and the restore button
		// shows its disabled icon; local restore, export, backup and share stay available.
		if (HomeWorkUtils.isGoogleSyncEnabled(context)) {
			importButton.setEnabled(false);
			restoreButton.setEnabled(false);
			restoreButton.setImageResource(R.drawable.sync_disabled_icon);
		}
		else {
			importButton.setEnabled(true);
			restoreButton.setEnabled(true);
			restoreButton.setImageResource(R.drawable.sync_enabled_icon);
        }

        localRestoreButton.setOnClickListener(localRestoreClickListener);
		exportButton.setOnClickListener(exportClickListener);
		importButton.setOnClickListener(importClickListener);
		accountButton.setOnClickListener(signInClickListener);
		//
		String accountName = HomeWorkUtils.getDriveBackupAccount(context);

		// The account button is shown only when a Drive account name was stored by an earlier
		// sign-in.
		if (accountName.length() > 0) {
			accountButton.setVisibility(View.VISIBLE);
			accountButton.setText(context.getString(R.string.accountLabel)+accountName);
		}
		else {
			accountButton.setVisibility(View.INVISIBLE);
			accountButton.setText("");
		}
		backupButton.setOnClickListener(backupClickListener);
		shareButton.setOnClickListener(shareClickListener);
		restoreButton.setOnClickListener(restoreClickListener);
		//
		refreshStartPath();
		// Bundled backups are copied now, and again from onRequestPermissionsResult once storage
		// permission is granted.
		copyBundledBackups();
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

		// Sized for 14 days of 20 periods, matching the loop bounds in buildScheduleText.
		cells = new PeriodSlot[14][20];
		//
		Intent intent = getIntent();
		//
		Uri data = intent.getData();
		//
		if(data != null) {
			// A launch with a data URI asks for a restore: a file URI must end in .backup or the
			// activity shows a notice and finishes, a content URI is opened through the resolver,
			// and any other scheme is read as a file path.
			String type = getContentResolver().getType(data);

			openedFromIntent = true;
			//
			String scheme = data.getScheme();
			if(ContentResolver.SCHEME_FILE.equals(scheme) && !data.getPath().endsWith(".backup")) {
				// not .backup, so exit
				new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.notBackupFile)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}) .show();
			}
			else if(ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				try {
					// If a content URI cannot be opened, an error dialog is shown.
					confirmRestore(getContentResolver().openInputStream(data)); //if there was an intent it should be either with content or file scheme.
				} catch (FileNotFoundException e) {
					showRestoreError(e);
				}
			}
			else {
				restoreFromPath(data.getPath());
			}
		}
		// The Drive client starts empty, so the first Drive button builds it through
		// initDriveHelper or sign-in.
		driveHelper = null;
	}

	/**
	 * Lists every homework row, sorted by date, as labelled lines, with the done flag shown as yes
	 * when getKlaar is non-zero and no otherwise.
	 */
	private String buildEntriesText()
	{
		String text = "";
		String line = "==================================";
		//
		text += "\n" + line + "\n" + getString(R.string.backupHeader) + "\n" + line + "\n\n";
		//
		HuiswerkDbHelper DbHelper = new HuiswerkDbHelper(context);
		HuiswerkDbHelper.HuiswerkCursor itemCursor = DbHelper.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);
		for(int i = 0; i < itemCursor.getCount(); i++) {
			itemCursor.moveToPosition(i);
			String dateString = getString(R.string.dateLabel);
			String subjectString = getString(R.string.subjectLabel);
			// In app mode two the subject line is labelled as a lesson.
			if(HuisWerkMain.isAppModeTwo()) {
				subjectString = getString(R.string.lessonLabel);
			}
			String gradeString = getString(R.string.gradeLabel);
			String remarkString = getString(R.string.remarkLabel);
			String doneString = getString(R.string.doneLabel);
			//
			Integer date = itemCursor.getDatum();
			// The date key packs year, month and day as year*10000 + month*100 + day; a key of
			// Y*10000 + 305 splits into month 3 and day 5, and Date counts its year from 1900.
			Integer year = date / 10000;
			Integer month = (date % 10000) / 100;
			Integer day = (date % 100);
			//
			String formattedDate = HomeWorkUtils.formatDate("EEEE dd MMMM", new Date(year-1900, month, day));
			//
			String subject = itemCursor.getNaam();
			String grade = itemCursor.getHoofdstuk();
			String remark = itemCursor.getPagina();
			String note = itemCursor.getOmschrijving();
			String done;

			if(itemCursor.getKlaar() != 0) {
				done = getString(R.string.yes);
			}
			else {
				done = getString(R.string.no);
			}
			//
			String data = String.format("%s: %s \n%s: %s \n%s: %s \n%s: %s \n%s \n%s: %s\n\n", dateString, formattedDate, subjectString, subject, gradeString, grade, remarkString, remark, note, doneString, done);
			//
			text += data;
		}
		// Cursor and helper are closed after the loop, so the database is released before the text
		// is returned.
		itemCursor.close();
		DbHelper.close();
		return text;
	}

	/**
	 * Builds fourteen days of schedule text starting today in two passes: first the cells grid is
	 * filled from the database, then every cell with an entry is written as one row.
	 */
	private String buildScheduleText()
	{
		// Load what we have from the Roostertable
		String text = "";
		String line = "==================================";
		int year;
		int month;
		int day;
		//
		text += "\n" + line + "\n" + getString(R.string.scheduleHeader) + "\n" + line + "\n\n";
		//
		HuiswerkDbHelper DbHelper = new HuiswerkDbHelper(context);
		//
		Calendar cal = Calendar.getInstance();
		int days = 14;
		for(int nDay = 0; nDay < days; nDay++) {
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			// The key uses Calendar.MONTH, which counts from 0, so splitting it gives the 0-based
			// month that the Date constructor expects; month index 2 and day 5 give Y*10000 + 205.
			int currCal = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			//
			year = currCal / 10000;
			month = (currCal % 10000) / 100;
			day = (currCal % 100);
			String tableHeader = HomeWorkUtils.formatDate("EEEE dd MMMM", new Date(year-1900, month, day));
			//
			boolean isHoll = SchoolDays.isHoliday(cal);
			//
			// Reset to default (non-entry)
			int items = 20;
			// Each of the 20 periods is reset to an empty dark gray cell, so no data from an
			// earlier day or an earlier call survives.
			for(int i = 0; i < items; i++) {
				cells[nDay][i] = new PeriodSlot(false, false, isHoll, dayOfMonth, dayOfWeek, i + 1, 0, 0, "", "", "", 0, currCal, 0, true, false, 0, Color.DKGRAY, "", "", "", false);
			}
			//
			if(!isHoll) {
				// Get today's lessons
				HuiswerkDbHelper.RoosterLesCursor itemCursor = DbHelper.getRoosterLesForDay(currCal);
				// Lesson rows mark their period as a white entry; getUur is used as a 1-based
				// period, so it has to lie between 1 and 20 to fit the grid.
				while(!itemCursor.isAfterLast()) {
					int nPer = itemCursor.getUur();
					cells[nDay][nPer - 1].hasEntry = true;
					cells[nDay][nPer - 1].color = Color.WHITE;
					cells[nDay][nPer - 1].period = nPer;
					cells[nDay][nPer - 1].isBreak = false;
					//
					cells[nDay][nPer - 1].lessonId = itemCursor.getBegin();
					cells[nDay][nPer - 1].teacherId = itemCursor.getEinde();
					cells[nDay][nPer - 1].subject = itemCursor.getKort();
					cells[nDay][nPer - 1].room = itemCursor.getLokaal();
					cells[nDay][nPer - 1].groupId = (int)itemCursor.getVakId();
					cells[nDay][nPer - 1].note = itemCursor.getNaam();
					cells[nDay][nPer - 1].remark = itemCursor.getLeraar();
					cells[nDay][nPer - 1].title = itemCursor.getPhone();
					cells[nDay][nPer - 1].extra = itemCursor.getEmail();
					itemCursor.moveToNext();
				}
				itemCursor.close();
				//
				// And get the breaks
				itemCursor = DbHelper.getRoosterLesForRoosterDay(currCal);
				// Break rows are read second and overwrite any lesson in the same period, marking
				// it light gray with isBreak set.
				while(!itemCursor.isAfterLast()) {
					int nPer = itemCursor.getUur();
					cells[nDay][nPer - 1].hasEntry = true;
					cells[nDay][nPer - 1].color = Color.LTGRAY;
					cells[nDay][nPer - 1].period = nPer;
					cells[nDay][nPer - 1].isBreak = true;
					//
					cells[nDay][nPer - 1].lessonId = itemCursor.getBegin();
					cells[nDay][nPer - 1].teacherId = itemCursor.getEinde();
					cells[nDay][nPer - 1].sortOrder = (int)itemCursor.getId();
					cells[nDay][nPer - 1].subject = itemCursor.getKort();
					cells[nDay][nPer - 1].room = itemCursor.getLokaal();
					cells[nDay][nPer - 1].groupId = (int)itemCursor.getVakId();
					cells[nDay][nPer - 1].note = itemCursor.getNaam();
					cells[nDay][nPer - 1].hasLesson = true;
					cells[nDay][nPer - 1].hasTask = false;
					cells[nDay][nPer - 1].count = 0;
					cells[nDay][nPer - 1].remark = itemCursor.getLeraar();
					cells[nDay][nPer - 1].title = itemCursor.getPhone();
					cells[nDay][nPer - 1].extra = itemCursor.getEmail();
					// A day value of -99 flags the cell as isNotice, which makes the text pass
					// print the testWritten label instead of room and note.
					if(itemCursor.getDag() == -99) {
						cells[nDay][nPer - 1].isNotice = true;
					}
					itemCursor.moveToNext();
				}
				itemCursor.close();
				//
				// Get the correct color
				for(int nPer = 0; nPer < items; nPer++) {
					// For cells linked to a subject, the subject's color replaces the default, and
					// its teacher, phone and email fill remark, title and extra only where the
					// schedule row left them empty.
					if(cells[nDay][nPer].groupId > 0) {
						HuiswerkDbHelper.VakInfoNewCursor colorCursor = DbHelper.getVakInfoNew(cells[nDay][nPer].groupId);
						if(colorCursor.getCount() > 0) {
							cells[nDay][nPer].color = colorCursor.getKleur();
							if(cells[nDay][nPer].remark.length() == 0) {
								cells[nDay][nPer].remark = colorCursor.getLeraar();
							}
							if(cells[nDay][nPer].title.length() == 0) {
								cells[nDay][nPer].title = colorCursor.getPhone();
							}
							if(cells[nDay][nPer].extra.length() == 0) {
								cells[nDay][nPer].extra = colorCursor.getEmail();
							}
						}
						colorCursor.close();
					}
				}
			}
			// Adding one calendar day rolls over month and year ends.
			cal.add(Calendar.DATE, 1);
		}
		DbHelper.close();
		//
		for(int nDay = 0; nDay < days; nDay++) {
			// The first cell holds the day's key, since all 20 cells of a day were reset with the
			// same currCal.
			Integer day1 = cells[nDay][0].dateKey;
			Integer year1 = day1 / 10000;
			Integer month1 = (day1 % 10000) / 100;
			Integer day2 = (day1 % 100);
			//
			text += HomeWorkUtils.formatDate("EEEE dd MMMM", new Date(year1-1900, month1, day2));
			text += "\n--------------------------------------------\n";
			for(int nPer = 0; nPer < 20; nPer++) {
				PeriodSlot slot = cells[nDay][nPer];
				// Empty periods print nothing; lessonId and teacherId hold the cursor's begin and
				// end values and are printed as times.
				if(slot.hasEntry) {
					String periodString = HomeWorkUtils.formatLessonNumber(slot.period, false);
					String row;
					if(cells[nDay][nPer].isNotice) {
						row = String.format("%s: %s ~ %s   %s %s (%s)\n", periodString, HomeWorkUtils.formatTimeFromInt(cells[nDay][nPer].lessonId), HomeWorkUtils.formatTimeFromInt(cells[nDay][nPer].teacherId), getString(R.string.testWritten), ":-)", "");
					}
					else {
						row = String.format("%s: %s ~ %s   %s %s (%s)\n", periodString, HomeWorkUtils.formatTimeFromInt(cells[nDay][nPer].lessonId), HomeWorkUtils.formatTimeFromInt(cells[nDay][nPer].teacherId), cells[nDay][nPer].room, cells[nDay][nPer].note, cells[nDay][nPer].remark);
					}
					//
					text += row;
				}
			}
			text += "\n";
		}
		return text;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pause and resume use the same isProFlavorStrict check that decided in onCreate whether
		// the ad view is shown.
		if(HomeWorkUtils.isProFlavorStrict(context) && adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// The background is set again on every resume, so a change made elsewhere shows up on
		// return: the stored color when the use-background flag is set, otherwise transparent.
		scrollView = (ScrollView) findViewById(R.id.backupScrollView);
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean set = mySharedPreferences.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int color = mySharedPreferences.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
        if(set)	scrollView.setBackgroundColor(color);
        else  scrollView.setBackgroundColor(Color.TRANSPARENT);

		if(HomeWorkUtils.isProFlavorStrict(context) && adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		if(adView != null) adView.destroy();
		super.onDestroy();
	}

	/**
	 * Replaces the database with the contents of inputStream while keeping a temporary backup to
	 * roll back to; the stream is closed before validation, and the outcome is shown in a result
	 * dialog that also closes the progress dialog.
	 */
	public void restoreDatabase(InputStream inputStream)
	{
		Exception errorDetected = null;
		Boolean errorRaised = false;
		boolean tempBackupMade = false;
		try {
			HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
			try {
				// Without this copy there would be nothing to roll back to, so a failure here
				// stops the restore before the current database is touched.
				dbh.backupDatabase(dbh.getTempBackupPath()); // backup before try to restore
			} finally {
				dbh.close();
			}
			tempBackupMade = true;
		} catch(Exception e) {
			e.printStackTrace();
			errorDetected = new Exception("can not make temporary backup");
			errorRaised = true;
		}
		//
		if(!errorRaised) {
			// A null stream is reported as an error and triggers the rollback.
			if(inputStream != null) {
				try {
					HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
					try {
						dbh.copyStreamToDatabase(inputStream);
					} finally {
						dbh.close();
					}
				} catch(IOException e) {
					e.printStackTrace();
					errorDetected = new Exception("can not read inputstream");
					errorRaised = true;
				}
			}
			else {
				errorDetected = new Exception("Inputstream = null");
				errorRaised = true;
			}
		}
		// Closed on every path, once copying is done or skipped.
		closeQuietly(inputStream);
		if(!errorRaised) {
			// check if db is valid (non-negative release code)
			HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
			// The copied database is opened to read its release code; a negative value counts as
			// invalid and triggers the rollback.
			int relCode = dbh.getRelCodeOrDefault();
			dbh.close();
			if(relCode < 0) {
				errorDetected = new Exception("illegal db version (<0)");
				errorRaised = true;
			}
		}

		// The rollback runs for every failure that happens after the temporary backup was made.
		if(errorRaised) {
			try {
				// If the temporary backup failed, no rollback is tried and the backup error is
				// shown; an exception during rollback replaces the earlier error in the dialog.
				if(tempBackupMade) {
					HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
					try {
						dbh.restoreDatabase(dbh.getTempBackupPath());
					} finally {
						dbh.close();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				errorDetected = e;
			}
			showRestoreError(errorDetected != null ? errorDetected : new Exception("Unknown reason"));
		}
		else {
			// On success the database is migrated first, then preferences and holidays are
			// reloaded from it, and widgets and ringer settings are refreshed so the rest of the
			// app sees the restored data.
			HuiswerkDbHelper dbh = new HuiswerkDbHelper(context);
			dbh.migrateDatabase(getApplicationContext());
			//
			dbh.restorePreferences(getApplicationContext());
			SchoolDays.loadHolidays(dbh);
			dbh.close();
			//
			HuisWerkMain.refreshAllWidgets(context);
            HuisWerkMain.requestPrefsAndRingerRefresh(context);
            //
			showRestoreSuccess();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
