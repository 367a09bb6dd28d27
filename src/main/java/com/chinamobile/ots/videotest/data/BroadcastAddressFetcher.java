/*
 * Runs on its own thread to ask a server for a video broadcast address. run calls fetchWithRetry,
 * which gets a JSON reply from requestJson, and parseResponse then reads that reply's status and
 * url fields. The outcome goes to the ResultCallback along with the last HTTP status code. A null
 * reply and a status of 1 are both retried, and the two stages share the retryCount field.
 * Progress lines with millisecond timestamps are added to AppState.statusLines, and the callback
 * receives either the url or the string "failed".
 */
package com.chinamobile.ots.videotest.data;

import com.chinamobile.ots.videotest.network.LanguageManager;
import com.chinamobile.ots.videotest.network.UrlCodec;
import com.chinamobile.ots.videotest.network.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播地址解析器，可从服务器获取播放地址
 *
 */
public class BroadcastAddressFetcher extends Thread {
	private static final String TAG = BroadcastAddressFetcher.class.getName();
	/**
	 * Counts attempts and starts at 1; it is reset to 1 after a retried request succeeds, so
	 * parseResponse gets its own full set of retries.
	 */
	private int retryCount;
	private String url;
	private ResultCallback callback;
	private String result;
	/**
	 * The latest HTTP response code as text; it stays empty if no response code was ever read.
	 */
	private String statusCode;

	public BroadcastAddressFetcher(String url, ResultCallback callback) {
		result = "failed";
		statusCode = "";
		retryCount = 1;
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Joins the lines without their line breaks and decodes them with the platform default
	 * charset.
	 */
	private String readStream(InputStream inStream) throws IOException {
		BufferedReader bufferReader = new BufferedReader(
				new InputStreamReader(inStream));
		StringBuffer sb = new StringBuffer();
		String line = "";
		while ((line = bufferReader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	private void fetchWithRetry() {
		JSONObject jsonData = requestJson();
		if (jsonData == null) {
			// With retryCount at 1, this loop makes at most two more requests (at counts 1 and 2),
			// for three requests in total.
			while (jsonData == null && retryCount < 3) {
				jsonData = requestJson();
				retryCount++;
			}
			if (jsonData == null) {
				result = "failed";
				notifyCallback(result);
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:SSS");
				String timeStamp = formatter.format(new Date());
				AppState.statusLines.add(timeStamp
						+ LanguageManager.getInstance().getString(
								"service_request_is_successful"));
				retryCount = 1;
				parseResponse(jsonData);
			}
		} else {
			parseResponse(jsonData);
		}
	}

	private void notifyCallback(String result) {
		if (callback != null) {
			callback.onResult(result, statusCode);
		}
	}

	private void parseResponse(JSONObject jsonData) {
		try {
			int status = jsonData.getInt("status");
			// Status 1 means failure and is asked again; a request that fails counts as status 1.
			// Any other status is treated as success and its url field returned.
			if (status == 1) {
				// Starting from retryCount 1, this asks up to three more times (at counts 1, 2 and
				// 3).
				while (status == 1 && retryCount <= 3) {
					jsonData = requestJson();
					status = jsonData == null ? 1 : jsonData.getInt("status");
					retryCount++;
				}
				if (status == 1) {
					result = "failed";
					notifyCallback(result);
				} else {
					result = jsonData.getString("url");
					notifyCallback(result);
				}
			} else {
				result = jsonData.getString("url");
				notifyCallback(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyCallback(result);
		}
	}

	private JSONObject requestJson() {
		HttpURLConnection connection = null;
		URL reqURL;
		InputStream inStream = null;
		JSONObject jsonInfo = null;
		try {
			// A url that does not contain this address is rewritten through UrlCodec.buildUrl, and
			// the rewritten form is stored in the field for later attempts.
			if (!this.url.contains("203.0.113.10")) {
				this.url = UrlCodec.buildUrl(url);
			}

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			String timeStamp = formatter.format(new Date());
			AppState.statusLines.add(timeStamp
					+ LanguageManager.getInstance().getString(
							"started_to_ask_for_video_broadcast_address"));
			reqURL = new URL(url);
			// Sets a JVM-wide property that turns off HTTP connection reuse for the whole process.
			System.setProperty("http.keepAlive", "false");
			connection = (HttpURLConnection) reqURL.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(20000);
			connection.connect();
			// The code is recorded before the body is read, so it is kept even when getInputStream
			// throws for an error status.
			statusCode = connection.getResponseCode() + "";
			inStream = connection.getInputStream();
			String json = UrlCodec
					.decodeIfEncoded(null, readStream(inStream));
			jsonInfo = new JSONObject(json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null)
				connection.disconnect();
		}
		return jsonInfo;
	}

	@Override
	public void run() {
		fetchWithRetry();
	}

}
