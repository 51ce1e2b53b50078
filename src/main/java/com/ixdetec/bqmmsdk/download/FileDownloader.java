/*
 * Downloads a URL with GET into targetName inside targetDir and returns whether the full body
 * arrived. A failed attempt is retried while a static per-URL counter stays below 2, so there are
 * at most three attempts. The counter entry is removed on success or after the last failure. A
 * download counts as complete on status 200 when the byte count matches Content-Length, or when
 * that length is unknown.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.storage.UrlEncoder;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class FileDownloader {
	
	/**
	 * Retry counts keyed by the raw URL. Hashtable synchronizes each single get or put.
	 */
	private static Hashtable<String , Integer> retryTimes = new Hashtable<String , Integer>();
	
	public static boolean downloadFile(String aurl, File targetDir, String targetName)
	{
		// 设置最多下载阈值
		while (true) {
			if (!retryTimes.containsKey(aurl)) {
				retryTimes.put(aurl, 0);
			}
			
			// flag marks an attempt that failed and may be retried. result only becomes true once
			// a complete body has been written.
			Boolean flag = false;
			Boolean result = false;
			
			HttpURLConnection urlconn = null;
			InputStream is = null;
			OutputStream os = null;
			File target = new File(targetDir, targetName);
			try {
				String encodedUrl = UrlEncoder.encode(aurl);
				
				URL url = new URL(encodedUrl);
				urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setConnectTimeout(20000);
				urlconn.setReadTimeout(10000);
				urlconn.setInstanceFollowRedirects(true);
				urlconn.setRequestMethod("GET");
				
				int res = urlconn.getResponseCode();
				if (res == 200) {
					int fileLength = urlconn.getContentLength();
					int length = 0;
					is = urlconn.getInputStream();
					os = new FileOutputStream(target);
					byte buf[] = new byte[4096]; // 4Kb
					int read;
					while ((read = is.read(buf)) != -1) {
						os.write(buf, 0, read);
						length += read;
					}
	
					// A Content-Length of -1 means the length is unknown, and the download is then
					// accepted as is. An expected 1000 bytes with 600 read counts as a failure.
					if (fileLength != -1 && fileLength != length) {
						flag = true;
					} else {
						retryTimes.remove(aurl);
						result = true;
					}
				} else {
					flag = true;
				}
	
			} catch (Exception e) {
				Logger.log(e.getMessage() + "download fail --" + aurl);
				flag = true;
			}finally
			{
				// The streams and connection are released after every attempt, whether it
				// succeeded or failed.
				try {
					if (is != null) {
						is.close();
						is = null;
					}
					if (os != null) {
						os.close();
						os = null;
					}
					if (urlconn != null) {
						urlconn.disconnect();
						urlconn = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
			// Counter 0 becomes 1 and the loop retries, then 1 becomes 2 and it retries again. At
			// 2 the entry is removed and false is returned. If the entry has gone, the loop ends
			// with the current result.
			if (flag && retryTimes.get(aurl) != null ) // 加入重試次數進行控制可用的次數
			{
				Integer num = retryTimes.get(aurl);
				if( num < 2)
				{	
					Logger.log(ResourceConfig.TAG + "Re-download " + aurl + ":" + num);
					num++;
					retryTimes.put(aurl, num);
				}
				else
				{
					retryTimes.remove(aurl);
					return result;
				}
			}
			else return result;
		}
	}
	
}
