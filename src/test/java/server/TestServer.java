package server;

import java.io.IOException;

/**
 * One replacement server for the whole test JVM. The test runner leaves package "server" to the
 * JVM's own class loader, so every Robolectric sandbox sees this same instance.
 */
public class TestServer {
	private static Server server;

	public static synchronized Server get() throws IOException {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("huayoutong.server", server.url());
		}
		return server;
	}

	/** A fresh store from the seed, so each test starts from the same data. */
	public static synchronized Server reset() throws IOException {
		get().store = Store.load();
		return server;
	}
}
