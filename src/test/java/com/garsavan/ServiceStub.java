package com.garsavan;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/** Starts the service stand-in (stubs/server) as its own process on 127.0.0.1:8887, as a run does. */
public class ServiceStub {
	public static final String WYH = "wy1001", IMEI = "860000000000001";
	static Process process;
	static File log;

	/** Shift times (HH:mm:ss) for the data file; none: the file's own. */
	public static void start(String... shifts) throws Exception {
		stop();
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/users.txt")), StandardCharsets.UTF_8);
		if (shifts.length > 0) {
			data = data.replaceAll("(?m)^shifts=.*$", "shifts=" + String.join(",", shifts));
		}
		File file = new File("target/stub-users.txt");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		log = new File("target/stub-service.log");
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"server.GpsService", "8887", file.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			try (Socket s = new Socket("127.0.0.1", 8887)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	/** For a test class that needs the service with its own data file: @ClassRule ServiceStub.running() */
	public static TestRule running() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				start();
			}

			@Override
			protected void after() {
				try {
					stop();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	public static void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/** What the service printed so far. */
	public static String log() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/** now + seconds as HH:mm:ss; close to midnight it first waits for the new day, so shifts stay in order */
	public static String at(int seconds) throws InterruptedException {
		while (LocalTime.now().isAfter(LocalTime.of(23, 58))) {
			Thread.sleep(1000);
		}
		return LocalTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	/** A request to the service from another client, as a form POST; the answer's body. */
	public static String post(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8887/" + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Punches the next shift of today n times, from this device on Wi-Fi. */
	public static void punch(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			post("PunchSignIn.ashx", "p_Wy=" + WYH + "&ClientType=4&lat=30.1&lng=120.2&imei=" + IMEI + "&mac=aa-bb");
		}
	}
}
