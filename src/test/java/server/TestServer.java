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

	/**
	 * A fresh store from the seed, so each test starts from the same data, once the calls the
	 * previous test's screens still had under way are answered from the old one.
	 */
	public static synchronized Server reset() throws IOException {
		quiet();
		server.store = Store.load();
		return server;
	}

	/** Waits until no call has been under way for a moment (at most a few seconds). */
	public static void quiet() throws IOException {
		Server s = get();
		long end = System.currentTimeMillis() + 5000;
		while ((s.busy.get() > 0 || System.currentTimeMillis() - s.lastCall < 300) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
