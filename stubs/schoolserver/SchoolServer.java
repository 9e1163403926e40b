/*
 * Stand-in for the school's server, which this project cannot reach: a small HTTP server on
 * 127.0.0.1 that answers the app's login and timetable requests from the data file
 * stubs/school-data.json. Every reply is kisa.sencrypt of JSON, as the app expects.
 * Run: SchoolServer <port> [data file]; port 0 takes a free one.
 */
package schoolserver;

import com.calronex.kbc_abookn.kisa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {
	static final String SESSION_COOKIE = "XIDSESSION";
	/** Meetings are numbered 1..15; number 8 falls in this week. */
	static final int MEETINGS = 15, THIS_WEEK = 8;

	private final JSONObject data;
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final HttpServer server;

	public SchoolServer(int port, File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		SchoolServer s = new SchoolServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stubs/school-data.json"));
		System.out.println("school server stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			JSONObject reply = new JSONObject();
			String user = sessionUser(ex);
			if (path.equals("/login")) {
				reply.put("xidedu", login(ex));
			} else if (path.equals("/timetable") || path.equals("/timetable_for_professor")) {
				if (user == null) {
					reply.put("xidedu", new JSONObject().put("xmsg", "NoLogin"));
				} else {
					reply.put("xidedu", new JSONObject().put("xmsg", "Ok"));
					reply.put("rollbook", rollbook(user, path.endsWith("professor")));
				}
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] body = new kisa().sencrypt(reply.toString()).getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject login(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("id").equals(form.get("userid"))
					&& u.getString("password").equals(form.get("password"))) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, u.getString("id"));
				ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
				return new JSONObject().put("xmsg", "Ok").put("xidname", u.getString("name"))
						.put("did", u.getString("did")).put("studentgubun", u.getString("studentgubun"))
						.put("deptname", u.getString("dept")).put("mac_id", u.getString("mac_id"))
						.put("mac_name", u.getString("mac_name"));
			}
		}
		return new JSONObject().put("xmsg", "NoUser");
	}

	private String sessionUser(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header == null)
			return null;
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(SESSION_COOKIE))
				return sessions.get(kv[1]);
		}
		return null;
	}

	/** The courses that the user takes, or as a professor teaches, each with its meetings. */
	private JSONArray rollbook(String user, boolean professor) throws JSONException {
		JSONArray rollbook = new JSONArray();
		JSONArray courses = data.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			boolean mine = professor && c.getString("professor_id").equals(user);
			JSONArray students = c.getJSONArray("students");
			for (int s = 0; !professor && s < students.length(); s++)
				mine |= students.getString(s).equals(user);
			if (!mine)
				continue;
			JSONObject row = new JSONObject().put("sugang_code", c.getString("code"))
					.put("sugang_name", c.getString("name"))
					.put("professor_name", c.getString("professor"))
					.put("class_room", c.getString("room"))
					.put("sugang_string_time", c.getString("time_text"))
					.put("sugang_starttime", c.getString("start"))
					.put("sugang_endtime", c.getString("end"));
			JSONArray moved = c.optJSONArray("moved");
			for (int n = 1; n <= MEETINGS; n++) {
				String key = "sugang_order_" + n;
				int dayplus = (n - THIS_WEEK) * 7;
				row.put(key + "_date", format("MMdd", weekday(c.getInt("weekday"), dayplus)));
				row.put(key + "_modify_date", "00000000").put(key + "_modify_stime", "0000")
						.put(key + "_modify_etime", "0000").put(key + "_modify_room", "null");
				for (int m = 0; moved != null && m < moved.length(); m++) {
					JSONObject mv = moved.getJSONObject(m);
					if (mv.getInt("meeting") != n)
						continue;
					row.put(key + "_modify_date", format("yyyyMMdd", weekday(mv.getInt("weekday"), dayplus)))
							.put(key + "_modify_stime", mv.getString("start"))
							.put(key + "_modify_etime", mv.getString("end"))
							.put(key + "_modify_room", mv.getString("room"));
				}
			}
			rollbook.put(row);
		}
		return rollbook;
	}

	/**
	 * The date of weekday (1 = Monday .. 6 = Saturday) in the week dayplus days from today, by
	 * the calendar rule that the app's timetable uses for its week.
	 */
	static Calendar weekday(int weekday, int dayplus) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, dayplus);
		cal.set(Calendar.DAY_OF_WEEK, weekday % 7 + 1);
		return cal;
	}

	static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}
}
