/*
 * Lets the user pick or name a file in one folder and hands its path back through setResult.
 * onCreate reads the extras once and lists the matching plain files in sorted order. It then wires
 * the ways out: a list tap or the Save button ends in answer, which returns RESULT_OK with the
 * path, while the Up arrow returns RESULT_CANCELED.
 */
package alsavia.huiswerk.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import alsavia.huiswerk.SelectionMode;

/**
 * File chooser for the local backups. It lists the files in START_PATH whose extension is one of
 * FORMAT_FILTER. In SelectionMode.MODE_OPEN a tap on a file chooses it; in MODE_CREATE (the
 * default) a name is typed, or taken from a tapped file, and saved. The chosen path is answered
 * as RESULT_PATH.
 */
public class FileDialog extends AppCompatActivity {
	public static final String START_PATH = "START_PATH";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String RESULT_PATH = "RESULT_PATH";

	private File directory;
	private int selectionMode;
	private EditText fileNameText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the layout below is
		// inflated with it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filedialog);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		String startPath = intent.getStringExtra(START_PATH);
		// A missing start path falls back to the root folder "/".
		directory = new File(startPath != null ? startPath : "/");
		selectionMode = intent.getIntExtra(SELECTION_MODE, SelectionMode.MODE_CREATE);
		String[] formatFilter = intent.getStringArrayExtra(FORMAT_FILTER);

		setTitle(selectionMode == SelectionMode.MODE_OPEN ? R.string.fileDialogOpenTitle : R.string.fileDialogCreateTitle);
		((TextView) findViewById(R.id.fileDialogPath)).setText(directory.getPath());

		final List<String> names = new ArrayList<String>();
		// listFiles answers null for a folder that is missing or unreadable; the list then stays
		// empty and the empty view shows.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				// Folders are skipped, so the dialog cannot step into subfolders.
				if (f.isFile() && hasExtension(f.getName(), formatFilter)) {
					names.add(f.getName());
				}
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

		ListView list = (ListView) findViewById(R.id.fileDialogList);
		list.setEmptyView(findViewById(R.id.fileDialogEmpty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectionMode == SelectionMode.MODE_OPEN) {
					answer(new File(directory, names.get(position)));
				} else {
					fileNameText.setText(names.get(position));
				}
			}
		});

		// It is assigned after the list listener is set, which works because taps only arrive
		// after onCreate returns.
		fileNameText = (EditText) findViewById(R.id.fileDialogName);
		LinearLayout createLayout = (LinearLayout) findViewById(R.id.fileDialogCreateLayout);
		createLayout.setVisibility(selectionMode == SelectionMode.MODE_OPEN ? View.GONE : View.VISIBLE);
		((Button) findViewById(R.id.fileDialogSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = fileNameText.getText().toString().trim();
				// A name that is blank after trimming, or one with a slash, is refused, so the
				// answer stays a direct child of directory; for example, old/x.backup is refused.
				if (name.length() == 0 || name.contains("/")) {
					fileNameText.setError(getString(R.string.fileDialogNameRequired));
					return;
				}
				answer(new File(directory, name));
			}
		});
	}

	private static boolean hasExtension(String name, String[] formatFilter) {
		if (formatFilter == null || formatFilter.length == 0) {
			return true;
		}
		String lower = name.toLowerCase(Locale.US);
		for (String ext : Arrays.asList(formatFilter)) {
			// The match ignores case and needs the dot: the filter backup accepts Data.BACKUP but
			// not databackup.
			if (lower.endsWith("." + ext.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	private void answer(File file) {
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, file.getPath());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow cancels, so the caller gets no RESULT_PATH.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
