package com.calvelix.chess.json2;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Push channel from the server, over plain HTTP long polling. A thread repeatedly requests
 * {@code GET <channelUrl>?token=<token>}; the server holds each request until it has messages (or
 * its wait ends) and answers 200 with zero or more messages, one JSON text per line. Any other
 * status ends the channel with onError(status, body); so does a failed request. Observer calls
 * run on the main thread: onOpen after the first answer, onMessage per message, onClose once at
 * the end (also after close()).
 */
public class ChannelSession {

	private final String channelUrl;
	private final String token;
	private final ChannelObserver observer;
	private final Handler handler;
	private volatile boolean closed = false;
	private boolean closeReported = false;
	private volatile HttpURLConnection current;

	public ChannelSession(Context context, String channelUrl, String token, ChannelObserver observer) {
		this.channelUrl = channelUrl;
		this.token = token;
		this.observer = observer;
		this.handler = new Handler(context.getMainLooper());
		Thread thread = new Thread(this::poll, "chess-server-channel");
		thread.setDaemon(true);
		thread.start();
	}

	public String getToken() {
		return token;
	}

	public void close() {
		closed = true;
		HttpURLConnection c = current;
		if (c != null) {
			c.disconnect();
		}
		reportClose();
	}

	private void poll() {
		boolean opened = false;
		try {
			URL url = new URL(channelUrl + "?token=" + URLEncoder.encode(token, "UTF-8"));
			while (!closed) {
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				current = c;
				int status = c.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					InputStream error = c.getErrorStream();
					String body = error == null ? "" : RestClient.read(error);
					if (!closed) {
						handler.post(() -> observer.onError(Integer.toString(status), body));
					}
					break;
				}
				if (!opened) {
					opened = true;
					handler.post(observer::onOpen);
				}
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
					String line;
					while ((line = reader.readLine()) != null) {
						if (!line.trim().isEmpty() && !closed) {
							final String message = line;
							handler.post(() -> observer.onMessage(message));
						}
					}
				}
			}
		} catch (IOException ex) {
			if (!closed) {
				handler.post(() -> observer.onError("io", String.valueOf(ex.getMessage())));
			}
		}
		reportClose();
	}

	private void reportClose() {
		synchronized (this) {
			if (closeReported) {
				return;
			}
			closeReported = true;
			handler.post(observer::onClose);
		}
	}
}
