/*
 * Static helpers for an Android app: creating a private directory under the app's files dir with a
 * .nomedia marker, walking file trees to delete, size or count them, showing short toasts,
 * debouncing clicks and checking free space on the data partition. The tree walkers recurse
 * through listFiles and skip a null child list. isFastClick is the only stateful member, keeping
 * the last accepted click time in a static field.
 */
package com.ixdetec.bqmmsdk.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class AppUtils {
	
	private static final String TAG = AppUtils.class.getName();
	
	public static String getClassName(Class<?> clazz){
		return clazz.getName();
	}
	
	/**
	 * 显示时间短的toast
	 */
	public static void showToast(Context ctx, String message){
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 例如 /data/data/packagename/files/ + "temp"
	 */
	public static File getNoMediaDir(Context context, String path) { 

		// path is taken as relative to the app's files dir, e.g. "temp" becomes <filesDir>/temp.
		path=context.getFilesDir().getPath()+File.separator+path;

		File dir = new File(path);

		if(!dir.exists()){

			dir.mkdirs();

		}

		File nomedia = new File(dir, ".nomedia");

		if(!nomedia.exists()){

			try {

				nomedia.createNewFile();

			} catch (IOException e) {

				// A failed marker creation is only printed; the directory is still returned.
				e.printStackTrace();

			}

		}

		return dir;
	}
	
	/**
	 * With root false the directory itself stays and only its contents are removed; children are
	 * always deleted.
	 */
	public static void deleteRecursively(File file, boolean root) {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child, true);
				}
			}
		}
		if (root) {
			file.delete();
		}
	}
	
	/**
	 * A missing file counts as 0; a directory adds up the lengths of every file below it.
	 */
	public static long getFileSize(File file){
		long result=0;
		if(file.exists()){
			if(file.isDirectory()){
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						result+=getFileSize(child);
					}
				}
			}else{
				result+=file.length();
			}
		}
		return result;
	}
	
	/**
	 * Files under file, directories counted through; a missing file counts as 0.
	 */
	public static int getFileCount(File file){
		int result=0;
		if(file.isDirectory()){
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					result+=getFileCount(child);
				}
			}
		}else if(file.exists()){
			result=1;
		}
		return result;
	}

	private static long lastClickTime;
	/**
	 * 判断是否快速连续单击
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Only an accepted click updates lastClickTime: after one at 1000 ms, a tap at 1300
		// returns true, and a tap at 1600 returns false because 600 is not under 500.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * 判断手机内部存储是否不足50M
	 * @return true if storage is low
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	@TargetApi(18)
	public static boolean isLowStorage() {
		// 50 MiB, that is 52,428,800 bytes.
		long low_storage_limit = 1024 * 1024 * 50;
		StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
		long bytesAvailable;
		if (Build.VERSION.SDK_INT >= 18) {
			bytesAvailable = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
		} else {
			// Both int getters are cast to long before multiplying so the product is computed in
			// long and cannot overflow int.
			bytesAvailable = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		}

		if (bytesAvailable < low_storage_limit) {
			return true;
		}
		return false;
	}

}
