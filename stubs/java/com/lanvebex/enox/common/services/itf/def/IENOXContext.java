// Stand-in for the platform: the session of the ENOX services over a database context.
package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

import matrix.db.Context;

public interface IENOXContext {

	void init(Context context, Map<String, Object> options) throws Exception;

	void open(boolean update) throws Exception;

	void close() throws Exception;

	void startTransaction(boolean update, Object transactionName) throws Exception;

	void endTransaction() throws Exception;
}
