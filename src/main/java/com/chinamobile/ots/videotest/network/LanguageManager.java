/*
 * A lazily created singleton holds one Properties table that loadLanguage fills from a classpath
 * resource. Until loadLanguage has run, or after release, getString returns "". getFormattedString
 * builds on getString and fills in MessageFormat placeholders.
 */
package com.chinamobile.ots.videotest.network;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {
	private Properties props = null;
	private static LanguageManager instance;

	private LanguageManager() {

	}

	public static LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public String getString(String key) {
		String result = "";

		try {
			if(props != null){
				result = props.getProperty(key);
				// Properties.load(InputStream) reads bytes as ISO-8859-1, so re-encoding to those
				// bytes and decoding them as UTF-8 recovers the UTF-8 file text. A missing key
				// gives null, which throws here and ends in "".
				result = new String(result.getBytes("ISO-8859-1"), "utf-8");
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 带参数格式化的字符串
	 */
	public String getFormattedString(String key, Object... arguments) {
		String value = getString(key);
		if (!"".equals(value)) {
			value = MessageFormat.format(value, arguments);
		}
		return value;
	}

	/**
	 * 加载语言包
	 */
	public void loadLanguage(Class<?> clazz, String language) {
		// 使用什么语言就加载什么语言的配置文件
		String fileName = "";
		// Any code other than "en" or "zh" leaves the suffix empty and loads the unsuffixed base
		// file.
		if (language.equals("en")) {
			fileName = "_en_US";
		} else if (language.equals("zh")) {
			fileName = "_zh_CN";
		}

		props = new Properties();
		try (InputStream in = clazz
				.getResourceAsStream("/assets/otsVideoLanguage" + fileName + ".properties")) {
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		instance = null;
		props = null;
	}
}
