/*
 * Reaches the local Parse Server over plain HTTP with the master key, outside the SDK, so tests
 * can empty or seed a class and read rows back; await() pumps Robolectric's main looper, where
 * Parse's callbacks land.
 */
package jp.lanteno.us.android.cocos2dx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tests' side of the local Parse Server of stubs/parse-server, with its master key, and a
 * wait for Parse's callbacks on the main looper.
 */
final class Backend {
	static final String SERVER = "http://localhost:1337/parse/";

	static void purge(String className) throws Exception {
		// Purging drops every object of the class and needs the master key that request() sends.
		request("DELETE", "purge/" + className, null);
	}

	static void create(String className, String json) throws Exception {
		request("POST", "classes/" + className, json);
	}

	static JSONArray find(String className, String where) throws Exception {
		// The where clause is JSON, URL-encoded into the query string; the matching objects come
		// back under results.
		return new JSONObject(request("GET", "classes/" + className + "?where="
				+ URLEncoder.encode(where, "UTF-8"), null)).getJSONArray("results");
	}

	private static String request(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-Parse-Application-Id", "pk");
		connection.setRequestProperty("X-Parse-Master-Key", "pk-master-key");
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = connection.getResponseCode();
		// For status 400 and up the body is read from the error stream, because the input stream
		// throws there; that body then becomes the assertion's message.
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			String response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(method + " " + path + ": " + response, code < 400);
			return response;
		}
	}

	/** Runs the main looper until the condition holds, for 15 seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks before each round, so a condition that already holds returns at once; the 20 ms
		// sleep gives Parse's background threads time to answer.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
