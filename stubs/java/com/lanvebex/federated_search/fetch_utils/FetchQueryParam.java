// Stand-in for the platform: what an index fetch asks for.
package com.lanvebex.federated_search.fetch_utils;

import java.util.List;

public class FetchQueryParam {

	private String label;
	private List<String> resourceIds;
	private List<String> selectPredicates;
	private boolean withNLS;
	private boolean withSynthesis;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setResourceID(List<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public List<String> getResourceID() {
		return resourceIds;
	}

	public void setSelectPredicate(List<String> selectPredicates) {
		this.selectPredicates = selectPredicates;
	}

	public List<String> getSelectPredicate() {
		return selectPredicates;
	}

	public void setWithNLS(boolean withNLS) {
		this.withNLS = withNLS;
	}

	public void setWithSynthesis(boolean withSynthesis) {
		this.withSynthesis = withSynthesis;
	}
}
