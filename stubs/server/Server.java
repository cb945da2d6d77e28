/*
 * Stands for the app's own server, which can't be had: a small working replacement on the plain
 * JDK HTTP server (com.sun.net.httpserver) and Gson, answering from an in-memory Store seeded
 * from stubs/server/seed.json. It listens on loopback; its port is the setting huayoutong.port
 * (default 8080, 0 = any free port). No Android class is used, so it runs on a plain JVM.
 *
 *   run:   java -cp <classes>:<gson> server.Server        (-Dhuayoutong.port=8080)
 *   tests: Server s = Server.start(0); ... s.url() ... s.stop();
 *
 * Who: login answers a t_token; the app sends it back as parameter t_token (form field, query
 * parameter or multipart text part) and routes added with route() get that user in Req.user.
 * Unknown token -> HTTP 401; a token replaced by a newer login of the same account -> HTTP 409.
 *
 * Adding an area's calls (the extension point):
 *   1. write a class in package server, e.g. DiaryApi, with
 *          static void register(Server s) {
 *              s.route("mobile/diary_activity/attention_list", r -> list(s.store, r)); // needs login
 *              s.open("some/public/path", r -> ...);                                 // no login
 *          }
 *      A handler gets a Req (param(), params(), file(), user) and returns a JsonElement
 *      (sent as 200 JSON) or a Reply (any status, type and bytes). ok()/fail()/obj() build the
 *      usual {code, message, result} answers. Handlers run one at a time (the store is shared).
 *   2. add its records to seed.json as new named lists and read them with store.list/find/all.
 *   3. add one line "DiaryApi.register(s);" to register() below.
 * Paths are the app's URL after the server address, without the leading "/" ("//" is read as "/").
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Server {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** An answer other than a 200 JSON one. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(int status, JsonElement json) {
			return new Reply(status, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	static class Route {
		final Handler handler;
		final boolean login;

		Route(Handler handler, boolean login) {
			this.handler = handler;
			this.login = login;
		}
	}

	public Store store;
	/** Calls being answered now, and when the last one came (so a test can wait for quiet). */
	public final AtomicInteger busy = new AtomicInteger();
	public volatile long lastCall;
	final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> prefixes = new LinkedHashMap<String, Route>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private Server(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		register(this);
	}

	/** The area route classes; each adds its routes. */
	private static void register(Server s) {
		AccountApi.register(s);
		ShellApi.register(s);
		DiaryApi.register(s);
		BookApi.register(s);
		AlbumApi.register(s);
		MeApi.register(s);
		TeacherApi.register(s);
	}

	public static Server start(int port) throws IOException {
		return start(port, Store.load());
	}

	public static Server start(int port, Store store) throws IOException {
		Server s = new Server(port, store);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/", the value for the app's setting huayoutong.server. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		Server s = start(Integer.getInteger("huayoutong.port", 8080));
		System.out.println("server listening on " + s.url());
	}

	/** A call that needs a logged-in user (Req.user is set). */
	public void route(String path, Handler h) {
		routes.put(path, new Route(h, true));
	}

	/** A call open to anyone. */
	public void open(String path, Handler h) {
		routes.put(path, new Route(h, false));
	}

	/** Open calls whose path starts with prefix (e.g. "files/"). */
	public void prefix(String prefix, Handler h) {
		prefixes.put(prefix, new Route(h, false));
	}

	private void serve(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		lastCall = System.currentTimeMillis();
		try {
			answer(ex);
		} finally {
			busy.decrementAndGet();
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ((ex.getRequestURI().getAuthority() != null ? "/" + ex.getRequestURI().getAuthority() : "") + ex.getRequestURI().getPath()).replaceAll("/+", "/").replaceFirst("^/", ""); // "//a/b": a is no host
			Route route = routes.get(path);
			for (Map.Entry<String, Route> e : prefixes.entrySet()) {
				if (route == null && path.startsWith(e.getKey())) {
					route = e.getValue();
				}
			}
			if (route == null) {
				reply = Reply.json(404, fail(404, "no such call: " + path));
			} else {
				Req r = new Req(ex, path);
				synchronized (store) {
					reply = call(route, r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, fail(500, String.valueOf(e)));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply call(Route route, Req r) throws Exception {
		if (route.login) {
			String token = r.param("t_token");
			r.user = store.userOf(token);
			if (r.user == null) {
				return store.isReplaced(token) ? Reply.json(409, fail(409, "该账号已在另一台设备登录"))
						: Reply.json(401, fail(401, "unlogin"));
			}
		}
		Object out = route.handler.handle(r);
		return out instanceof Reply ? (Reply) out : Reply.json(200, (JsonElement) out);
	}

	// ---- answer builders ----

	private static final Gson GSON = new Gson();

	/** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	/** {code:200, message, result} */
	public static JsonObject ok(String message, JsonElement result) {
		JsonObject o = obj("code", 200, "message", message);
		if (result != null) {
			o.add("result", result);
		}
		return o;
	}

	/** {code, message} */
	public static JsonObject fail(int code, String message) {
		return obj("code", code, "message", message);
	}
}
