package alsavia.huiswerk.lib;

/**
 * One day and hour cell of a week grid, as built by HomeWorkUtils.buildWeekGrid and filled by
 * HomeWorkUtils.loadWeekData. startTime and endTime are HHMM. hour is 1-based. date uses the
 * 0-based month encoding (year * 10000 + month * 100 + day), while month is 1-based for display.
 * changed means the cell comes from a timetable change, and cancelled means that change cancels
 * the lesson.
 */
public class DayEntry {
	public boolean hasLesson;
	public boolean changed;
	public boolean isVacation;
	public String dayText;
	public boolean hasDayText;
	public int month;
	public int dayOfMonth;
	public int weekDay;
	public int hour;
	public int startTime;
	public int endTime;
	public String subjectShort;
	public String subjectName;
	public String room;
	public int subjectId;
	public int date;
	public int homeworkId;
	public boolean done;
	public boolean isTest;
	public int changeId;
	public int color;
	public String teacher;
	public String phone;
	public String email;
	public boolean cancelled;

	public String omschrijving = "";
	public String opmerking = "";
	public String huiswerkTekst = "";
	public String hoofdstuk = "";
	public String pagina = "";

	public DayEntry(boolean hasLesson, boolean changed, boolean isVacation, String dayText, int month, int dayOfMonth, int weekDay, int hour,
			int startTime, int endTime, String subjectShort, String subjectName, String room, int subjectId, int date, int homeworkId,
			boolean done, boolean isTest, int changeId, int color, String teacher, String phone, String email, boolean cancelled) {
		this.hasLesson = hasLesson;
		this.changed = changed;
		this.isVacation = isVacation;
		this.dayText = dayText;
		this.hasDayText = isVacation;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		this.weekDay = weekDay;
		this.hour = hour;
		this.startTime = startTime;
		this.endTime = endTime;
		this.subjectShort = subjectShort;
		this.subjectName = subjectName;
		this.room = room;
		this.subjectId = subjectId;
		this.date = date;
		this.homeworkId = homeworkId;
		this.done = done;
		this.isTest = isTest;
		this.changeId = changeId;
		this.color = color;
		this.teacher = teacher;
		this.phone = phone;
		this.email = email;
		this.cancelled = cancelled;
	}
}
