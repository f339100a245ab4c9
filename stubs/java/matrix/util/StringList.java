// Stand-in for the platform: a list of strings.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(String first) {
		add(first);
	}

	public String[] toStringArray() {
		return toArray(new String[0]);
	}
}
