// Stand-in for the platform: transactions over the in-memory object store, and pushing the
// context to another user. A transaction keeps an undo log that an abort replays.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;

public class ContextUtil {

	private static final Map<Context, Deque<Runnable>> transactions = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<Context, Deque<String>> pushedUsers = Collections.synchronizedMap(new WeakHashMap<>());

	public static void startTransaction(Context context, boolean update) {
		transactions.put(context, new ArrayDeque<>());
	}

	public static void commitTransaction(Context context) {
		transactions.remove(context);
	}

	/** Undoes, newest first, every change made in the context's transaction. */
	public static void abortTransaction(Context context) {
		Deque<Runnable> undoLog = transactions.remove(context);
		if (undoLog != null) {
			undoLog.forEach(Runnable::run);
		}
	}

	public static boolean isTransactionActive(Context context) {
		return transactions.containsKey(context);
	}

	/** Called by the store for each change; outside a transaction a change is final at once. */
	public static void recordUndo(Context context, Runnable undo) {
		Deque<Runnable> undoLog = transactions.get(context);
		if (undoLog != null) {
			undoLog.push(undo);
		}
	}

	public static void pushContext(Context context, String user, String password, String vault) {
		pushedUsers.computeIfAbsent(context, c -> new ArrayDeque<>()).push(context.getUser());
		context.setUser(user);
	}

	public static void popContext(Context context) {
		Deque<String> users = pushedUsers.get(context);
		context.setUser(users.pop());
		if (users.isEmpty()) {
			pushedUsers.remove(context);
		}
	}
}
