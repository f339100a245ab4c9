// Stand-in for the platform: the vault that holds the context's objects.
package matrix.db;

public class Vault {

	private final String name;

	public Vault(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
