package alsavia.huiswerk.lib;

/**
 * A subject for the subject spinners: its id, its name and its colour. The name is returned by
 * toString, so an ArrayAdapter shows it directly.
 */
public class CourseItem {
	public long id;
	public String name;
	public int color;

	public CourseItem(long id, String name, int color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	@Override
	public String toString() {
		return name;
	}
}
