package com.calvelix.chess.json2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.calvelix.chess.ChessError;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.model.ServerResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of a JSON server. Requests carry name/value pairs (query string for GET, form body
 * for POST); a response body is one JSON value, the result, or the error envelope
 * {"errorCode": ErrorCode name, "message": text}, which is thrown as a ServerException. Session
 * cookies (such as the one authorize obtains) are kept and sent with every later request.
 */
public class RestClient {

	/** Token type of the account token exchanged for the session cookie. */
	private static final String AUTH_TOKEN_TYPE = "ah";

	private final String serverUrl;
	private final CookieManager cookies = new CookieManager();

	public RestClient(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Gets an account token from the AccountManager (the activity, if given, shows any consent
	 * screen) and exchanges it at the server for a session cookie.
	 */
	public void authorize(Context context, Account account, Activity activity) {
		String token;
		try {
			Bundle result = AccountManager.get(context).getAuthToken(account, AUTH_TOKEN_TYPE, null, activity, null, null).getResult();
			token = result.getString(AccountManager.KEY_AUTHTOKEN);
			if (token == null && result.containsKey(AccountManager.KEY_INTENT)) {
				throw new ChessException(ChessError.CANNOT_RESOLVE_ACTIVITY);
			}
		} catch (OperationCanceledException | AuthenticatorException ex) {
			throw new ChessException(ChessError.CANNOT_LOAD_AUTH_TOKEN, ex);
		} catch (IOException ex) {
			throw new ChessException(ChessError.AUTH_FAILED_NO_NETWORK_CONNECTION, ex);
		}
		if (token == null) {
			throw new ChessException(ChessError.CANNOT_LOAD_AUTH_TOKEN);
		}
		try {
			HttpURLConnection c = open("GET", "_ah/login", new String[]{"continue", serverUrl, "auth", token});
			c.setInstanceFollowRedirects(false);
			int status = c.getResponseCode();
			storeCookies(c);
			c.disconnect();
			if (status >= 400) {
				throw new ChessException(ChessError.AUTH_FAILED, status);
			}
		} catch (IOException ex) {
			throw new ChessException(ChessError.AUTH_FAILED_NO_NETWORK_CONNECTION, ex);
		}
		if (cookies.getCookieStore().getCookies().isEmpty()) {
			throw new ChessException(ChessError.FAILED_TO_PROVIDE_COOKIE);
		}
	}

	public Object get(String path, String[] params) {
		return execute("GET", path, null, params);
	}

	public Object post(String path, Map<String, String> headers, String[] params) {
		return execute("POST", path, headers, params);
	}

	/**
	 * Copies the response body to out. Progress goes to the handler as fail(server, percent) and
	 * is measured against fileSize, or the response length when fileSize is not positive.
	 */
	public OutputStream download(String method, String path, Map<String, String> params, long fileSize, OutputStream out, ChessServer server, ServerResponseHandler<OutputStream> handler) {
		String[] pairs = new String[params.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs[i++] = e.getKey();
			pairs[i++] = e.getValue();
		}
		try {
			HttpURLConnection c = open(method, path, pairs);
			int status = c.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ChessException(ChessError.DOWNLOAD_FAILED_WITH_RESPONSE, status);
			}
			long total = fileSize > 0 ? fileSize : c.getContentLength();
			long done = 0;
			int percent = -1;
			byte[] buffer = new byte[8192];
			try (InputStream in = c.getInputStream()) {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && (int) (done * 100 / total) != percent) {
						percent = (int) (done * 100 / total);
						handler.fail(server, percent);
					}
				}
			}
			out.flush();
			return out;
		} catch (IOException ex) {
			throw new ChessException(ChessError.DOWNLOAD_FAILED, ex);
		}
	}

	private Object execute(String method, String path, Map<String, String> headers, String[] params) {
		try {
			HttpURLConnection c = open(method, path, headers, params);
			int status = c.getResponseCode();
			storeCookies(c);
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			String body = in == null ? "" : read(in);
			Object result = body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
			if (result instanceof JSONObject && ((JSONObject) result).has("errorCode")) {
				throw new ServerException(JsonMapper.parseError((JSONObject) result));
			}
			if (status >= 400) {
				throw new ChessException(ChessError.SERVER_REQUEST_FAILED, status);
			}
			if (result == JSONObject.NULL) {
				return null;
			}
			// Whole numbers are longs (server times, ids) whatever their size.
			if (result instanceof Integer) {
				return ((Integer) result).longValue();
			}
			return result;
		} catch (JSONException ex) {
			throw new ChessException(ChessError.INVALID_SERVER_RESPONSE, ex);
		} catch (IOException ex) {
			throw new ChessException(ChessError.SERVER_REQUEST_FAILED, ex);
		}
	}

	/**
	 * Opens a request to path (with or without a leading "/") below the server URL. Pairs whose
	 * value is null are left out.
	 */
	private HttpURLConnection open(String method, String path, String[] params) throws IOException {
		return open(method, path, null, params);
	}

	private HttpURLConnection open(String method, String path, Map<String, String> headers, String[] params) throws IOException {
		if (params.length % 2 != 0) {
			throw new ChessException(ChessError.INVALID_PARAMETER_SET);
		}
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				query.append(query.length() > 0 ? "&" : "").append(encode(params[i])).append('=').append(encode(params[i + 1]));
			}
		}
		String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
		String url = base + (path.startsWith("/") ? path.substring(1) : path);
		boolean inBody = !method.equals("GET") && query.length() > 0;
		if (!inBody && query.length() > 0) {
			url += "?" + query;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		try {
			for (Map.Entry<String, List<String>> e : cookies.get(URI.create(url), Collections.<String, List<String>>emptyMap()).entrySet()) {
				for (String value : e.getValue()) {
					c.addRequestProperty(e.getKey(), value);
				}
			}
		} catch (IllegalArgumentException ex) {
			throw new IOException(ex);
		}
		if (inBody) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				c.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (inBody) {
			byte[] body = query.toString().getBytes("UTF-8");
			c.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		return c;
	}

	private void storeCookies(HttpURLConnection c) throws IOException {
		cookies.put(URI.create(c.getURL().toString()), c.getHeaderFields());
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
