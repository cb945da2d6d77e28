package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One replacement server for the whole test JVM. The test runner leaves package "server" to the
 * JVM's own class loader, so every Robolectric sandbox sees this same instance.
 */
public class TestServer {
	private static Server server;
	private static final Map<String, Server.Route> failed = new HashMap<String, Server.Route>();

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
		answering();
		server.store = Store.load();
		return server;
	}

	/** Until the next reset, the given calls answer HTTP 500 with no body: a call that fails. */
	public static void failing(String... paths) {
		failing(500, paths);
	}

	/** Until the next reset, the given calls answer this HTTP status with no body. */
	public static synchronized void failing(int status, String... paths) {
		for (String path : paths) {
			failed.putIfAbsent(path, server.routes.get(path));
			server.routes.put(path, new Server.Route(r -> new Server.Reply(status, "text/plain", new byte[0]), false));
		}
	}

	/** The calls made failing answer again. */
	public static synchronized void answering() {
		server.routes.putAll(failed);
		failed.clear();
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
