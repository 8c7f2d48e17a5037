/*
 * Exercises live multi-tile video, history playback and the two TCP packet readers under
 * Robolectric. Before each test a pass-through video/avc decoder is registered that counts buffers
 * in decoded, and a listener collects every PCM byte written to an AudioTrack in speaker; both are
 * removed afterwards so no test sees another's codec or listener. Surfaces exist under Robolectric
 * only when the test fires their callbacks, so the tests fire them after setup and again to
 * imitate the app leaving and returning. Camera traffic comes from the FleetStubRule server or
 * from a ServerSocket a test opens itself, and waitFor polls for results made on the app's
 * background threads.
 */
package cn.lantaria;

import static cn.lantaria.FleetStubRule.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lantaria.activity.LishiShiPinPlayActivity;
import cn.lantaria.activity.ShiPinDuoLuActivity;
import cn.lantaria.data.EXData;
import cn.lantaria.data.LishishipinData;
import cn.lantaria.util.MyDialog;
import cn.lantaria.util.TcpConnection;
import cn.lantaria.util.TcpConnection1;
import cn.lantaria.util.Utils;
import cn.monitor.gd056.R;

import com.sun.net.httpserver.HttpServer;

import fleet.FleetStub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/** Live video and playback against the camera stand-in; the host's codec and speaker stand in for the phone's. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Rule
	public FleetStubRule server = new FleetStubRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests wait on this growing to know that frames reached the codec.
	 */
	private final AtomicInteger decoded = new AtomicInteger();
	/**
	 * Written from audio threads and read by the test, so both sides lock on it.
	 */
	private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (speaker) {
			speaker.write(data, 0, data.length);
		}
	};

	@Before
	public void phone() {
		// the phone's H.264 decoder: each input buffer comes out as one decoded buffer
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
			out.put(in);
			decoded.incrementAndGet();
		}));
		// The audio listener is registered statically, so unplug removes it before the next test.
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void unplug() {
		ShadowAudioTrack.removeAudioDataListener(listener);
		// Drops the decoder added in phone(), so each test registers a fresh one bound to its own
		// counter.
		ShadowMediaCodec.clearCodecs();
	}

	/**
	 * Depth-first, parent before children, so index 0 is the first match in layout order; tests
	 * pick tile buttons and surfaces by that position.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The host creates each surface, in layout order, as the phone's screen would. */
	private static void createSurfaces(View root) {
		for (SurfaceView surface : views(root, SurfaceView.class)) {
			SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
			// Callbacks run over a copy, so one that adds or removes callbacks on this holder does
			// not disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		}
	}

	/** The app goes to the background and back: each surface is destroyed and created again. */
	private static void recreateSurfaces(View root) {
		for (SurfaceView surface : views(root, SurfaceView.class)) {
			// Every surface is destroyed before any is created again.
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceDestroyed(shadowOf(surface).getFakeSurfaceHolder());
			}
		}
		createSurfaces(root);
	}

	private static long threads(Class<?> type) {
		// Counts live threads of the given class; playback expects exactly one decoder thread
		// after its surfaces were recreated.
		return Thread.getAllStackTraces().keySet().stream().filter(type::isInstance).count();
	}

	private ActivityController<ShiPinDuoLuActivity> openLive() {
		// The current vehicle and the intent's gprs extra name the same device.
		EXData.currvhc = ScreensTest.vehicle(1, "粤A10001", "13800000001");
		ActivityController<ShiPinDuoLuActivity> controller = Robolectric.buildActivity(ShiPinDuoLuActivity.class,
				new Intent(app, ShiPinDuoLuActivity.class).putExtra("vehiclegprs", "13800000001")).setup();
		// Surfaces are created only after setup, when the tiles are laid out with their
		// SurfaceViews.
		createSurfaces(controller.get().getWindow().getDecorView());
		return controller;
	}

	private static int drawableOf(View view) {
		// Robolectric records which drawable resource a background came from; the tests compare
		// that id to tell the play and pause images apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tilePlaysVideoAndSoundFromTheCamera() {
		ActivityController<ShiPinDuoLuActivity> controller = openLive();
		try {
			ShiPinDuoLuActivity activity = controller.get();
			View decor = activity.getWindow().getDecorView();
			// The first ImageButton in layout order belongs to the first tile; the status text is
			// the first TextView whose id is 0.
			ImageButton play = views(decor, ImageButton.class).get(0);
			TextView connecting = views(decor, TextView.class).stream().filter(t -> t.getId() == 0).findFirst().get();
			// Full screen refuses with a toast until a tile is playing.
			activity.findViewById(R.id.quanping).performClick();
			assertEquals("请先开始播放视频", ShadowToast.getTextOfLatestToast());

			play.performClick();
			assertEquals(View.VISIBLE, connecting.getVisibility());
			assertEquals(View.GONE, play.getVisibility());
			// The status text goes away only once video has arrived, and at least one buffer must
			// have been decoded by then.
			waitFor(() -> connecting.getVisibility() == View.GONE);
			assertTrue(decoded.get() > 0);

			activity.findViewById(R.id.yinliang).performClick();
			assertEquals(R.drawable.shipinyinliang, drawableOf(activity.findViewById(R.id.yinliangbt)));
			// 3200 bytes are 1600 16-bit samples, ten of the camera's 160-sample audio frames.
			waitFor(() -> speaker.size() > 3200);
			synchronized (speaker) {
				byte[] pcm = speaker.toByteArray();
				int peak = 0;
				for (int i = 0; i + 1 < pcm.length; i += 2) {
					// Samples are little-endian: bytes 0x40 then 0x1F give 0x1F40, 8000; the high
					// byte is sign-extended, so negative half-waves stay negative before abs. Near
					// 8000 the A-law steps are 256 wide, which the window allows for.
					peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
				}
				// the camera's tone has an amplitude of 8000: the G.711 decoding got it back
				assertTrue("peak " + peak, peak > 7000 && peak < 8500);
			}

			activity.findViewById(R.id.quanping).performClick();
			Dialog full = ShadowDialog.getLatestDialog();
			assertTrue(full instanceof MyDialog && full.isShowing());
			createSurfaces(full.getWindow().getDecorView());
			int before = decoded.get();
			// The full-screen dialog gets surfaces of its own; more than ten further buffers must
			// be decoded while it is shown.
			waitFor(() -> decoded.get() > before + 10);
			full.findViewById(R.id.quanpingduofang).performClick();
			assertTrue(!full.isShowing());

			// tapping the tile shows its button again; tapping that stops the video
			views(decor, SurfaceView.class).get(0).performClick();
			assertEquals(View.VISIBLE, play.getVisibility());
			// Once stopped, the button shows zanting1, the same image a dropped connection leaves
			// in the next test.
			assertEquals(R.drawable.play1, drawableOf(play));
			play.performClick();
			assertEquals(R.drawable.zanting1, drawableOf(play));
			assertEquals(View.VISIBLE, play.getVisibility());
		} finally {
			// Destroying in finally closes the tile connections even when an assertion fails.
			controller.destroy();
		}
	}

	@Test
	public void aDroppedConnectionResetsItsTileAndClosingTheScreenClosesEveryTile() throws Exception {
		// Port 0 takes a free port; the preference points the tiles at this socket.
		try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			app.getSharedPreferences(EXData.uid + "shipinPort", Context.MODE_PRIVATE).edit().putString("shipinPort", "" + camera.getLocalPort()).commit();
			ActivityController<ShiPinDuoLuActivity> controller = openLive();
			// Index 1 is the second tile's play button, so its connection is the one this socket
			// accepts.
			ImageButton play = views(controller.get().getWindow().getDecorView(), ImageButton.class).get(1);
			play.performClick();
			try (Socket dropped = camera.accept()) {
				// Linger 0 makes close send a reset rather than a normal end; the tile must return
				// to its stopped state.
				dropped.setSoLinger(true, 0);
			}
			waitFor(() -> play.getVisibility() == View.VISIBLE);
			assertEquals(R.drawable.zanting1, drawableOf(play));

			play.performClick();
			try (Socket held = camera.accept()) {
				held.setSoTimeout(5000);
				InputStream in = held.getInputStream();
				// Reading to '#' consumes the whole request; the -1 after destroy, within the 5 s
				// timeout, shows the app closed its end.
				while (in.read() != '#') {
				}
				controller.destroy();
				assertEquals(-1, in.read());
			}
		}
	}

	@Test
	public void unknownHostResetsTheTile() {
		// A host with an opening bracket and no closing one cannot be resolved, so the connect
		// fails with the connection-error toast.
		app.getSharedPreferences(EXData.uid + "shipinIP", Context.MODE_PRIVATE).edit().putString("shipinIp", "[nosuchhost").commit();
		ActivityController<ShiPinDuoLuActivity> controller = openLive();
		try {
			View decor = controller.get().getWindow().getDecorView();
			ImageButton play = views(decor, ImageButton.class).get(1);
			play.performClick();
			waitFor(() -> play.getVisibility() == View.VISIBLE);
			assertEquals("视频连接出错", ShadowToast.getTextOfLatestToast());
			assertEquals(R.drawable.zanting1, drawableOf(play));
		} finally {
			controller.destroy();
		}
	}

	/** Sits in front of the stand-in's NBAPI on 127.0.0.2 and keeps the 7052 parameter of each command the app posts. */
	private static HttpServer relay(List<String> params) throws Exception {
		HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), FleetStub.HTTP_PORT), 0);
		relay.createContext("/gpsonline/NBAPI", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Matcher param = Pattern.compile("<param>(.*?)</param>").matcher(URLDecoder.decode(new String(body, UTF_8), UTF_8));
			// A body with no <param> records an empty string, so params keeps one entry per
			// command, in arrival order.
			params.add(param.find() ? param.group(1) : "");
			// The body goes on unchanged to the server's own loopback address, and its answer
			// comes back with status 200.
			HttpURLConnection server = (HttpURLConnection) new URL("http://127.0.0.1:" + FleetStub.HTTP_PORT + "/gpsonline/NBAPI").openConnection();
			server.setRequestMethod("POST");
			server.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			server.setDoOutput(true);
			server.getOutputStream().write(body);
			byte[] answer = server.getInputStream().readAllBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		relay.start();
		return relay;
	}

	@Test
	public void playbackCommandsReachTheServer() throws Exception {
		// a 12-digit device of the user's, and a range whose request checksum is below 0x10 too
		JSONObject data = server.readData();
		data.getJSONArray("vehicles").put(new JSONObject().put("id", 4).put("name", "粤A10004").put("gprs", "064810000032"));
		data.getJSONArray("users").getJSONObject(0).getJSONArray("vehicles").put(4);
		// Vehicle 4 joins the data and the first user's list, so its 12-digit gprs is one of the
		// user's devices for later requests.
		server.writeData(data);
		Intent intent = ScreensTest.playbackIntent().putExtra("vehiclegprs", "064810000032");
		((LishishipinData) intent.getSerializableExtra("obj")).setEndtime("2026-12-01 10:10:00");
		List<String> params = Collections.synchronizedList(new ArrayList<>());
		HttpServer relay = relay(params);
		// Commands go to EXData.sip, here the relay, while video goes to the server through the
		// shipinIp preference.
		EXData.sip = "127.0.0.2";
		app.getSharedPreferences(EXData.uid + "shipinIP", Context.MODE_PRIVATE).edit().putString("shipinIp", "127.0.0.1").commit();
		// A wrong key first, so the server refuses the command and the send-failed toast shows;
		// the key is changed afterwards so later commands pass.
		EXData.key = "wrong";
		ActivityController<LishiShiPinPlayActivity> controller = Robolectric.buildActivity(LishiShiPinPlayActivity.class, intent).setup();
		try {
			LishiShiPinPlayActivity activity = controller.get();
			waitFor(() -> "命令发送失败".equals(ShadowToast.getTextOfLatestToast()));
			EXData.key = "";
			createSurfaces(activity.getWindow().getDecorView());
			waitFor(() -> activity.findViewById(R.id.dis).getVisibility() == View.GONE);
			recreateSurfaces(activity.getWindow().getDecorView());
			// Recreating the surfaces must not start a second ShipinFileDecoder, hence the count
			// of one.
			assertEquals(1, threads(Class.forName(LishiShiPinPlayActivity.class.getName() + "$ShipinFileDecoder")));

			View pause = activity.findViewById(R.id.zanting), play = activity.findViewById(R.id.play);
			pause.performClick();
			waitFor(() -> play.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, pause.getVisibility());
			play.performClick();
			waitFor(() -> pause.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, play.getVisibility());
			// The pause and play taps account for the last two entries; the first is the command
			// posted before them.
			assertEquals(Arrays.asList("7e920100200648100000320061093132372e302e302e3126bd0000010000000000261201000000261201101000067e",
					"06481000003200610100010d", "06481000003200610101010c"), params);

			activity.findViewById(R.id.lefttui).performClick();
			assertEquals("已是最慢速度", ShadowToast.getTextOfLatestToast());
			// Speed is bounded: one step down already hits the slowest, and five steps up are
			// enough to reach the fastest.
			for (int i = 0; i < 5; i++) {
				activity.findViewById(R.id.rightjin).performClick();
			}
			assertEquals("已是最快速度", ShadowToast.getTextOfLatestToast());
			controller.destroy();
			// Destroy must unregister every receiver the screen registered.
			assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		} finally {
			// Destroys again only if the test failed before its own destroy; the relay always
			// stops, freeing its port for the next test.
			if (!controller.get().isDestroyed()) {
				controller.destroy();
			}
			relay.stop(0);
		}
	}

	/** Records what a connection hands on, as hex. */
	static class Recorder implements TcpConnection.TcpResult, TcpConnection1.TcpResult {
		/**
		 * Callbacks come from the connection's thread, hence the synchronized list.
		 */
		final List<String> got = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void onSuccess(byte[] bytes, int socketindex) {
			got.add("video " + Utils.bytesToHexString(bytes));
		}

		@Override
		public void onFailed(String e) {
		}

		@Override
		public void onSoundSuccess(byte[] bytes, int socketindex) {
			got.add("audio " + Utils.bytesToHexString(bytes));
		}
	}

	/**
	 * For a 30-byte header and 3000 payload bytes, bytes 28 and 29 hold 0x0B and 0xB8; byte 5, the
	 * channel, stays 0.
	 */
	private static byte[] packet(int header, int type, byte[] payload) {
		byte[] p = new byte[header + payload.length];
		System.arraycopy("01cd".getBytes(), 0, p, 0, 4);
		p[15] = (byte) type;
		p[header - 2] = (byte) (payload.length >> 8);
		p[header - 1] = (byte) payload.length;
		System.arraycopy(payload, 0, p, header, payload.length);
		return p;
	}

	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Each seed gives a different payload, so a misplaced byte shows in the hex.
			b[i] = (byte) (seed + i * 7);
		}
		return b;
	}

	/** Serves one connection: garbage and an audio packet joined with part of a video packet, then the rest joined with another. */
	private static List<String> receive(ServerSocket camera, Thread connection, Recorder recorder, byte[]... writes) throws Exception {
		// Started before accept, so its connect is waiting; '#' ends the request.
		connection.start();
		try (Socket s = camera.accept()) {
			InputStream in = s.getInputStream();
			while (in.read() != '#') {
			}
			OutputStream out = s.getOutputStream();
			for (byte[] w : writes) {
				out.write(w);
				out.flush();
				// The pause makes the writes tend to arrive as separate reads.
				Thread.sleep(200);
			}
		}
		// Closing the socket ends the stream, which the readers treat as the end; join waits up to
		// 5 s for that.
		connection.join(5000);
		return recorder.got;
	}

	@Test
	public void bothConnectionsSplitMixedSplitAndJoinedPackets() throws Exception {
		byte[] audio = bytes(164, 1), video1 = bytes(3000, 2), video2 = bytes(2000, 3), video3 = bytes(500, 4);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(new byte[] { 0x30, 0x31 });
		stream.write(packet(26, 0x30, audio));
		stream.write(packet(30, 0x00, video1));
		stream.write(packet(30, 0x10, video2));
		stream.write(packet(30, 0x00, video3));
		byte[] all = stream.toByteArray();
		// 2 garbage bytes, a 26-byte audio header, 164 audio bytes and 10 of the first video
		// packet's 30-byte header make 202.
		int cut = 2 + 26 + 164 + 10;
		byte[] first = Arrays.copyOfRange(all, 0, cut), second = Arrays.copyOfRange(all, cut, all.length);
		String audioHex = "audio " + Utils.bytesToHexString(audio);

		try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Recorder live = new Recorder();
			TcpConnection tcp = new TcpConnection("127.0.0.1", camera.getLocalPort(), "*ex,requestvideo,13800000001,1#", null, 0, app);
			// After video1 the live reader holds 3000 bytes, not over 4096; with video2 it holds
			// 5000 and hands both on as one callback.
			tcp.setTcpResult(live);
			// live video hands on its frames once more than 4 KB have come, and the rest when the stream ends
			assertEquals(Arrays.asList(audioHex, "video " + Utils.bytesToHexString(video1) + Utils.bytesToHexString(video2),
					"video " + Utils.bytesToHexString(video3)), receive(camera, tcp, live, first, second));

			Recorder playback = new Recorder();
			TcpConnection1 tcp1 = new TcpConnection1("127.0.0.1", camera.getLocalPort(), "*ex,requestvideo,13800000001,1#", null, 0, app,
					(LishishipinData) ScreensTest.playbackIntent().getSerializableExtra("obj"), "13800000001", "m1");
			tcp1.setTcpResult(playback);
			// The playback reader hands on each video packet as it completes, so the three come
			// separately; both readers skip the two garbage bytes and deliver the audio first.
			assertEquals(Arrays.asList(audioHex, "video " + Utils.bytesToHexString(video1), "video " + Utils.bytesToHexString(video2),
					"video " + Utils.bytesToHexString(video3)), receive(camera, tcp1, playback, first, second));
		}
	}
}
