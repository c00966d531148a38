package com.app.pokktsdk;

import android.content.Context;

import com.app.util.Logger;
import com.app.util.VideoPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/** Shared helpers: values, the HTTP calls and the video and banner cache. */
public class Constant {

	public static boolean hasValue(String value) {
		return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
	}

	public static String getStringFromJson(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "").trim();
	}

	public static String reqGet(String url) throws IOException {
		return request(url, "GET", null);
	}

	/** method 1 posts the params, else they are put */
	public static String reqPostORPut(String url, String params, int method) throws IOException {
		return request(url, method == 1 ? "POST" : "PUT", params);
	}

	private static String request(String url, String method, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, bytes);
			}
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** percent-encodes what may not stand in a request line, as Android's own HTTP client does */
	private static String escape(String url) {
		StringBuilder escaped = new StringBuilder();
		for (char c : url.toCharArray()) {
			escaped.append("\"<>{}|\\^[]` ".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
		}
		return escaped.toString();
	}

	private static String folder(Context context, String applicationId, String name) {
		return new File(context.getFilesDir(), "pokkt/" + applicationId + "/" + name).getAbsolutePath();
	}

	public static String getVideoFolderName(Context context, String applicationId) {
		return folder(context, applicationId, "video");
	}

	public static String getVideoPartFolderName(Context context, String applicationId) {
		return folder(context, applicationId, "video_part");
	}

	public static String getImageFolderName(Context context, String applicationId) {
		return folder(context, applicationId, "image");
	}

	public static String getImagePartFolderName(Context context, String applicationId) {
		return folder(context, applicationId, "image_part");
	}

	/**
	 * The cache file of the url for that ad in the folder. With create the folder is made and the path returned;
	 * else the path only when the file is there, and for no url the folder's cached file, or "".
	 */
	public static String getFileName(Context context, String url, String adId, String folderName, boolean create) {
		File folder = new File(folderName);
		if (create) {
			folder.mkdirs();
		}
		if (!hasValue(url)) {
			ArrayList<String> files = getAllVideos(context, folderName);
			return files == null ? "" : new File(folder, files.get(0)).getAbsolutePath();
		}
		File file = new File(folder, adId + "_" + url.substring(url.lastIndexOf('/') + 1));
		return create || file.exists() ? file.getAbsolutePath() : "";
	}

	/** the names of the files in the folder, or null when there is none */
	public static ArrayList<String> getAllVideos(Context context, String folderName) {
		String[] names = new File(folderName).list();
		if (names == null || names.length == 0) {
			return null;
		}
		return new ArrayList<String>(Arrays.asList(names));
	}

	public static void copyFile(File source, File target) {
		try {
			copy(new FileInputStream(source), new FileOutputStream(target));
		} catch (IOException e) {
			Logger.printStackTrace("Constant copyFile() :: ", e);
		}
	}

	/** copies the stream to its end, then closes both */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	/** forgets the current video campaign */
	public static void deleteVideoRecord(Context context) {
		VideoPrefs.getInstance(context).clear();
	}
}
