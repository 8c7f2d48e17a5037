/*
 * Stand-in for the fleet server and the vehicle cameras, which can't be had here. It answers the
 * app's HTTP calls on port 89 and streams camera packets over TCP, both on 127.0.0.1 only,
 * computing every answer from the data file (stubs/fleet-data.json by default), read anew on each
 * request.
 *
 * Run: FleetStub [data file] [video port, default 9917]
 */
package fleet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetStub {
	public static final int HTTP_PORT = 89;
	private static final int STREAM_FRAMES = 750; // 30 s at 25 frames a second, then the camera hangs up

	private final Path dataFile;
	private final HttpServer http;
	private final ServerSocket video;

	public FleetStub(Path dataFile, int videoPort) throws IOException {
		this.dataFile = dataFile;
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		http.createContext("/exstatic/json/selectVehicleAction_userVehicleMark.action", ex -> answer(ex, this::regions));
		http.createContext("/exstatic/json/detailedVehicle_1Action_tsDzReport.action", ex -> answer(ex, this::report));
		http.createContext("/exstatic/json/selectVehicleAction_userVehicle.action", ex -> answer(ex, this::userVehicles));
		http.createContext("/exstatic/json/alarmAction_newAlarm.action", ex -> answer(ex, this::alarms));
		http.createContext("/gpsonline/NBAPI", ex -> answer(ex, this::nbapi));
		http.start();
		video = new ServerSocket();
		video.setReuseAddress(true);
		video.bind(new InetSocketAddress(loopback, videoPort));
		Thread acceptor = new Thread(this::acceptVideo, "video-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		video.close();
	}

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/fleet-data.json");
		new FleetStub(data, args.length > 1 ? Integer.parseInt(args[1]) : 9917);
		System.out.println("fleet stand-in on 127.0.0.1:" + HTTP_PORT + ", data " + data);
	}

	interface Handler {
		JSONObject handle(JSONObject data, Map<String, String> form) throws JSONException;
	}

	private void answer(HttpExchange ex, Handler handler) throws IOException {
		byte[] body;
		int status = 200;
		try {
			Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			JSONObject data = readData();
			body = handler.handle(data, form).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException | RuntimeException e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The data file as it is now: it is read anew for each request. */
	private JSONObject readData() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ---- data look-ups ----

	private static JSONObject user(JSONObject data, String uid) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (String.valueOf(users.getJSONObject(i).getInt("uid")).equals(uid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The vehicles whose ids the filter accepts, in data order. */
	private static List<JSONObject> vehicles(JSONObject data, List<Integer> ids) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = data.getJSONArray("vehicles");
		for (int i = 0; i < all.length(); i++) {
			if (ids.contains(all.getJSONObject(i).getInt("id"))) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static List<Integer> userVehicleIds(JSONObject user) throws JSONException {
		List<Integer> ids = new ArrayList<>();
		JSONArray ja = user == null ? new JSONArray() : user.getJSONArray("vehicles");
		for (int i = 0; i < ja.length(); i++) {
			ids.add(ja.getInt(i));
		}
		return ids;
	}

	/** carids as the app sends them: "(1,2)". */
	private static List<Integer> carids(String carids) {
		List<Integer> ids = new ArrayList<>();
		for (String id : carids.replace("(", "").replace(")", "").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Integer.parseInt(id.trim()));
			}
		}
		return ids;
	}

	private static String regionName(JSONObject data, int id) throws JSONException {
		JSONArray regions = data.getJSONArray("regions");
		for (int i = 0; i < regions.length(); i++) {
			if (regions.getJSONObject(i).getInt("id") == id) {
				return regions.getJSONObject(i).getString("markName");
			}
		}
		return "";
	}

	private static JSONObject list(List<JSONObject> rows) {
		return new JSONObject(Map.of("list", new JSONArray(rows)));
	}

	// ---- endpoints ----

	private JSONObject regions(JSONObject data, Map<String, String> form) throws JSONException {
		Map<Integer, JSONObject> regions = new LinkedHashMap<>();
		for (JSONObject vehicle : vehicles(data, carids(form.getOrDefault("carids", "")))) {
			JSONArray ids = vehicle.getJSONArray("regions");
			for (int i = 0; i < ids.length(); i++) {
				regions.put(ids.getInt(i), new JSONObject(Map.of("id", ids.getInt(i), "markName", regionName(data, ids.getInt(i)))));
			}
		}
		return list(new ArrayList<>(regions.values()));
	}

	private JSONObject report(JSONObject data, Map<String, String> form) throws JSONException {
		List<Integer> ids = carids(form.getOrDefault("carids", ""));
		String btime = form.getOrDefault("btime", ""), etime = form.getOrDefault("etime", ""), sadd = form.getOrDefault("sadd", "");
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject vehicle : vehicles(data, ids)) {
			JSONArray trips = data.getJSONArray("trips");
			for (int i = 0; i < trips.length(); i++) {
				JSONObject trip = trips.getJSONObject(i);
				String time = trip.getString("time");
				if (trip.getInt("vehicle") != vehicle.getInt("id") || time.compareTo(btime) < 0 || time.compareTo(etime) > 0
						|| (!sadd.isEmpty() && !sadd.equals(regionName(data, trip.getInt("from"))))) {
					continue;
				}
				counts.merge(vehicle.getString("name") + "\n" + regionName(data, trip.getInt("to")), 1, Integer::sum);
			}
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			String[] key = e.getKey().split("\n");
			rows.add(new JSONObject(Map.of("vhcCode", key[0], "regionname", key[1], "count", e.getValue())));
		}
		return new JSONObject(Map.of("drList", new JSONArray(rows)));
	}

	private JSONObject userVehicles(JSONObject data, Map<String, String> form) throws JSONException {
		return list(vehicles(data, userVehicleIds(user(data, form.get("uid")))));
	}

	private JSONObject alarms(JSONObject data, Map<String, String> form) throws JSONException {
		List<Integer> ids = userVehicleIds(user(data, form.get("uid")));
		List<JSONObject> alarms = new ArrayList<>();
		JSONArray all = data.getJSONArray("alarms");
		for (int i = 0; i < all.length(); i++) {
			if (ids.contains(all.getJSONObject(i).getInt("vehicle"))) {
				alarms.add(all.getJSONObject(i));
			}
		}
		alarms.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject alarm : alarms) {
			String code = vehicles(data, List.of(alarm.getInt("vehicle"))).get(0).getString("name");
			rows.add(new JSONObject(Map.of("vhcCode", code, "msg", alarm.getString("msg"))));
		}
		return list(rows);
	}

	/** sendCmd: "[*EXCMD,XML2,]<device>,<cmd>...</cmd>,<uid>,<mobileId>" for one of the user's devices. */
	private JSONObject nbapi(JSONObject data, Map<String, String> form) throws JSONException {
		JSONObject user = user(data, form.get("uid"));
		String cmd = form.getOrDefault("cmd", "");
		int start = cmd.indexOf(",<cmd>");
		boolean ok = "sendCmd".equals(form.get("method")) && user != null && user.getString("key").equals(form.get("key"))
				&& start > 0 && cmd.indexOf("</cmd>,") > start;
		if (ok) {
			String device = cmd.substring(cmd.lastIndexOf(',', start - 1) + 1, start);
			ok = false;
			for (JSONObject vehicle : vehicles(data, userVehicleIds(user))) {
				ok |= vehicle.getString("gprs").equals(device);
			}
		}
		return new JSONObject(Map.of("success", ok));
	}

	// ---- camera stream ----

	private void acceptVideo() {
		while (!video.isClosed()) {
			try {
				Socket socket = video.accept();
				Thread t = new Thread(() -> stream(socket), "video-stream");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void stream(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			StringBuilder request = new StringBuilder();
			for (int c; (c = in.read()) != -1 && c != '#';) {
				request.append((char) c);
			}
			String[] parts = request.toString().split(",");
			if (parts.length < 4 || !"requestvideo".equals(parts[1]) || !knownDevice(parts[2])) {
				return;
			}
			int channel = Integer.parseInt(parts[3].trim());
			long seed = parts[2].hashCode() * 31L + channel;
			OutputStream out = s.getOutputStream();
			for (int frame = 0; frame < STREAM_FRAMES; frame++) {
				ByteArrayOutputStream packets = new ByteArrayOutputStream();
				byte[] nal = h264Frame(frame, seed);
				for (int off = 0; off < nal.length; off += 950) {
					packets.write(packet(30, frame % 25 == 0 ? 0x00 : 0x10, channel, nal, off, Math.min(950, nal.length - off)));
				}
				byte[] audio = audioFrame(frame);
				packets.write(packet(26, 0x30, channel, audio, 0, audio.length));
				byte[] all = packets.toByteArray();
				int cut = all.length / 3; // packets reach the app split and joined, as over a real network
				out.write(all, 0, cut);
				out.flush();
				out.write(all, cut, all.length - cut);
				out.flush();
				Thread.sleep(40);
			}
		} catch (IOException | InterruptedException | JSONException | RuntimeException e) {
			// the app hung up
		}
	}

	private boolean knownDevice(String device) throws IOException, JSONException {
		JSONArray vehicles = readData().getJSONArray("vehicles");
		for (int i = 0; i < vehicles.length(); i++) {
			if (vehicles.getJSONObject(i).getString("gprs").equals(device)) {
				return true;
			}
		}
		return false;
	}

	/** "01cd" header, type at byte 15, channel at byte 5, length in the header's last two bytes. */
	private static byte[] packet(int headerLen, int type, int channel, byte[] payload, int off, int len) {
		byte[] p = new byte[headerLen + len];
		p[0] = '0';
		p[1] = '1';
		p[2] = 'c';
		p[3] = 'd';
		p[5] = (byte) channel;
		p[15] = (byte) type;
		p[headerLen - 2] = (byte) (len >> 8);
		p[headerLen - 1] = (byte) len;
		System.arraycopy(payload, off, p, headerLen, len);
		return p;
	}

	/** Annex-B NAL units: SPS, PPS and an IDR slice every 25 frames, one slice otherwise. */
	private static byte[] h264Frame(int frame, long seed) {
		ByteArrayOutputStream nal = new ByteArrayOutputStream();
		java.util.Random random = new java.util.Random(seed * 1000003 + frame);
		int[][] units = frame % 25 == 0 ? new int[][] { { 0x67, 12 }, { 0x68, 4 }, { 0x65, 3000 } } : new int[][] { { 0x41, 800 } };
		for (int[] unit : units) {
			nal.write(0);
			nal.write(0);
			nal.write(0);
			nal.write(1);
			nal.write(unit[0]);
			for (int i = 0; i < unit[1]; i++) {
				nal.write(1 + random.nextInt(255)); // no zero bytes, so no false start codes
			}
		}
		return nal.toByteArray();
	}

	/** 20 ms of a 400 Hz tone at 8 kHz in G.711 A-law, behind the 4-byte frame header 00 01 len/2 00. */
	private static byte[] audioFrame(int frame) {
		byte[] a = new byte[164];
		a[1] = 1;
		a[2] = (byte) 80;
		for (int i = 0; i < 160; i++) {
			double t = (frame * 160 + i) / 8000.0;
			a[4 + i] = linearToAlaw((int) (8000 * Math.sin(2 * Math.PI * 400 * t)));
		}
		return a;
	}

	private static byte linearToAlaw(int pcm) {
		int sign = pcm >= 0 ? 0x80 : 0;
		int mag = Math.min(Math.abs(pcm), 32767);
		int seg = 0;
		while (seg < 7 && mag >= (256 << seg)) {
			seg++;
		}
		int mantissa = seg == 0 ? (mag >> 4) & 0x0f : (mag >> (seg + 3)) & 0x0f;
		return (byte) ((sign | (seg << 4) | mantissa) ^ 0x55);
	}
}
