// Stand-in for the platform: navigation of CAD structures and their consolidated stamps.
package com.lanvebex.enoxief.adapterservices.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IENOXIEFObjectNavigationAdapterServices {

	Map<String, Object> expandXCADStructure(IENOXContext context, Set<String> rootIds, int depth) throws Exception;

	Map<String, Object> getXCADAttributes(IENOXContext context, List<List<String>> paths, List<String> externalAttributes,
			Map<String, Object> parameters) throws Exception;
}
