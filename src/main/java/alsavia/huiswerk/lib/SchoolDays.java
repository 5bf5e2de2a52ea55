package alsavia.huiswerk.lib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the holidays in memory for quick reference without
 * going to the database all the time.
 */
public abstract class SchoolDays {
	/**
	 * Shared by all callers. loadHolidays replaces the whole list.
	 */
	private static List holidays = new ArrayList();
	private static boolean loaded = false;

	public static class Holiday {
		public int startDate;
        /**
         * An end date of 0 or less means the holiday covers only its start date.
         */
        public int endDate;
        public String name;

        Holiday(int start, int end, String na) {
            startDate = start;
            endDate = end;
            name = na;
        }
	}

    /**
     * Load the holidays from the database into memory.
     * @param database the database to use
     */
	public static void loadHolidays(HuiswerkDbHelper database) {
		// Clearing first lets a reload replace the list instead of adding duplicates. isLoaded
		// stays true from then on.
		holidays.clear();
        HuiswerkDbHelper.VakantieListCursor cursor = database.getVakanties();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            holidays.add(new Holiday(cursor.getId(), cursor.getDatumeinde(), cursor.getNaam()));
        }
        cursor.close();
        loaded = true;
	}

    /**
     * Check if the holiday list has been loaded
     * @return boolean true if loaded
     */
    public static boolean isLoaded() {
		return loaded;
	}

    /**
     * Check if the given date is a holiday
     * @param date the date to check
     * @return boolean true if the given date is a holiday
     */
    public static boolean isHoliday(Calendar date) {
        // The month is Calendar's 0-based index. The third month, day 5, adds 205 to year * 10000.
        // Stored start and end dates must use the same encoding.
        int datumAsInt = date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
		for (Iterator iter = holidays.iterator(); iter.hasNext();) {
			Holiday element = (Holiday) iter.next();
			// A holiday matches when the date falls in start..end, or, if it has no end date,
			// equals the start. The first match wins.
			if (datumAsInt >= element.startDate) {
				if ((element.endDate > 0) && (datumAsInt <= element.endDate)) return true;
				if (datumAsInt == element.startDate) return true;
			}
		}
		return false;
	}

    /**
     * Get the name of the holiday on the given date or an empty string if the date isn't a holiday
     * @param date the date to check
     * @return String the name of the holiday or empty string if date isn't a holiday
     */
    public static String getHolidayName(Calendar date) {
        // Returns the name of the first holiday matching under the same rule as isHoliday.
        int datumAsInt = date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
		for (Iterator iter = holidays.iterator(); iter.hasNext();) {
			Holiday element = (Holiday) iter.next();
			if (datumAsInt >= element.startDate) {
				if ((element.endDate > 0) && (datumAsInt <= element.endDate)) return element.name;
				if (datumAsInt == element.startDate) return element.name;
			}
		}
		return "";
	}

    /**
     * Count the weekdays (not Saturday or Sunday) from beginDate up to and including date that are holidays
     * @param date the date to count until
     * @param beginDate the date to start counting from (year * 10000 + month * 100 + day), or 0 for today
     * @return int the amount of holidays counted
     */
    public static int countSchoolDays(Calendar date, int beginDate) {
        // startDate keeps the current time of day, while date may have another. The loop compares
        // with before(), so the last day is checked again below by its date value.
        int datumAsInt = date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
        Calendar startDate = Calendar.getInstance();
        if (beginDate > 0) {
            // beginDate uses the same 0-based-month encoding as the holiday dates.
            int year = beginDate / 10000;
            int month = (beginDate % 10000) / 100;
            int day = beginDate % 100;
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DAY_OF_MONTH, day);
        }
        long counter = 0;
        while (startDate.before(date)) {
            long dow = startDate.get(Calendar.DAY_OF_WEEK);
            if ((dow != Calendar.SATURDAY) && (dow != Calendar.SUNDAY)) {
                if (isHoliday(startDate)) counter++;
            }
            startDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Counts the end date itself once, when the loop stopped on that day.
        if (((startDate.get(Calendar.YEAR) * 10000 + startDate.get(Calendar.MONTH) * 100 + startDate.get(Calendar.DAY_OF_MONTH)) == datumAsInt)) {
            long dow = startDate.get(Calendar.DAY_OF_WEEK);
            if ((dow != Calendar.SATURDAY) && (dow != Calendar.SUNDAY)) {
                if (isHoliday(startDate)) counter++;
            }
        }
        return (int) counter;
    }

    /**
     * Count the holiday periods that start on the given day of the week and last at least the given number of days
     * @param date the date to count until
     * @param beginDate the date to start counting from (year * 10000 + month * 100 + day), or 0 for today
     * @param dayOfWeek only periods starting on this day of the week are counted
     * @param maxHolidayLength the number of consecutive holiday days needed for a period to count
     * @return int the amount of holiday periods counted
     */
    public static int countSpannedDays(Calendar date, int beginDate, int dayOfWeek, int maxHolidayLength) {
        Calendar startDate = Calendar.getInstance();
        if (beginDate > 0) {
            int year = beginDate / 10000;
            int month = (beginDate % 10000) / 100;
            int day = beginDate % 100;
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DAY_OF_MONTH, day);
        }
        int counter = 0;
        while (startDate.before(date)) {
            if (startDate.get(Calendar.DAY_OF_WEEK) == dayOfWeek && isHoliday(startDate)) {
                // A run is counted once it has at least maxHolidayLength holiday days, and a
                // minimum of one. With maxHolidayLength 3, the start day plus two further holidays
                // gives length 4 > 3.
                int length = 2; // the first day is already a holiday, so we start at 2
                while (true) {
                    if (length > maxHolidayLength) {
                        counter++;
                        break;
                    }
                    // This walk may run past date. Days already checked are not scanned again by
                    // the outer loop.
                    startDate.add(Calendar.DAY_OF_MONTH, 1);
                    if (!isHoliday(startDate)) {
                        break;
                    }
                    length++;
                }
            }
            startDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return counter;
    }

}
