package com.mx.talbetia.lord.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.mx.talbetia.AppRun;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * LoginTask end to end: it posts ULOGIN to a small server on loopback (reached through the
 * shop.server setting) and fills Database.USER_MAP from a code 1000 reply only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskRoundTripTest {

	private static final String LOGIN = "{\"request\":\"ULOGIN\",\"param\":{\"phone\":\"13800000000\",\"pwd\":\"e10adc3949ba59abbe56e057f20f883e\",\"uid\":\"1\",\"versioncode\":\"1\"}}";

	private HttpServer server;
	private volatile String reply;
	private volatile String received;
	private String outcome;

	@Before
	public void startServer() throws Exception {
		AppRun.stopServer();
		// HttpURL reads shop.server once, when it loads; the server then listens where it points.
		if (System.getProperty("shop.server") == null) {
			ServerSocket free = new ServerSocket(0);
			System.setProperty("shop.server", "http://127.0.0.1:" + free.getLocalPort());
			free.close();
		}
		URI login = URI.create(HttpURL.HTTP_LOGIN2);
		assertEquals("127.0.0.1", login.getHost());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", login.getPort()), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			received = exchange.getRequestURI().getPath() + " " + body.toString("UTF-8");
			byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		Database.USER_MAP = null;
	}

	@After
	public void stopServer() {
		server.stop(0);
		Database.USER_MAP = null;
	}

	private LoginTask login(String answer) throws InterruptedException {
		reply = answer;
		LoginTask task = new LoginTask("", RuntimeEnvironment.getApplication(), null, LOGIN);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				outcome = "succeed";
			}

			public void onFailed() {
				outcome = "failed";
			}
		});
		for (int i = 0; i < 400 && outcome == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return task;
	}

	// --- success: code 1000 logs the user in ---

	@Test
	public void code1000FillsUserMapFromResult() throws Exception {
		LoginTask task = login("{\"code\":1000,\"result\":{\"token\":\"tk-42\",\"logo\":\"\"}}");

		assertEquals("succeed", outcome);
		assertEquals(1000, task.code);
		assertEquals("tk-42", Database.USER_MAP.get("token"));
		assertTrue(received, received.startsWith("/index.php/shop/User/index/ "));
		assertTrue(received, received.contains("\"request\":\"ULOGIN\""));
	}

	// --- failure code: 1001 reaches onSucceed with the code, nobody logged in ---

	@Test
	public void code1001LeavesUserMapAlone() throws Exception {
		LoginTask task = login("{\"code\":1001}");

		assertEquals("succeed", outcome);
		assertEquals(1001, task.code);
		assertNull(Database.USER_MAP);
	}

	// --- empty reply: the task fails ---

	@Test
	public void emptyReplyFails() throws Exception {
		LoginTask task = login("");

		assertEquals("failed", outcome);
		assertEquals(0, task.code);
		assertNull(Database.USER_MAP);
	}
}
