// Stand-in for the platform: answers, for the last id of each path, "InternalAttributes" with
// the stored values of the names asked under "InternalComponentAttributes".
package com.lanvebex.enox.navigation.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider.ENOXContext;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.matrixone.apps.domain.DomainObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class ENOXNavigationServicesProvider {

	public static IENOXXCADNavigationServices getENOXXCADNavigationServices(String version, String modelName) {
		return (enoxContext, objectIds, attributesToRetrieve, externalAttributes, options) -> {
			Context context = ((ENOXContext) enoxContext).getContext();
			@SuppressWarnings("unchecked")
			List<String> names = (List<String>) attributesToRetrieve.get("InternalComponentAttributes");
			StringList selects = new StringList();
			names.forEach(name -> selects.add("attribute[" + name + "]"));
			Map<IENOXObjectId, Map<String, Map<String, IENOXProperty>>> properties = new HashMap<>();
			for (List<IENOXObjectId> path : objectIds) {
				IENOXObjectId id = path.get(path.size() - 1);
				Map<String, String> info = DomainObject.newInstance(context, id.getPublicId()).getInfo(context, selects);
				Map<String, IENOXProperty> internalAttributes = new HashMap<>();
				for (String name : names) {
					String value = info.get("attribute[" + name + "]");
					if (value != null) {
						internalAttributes.put(name, new Property(name, value));
					}
				}
				properties.put(id, Map.of("InternalAttributes", internalAttributes));
			}
			return properties;
		};
	}

	private record Property(String name, String value) implements IENOXProperty {

		@Override
		public String getPropertyName() {
			return name;
		}

		@Override
		public String getPropertyValue() {
			return value;
		}
	}
}
