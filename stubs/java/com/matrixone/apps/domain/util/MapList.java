// Stand-in for the platform: a list of maps, one per object found.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MapList extends ArrayList<Map> {

	private static final long serialVersionUID = 1L;
}
