/*
 * Reads named attributes of a set of components through the XCAD navigation service and flattens
 * them into plain strings. getENOXProperties turns the physical ids into component object ids via
 * createIENOXObjectIdsFromPhysicalIds and asks the service for the attributes named in
 * listPropertyName. It returns a map from each component's public id to a map of property name to
 * value. Both methods are static and keep no state.
 */
package com.lanvebex.xcadimport.impl;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIProperties {
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	
	public static Map<String,Map<String, String>> getENOXProperties(IENOXContext ctx, Set<String> setSelectedComponentPIds, List<String> listPropertyName) throws Exception {
		
		long startTime = System.nanoTime();
		Map<String,Map<String, String>> optimizedMapDoNodeAttributes = new HashMap<>();
		Map<String,Object> optionMap = new HashMap<>();
		optionMap.put(ENOXDeclarations.sAttributesRequestWithIntentedListParameter, true);

		// An empty input set returns an empty map without calling the service.
		if (setSelectedComponentPIds.size() > 0) {
			IENOXXCADNavigationServices xcadNavigationService = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1",
					ENOXDeclarations.sENOPSUModelName);
			List<List<IENOXObjectId>> listENOXObjectId = createIENOXObjectIdsFromPhysicalIds(ctx, setSelectedComponentPIds);
			Map<String, Object> mapAttributesToRetrieveByObject = new HashMap<>();
			// The requested names go under "InternalComponentAttributes", while the results are
			// read below from each id's "InternalAttributes" entry.
			mapAttributesToRetrieveByObject.put("InternalComponentAttributes", listPropertyName);
			Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> mapInternalNodeAttributesById = xcadNavigationService.getENOXProperties(ctx, listENOXObjectId, mapAttributesToRetrieveByObject, null, optionMap);
			
			for (IENOXObjectId id : mapInternalNodeAttributesById.keySet()) {
				Map<String, String> mapDoInternalAttributes = new HashMap<>();
				String strComponentId = id.getPublicId();
				Map<String, IENOXProperty> mapInternalAttributes = mapInternalNodeAttributesById.get(id).get("InternalAttributes");
				for (Iterator<Entry<String,IENOXProperty>> it = mapInternalAttributes.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String,IENOXProperty> entry = it.next();
					IENOXProperty prop = entry.getValue();
					// If two properties share a name, the later one overwrites the earlier one in
					// the flat map.
					mapDoInternalAttributes.put(prop.getPropertyName(), prop.getPropertyValue());
				}
				// The outer key is the id's public id, as returned by the service, not the
				// physical id passed in.
				optimizedMapDoNodeAttributes.put(strComponentId, mapDoInternalAttributes);
			}
		}
		long timeTaken = System.nanoTime() - startTime;
		_log.debug("ENOXIProperties:getENOXProperties timeTaken: " + timeTaken);
		return optimizedMapDoNodeAttributes;
	}
	
	/**
	 * Each kept id is wrapped in its own one-element list, and ids that are not IENOXComponentId
	 * are dropped. For example, three physical ids of which one is not a component give two lists.
	 */
	public static List<List<IENOXObjectId>> createIENOXObjectIdsFromPhysicalIds(IENOXContext ctx, Set<String> setENOXIds) throws Exception {
		List<List<IENOXObjectId>> listENOXObjectId = new ArrayList<>();
		try {
			// The array follows the set's iteration order.
			String[] arrayENOXIds = setENOXIds.toArray(new String[setENOXIds.size()]);
			List<IENOXObjectId> listAllENOXObjectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, ctx, arrayENOXIds);

			for (IENOXObjectId id : listAllENOXObjectId) {
				if (id instanceof IENOXComponentId) {
					List<IENOXObjectId> listSingleENOXObjectId = new ArrayList<>();
					listSingleENOXObjectId.add(id);
					listENOXObjectId.add(listSingleENOXObjectId);
				}
			}
		} catch (Exception e) {
			// The stack trace is printed and the same exception rethrown, so callers still see the
			// failure.
			e.printStackTrace();
			throw e;
		}

		return listENOXObjectId;
	}

}
