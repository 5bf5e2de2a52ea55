package alsavia.huiswerk.lib;

/**
 * Combines an ID and a description.
 * The description is returned by toString, so it can be shown
 * directly in lists, spinners and the like.
 */
public class IdNamePair {
	public long id;
	public String name;

	/**
	 * The constructor is package-private, so only classes in this package create pairs.
	 */
	IdNamePair(long i, String n) {
		id = i;
		name = n;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The name is shown as is; the id never appears in the text.
		return name;
	}
}
