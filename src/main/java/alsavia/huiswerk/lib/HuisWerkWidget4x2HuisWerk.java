/*
 * Renders a home-screen widget that lists up to ten open homework rows, grouped under date
 * headers, and lets the user mark a row as done from its button. `updateWidget` opens the database
 * and checks that it is current. It then has `buildUpdate` read preferences, pick the theme and
 * walk a date-sorted homework cursor, calling `fillHuiswerkRow` once per row. `fillHuiswerkRow`
 * shares that cursor, the header date and the text colour with `buildUpdate` through static
 * fields. A tap on a row's button comes back through `onReceive`, which marks the homework done
 * and refreshes every widget.
 */
package alsavia.huiswerk.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HuisWerkWidget4x2HuisWerk extends AppWidgetProvider {

	/**
	 * Shared database handle, replaced in `updateWidget` and again in `onReceive`; `updateDone`
	 * and `fillHuiswerkRow` read it, so it must be assigned before either runs.
	 */
	public static HuiswerkDbHelper database;
	public static Calendar calendar;
	/**
	 * Opened in `buildUpdate`, advanced only by `fillHuiswerkRow` and closed after the row loop,
	 * so its position carries from one row to the next.
	 */
	public static HuiswerkDbHelper.HuiswerkCursor huiswerkCursor;
    public static HuiswerkDbHelper.HuiswerkDetailCursor doneCursor;
	public static String themeSetting;
	public static Integer lastDate = 0;
    /**
     * Packed date of the last header emitted; any row with a greater date starts a new header.
     */
    public static Integer nieuwsteDatum = 0;
    public static boolean transparent = false;
    public static boolean onlyCurrent = false;
	public static boolean darkTheme = false;
    /**
     * Chosen by the theme in `buildUpdate` before any row is filled, and then applied to row and
     * header text.
     */
    public static int textColor = 0xffffffff;
	/**
	 * Set after the first completed update, so `onReceive` applies the language and redraws only
	 * once per process.
	 */
	public static boolean creating = false;

	/**
	 * Slot n holds the homework id shown in row n, and DONE_n refers to that slot. A value of 0
	 * means the slot is empty. If the process restarts, all slots are 0 again, and a button press
	 * uses the id in its intent.
	 */
	public static long[] id = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // /////////////////////////BUTTON/////////////////////////////////////////
    private boolean handleButton(Context context, String action) {
        // Each action `DONE_n` marks slot n's homework done and then empties the slot, so a second
        // press without a redraw finds 0 and changes nothing.
        if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_0".equals(action)) {
            updateDone(id[0]);
            id[0] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_1".equals(action)) {
            updateDone(id[1]);
            id[1] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_2".equals(action)) {
            updateDone(id[2]);
            id[2] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_3".equals(action)) {
            updateDone(id[3]);
            id[3] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_4".equals(action)) {
            updateDone(id[4]);
            id[4] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_5".equals(action)) {
            updateDone(id[5]);
            id[5] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_6".equals(action)) {
            updateDone(id[6]);
            id[6] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_7".equals(action)) {
            updateDone(id[7]);
            id[7] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_8".equals(action)) {
            updateDone(id[8]);
            id[8] = 0;
            return true;
        } else if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_9".equals(action)) {
            updateDone(id[9]);
            id[9] = 0;
            return true;
        }
        // Not a button action; the caller hands the intent to the base class.
        return false;
    }

    private void updateDone(long statId) {
        // An id of 0 stands for an empty slot or a missing extra and is ignored.
        if (statId != 0) {
            doneCursor = database.getHuiswerkDetail(statId);
            // The flag is written only when exactly one matching row exists; zero or several rows
            // leave the data unchanged, and the cursor is closed either way.
            if (doneCursor.getCount() == 1) {
                database.updateHuiswerkKlaar(doneCursor.getId(), 1);
            }
            doneCursor.close();
        }
    }
    // ///////////////////////HUISWERK/////////////////////////////////////////
    private long fillHuiswerkRow(Context context, RemoteViews view, String sButton) {
    	long rowId = 0;
        RemoteViews huiswerkView = new RemoteViews(context.getPackageName(), LayoutIds.homeworkRow);
        int huiswerk_doneCol = IdRes.doneButton;
        int huiswerk_vakCol = IdRes.subjectText;
        int huiswerk_omschrijvingCol = IdRes.descriptionText;
        int huiswerk_imageCol = IdRes.rowImage;
        // Clears the icon, so only rows that are tests show the attachment icon.
        huiswerkView.setImageViewResource(huiswerk_imageCol, 0);

        // sla afgeronde regels over
        while (!huiswerkCursor.isAfterLast() && huiswerkCursor.getKlaar() != 0) {
            huiswerkCursor.moveToNext();
        }

        if (!huiswerkCursor.isAfterLast()) {
            // Dates are packed as year*10000 + month*100 + day. Dividing by 10000 gives the year,
            // (value % 10000) / 100 gives the month and value % 100 gives the day; the month is
            // passed to `Date` as is, and `Date` counts months from zero.
            Integer dateD = huiswerkCursor.getDatum();
            Integer year = dateD / 10000;
            Integer month = (dateD % 10000) / 100;
            Integer day = dateD % 100;
            Date d = new Date(year - 1900, month, day);
            String sDate = HomeWorkUtils.formatDate("EEEE dd MMMM", d);
            // The cursor is sorted by date, so this test is true once per distinct date, at its
            // first unfinished row.
            if (dateD > nieuwsteDatum) {
                nieuwsteDatum = dateD;
                RemoteViews uitslagView = new RemoteViews(context.getPackageName(), LayoutIds.dateHeader);
                int huiswerk_titelCol = IdRes.dateTitle;
                int huiswerk_aantalCol = IdRes.countText;
                uitslagView.setImageViewResource(IdRes.headerImage, DrawableIds.dateHeaderIcon);
                uitslagView.setTextViewText(huiswerk_titelCol, "" + sDate);
                uitslagView.setTextColor(huiswerk_titelCol, textColor);
                // The header count adds open homework and open tests for that date, so it can
                // exceed the rows the widget has room for.
                int aantal = database.countOpenHomework(dateD) + database.countTestsOpen(dateD);
                uitslagView.setTextViewText(huiswerk_aantalCol, "(" + aantal + ")");
                view.addView(IdRes.contentList, uitslagView);
            }
            String tussenVak = "";
            if (huiswerkCursor.getHoofdstuk().length() > 0) {
                tussenVak = HomeWorkUtils.getChapterLabel(context) + huiswerkCursor.getHoofdstuk();
            }
            String huiswerk_pagina = "";
            if (huiswerkCursor.getPagina().length() > 0) {
                huiswerk_pagina = HomeWorkUtils.getPageLabel(context) + huiswerkCursor.getPagina();
            }
            if (huiswerkCursor.getToets() > 0) {
                huiswerkView.setImageViewResource(huiswerk_imageCol, DrawableIds.attachmentIcon);
            }
            // zijn er lesuren voor op deze datum? Dan lestijd toevoegen

            int date = huiswerkCursor.getDatum();
            // This looks first for a lesson tied to this exact date and subject. If none is found,
            // it falls back to the regular timetable for the date's lesson-day cycle, and if that
            // also fails the time stays empty.
            HuiswerkDbHelper.RoosterLesCursor timeCursor = database.getRoosterLesForCellDatum(dateD, huiswerkCursor.getVakId());

            String timeString = "";
            if (timeCursor.getCount() > 0) {
                timeString = HomeWorkUtils.formatTimeFromInt(timeCursor.getBegin());
            } else {
                // haal lesrooster van de regel op
                int jaar = (date / 10000);
                int maand = (date % 10000) / 100;
                int dag = (date % 100);
                Calendar dat = Calendar.getInstance();
                dat.set(Calendar.YEAR, jaar);
                dat.set(Calendar.MONTH, maand);
                dat.set(Calendar.DAY_OF_MONTH, dag);
                int dinsdag = database.getLessonDayCycle(context.getApplicationContext(), date);

                HuiswerkDbHelper.RoosterLesCursor mainTimeCursor = database.getRoosterLesByVak(date, dinsdag, huiswerkCursor.getVakId());
                if (mainTimeCursor.getCount() > 0) {
                    timeString = HomeWorkUtils.formatTimeFromInt(mainTimeCursor.getBegin());
                }
                mainTimeCursor.close();
            }

            timeCursor.close();
           
            huiswerkView.setTextViewText(huiswerk_vakCol, timeString + " " + huiswerkCursor.getNaam() + " " + tussenVak + " "
                    + huiswerk_pagina);

            String txt = huiswerkCursor.getOmschrijving().replace('\n', ' ');
            huiswerkView.setTextViewText(huiswerk_omschrijvingCol, "" + txt);
            huiswerkView.setTextColor(huiswerk_omschrijvingCol, textColor);
            // Per-subject colours are looked up only when the database code is at least 16; below
            // that, the subject text keeps the layout's colour.
            if (database.getRelCode() >= 16) {
                // haal vakinfo op
                HuiswerkDbHelper.VakInfoNewCursor vakCursor = database.getVakInfoNew(huiswerkCursor.getVakId());

                if (vakCursor.getCount() > 0) {
                    int kleur = vakCursor.getKleur();
                    huiswerkView.setTextColor(huiswerk_vakCol, kleur);
                }
                vakCursor.close();
            }

			rowId = huiswerkCursor.getId();
            // klik op de knop meldt het huiswerk als klaar
            Intent intent = new Intent(context, HuisWerkWidget4x2HuisWerk.class);
            intent.setAction(sButton);
            intent.putExtra("hw_id", rowId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            huiswerkView.setOnClickPendingIntent(huiswerk_doneCol, pendingIntent);

			view.addView(IdRes.contentList, huiswerkView);
            // Advances past the row just shown so the next call starts on the following record.
            huiswerkCursor.moveToNext();
        } else {
            // With no record left, the row's views are hidden and nothing is added, and the method
            // returns 0.
            huiswerkView.setViewVisibility(huiswerk_doneCol, View.INVISIBLE);
            huiswerkView.setViewVisibility(huiswerk_vakCol, View.INVISIBLE);
            huiswerkView.setViewVisibility(huiswerk_omschrijvingCol, View.INVISIBLE);
            huiswerkView.setViewVisibility(huiswerk_imageCol, View.INVISIBLE);
        }
        return rowId;
    }

	/** Builds the widget views with the upcoming homework. */
	private RemoteViews buildUpdate(Context context) {

		RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget);
        int backgroundId;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // These values land in static fields; `fillHuiswerkRow` relies on the theme setting,
        // through `textColor`, being set before rows are built.
        transparent = settings.getBoolean("HW_PREF_TRANSPARANT", false);
        onlyCurrent = settings.getBoolean("HW_PREF_HIDEOLD", false);
        themeSetting = settings.getString("HW_PREF_THEME_WIDGET", "2");
		// Setting "1" selects the light background with black text, and any other value selects
		// the dark one with white text. The alpha from `getTransparencyAlpha` is combined with the
		// fixed RGB in both cases.
		if (themeSetting.equalsIgnoreCase("1")) {
			darkTheme = true;
		} else {
			darkTheme = false;
		}

        // remove content
		views.removeAllViews(IdRes.contentList);
		if (darkTheme) {
            backgroundId = IdRes.backgroundLight;
            views.setViewVisibility(backgroundId, View.VISIBLE);
			views.setViewVisibility(IdRes.overlayLight, View.VISIBLE);
			views.setViewVisibility(IdRes.backgroundDark, View.INVISIBLE);
			views.setViewVisibility(IdRes.overlayDark, View.INVISIBLE);
            textColor = 0xff000000;
            views.setInt(backgroundId, "setBackgroundColor", Color.argb(HomeWorkUtils.getTransparencyAlpha(context), 0xff, 0xff, 0xff));
		} else {
            backgroundId = IdRes.backgroundDark;
            views.setViewVisibility(backgroundId, View.VISIBLE);
			views.setViewVisibility(IdRes.overlayDark, View.VISIBLE);
			views.setViewVisibility(IdRes.backgroundLight, View.INVISIBLE);
			views.setViewVisibility(IdRes.overlayLight, View.INVISIBLE);
            textColor = 0xffffffff;
            views.setInt(backgroundId, "setBackgroundColor", Color.argb(HomeWorkUtils.getTransparencyAlpha(context), 0x22, 0x22, 0x22));
        }

		views.setViewVisibility(IdRes.extraView, View.INVISIBLE);
		
		calendar = Calendar.getInstance();
        // `Calendar.MONTH` counts from zero, so this packed value compares correctly only with
        // dates stored in the same zero-based packing.
        Integer currentDate = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);

		int row = 0;
		huiswerkCursor = database.getHomeworkSorted(HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder.datum);

		// skip Huiswerk in past
		if (onlyCurrent) {
			// With the hide-old preference on, the cursor skips ahead to the first record dated
			// today or later; finished rows are skipped afterwards by `fillHuiswerkRow`.
			while (!huiswerkCursor.isAfterLast()) {
				if (huiswerkCursor.getDatum() >= currentDate) {
					break;
				}
                huiswerkCursor.moveToNext();
			}
		}
		// Reset so the first row always gets a header.
		nieuwsteDatum = 0;
		// At most ten rows, matching the ten slots in `id` and the ten `DONE_n` actions that
		// `handleButton` knows.
		while (row < 10) {
			String button = "alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.DONE_" + String.valueOf(row);

			id[row] = fillHuiswerkRow(context, views, button);

			if (id[row] == 0) {
				break;
			}
			row++;
		}
		huiswerkCursor.close();
	    // als er geen rijen zijn een melding
		if (row == 0) {
			views.removeAllViews(IdRes.contentList);
			RemoteViews layoutNoRecords = new RemoteViews(context.getPackageName(),
                    LayoutIds.noRecords);
			layoutNoRecords.setTextViewText(IdRes.messageText, "" + context.getString(StringIds.noHomework));
			views.addView(IdRes.contentList, layoutNoRecords);
		}

        int startScherm = settings.getInt("HW_PREF_STARTSCHERM_4X2HW", 1);
		// klik op de widget opent het gekozen startscherm
        Intent intent = new Intent(context, HuisWerkMain.class);
        // The start-screen preference picks the activity action. Values 0 and 1 select the menu
        // and homework screens, 3 and 4 the day and week screens; 2 and any other value fall back
        // to the menu.
        switch (startScherm) {
        case 0:
            intent.setAction("HW_PREF_STARTSCHERM_MENU");
            break;
        case 1:
            intent.setAction("HW_PREF_STARTSCHERM_HUISWERK");
            break;
        case 3:
            intent.setAction("HW_PREF_STARTSCHERM_DAG");
            break;
        case 4:
            intent.setAction("HW_PREF_STARTSCHERM_WEEK");
            break;
        default:
            intent.setAction("HW_PREF_STARTSCHERM_MENU");
            break;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(IdRes.contentList, pendingIntent);

        database.close();
		
		return views;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		updateWidget(context);
	}

	public void updateWidget(Context context) {
		RemoteViews updateViews;

		HomeWorkUtils.init(context);

		database = new HuiswerkDbHelper(context, false);
		// If the stored database code is older than the installed package's version code, the
		// widget gets its bare layout without content. If the package info lookup fails,
		// `packageVersion` stays 0 and content is built.
		int dbVersion = database.getOrInitRelCode();
		int packageVersion = 0;
		try {
			packageVersion = context.getApplicationContext().getPackageManager().getPackageInfo(
					context.getApplicationContext().getApplicationInfo().packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		if (dbVersion < packageVersion) {
			updateViews = new RemoteViews(context.getPackageName(), LayoutIds.widget);
		} else {
			// Runs before `buildUpdate`, which closes `database` when it finishes.
			database.ensureFirstDayLoaded(context);
			updateViews = buildUpdate(context);
		}
        database.close();

        ComponentName thisWidget = new ComponentName(context, HuisWerkWidget4x2HuisWerk.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Pushes the same views to every instance of this provider, not only to the ids passed to
		// `onUpdate`.
		manager.updateAppWidget(thisWidget, updateViews);
		creating = true;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		if (creating == false) {
			applyLanguage(context);
			updateWidget(context);
		}
		// A refresh broadcast redraws only when at least one instance of the widget is placed.
		if ("alsavia.huiswerk.HuisWerkWidget4x2HuisWerk.REFRESHHUISWERK".equals(intent.getAction())) {
	        ComponentName watchWidget = new ComponentName(context.getPackageName(), HuisWerkWidget4x2HuisWerk.class.getName());
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
	        if (mAppWidgetIds.length > 0) {
	        	updateWidget(context);
	        }
		} else {
			// A fresh helper is installed as the static `database` because `updateDone`, called
			// next, reads that field and the earlier handle may already be closed.
			HuiswerkDbHelper receiveDatabase = new HuiswerkDbHelper(context, false);
			database = receiveDatabase;
			// The tapped row's id comes with the tap too, since the static ids are 0 after a restart.
			updateDone(intent.getLongExtra("hw_id", 0));
			// Unmatched actions go to `AppWidgetProvider`, which dispatches the standard widget
			// broadcasts such as update to `onUpdate`. A handled button instead triggers a refresh
			// of all widgets so the finished row disappears.
			if (!handleButton(context, intent.getAction())) {
				super.onReceive(context, intent);
			} else {
                HuisWerkMain.refreshAllWidgets(context);
            }
			receiveDatabase.close();
		}
	}

    private void applyLanguage(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String lang = settings.getString("HW_PREF_LANGUAGE", "");
        // Both values come from the same default locale, so with an empty language setting the
        // method always returns without changing anything.
        String actueelLang = Locale.getDefault().getLanguage();
        String defaultLang = Locale.getDefault().getLanguage();

        Locale locale;
        if (lang.equalsIgnoreCase("")) {
            if (!actueelLang.equalsIgnoreCase(defaultLang)) {
                locale = new Locale(actueelLang);
            } else {
                return;
            }
        } else {
            // A stored language that differs from the current default becomes the process default
            // and is written into the application resources, so strings loaded later use it.
            if (!lang.equalsIgnoreCase(defaultLang)) {
                locale = new Locale(lang);
            } else {
                return;
            }
        }
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        Locale.setDefault(locale);
        config.locale = locale;
        context.getApplicationContext().getResources()
                .updateConfiguration(config, context.getApplicationContext().getResources().getDisplayMetrics());
    }

}
