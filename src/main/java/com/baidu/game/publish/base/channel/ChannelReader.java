/*
 * Resolves the app's channel ID from META-INF/BDChannelID.xml inside the installed APK and caches
 * it in a private file, falling back to a fixed default when the APK has none. initChannel fills
 * the channelId field, which getChannelId uses only when the "channelid" preference is absent.
 * getApkMetaValue separately passes the APK path to ApkMetaReader and reads one key from its
 * parameters.
 */
package com.baidu.game.publish.base.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.game.publish.base.channel3.ApkMetaInfo;
import com.baidu.game.publish.base.channel3.ApkMetaReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelReader {
	private static final String CHANNEL_FILE_NAME = "bdp_channel";
	/**
	 * Null until initChannel runs.
	 */
	private String channelId;

	/**
	 * Returns null when ApplicationInfo is missing or the lookup throws.
	 */
	private static String getApkPath(Context context) {
		String apkPath = null;
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo == null)
				return null;
			return appInfo.sourceDir;
		} catch (final Throwable e) {
			apkPath = null;
		}
		return apkPath;
	}

	/**
	 * Returns an empty string when the file cannot be opened, e.g. before saveChannelFile has ever
	 * run.
	 */
	private static String readChannelFile(Context context) {
		String channel = "";
		try {
			FileInputStream inputStream = context
					.openFileInput(CHANNEL_FILE_NAME);
			channel = readStreamText(inputStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return channel;
	}

	/**
	 * Returns null when the entry is absent or on IO or package-lookup errors, otherwise what
	 * parseChannelXml yields.
	 */
	private static String readChannelFromApk(Context context) {
		String channel = null;

		InputStream in = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			String sourceDir = packageInfo.applicationInfo.sourceDir;
			// 该文件如果不存在会抛出异常
			File file = new File(sourceDir);
			ZipFile zipFile = new ZipFile(file);
			ZipEntry channelEntry = zipFile.getEntry("META-INF/BDChannelID.xml");
			if (channelEntry == null) {
				return null;
			}
			in = zipFile.getInputStream(channelEntry);
			channel = ChannelReader.parseChannelXml(in);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return channel;
	}

	/**
	 * The APK value beats the cached file: if they differ, the file is rewritten. An empty or
	 * missing APK value resets both the field and the file to "90001", whatever the file held.
	 */
	public void initChannel(Context context) {
		channelId = ChannelReader.readChannelFile(context);

		String channelFromApk = ChannelReader.readChannelFromApk(context);
		if (!TextUtils.isEmpty(channelFromApk)) {
			if (!channelFromApk.equals(channelId)) {
				channelId = channelFromApk;
				ChannelReader.saveChannelFile(context, channelFromApk);
			}
		} else {
			channelId = "90001";
			ChannelReader.saveChannelFile(context, "90001");
		}
	}

	/**
	 * A stored preference wins; otherwise the field is used, and a null or empty field gives
	 * "90001", e.g. before initChannel.
	 */
	public String getChannelId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"channelid", 0);
		String savedChannelId = preferences.getString("channelid", null);
		if (savedChannelId == null) {
			savedChannelId = channelId;
			if (TextUtils.isEmpty(savedChannelId)) {
				savedChannelId = "90001";
			}
		}
		return savedChannelId;
	}

	/**
	 * Mode 0 makes the file private and overwrites any previous content; returns false on any
	 * exception.
	 */
	private static boolean saveChannelFile(Context context, String chl) {
		try {
			FileOutputStream ops = context.openFileOutput(CHANNEL_FILE_NAME, 0);
			ops.write(chl.getBytes("utf-8"));
			ops.flush();
			ops.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getApkMetaValue(Context context, String key) {

		String apkPath = ChannelReader.getApkPath(context);
		if (TextUtils.isEmpty(apkPath)) {
			return null;
		}

		ApkMetaInfo info = ApkMetaReader.readChannelInfo(new File(apkPath));
		
		if (info == null) return null;
		
		// The cast assumes the value stored under key is a String.
		return (String) info.getParams().get(key);
	}

	/**
	 * Stops at the first start tag named ChannelId, in any letter case, and returns its trimmed
	 * text; returns "" if none is found or parsing fails.
	 */
	private static String parseChannelXml(InputStream is) {
		String ret = "";
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new BufferedReader(new InputStreamReader(is)));
			int event = parser.getEventType(); // 产生第一个事件

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: // 元素的开始
					String name = parser.getName();
					if ("ChannelId".equalsIgnoreCase(name)) {
						ret = parser.nextText();
						return ret.trim();
					}
					break;
				}
				event = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 读取流的文字，并关闭流
	 */
	private static String readStreamText(InputStream inputStream) {
		String result = "";// 存放最终的结果字符串
		try {
			// read is called once, so at most 256 bytes of the file are decoded.
			byte[] bytes = new byte[256]; // 256字节应该够用了，存一个渠道号
			int count = inputStream.read(bytes);
			result = new String(bytes, 0, count, "utf-8");
			result = result.trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
