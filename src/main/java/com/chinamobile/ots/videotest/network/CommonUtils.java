/*
 * Stateless static helpers fall into four groups. One grabs the screen and shrinks it. One picks a
 * TestJsonBean by matching a command string. One loads beans from a JSON asset through Gson. The
 * rest create, read, write and append to files. Each method catches its own exceptions and prints
 * them, returning null, an empty result or a partly filled one, so callers must check the return
 * value instead of expecting an exception. Only appendLog depends on shared state, the
 * AppState.debugLogEnabled flag.
 */
package com.chinamobile.ots.videotest.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.chinamobile.ots.videotest.data.TestJsonBean;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonUtils {
	
	/**
	 * The frame top is taken as the status bar height and cropped off, so a 1080x1920 cache with
	 * frame.top 50 becomes 1080x1870 before it is downsampled. The drawing cache is released only
	 * after the copy is made.
	 */
	public static Bitmap captureScreen(Activity activity){
		// 获取屏幕
		View dView = activity.getWindow().getDecorView();
		dView.setDrawingCacheEnabled(true);
		Bitmap bmp = dView.getDrawingCache();
		Rect frame = new Rect();
		dView.getWindowVisibleDisplayFrame(frame);
		int stautsHeight = frame.top;
	
		bmp = Bitmap.createBitmap(bmp, 0, stautsHeight, bmp.getWidth(),
				bmp.getHeight()-stautsHeight);
		bmp = compressBitmap(bmp);
		dView.destroyDrawingCache();
		dView.setDrawingCacheEnabled(false);
		System.gc();
		return bmp;
	}

	/**
	 * Encodes to JPEG in memory, first decodes only the bounds, then decodes again with an integer
	 * sample size fitted to a 160 wide by 240 high box. A 1080x1870 portrait image gives be =
	 * (int)(1870/240) = 7, and a 1920x1080 landscape image gives (int)(1920/160) = 12. A square
	 * image matches neither branch and is decoded at sample size 1.
	 */
	private static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取图片的宽高
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null,
				newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 240f;// 这里设置高度为240f
		float ww = 160f;// 这里设置宽度为160f
		// 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap;
	}

	/**
	 * 在给定的集合中找到自己所要的bean
	 */
	public static TestJsonBean findBestMatch(String cmd, List<TestJsonBean> beans) {
		// Keeps each bean whose type occurs anywhere in cmd, then returns the one with the longest
		// type, and on equal length the earliest one. For example, with cmd "ping_test" and types
		// "ping" and "ping_test", both match and "ping_test" wins.
		List<TestJsonBean> m = new ArrayList<>();
		for (TestJsonBean b : beans) {
			if (cmd.contains(b.getType())) {
				m.add(b);
			}
		}
		// No bean whose type the command contains gives null.
		Iterator<TestJsonBean> it;
		TestJsonBean max = (it = m.iterator()).hasNext() ? it.next() : null;
		while (it.hasNext()) {
			TestJsonBean i = it.next();
			if (i.getType().length() > max.getType().length()) {
				max = i;
			}
		}
		return max;
	}

	/**
	 * Creates any missing parent directories and an empty file. The File is returned even if
	 * createNewFile fails or the file already existed.
	 */
	public static File createFileWithParents(String fileName) {
		File destFile = new File(fileName);
		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}
		try {
			destFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return destFile;
	}

	/**
	 * Returns the parent directory, not the file, and returns null while
	 * AppState.debugLogEnabled is false. systemLog true appends to the file, false overwrites it.
	 * No line break is added.
	 */
	public static File appendLog(String fileName, String log, boolean systemLog) {
		// The timestamp is prefixed to the entry together with ">>>===". It is formatted even when
		// logging is disabled.
		String eventDesc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS")
				.format(System.currentTimeMillis());
		OutputStream out = null;
		OutputStreamWriter write = null;
		if (AppState.debugLogEnabled == false) {
			return null;
		}
		File outFile = null, parentFile = null;
		try {
			outFile = new File(fileName);
			parentFile = outFile.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
			out = new FileOutputStream(fileName, systemLog);
			write = new OutputStreamWriter(out);
			write.write(eventDesc + ">>>===" + log);
			write.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return parentFile;
	}
	/**
	 * Returns null when the file is missing or reading fails, and "" for an empty file. Lines are
	 * joined with "\n\r", so the lines "a" and "b" give "a\n\rb".
	 */
	public static String readFile(File file) {
		String result = null;
		BufferedReader br = null;
		try {
			if (!file.exists())
				return result;
			String content = null;
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
			String s = "";
			while ((s = br.readLine()) != null) {
				content = (content == null ? "" : content + "\n\r") + s;
			}
			result = content == null ? "" : content;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}
	
	/**
	 * Any existing file of that name is deleted first, then the bitmap is written as PNG, which is
	 * lossless, so the quality value 90 has no effect. Returns the absolute path, or null on an
	 * I/O failure.
	 */
	public static String saveBitmap(String filePath,String fileName,Bitmap bitmap){
		File captureFile = new File(filePath,fileName);
		if(captureFile.exists()){
			captureFile.delete();
		}
		FileOutputStream captureFileOutputStream = null;
		try {
			captureFileOutputStream = new FileOutputStream(captureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, captureFileOutputStream);
			captureFileOutputStream.flush();
			captureFileOutputStream.close();
			return captureFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Asset lines are concatenated with no separator, which is harmless for JSON. If reading
	 * fails, Gson gets whatever was read. An empty string makes fromJson return null, and a parse
	 * error also leaves the result null.
	 */
	public static List<TestJsonBean> loadTestBeans(Context context,String fileName){
		StringBuffer jsonBuffer = new StringBuffer();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					context.getResources().getAssets().open(fileName));
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				jsonBuffer.append(line);
			}
			bufferedReader.close();
			inputStreamReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<TestJsonBean> tjbList = null;
		try {
			Gson gson = new Gson();
			TestJsonBeanListType listType=new TestJsonBeanListType();
			tjbList = gson.fromJson(jsonBuffer.toString(), listType.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tjbList;
	}
	/**
	 * Uses targetFile when it exists and the named asset otherwise, then appends every line to
	 * distStatus without clearing it first.
	 */
	public static void readLinesInto(Context context, File targetFile, String assetName, List<String> distArr, List<String> distStatus){
		BufferedReader br = null;
		try {
			if(targetFile.exists()){
				br = new BufferedReader(new FileReader(targetFile));
			}else{
				br = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(assetName)));
			}
			
			String aLine = "";
			while( (aLine = br.readLine()) != null){
				distStatus.add(aLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Encodes the text as GB2312 and writes and flushes it. A null stream is ignored, and the
	 * stream is left open for the caller to close.
	 */
	public static void writeGb2312(String content,FileOutputStream out){
		try {
			if(out != null){
				out.write(content.toString().getBytes("GB2312"),0,content.toString().getBytes("GB2312").length);
				out.flush();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Returns null when the file is missing or any read error occurs. Only zero-length lines are
	 * skipped, so whitespace-only lines are kept.
	 */
	public static List<String> readNonEmptyLines(File file) {
		List<String> urls = null;
		BufferedReader br = null;
		try {
			if (!file.exists()) {
				return null;
			}
			urls = new ArrayList<String>();
			 br = new BufferedReader(new FileReader(file));
			String aLine = "";
			while((aLine = br.readLine()) != null){
				if (TextUtils.isEmpty(aLine)) {
					continue;
				}
				urls.add(aLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
			urls = null;
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return urls;
	}
	
	/**
	 * Opens the file in append mode only if it already exists. It returns null otherwise, and the
	 * caller owns and must close the stream.
	 */
	public static FileOutputStream openAppendStream(File file){
		FileOutputStream out = null;
		if(file != null && file.exists()){
			try {
				out = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
}
