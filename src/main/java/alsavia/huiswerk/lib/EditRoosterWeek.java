package alsavia.huiswerk.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class EditRoosterWeek extends AppCompatActivity implements
		View.OnTouchListener
{
	private HuiswerkDbHelper db;

	private class GridCell
	{
		public boolean filled;
		public int day;
		public int hour;
		public int startTime;
		public int endTime;
		public String subject;
		public String room;
		public int groupId;
		public int color;
		public long lessonRowId;

		GridCell(boolean filledCell, int dayNumber, int hourNumber, int start,
				int end, String subjectText, String roomText, int group,
				int cellColor, long id)
		{
			this.filled = filledCell;
			this.day = dayNumber;
			this.hour = hourNumber;
			this.startTime = start;
			this.endTime = end;
			this.subject = subjectText;
			this.room = roomText;
			this.groupId = group;
			this.color = cellColor;
			this.lessonRowId = id;
		}
	}

	public class CellAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public CellAdapter(Context context, int cellWidth)
		{
			this.inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		// ************************************************************************
		@Override
		public int getCount()
		{
			// One header row plus numHours lesson rows, each numColumns wide. For example, 5
			// columns and 10 hours give 55 positions. Rows are read from cells, which onCreate
			// sizes to 20 per column, so numHours is expected to stay at or below 20.
			return EditRoosterWeek.numColumns
					* (EditRoosterWeek.numHours + 1);
		}

		// ************************************************************************
		@Override
		public Object getItem(final int position)
		{
			// Return cell if needed
			int col; // column number
			int row; // row number
			final int width = EditRoosterWeek.numColumns;

			// First row contains day names separators
			if (position < width)
			{
				// The header row holds no GridCell. Callers such as copyLesson and
				// onCreateContextMenu check for null.
				return null;
			}

			// Other rows contain cells
			col = position % width;
			// Position 0..numColumns-1 is the header row, so lesson rows start at row 0 one line
			// down. For example, with 5 columns, position 12 gives column 2, row 1, which is the
			// second hour.
			row = (position / width) - 1;

			return EditRoosterWeek.this.cells[col][row];
		}

		// ************************************************************************
		@Override
		public long getItemId(final int position)
		{
			return position;
		}

		// ************************************************************************
		@Override
		public int getItemViewType(final int position)
		{
			// Determine which type of view we need

			// First row contains day names separators
			if (position < EditRoosterWeek.numColumns)
			{
				return 0;
			}

			// Filled or empty cells
			final GridCell cell = (GridCell) getItem(position);
			// Type 1 is used only for filled cells, and type 2 for empty hour cells that show just
			// the hour number.
			if (cell.filled)
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}

		// ************************************************************************
		@Override
		public int getViewTypeCount()
		{
			// Only three types of views
			return 3;
		}

		// ************************************************************************
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent)
		{
			View layout = null;
			TextView textStart;
			TextView textEnd;
			TextView textSubject;
			TextView textRoom;

			switch (getItemViewType(position))
			{
			case 0: // Day cell
				layout = this.inflater.inflate(
						R.layout.editroosterweek_dayrow, null);
				final TextView label = (TextView) layout
						.findViewById(R.id.erd_label);
				// Header positions are below numColumns, so the position is used directly as the
				// column index. For a rotating rooster (type 2), the header shows the column's day
				// value as a week number.
				if (EditRoosterWeek.roosterType == 2)
				{
					// Roterend rooster, show week number
					if (label != null)
					{
						label.setText(String.format("%d",
								EditRoosterWeek.this.cells[position][0].day));
					}
				}
				else
				{
					// Non-roterend rooster, show week day name
					if (label != null)
					{
						label.setText(HomeWorkUtils.getWeekdayString(appContext,
								EditRoosterWeek.this.cells[position][0].day));
					}
				}
				break;
			case 1: // Lesson cell
				layout = this.inflater.inflate(
						R.layout.editroosterweek_cell, null);
				final GridCell cell = (GridCell) getItem(position);
				final LinearLayout leftbar = (LinearLayout) layout
						.findViewById(R.id.erc_leftbar);
				textStart = (TextView) layout.findViewById(R.id.erc_starttime);
				textEnd = (TextView) layout.findViewById(R.id.erc_endtime);
				textSubject = (TextView) layout.findViewById(R.id.erc_subject);
				textRoom = (TextView) layout.findViewById(R.id.erc_room);

				if (leftbar != null)
				{
					// Create a gradient-filled view for the leftbar:
					// Solid color on top, a lighter shade at the bottom
					final int[] colors;
					colors = new int[2];
					colors[0] = cell.color;
					// The left bar fades from the subject color at the top to a lighter shade at
					// the bottom.
					colors[1] = HomeWorkUtils.lightenColor(colors[0]);
					final android.graphics.drawable.GradientDrawable panelDrawable = new android.graphics.drawable.GradientDrawable(
							android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
							colors);
					leftbar.setBackgroundDrawable(panelDrawable);
				}

				// Calculate color contrasting with the background color
				final int contrastcolor = HomeWorkUtils
						.getContrastTextColor(cell.color);

				if (textSubject != null)
				{
					textSubject.setText(cell.subject);
					textSubject.setTextColor(contrastcolor);
				}
				if (textRoom != null)
				{
					textRoom.setText(cell.room);
					textRoom.setTextColor(contrastcolor);
				}

				if (cell.filled)
				{
					// There is a hour defined
					if (textStart != null)
					{
						textStart.setText(HomeWorkUtils
								.formatTimeFromInt(cell.startTime));
						textStart.setTextColor(contrastcolor);
					}
					if (textEnd != null)
					{
						textEnd.setText(HomeWorkUtils
								.formatTimeFromInt(cell.endTime));
						textEnd.setTextColor(contrastcolor);
					}
				}
				else
				{
					// No hour; hide start and end time
					if (textStart != null)
					{
						textStart.setText("");
					}
					if (textEnd != null)
					{
						textEnd.setText("");
					}
				}
				break;
			case 2: // Empty (period) cell
				layout = this.inflater.inflate(
						R.layout.editroosterweek_emptycell, null);
				final TextView hour = (TextView) layout
						.findViewById(R.id.erc_emptyhour);
				final GridCell ecell = (GridCell) getItem(position);
				if (hour != null)
				{
					hour.setText(HomeWorkUtils.formatLessonNumber(ecell.hour,
							false));
				}
				break;
			default:
				return convertView;
			}

			return layout;
		}
	};

	// Copied lesson fields
	private static String copiedTitle = "";
	private static String copiedNote = "";
	private static String copiedRoom = "";
	private static String copiedExtra1 = "";
	private static String copiedExtra2 = "";
	private static String copiedExtra3 = "";
	private ProgressDialog progressDialog;
	/**
	 * The rooster settings are static as well. After the activity is recreated (savedInstanceState
	 * is not null), roosterId keeps the value from the earlier instance instead of being read
	 * again from the intent, unless the process was restarted and it is back at -1.
	 */
	private static int roosterId = -1;
	private static int itemWidth;
	private static int numHours = 10;
	private static int roosterType;
	private static int rotatingWeeks = 8;
	private static int numDays = 5;
	private static int firstDayOfWeek = 2;
	private static int currentWeek = 1;
	private static int numColumns;
	private RelativeLayout rootLayout;

	private static long copiedId;
	private static long copiedHour;
	private static long copiedTeacherId;
	private static long copiedSubjectId;

	private float touchStartX;

	// Grid
	GridView gridView;

	// Week navigation elements
	private RelativeLayout navLayout;
	private TextView weekLabel;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private HuiswerkDbHelper.RoosterLesCursor cursor = null;
	private Context appContext;

	GridCell[][] cells;

	private final View.OnClickListener nextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Get next button
			EditRoosterWeek.this.showNextWeek();
		}
	};

	private final View.OnClickListener prevClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Get previous button
			EditRoosterWeek.this.showPreviousWeek();
		}
	};

	// Closes the progress dialog and the activity
	private Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			EditRoosterWeek.this.progressDialog.dismiss();
			EditRoosterWeek.this.finish();
		}
	};

	private void applyLocale(final Context context)
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		final String strloc = prefs.getString("HW_PREF_LANGUAGE", "");
		// If strloc contains a valid language code (like for instance "nl"),
		// change the locale to that langauge
		// if strloc is empty (""), leave the locale unchanged.
		Configuration config = context.getResources().getConfiguration();
		// An empty preference leaves the system locale unchanged. Any other value replaces both
		// the default locale and the resource configuration.
		if (strloc.length() > 0)
		{
			final Locale l = new Locale(strloc);
			Locale.setDefault(l);
			config.locale = l;
			context.getResources().updateConfiguration(config,
					context.getResources().getDisplayMetrics());
		}
	}

	private void refreshWeekView()
	{
		this.navLayout.setVisibility(View.GONE);

		// Types 1, 3, 4 and 5 repeat over 2, 3, 4 and 10 weeks. The branches below hide the next
		// button on the last week and the previous button on week 1.
		if (EditRoosterWeek.roosterType == 1
				|| EditRoosterWeek.roosterType == 3
				|| EditRoosterWeek.roosterType == 4
				|| EditRoosterWeek.roosterType == 5)
		{
			// Repeating weeks; show current week number
			this.weekLabel.setText(getString(R.string.week_label)
					+ String.format(" %d", EditRoosterWeek.currentWeek));
			this.weekLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			// No repeating weeks; hide week number
			this.weekLabel.setVisibility(View.GONE);
		}

		if (EditRoosterWeek.roosterType == 1)
		{
			// Weeks repeating, show week selector
			this.navLayout.setVisibility(View.VISIBLE);

			if (EditRoosterWeek.currentWeek == 1)
			{
				// First of two weeks, show next only
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.INVISIBLE);
			}
			if (EditRoosterWeek.currentWeek == 2)
			{
				// Second of two weeks, show prev only
				this.nextButton.setVisibility(View.INVISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
		}

		if (EditRoosterWeek.roosterType == 3)
		{
			// Weeks repeating, show week selector
			this.navLayout.setVisibility(View.VISIBLE);

			if (EditRoosterWeek.currentWeek == 1)
			{
				// First of three weeks, show next only
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.INVISIBLE);
			}
			if (EditRoosterWeek.currentWeek == 2)
			{
				// Second of three weeks, show both
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
			if (EditRoosterWeek.currentWeek == 3)
			{
				// Third of three weeks, show prev only
				this.nextButton.setVisibility(View.INVISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
		}

		if (EditRoosterWeek.roosterType == 4)
		{
			// Weeks repeating, show week selector
			this.navLayout.setVisibility(View.VISIBLE);

			if (EditRoosterWeek.currentWeek == 1)
			{
				// First of four weeks, show next only
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.INVISIBLE);
			}
			if (EditRoosterWeek.currentWeek > 1
					&& EditRoosterWeek.currentWeek < 4)
			{
				// Middle of four weeks, show both
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
			if (EditRoosterWeek.currentWeek == 4)
			{
				// Fourth of four weeks, show prev only
				this.nextButton.setVisibility(View.INVISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
		}

		if (EditRoosterWeek.roosterType == 5)
		{
			// Weeks repeating, show week selector
			this.navLayout.setVisibility(View.VISIBLE);

			if (EditRoosterWeek.currentWeek == 1)
			{
				// First of ten weeks, show next only
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.INVISIBLE);
			}
			if (EditRoosterWeek.currentWeek > 1
					&& EditRoosterWeek.currentWeek < 10)
			{
				// Middle of ten weeks, show both
				this.nextButton.setVisibility(View.VISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
			if (EditRoosterWeek.currentWeek == 10)
			{
				// Tenth of ten weeks, show prev only
				this.nextButton.setVisibility(View.INVISIBLE);
				this.prevButton.setVisibility(View.VISIBLE);
			}
		}

		// Determine first day or week
		int firstDay;
		// A rotating rooster always starts at day 1, which matches the firstDayOfWeek set in
		// onCreate for type 2.
		firstDay = (EditRoosterWeek.roosterType == 2) ? 1
				: EditRoosterWeek.firstDayOfWeek;

		// Refill lesson hours for the current week
		int d; // day number
		int h; // hour number
		int col;
		int row;
		d = firstDay;
		for (col = 0; col < EditRoosterWeek.numColumns; col++)
		{
			// Clear all lesson hours
			for (h = 0; h < 20; h++)
			{
				// Every one of the 20 rows is reset first, so lessons removed since the last
				// refresh do not linger in the grid.
				this.cells[col][h] = new GridCell(false, d, h + 1, 0, 0, "", "", 0,
						Color.BLACK, 0);
			}
			// Retrieve all existing lessons for each day and store in table
			this.cursor = this.db.getRoosterLesByDag(
					EditRoosterWeek.roosterId, d + ((EditRoosterWeek.currentWeek
							- 1) * 7));
			while (!this.cursor.isAfterLast())
			{
				h = this.cursor.getUur();
				// Hours from the database are 1-based while rows are 0-based, so hour h lands in
				// row h - 1.
				this.cells[col][h - 1].filled = true;
				this.cells[col][h - 1].color = Color.WHITE;
				this.cells[col][h - 1].hour = h;
				this.cells[col][h - 1].startTime = this.cursor.getBegin();
				this.cells[col][h - 1].endTime = this.cursor.getEinde();
				this.cells[col][h - 1].subject = this.cursor.getKort();
				this.cells[col][h - 1].groupId = (int) this.cursor.getVakId();
				this.cells[col][h - 1].room = this.cursor.getLokaal();
				this.cells[col][h - 1].lessonRowId = this.cursor.getId();
				this.cursor.moveToNext();
			}
			this.cursor.close();

			for (h = 0; h < 20; h++)
			{
				// Go through all items and get colors for all subjects in
				// existing lessons
				// Retrieve from subjects table
				row = this.cells[col][h].groupId;
				// groupId holds the subject id and stays 0 in cells without a lesson, so only
				// filled cells trigger a subject lookup. If the subject is not found, the cell
				// keeps the white set while filling.
				if (row > 0)
				{
					// Yes, lesson exists (subject id)
					// Retrieve subject color for the matching subject and
					// store in color field of table
					final HuiswerkDbHelper.VakInfoNewCursor vcursor = this.db
							.getVakInfoNew(row);
					if (vcursor.getCount() > 0)
					{
						this.cells[col][h].color = vcursor.getKleur();
					}
					vcursor.close();
				}
			}

			// Go to the next day; week days wrap around after day 7
			if (EditRoosterWeek.roosterType == 2
					|| d != 7)
			{
				d++;
			}
			else
			{
				d = 1;
			}
		}

		// Attach adapter to view
		this.gridView.setAdapter(
				new CellAdapter(this, EditRoosterWeek.itemWidth));
	}

	// Show next week
	public void showNextWeek()
	{
		switch (EditRoosterWeek.roosterType)
		{
		case 0:
			// No weeks
			break;
		case 1:
			// Weeks repeating, show next week
			if (EditRoosterWeek.currentWeek == 2)
			{
				// No more next
				break;
			}
			// Show next
			EditRoosterWeek.currentWeek++;
			refreshWeekView();

			// Do the animation
			final Animation fadeIn = AnimationUtils.loadAnimation(this,
					R.anim.fadein);
			this.gridView.startAnimation(fadeIn);
			break;
		case 2:
			// Rotating rooster, no week navigation
			break;
		case 3:
			// Weeks repeating, show next week
			if (EditRoosterWeek.currentWeek == 3)
			{
				// No more next
				break;
			}
			// Show next
			EditRoosterWeek.currentWeek++;
			refreshWeekView();

			// Do the animation
			final Animation fadeIn2 = AnimationUtils.loadAnimation(this,
					R.anim.fadein);
			this.gridView.startAnimation(fadeIn2);
			break;
		case 4:
			// Weeks repeating, show next week
			if (EditRoosterWeek.currentWeek == 4)
			{
				// No more next
				break;
			}
			// Show next
			EditRoosterWeek.currentWeek++;
			refreshWeekView();

			// Do the animation
			final Animation fadeIn3 = AnimationUtils.loadAnimation(this,
					R.anim.fadein);
			this.gridView.startAnimation(fadeIn3);
			break;
		case 5:
			// Weeks repeating, show next week
			if (EditRoosterWeek.currentWeek == 10)
			{
				// No more next
				break;
			}
			// Show next
			EditRoosterWeek.currentWeek++;
			refreshWeekView();

			// Do the animation
			final Animation fadeIn4 = AnimationUtils.loadAnimation(this,
					R.anim.fadein);
			this.gridView.startAnimation(fadeIn4);
			break;
		default:
			// Other types: no upper limit
			EditRoosterWeek.currentWeek++;
			refreshWeekView();

			// Do the animation
			final Animation fadeIn5 = AnimationUtils.loadAnimation(this,
					R.anim.fadein);
			this.gridView.startAnimation(fadeIn5);
			break;
		}
	}

	// Show previous week
	public void showPreviousWeek()
	{
		int w;

		w = EditRoosterWeek.currentWeek;
		// Week 1 is the lower bound for every rooster type.
		if (w <= 1)
		{
			// No more previous
			return;
		}
		EditRoosterWeek.currentWeek = w - 1;
		refreshWeekView();

		// Do the animation
		final Animation fadeOut = AnimationUtils.loadAnimation(this,
				R.anim.fadeout);
		this.gridView.startAnimation(fadeOut);
	}

	// Copy lesson
	public void copyLesson(final int position)
	{
		final GridCell cell = (GridCell) ((EditRoosterWeek.CellAdapter) this.gridView
				.getAdapter()).getItem(position);
		if (cell == null)
		{
			return;
		}
		// Only filled cells have a lessonRowId to read. Copying an empty cell leaves the earlier
		// copy untouched.
		if (cell.filled)
		{
			final HuiswerkDbHelper.RoosterLesCursor lcursor = this.db
					.getRoosterLesById(cell.lessonRowId);
			if (lcursor.getCount() > 0)
			{
				// Record exists
				copiedId = lcursor.getVakId();
				copiedHour = lcursor.getUur();
				// copiedTeacherId receives the start time and copiedSubjectId the end time.
				// pasteLesson reads them back as start and end, so the two must keep this pairing.
				copiedTeacherId = lcursor.getBegin();
				copiedSubjectId = lcursor.getEinde();
				copiedRoom = lcursor.getLokaal();
				copiedExtra1 = lcursor.getLeraar();
				copiedExtra2 = lcursor.getEmail();
				copiedExtra3 = lcursor.getPhone();
				copiedTitle = lcursor.getNaam();
				copiedNote = lcursor.getPhone();
			}
			lcursor.close();
		}
	}

	// Paste lesson
	public void pasteLesson(final int position)
	{
		long rls;
		long hrfromid;
		long hrtoid;
		final GridCell cell = (GridCell) ((EditRoosterWeek.CellAdapter) this.gridView
				.getAdapter()).getItem(position);
		if (cell == null)
		{
			return;
		}

		if (copiedId > 0)
		{
			// A lesson has been copied

			// Insert a new lesson or update the existing lesson of the current
			// table cell
			int currentDay;
			int currentHour;
			currentDay = cell.day
					+ ((EditRoosterWeek.currentWeek - 1) * 7);
			currentHour = cell.hour;
			final HuiswerkDbHelper.RoosterLesCursor lcursor = this.db
					.getRoosterLesForDayUurCell(EditRoosterWeek.roosterId,
							currentDay, currentHour);
			if (lcursor.getCount() > 0)
			{
				// Lesson exists, collect fields
				rls = lcursor.getId();
				hrfromid = lcursor.getBegin();
				hrtoid = lcursor.getEinde();

				// Update record
				this.db.updateRoosterLes(rls, currentDay, currentHour, hrfromid,
						hrtoid, copiedId, copiedRoom, 0, copiedExtra1,
						copiedExtra2, copiedExtra3);
			}
			else
			{
				// Insert new record
				final HuiswerkDbHelper.LesUurCursor ucursor = this.db
						.getLesUur(currentHour);
				hrfromid = ucursor.getStart();
				hrtoid = ucursor.getStop();
				ucursor.close();

				// Same lesson hour as the copied lesson: use its times
				if (copiedHour == cell.hour)
				{
					// The copied start and end times are reused only when pasting into the same
					// hour number. Any other hour keeps the default times of the target lesson
					// hour.
					if (copiedTeacherId != hrfromid)
					{
						hrfromid = copiedTeacherId;
					}
					if (copiedSubjectId != hrtoid)
					{
						hrtoid = copiedSubjectId;
					}
				}

				// Insert record
				this.db.insertRoosterLes(EditRoosterWeek.roosterId, currentDay,
						currentHour, hrfromid, hrtoid, copiedId,
						copiedRoom, 0, copiedExtra1, copiedExtra2, copiedExtra3);
			}
			lcursor.close();
			refreshWeekView();
			// Update widgets
			HuisWerkMain.refreshAllWidgets(appContext);
			// Update lesson schedule adjustments
			HuisWerkMain.requestPrefsAndRingerRefresh(appContext);
		}
	}

	// Cut lesson
	public void cutLesson(final int position)
	{
		final GridCell cell = (GridCell) ((EditRoosterWeek.CellAdapter) this.gridView
				.getAdapter()).getItem(position);
		if (cell == null)
		{
			return;
		}
		if (cell.filled)
		{
			// First copy the lesson
			final HuiswerkDbHelper.RoosterLesCursor lcursor = this.db
					.getRoosterLesById(cell.lessonRowId);
			if (lcursor.getCount() > 0)
			{
				// Record exists
				copiedId = lcursor.getVakId();
				copiedHour = lcursor.getUur();
				copiedTeacherId = lcursor.getBegin();
				copiedSubjectId = lcursor.getEinde();
				copiedRoom = lcursor.getLokaal();
				copiedExtra1 = lcursor.getLeraar();
				copiedExtra2 = lcursor.getEmail();
				copiedExtra3 = lcursor.getPhone();
				copiedTitle = lcursor.getNaam();
				copiedNote = lcursor.getPhone();
			}
			lcursor.close();
			// Then remove the lesson
			this.db.deleteRoosterLes(cell.lessonRowId);
			refreshWeekView();
		}
		// Update widgets
		HuisWerkMain.refreshAllWidgets(appContext);
		// Update lesson schedule adjustments
		HuisWerkMain.requestPrefsAndRingerRefresh(appContext);
	}

	// ************************************************************************
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		this.applyLocale(appContext);
	}

	// ************************************************************************
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		final android.widget.AdapterView.AdapterContextMenuInfo info;
		info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Context menu on table cell
		if (item.getOrder() == 0) // Copy
		{
			this.copyLesson(info.position);
		}
		else if (item.getOrder() == 1) // Paste
		{
			this.pasteLesson(info.position);
		}
		else if (item.getOrder() == 2) // Cut
		{
			this.cutLesson(info.position);
		}
		else
		{
			return false;
		}
		return true;
	}

	// ************************************************************************
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Check which theme we need
		HomeWorkUtils.applyTheme(this);

		super.onCreate(savedInstanceState);

		// Apply the action bar style
		HomeWorkUtils.applyActionBarStyle(this);

		this.setContentView(R.layout.editroosterweek);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		appContext = this;
		this.applyLocale(this);

		this.db = new HuiswerkDbHelper(this);
		this.setTitle(getString(R.string.edit_rooster_title));

		// Retrieve roosterid to view
		// getIntent() should always return the specific Intent
		// that started the activity.
		if (savedInstanceState == null || EditRoosterWeek.roosterId == -1)
		{
			final Bundle extras = this.getIntent().getExtras();
			if (extras != null)
			{
				EditRoosterWeek.roosterId = extras.getInt("_roosterid");
				EditRoosterWeek.currentWeek = 1;
			}
		}

		// Retrieve the root layout, used to set different background colors for
		// the list
		EditRoosterWeek.this.rootLayout = (RelativeLayout) this
				.findViewById(R.id.ere_rootlayout);

		// Retrieve rooster type for the current rooster
		final HuiswerkDbHelper.RoosterNaamCursor rcursor = this.db
				.getRoosterNaam(EditRoosterWeek.roosterId);
		if (rcursor.getCount() > 0)
		{
			// Rooster found in table
			EditRoosterWeek.roosterType = rcursor.getType();
			EditRoosterWeek.rotatingWeeks = rcursor.getDagenroterend();
		}
		rcursor.close();

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());

		// Get number of hours and days, and first day of week
		EditRoosterWeek.numHours = prefs.getInt("HW_PREF_NUMHOURS", 10);
		EditRoosterWeek.numDays = prefs.getInt("HW_PREF_NUMDAYS", 5);
		if (EditRoosterWeek.roosterType == 2)
		{
			EditRoosterWeek.firstDayOfWeek = 1;
		}
		else
		{
			EditRoosterWeek.firstDayOfWeek = prefs.getInt("HW_PREF_FSDOW", 2);
		}
		// In a rotating rooster each column is one week rather than one week day, so the width
		// follows the number of weeks in the rotation.
		EditRoosterWeek.numColumns = EditRoosterWeek.roosterType == 2 ? EditRoosterWeek.rotatingWeeks
				: EditRoosterWeek.numDays;

		// Setup weeknavigator
		this.navLayout = (RelativeLayout) this.findViewById(R.id.ere_navlayout);
		this.weekLabel = (TextView) this
				.findViewById(R.id.ere_weeklabel);
		this.nextButton = (ImageButton) this.findViewById(R.id.ere_nextbutton);
		this.prevButton = (ImageButton) this.findViewById(R.id.ere_prevbutton);
		this.nextButton.setOnClickListener(this.nextClickListener);
		this.prevButton.setOnClickListener(this.prevClickListener);

		// Allocate space in table for all possible grid items
		this.cells = new GridCell[EditRoosterWeek.numColumns][20];

		// GridView (lesson grid)
		this.gridView = (GridView) this.findViewById(R.id.ere_grid);
		this.gridView.setNumColumns(EditRoosterWeek.numColumns);

		// Setup gestures
		this.gridView.setOnTouchListener(this);

		// Setup clicks
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final android.widget.AdapterView parent,
					View vw, final int position, final long id)
			{
				// Determine table column (day or week)
				int col;
				int row;
				final int width = EditRoosterWeek.numColumns;

				// Clicks on the header row are ignored. Other positions map to a cell the same way
				// getItem does.
				if (position < width)
				{
					// Clicked in day cell; ignore
					return;
				}
				col = position % width;
				row = (position / width) - 1;

				// Show lesson input screen
				final Intent i = new Intent(EditRoosterWeek.this,
						EditRoosterUur.class);
				// Pass current parameters to next activity
				final Bundle b = new Bundle();
				b.putInt("_week", EditRoosterWeek.currentWeek);
				b.putInt("_dag", EditRoosterWeek.this.cells[col][row].day);
				b.putInt("_uur", EditRoosterWeek.this.cells[col][row].hour);
				b.putInt("_roosterid", EditRoosterWeek.roosterId);
				// EditRoosterUur is told whether _dag is a week-day column or a rotation-week
				// column.
				if (EditRoosterWeek.roosterType == 2)
				{
					b.putInt("_rotating", 1);
				}
				else
				{
					b.putInt("_rotating", 0);
				}
				i.putExtras(b);
				EditRoosterWeek.this.startActivity(i);
			}
		});
		this.registerForContextMenu(this.gridView);

		// Show a quick tip on how to use the rooster screen
		final Toast toast = Toast.makeText(this, this.getString(R.string.rooster_edit_tip),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// ************************************************************************
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		final android.widget.AdapterView.AdapterContextMenuInfo info;
		info = (android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
		final GridCell cell = (GridCell) ((EditRoosterWeek.CellAdapter) this.gridView
				.getAdapter()).getItem(info.position);
		if (cell == null)
		{
			return;
		}

		// Context menu on table cell
		if (cell.filled)
		{
			// Copy Lesson (cell)
			menu.add(0, info.position, 0,
					this.getString(R.string.copy_lesson) + " " + cell.subject);
		}
		// copiedId greater than 0 is the only marker that something has been copied. It starts at
		// 0, so paste is not offered until a copy or cut has filled it.
		if (EditRoosterWeek.copiedId > 0)
		{
			// Paste lesson (cell)
			final String im = this.getString(R.string.paste_lesson) + " "
					+ EditRoosterWeek.copiedTitle;
			menu.add(0, info.position, 1, im);
		}
		if (cell.filled)
		{
			// Cut Lesson (cell)
			final String im = this.getString(R.string.cut_lesson) + " " + cell.subject;
			menu.add(0, info.position, 2, im);
		}
	}

	// ************************************************************************
	@Override
	public void onDestroy()
	{
		this.db.close();
		super.onDestroy();
	}

	// ************************************************************************
	@Override
	public boolean onOptionsItemSelected(final android.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ************************************************************************
	@Override
	public void onPause()
	{
		super.onPause();
	}

	// ************************************************************************
	@Override
	public void onResume()
	{
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		final boolean usebg = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		final int bg = prefs.getInt("HW_PREF_BACKGROUND", 0xffcccc77);
		if (usebg)
		{
			// A color of 0 is fully transparent, which lets the theme background show through.
			EditRoosterWeek.this.rootLayout.setBackgroundColor(bg);
		}
		else
		{
			EditRoosterWeek.this.rootLayout.setBackgroundColor(0);
		}

		// The grid is rebuilt on every resume, so changes made in EditRoosterUur show up when
		// returning to this screen.
		this.refreshWeekView();

		super.onResume();
	}

	// ************************************************************************
	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		final int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// Start gesture
			this.touchStartX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Finish gesture
			final float newXPos = event.getX();
			final float newYPos = event.getY();
			final long newYTime = event.getEventTime();
			if (this.touchStartX < newXPos)
			{
				// A horizontal move of more than 100 pixels counts as a swipe. Moving right goes
				// to the previous week and moving left to the next week.
				if ((newXPos - this.touchStartX) > 100)
				{
					// Simple side-to-side gesture
					this.showPreviousWeek();
				}
			}
			if (this.touchStartX > newXPos)
			{
				if ((this.touchStartX - newXPos) > 100)
				{
					// Simple side-to-side gesture
					this.showNextWeek();
				}
			}
			break;
		}
		// Returning false leaves the event to the GridView, so taps and long presses still reach
		// the item click listener and the context menu.
		return false;
	}
};
