/*
 * Runs TridentHttpUrlConnectionAsyncTask against a local JDK HttpServer and reads the one
 * nativeCall each run records. The call's fields are ctx, status (as long), headers, reason phrase
 * and body bytes. Each test registers a handler with serve and then calls request, which plays the
 * engine's part by opening the connection and running the task. The @Before launches the app and
 * clears the launch calls first, so calls holds only the task's report.
 */
package com.linecorp.trident.interop.network;

import static com.linecorp.trident.android.ShadowTridentNative.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.linecorp.trident.android.ShadowTridentNative;
import com.linecorp.trident.android.TridentActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TridentHttpUrlConnectionAsyncTaskTest {
	private HttpServer server;
	/**
	 * Collects every request body the server reads, across all contexts of one test.
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	@Before
	public void startAppAndServer() throws Exception {
		ShadowTridentNative.reset();
		Robolectric.buildActivity(TridentActivity.class).setup();
		calls.clear();
		// Port 0 lets the system choose a free port, which request reads back from getAddress;
		// backlog 0 asks for the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Answers path with status and body, the body encoded as the optional Content-Encoding says. */
	private void serve(String path, final int status, final String encoding, final byte[] body) {
		server.createContext(path, exchange -> {
			exchange.getRequestBody().transferTo(received);
			exchange.getResponseHeaders().add("X-Trident", "yes");
			if (encoding != null) {
				exchange.getResponseHeaders().add("Content-Encoding", encoding);
			}
			ByteArrayOutputStream encoded = new ByteArrayOutputStream();
			// Picks the encoder from the encoding name; any other value, including null, writes
			// the body unchanged.
			OutputStream out = "gzip".equals(encoding) ? new GZIPOutputStream(encoded)
					: "deflate".equals(encoding) ? new DeflaterOutputStream(encoded) : encoded;
			out.write(body);
			// Closing before reading the size flushes the gzip trailer or the final deflate block,
			// so the length sent matches the bytes written.
			out.close();
			exchange.sendResponseHeaders(status, encoded.size());
			exchange.getResponseBody().write(encoded.toByteArray());
			exchange.close();
		});
	}

	/** Does the engine's part: prepares the connection, runs the task and returns what it got. */
	private List<Object> request(long ctx, String path, byte[] data) throws Exception {
		HttpURLConnection connection = null;
		// A null path leaves the connection null, which exercises the task's no-connection branch.
		if (path != null) {
			connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
			connection.setRequestMethod(data == null ? "GET" : "POST");
			connection.setDoOutput(data != null);
		}
		// get() waits for the task to finish, so its nativeCall is already recorded.
		new TridentHttpUrlConnectionAsyncTask(ctx, connection, data).execute().get();
		assertEquals(1, calls.size());
		// Removing the call leaves calls empty, so the next request's size check again expects
		// exactly 1.
		return calls.remove(0);
	}

	@Test
	public void postReportsStatusHeadersAndBody() throws Exception {
		serve("/post", 200, null, "answer".getBytes(StandardCharsets.UTF_8));

		List<Object> call = request(11, "/post", "question".getBytes(StandardCharsets.UTF_8));

		assertEquals("question", received.toString("UTF-8"));
		// ctx 11 and status 200 arrive widened to long.
		assertEquals(Arrays.asList("nativeCall", 11L, 200L), call.subList(0, 3));
		// JDK HttpServer normalizes header names, so "X-Trident" goes out as "X-trident"; the
		// check also shows each header ends in CRLF.
		assertTrue((String) call.get(3), ((String) call.get(3)).contains("X-trident: yes\r\n"));
		// "OK" is the reason phrase the server sends with status 200.
		assertEquals("OK", call.get(4));
		assertArrayEquals("answer".getBytes(StandardCharsets.UTF_8), (byte[]) call.get(5));
	}

	@Test
	public void compressedBodiesAreDecoded() throws Exception {
		byte[] body = "compressed answer".getBytes(StandardCharsets.UTF_8);
		serve("/gzip", 200, "gzip", body);
		serve("/deflate", 200, "deflate", body);

		// Both compressed bodies come back as the original bytes, so the task decodes gzip and
		// deflate before the body reaches nativeCall.
		assertArrayEquals(body, (byte[]) request(1, "/gzip", null).get(5));
		assertArrayEquals(body, (byte[]) request(2, "/deflate", null).get(5));
	}

	@Test
	public void errorBodyIsReadFromTheErrorStream() throws Exception {
		serve("/missing", 404, null, "not here".getBytes(StandardCharsets.UTF_8));

		List<Object> call = request(3, "/missing", null);

		// A 404 body is still delivered, which means the task reads it from the error stream
		// rather than the input stream.
		assertEquals(404L, call.get(2));
		assertArrayEquals("not here".getBytes(StandardCharsets.UTF_8), (byte[]) call.get(5));
	}

	@Test
	public void noConnectionReportsMinusOneAndNulls() throws Exception {
		// With no connection, the task reports status -1 and null headers, message and body.
		assertEquals(Arrays.asList("nativeCall", 4L, -1L, null, null, null), request(4, null, null));
	}
}
