package cn.lantaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import cn.lantaria.data.EXData;
import cn.lantaria.service.MessageService;
import cn.lantaria.util.UtilData;

import fleet.FleetStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Starts the stand-in fleet server on a copy of its data file and resets the app's session state. */
public class FleetStubRule extends ExternalResource {
	public Path data;
	private FleetStub stub;

	@Override
	protected void before() throws Throwable {
		EXData.sip = "127.0.0.1";
		EXData.uid = 0;
		EXData.key = "";
		EXData.shipinlushu = 4;
		EXData.currvhc = null;
		EXData.listvhcname.clear();
		UtilData.msgListForService.clear();
		UtilData.vhcMsgForService = null;
		data = Files.createTempFile("fleet-data", ".json");
		Files.copy(Paths.get("stubs/fleet-data.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		stub = new FleetStub(data, 9917);
	}

	@Override
	protected void after() {
		MessageService.IS_MSGTHREAD_RUN = false;
		stopServer();
	}

	/** The stand-in's data, as it reads it anew on each request. */
	public JSONObject readData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
	}

	public void writeData(JSONObject changed) throws Exception {
		Files.write(data, changed.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void stopServer() {
		try {
			if (stub != null) {
				stub.stop();
				stub = null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static final Map<String, ServiceController<?>> SERVICES = new HashMap<>();

	/** Does what Android does with each service the app started: creates it once, then hands it the intent. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			ServiceController<?> service = SERVICES.get(name);
			if (service == null || service.get().getApplication() != app) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				SERVICES.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Destroys each service the app stopped, as Android does. */
	public static void destroyStoppedServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			SERVICES.remove(app.getPackageManager().resolveService(intent, 0).serviceInfo.name).destroy();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
