// Stand-in for the platform: the database session of one signed-in user.
package matrix.db;

import java.util.Locale;

public class Context {

	private String user;
	private final String role;
	private final String tenant;
	private final Vault vault = new Vault("vplm");
	private Locale locale = Locale.getDefault();

	public Context(String user, String role, String tenant) {
		this.user = user;
		this.role = role;
		this.tenant = tenant;
	}

	/** This stand-in holds no request state, so the same context also serves the import threads. */
	public Context getFrameContext() {
		return this;
	}

	public String getUser() {
		return user;
	}

	/** Set by ContextUtil.pushContext and popContext. */
	public void setUser(String user) {
		this.user = user;
	}

	public String getTenant() {
		return tenant;
	}

	public String getRole() {
		return role;
	}

	public Vault getVault() {
		return vault;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
