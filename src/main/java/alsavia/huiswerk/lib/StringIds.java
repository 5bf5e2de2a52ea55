/*
 * Collects string resource ids as constants copied from R.string when the class initialises, so
 * callers can name texts, labels and dialog buttons through one class. Upper-case names come
 * first, then the rest in plain character order.
 */
package alsavia.huiswerk.lib;

/**
 * String ids; each names its R entry.
 */
public abstract class StringIds {
	/**
	 * BackupTest titles its dialogs with R.string.app_name, which is a separate entry from
	 * APP_NAME.
	 */
	public static final int APP_NAME = R.string.APP_NAME;
	/**
	 * BackupTest expects the sync settings screen's summary to start with this label once a Drive
	 * sync has run.
	 */
	public static final int LAST_SYNC_LABEL = R.string.LAST_SYNC_LABEL;
	public static final int NOTIFICATION_POLICY_MESSAGE = R.string.NOTIFICATION_POLICY_MESSAGE;
	/**
	 * POSITIVE_BUTTON and the lower-case positiveButton further down are separate R entries, so
	 * changing the text of one leaves the other as it was.
	 */
	public static final int POSITIVE_BUTTON = R.string.POSITIVE_BUTTON;
	public static final int SIGNING_IN = R.string.SIGNING_IN;
	public static final int SILENT_AFTER_SUMMARY = R.string.SILENT_AFTER_SUMMARY;
	public static final int SILENT_BEFORE_SUMMARY = R.string.SILENT_BEFORE_SUMMARY;
	public static final int SILENT_BREAK_SUMMARY = R.string.SILENT_BREAK_SUMMARY;
	public static final int TITLE_STYLE = R.string.TITLE_STYLE;
	public static final int TITLE_SYNC = R.string.TITLE_SYNC;
	public static final int calendarTitleHomework = R.string.calendarTitleHomework;
	public static final int calendarTitleTest = R.string.calendarTitleTest;
	public static final int chapter = R.string.chapter;
	public static final int courseNone = R.string.courseNone;
	public static final int courseNoneModeTwo = R.string.courseNoneModeTwo;
	public static final int dbCreate = R.string.dbCreate;
	/**
	 * Sorted as text, so the entries numbered 10 to 12 come before 4; the set runs from 4 to 12
	 * with no gaps.
	 */
	public static final int dbUpgrade10 = R.string.dbUpgrade10;
	public static final int dbUpgrade11 = R.string.dbUpgrade11;
	public static final int dbUpgrade12 = R.string.dbUpgrade12;
	public static final int dbUpgrade4 = R.string.dbUpgrade4;
	public static final int dbUpgrade5 = R.string.dbUpgrade5;
	public static final int dbUpgrade6 = R.string.dbUpgrade6;
	public static final int dbUpgrade7 = R.string.dbUpgrade7;
	public static final int dbUpgrade8 = R.string.dbUpgrade8;
	public static final int dbUpgrade9 = R.string.dbUpgrade9;
	public static final int defaultChapter = R.string.defaultChapter;
	public static final int defaultPage = R.string.defaultPage;
	public static final int deleteDoneQuestion = R.string.deleteDoneQuestion;
	public static final int done = R.string.done;
	public static final int edit = R.string.edit;
	public static final int editGradeTitle = R.string.editGradeTitle;
	public static final int enterGrade = R.string.enterGrade;
	public static final int fileAuthority = R.string.fileAuthority;
	/**
	 * BackupTest builds shared content URIs with FileProvider under the authority held in this
	 * string, and passes them to the backup screen as files opened from another app.
	 */
	public static final int fileProviderAuthority = R.string.fileProviderAuthority;
	public static final int homework = R.string.homework;
	public static final int markDone = R.string.markDone;
	public static final int markDoneMessage = R.string.markDoneMessage;
	public static final int menuAdd = R.string.menuAdd;
	public static final int menuEdit = R.string.menuEdit;
	public static final int menuPrefix = R.string.menuPrefix;
	public static final int negativeButton = R.string.negativeButton;
	public static final int no = R.string.no;
	public static final int noCourseSelected = R.string.noCourseSelected;
	public static final int noHomework = R.string.noHomework;
	public static final int noTests = R.string.noTests;
	public static final int page = R.string.page;
	public static final int positiveButton = R.string.positiveButton;
	public static final int reminder = R.string.reminder;
	public static final int reminderLabel = R.string.reminderLabel;
	public static final int shortcutName = R.string.shortcutName;
	public static final int speakOpenHomework = R.string.speakOpenHomework;
	public static final int speakTestsIntro = R.string.speakTestsIntro;
	public static final int test = R.string.test;
	public static final int yes = R.string.yes;
}
