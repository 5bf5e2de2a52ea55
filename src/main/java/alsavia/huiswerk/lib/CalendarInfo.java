package alsavia.huiswerk.lib;

/**
 * A writable calendar of the calendar provider, as listed by HuiswerkDbHelper.getCalendars: the
 * provider's _id, the display name and the account name.
 */
public class CalendarInfo {
	public String id;
	public String name;
	public String account;

	public CalendarInfo(String id, String displayName, String accountName) {
		this.id = id;
		this.name = displayName;
		this.account = accountName;
	}
}
