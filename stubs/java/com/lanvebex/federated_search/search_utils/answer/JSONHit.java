// Stand-in for the platform: one resource found by the index, with its predicate values.
package com.lanvebex.federated_search.search_utils.answer;

import java.util.ArrayList;
import java.util.List;

public class JSONHit {

	public final List<HitAttribute> attributes = new ArrayList<>();

	public static class HitAttribute {

		private final String name;
		private final String value;
		private final String format;

		public HitAttribute(String name, String value, String format) {
			this.name = name;
			this.value = value;
			this.format = format;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getFormat() {
			return format;
		}
	}
}
