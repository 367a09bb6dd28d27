/*
 * Turns a page into a list of link URLs. getLinks either fetches the page with an HTTP GET or uses
 * HTML passed in, then parseLinks finds every regex match and sends each fragment through
 * parseLink. parseLink applies an ordered chain of site-specific rules, and relative paths are
 * resolved against a scheme-plus-host base taken from the page URL. Results shorter than 10
 * characters and adjacent duplicates are dropped.
 */
package com.chinamobile.ots.videotest.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkExtractor {
	
	/**
	 * 完整链接的提取
	 */
    private List<String> fetchLinks(String LinkName, String strUrl, String regex) {
		// Only an HTTP 200 response is parsed, and any other status returns an empty list. An
		// unknown host returns the single marker "-1" instead of links. Both connect and read time
		// out after 10 seconds.
		List<String> links = new ArrayList<String>();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				byte[] data = readStream(inputStream);
				String html = new String(data, "UTF-8");
				links = parseLinks(LinkName, html, strUrl, regex);
			}
		} catch (Exception e) {
			if (e.toString().contains("java.net.UnknownHostException")) {
				links.add("-1");
			} else {
				e.printStackTrace();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return links;
	}
	
	/**
	 * 特殊处理首页链接提取
	 */
	private List<String> extractUrls(StringBuffer strBuffer, String html) {
		String url = html;
		String strUrl = null;
		List<String> urls = new ArrayList<String>();
		Pattern p = Pattern.compile("[a-zA-z]+://[^\\s]*\"",
				Pattern.DOTALL);
		Matcher m = p.matcher(url);
		while (m.find()) {
			strUrl = m.group();
			urls.add(strUrl.substring(0, strUrl.length() - 1));
		}
		return urls;
	}

	/*
	 * 读取输入流的全部字节
	 */
	private byte[] readStream(InputStream inputStream) {
		// Closes the input stream and returns null if reading fails.
		byte[] b = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inputStream.close();
			b = outStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/*
	 * 解析HTML文件 获得超链接
	 */
	private String parseLink(StringBuffer strBuffer, String html) {
		String url = html;
		String strUrl = "";
		if (url.contains("\\/")) {
			url = url.replace("\\/", "/");
		}
		if (url.contains("onclick=")) {
			// Fragments with onclick leave the result "", which parseLinks later drops by its
			// length check.
			String strDetail = url.split("\"")[2];
		} else if (url.contains("http") || url.contains("www.mgtv.com")) {
			if (url.contains("huajiao.com")) {
				if (url.split("\"").length >= 3) {
					strUrl = url.split("\"")[2];
				}
			} else {
				// Only the last match survives the loop. Each rule trims the delimiter that the
				// greedy pattern swallowed, such as a trailing quote.
				Pattern p = Pattern.compile("[a-zA-z]+://[^\\s]*",
						Pattern.DOTALL);
				Matcher m = p.matcher(url);
				while (m.find()) {
					strUrl = m.group();
					if (strUrl.contains("www.mgtv.com")) {
						String first = strUrl.split("//www.mgtv.com/")[0];
						String last = strUrl.split("//www.mgtv.com/")[1];
						strUrl = first + "//m.mgtv.com/#/" + last.split(".html")[0];
					} else if (strUrl.contains("/apps/")) {
						strUrl = strUrl.substring(0, strUrl.length() - 1)
								+ "/download";
					} else if (strUrl.contains("'\"")) {
						strUrl = strUrl.substring(0, strUrl.length() - 2);
					} else if (strUrl.contains("\"")) {
						strUrl = strUrl.split("\"")[0];
					} else {
						strUrl = strUrl.substring(0, strUrl.length() - 1);
					}
				}
			}
		} else if (url.contains("data-rid") && url.split("\"").length >= 4) {
			strUrl = "http://activity.renren.com/live/liveroom/"
					+ url.split("\"")[3] + "_" + url.split("\"")[1];
		} else if (url.contains("data-code") && url.split("\"").length >= 4) {
			strUrl = strBuffer + "/" + url.split("\"")[3];
		} else if (url.contains("tudou.com")) {
			strUrl = "http:" + url.split("\"")[3];
		} else if (url.split("\"").length >= 2 && url.contains("mid")) {
			strUrl = strBuffer + "/yinyue/" + url.split("\"")[1];
		} else if (url.split("\"").length >= 3 && ((url.split("\"")[2].equals(">")) || url.split("\"")[2].contains("class"))) {
			String strDetail = null;
			if (url.split("\"")[1].toString().contains("href")) {
				strDetail = url.split("\"")[2];
			} else {
				strDetail = url.split("\"")[1];
			}
			if (strDetail.startsWith("//")) {
				strUrl = "http:" + strDetail;
			} else {
				strUrl = strBuffer + strDetail;
			}
		}else if(url.split("\"").length >= 2 && url.contains("href")){
			if(url.split("\"")[0].contains("href")) {
				String strDetail = null;
				strDetail = url.split("\"")[1];
				if (strDetail.startsWith("//")) {
					strUrl = "http:" + strDetail;
				} else if(strDetail.startsWith("/")){
					strUrl = strBuffer + strDetail;
				} else {
					strUrl = strBuffer + "/" + strDetail;
				}
			} else if(url.split("\"")[1].contains("href")) {
				String strDetail = null;
				strDetail = url.split("\"")[2];
				if (strDetail.startsWith("//")) {
					strUrl = "http:" + strDetail;
				} else {
					strUrl = strBuffer + strDetail;
				}
			} else if(url.split("\"")[2].contains("href")) {
				String strDetail = null;
				strDetail = url.split("\"")[3];
				if (strDetail.startsWith("//")) {
					strUrl = "http:" + strDetail;
				} else if(strDetail.startsWith("/")){
					strUrl = strBuffer + strDetail;
				} else {
					strUrl = strBuffer + "/" + strDetail;
				}
			} else if(url.split("\"")[3].contains("href")) {
				String strDetail = null;
				strDetail = url.split("\"")[4];
				strUrl = strBuffer + strDetail;
			}else if(url.split("\"")[4].contains("href")){
				String strDetail = null;
				strDetail = url.split("\"")[5];
				strUrl = strBuffer + "/" + strDetail;
			}
		} else if(url.split("\"").length >= 2 && url.split("\"")[1].contains(".htm")) {
			String strDetail = url.split("\"")[1];
			strUrl = strBuffer + strDetail;
		} else if (url.split("\"").length >= 2 && url.contains("data-label")) {
			strUrl = "http:" + url.split("\"")[1];
		} else if (url.split("\"").length >= 6
				&& url.split("\"")[2].equals(" rel=")) {
			strUrl = strBuffer + "/" + url.split("\"")[5];
		} else if (url.split("\"").length >= 2 && url.startsWith("href")) {
			strUrl = strBuffer + url.split("\"")[1];
		} else if (url.split("\"").length == 2 && url.startsWith("class")
				&& strBuffer.toString().contains("xiaomi")) {
			String strID = url.split("\"")[1];
			strUrl = "http://r.app.xiaomi.com/download/"
					+ strID.substring(strID.indexOf("c")+1, strID.length());
		} else if (url.contains("data-group-id")) {
			strUrl = "http://m.365yg.com/i" + url.split("\"")[1];
		} else if (url.contains("data-showid")) {
			strUrl = "&showid=" + url.split("\"")[3];
		} else if (url.contains("data-appid")) {
			if (!url.split("\"")[1].equals("0")) {
				strUrl = strBuffer + "/#id=detail&appid=" + url.split("\"")[1];
			}
		} else if (url.split("\"").length >= 3) {
			strUrl = strBuffer + url.split("\"")[2];
		}
		// A result that is only the base plus "/" points at nothing useful and is cleared.
		if (strUrl.equals(strBuffer + "/")) {
			strUrl = "";
		} else if (strUrl.contains("y.qq.com") || strUrl.contains("wap.cmread.com")) {
			// Removing every "amp;" turns escaped ampersands back into plain ones; e.g.
			// "a?x=1&amp;y=2" becomes "a?x=1&y=2".
			if (strUrl.contains("amp;")) {
				StringBuffer temp = new StringBuffer();
				String strTemp[] = strUrl.split("amp;");
				for (String string : strTemp) {
					temp.append(string);
				}
				strUrl = temp.toString();
			}
		}
		return strUrl;
	}

	/*
	 * 解析HTML文件 获得超链接 集合 HTML文件
	 */
	private List<String> parseLinks(String LinkName, String html, String strUrl,
			String regex) {
		List<String> links = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		StringBuffer strBuffer = new StringBuffer();
		if (strUrl.equals("http://www.cmread.com/listen")) {
			strBuffer.append("http://www.cmread.com/u");
		} else if(strUrl.contains("www.cmread.com/u/")){
			strBuffer.append(strUrl.split("/")[0]);
			strBuffer.append("/");
			strBuffer.append(strUrl.split("/")[1]);
			strBuffer.append("/");
			strBuffer.append("wap.cmread.com");
		} else {
			strBuffer.append(strUrl.split("/")[0]);
			strBuffer.append("/");
			strBuffer.append(strUrl.split("/")[1]);
			strBuffer.append("/");
			strBuffer.append(strUrl.split("/")[2]);
		}
		Pattern p = Pattern.compile(regex,
				Pattern.DOTALL);
		Matcher m = p.matcher(html);
		while (m.find()) {
			if (strUrl.equals(("http://i.ifeng.com/?gonativeIndex"))
					&& (LinkName.equals("web"))) {
				// For that page, urls is replaced on each match instead of being added to, so only
				// the last match's links remain.
				urls = extractUrls(strBuffer, m.group());
			} else {
				String str = parseLink(strBuffer, m.group());
				if (strUrl.contains("fm.qq.com/album/")) {
					// For these album pages, the parsed part is appended to the full page URL
					// rather than to the base.
					str = strUrl + str;
				}
				// Short results, including every empty string, are discarded; "&showid=12" is
				// exactly 10 characters and is kept.
				if (str.length() >= 10) {
					urls.add(str);
				}
			}
		}
		// Only consecutive repeats are removed, so A, A, B, A gives A, B, A. On an m.ximalaya.com
		// album page, only the first link is returned.
		for (int i = 0; i < urls.size(); i++) {
			if ((i == 0) && strUrl.toString().contains("m.ximalaya.com")
					&& strUrl.toString().contains("/album/")) {
				links.add(urls.get(i));
				break;
			}
			if (i >= 1) {
				if(urls.get(i).equals(urls.get(i - 1))){
					continue;
				}
			}
			links.add(urls.get(i));
		}
		return links;
	}
	
	/**
	 * 解析超链接入口
	 */
	public List<String> getLinks(String LinkName, String strUrl, String str, String Link) {
		// A null str triggers a network fetch, and otherwise str is parsed as the page HTML. Link
		// is the regex applied in both cases, and parse exceptions leave the list empty.
		List<String> links = new ArrayList<String>();
		if (str == null) {
			links.addAll(fetchLinks(LinkName, strUrl, Link));
		} else {
			try {
				links.addAll(parseLinks(LinkName, str, strUrl, Link));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return links;
	}
}
