// Stand-in for the platform: ENOX contexts over the database context, and ids of existing objects.
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class ENOXServicesProvider {

	public static IENOXContext getENOXContext(String modelName) {
		return new ENOXContext();
	}

	/** A component id for each public id of an existing object; other ids are left out. */
	public static List<IENOXObjectId> createObjectId(String modelName, IENOXContext context, String[] publicIds) {
		List<IENOXObjectId> ids = new ArrayList<>();
		for (String publicId : publicIds) {
			if (DomainObject.exists(((ENOXContext) context).getContext(), publicId)) {
				ids.add(new ComponentId(publicId));
			}
		}
		return ids;
	}

	public record ComponentId(String publicId) implements IENOXComponentId {

		@Override
		public String getPublicId() {
			return publicId;
		}
	}

	/** Its transactions are those of the database context. */
	public static class ENOXContext implements IENOXContext {

		private Context context;
		private Map<String, Object> options;

		@Override
		public void init(Context context, Map<String, Object> options) {
			this.context = context;
			this.options = options;
		}

		@Override
		public void open(boolean update) {
			getContext();
		}

		@Override
		public void close() {
			context = null;
		}

		@Override
		public void startTransaction(boolean update, Object transactionName) {
			ContextUtil.startTransaction(getContext(), update);
		}

		@Override
		public void endTransaction() {
			ContextUtil.commitTransaction(getContext());
		}

		public Context getContext() {
			if (context == null) {
				throw new IllegalStateException("ENOX context is not initialised");
			}
			return context;
		}

		public String getCADOrigin() {
			return (String) options.get(ENOXDeclarations.sCADOrigin);
		}
	}
}
