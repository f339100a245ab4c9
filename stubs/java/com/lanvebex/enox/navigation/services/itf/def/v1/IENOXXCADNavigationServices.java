// Stand-in for the platform: reads the ENOX properties of CAD objects.
package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

import java.util.List;
import java.util.Map;

public interface IENOXXCADNavigationServices {

	Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> getENOXProperties(IENOXContext context,
			List<List<IENOXObjectId>> objectIds, Map<String, Object> attributesToRetrieve,
			Map<String, Object> externalAttributes, Map<String, Object> options) throws Exception;
}
