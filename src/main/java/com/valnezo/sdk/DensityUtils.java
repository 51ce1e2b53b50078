package com.valnezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valnezo.account.AppIdentity;
import com.valnezo.account.UserCredentials;
import com.valnezo.api.ValnezoClient;
import com.valnezo.api.GifApi;
import com.valnezo.api.HotKeywordApi;
import com.valnezo.api.ImageInfoCache;
import com.valnezo.api.WhiteList;
import com.valnezo.account.database.DatabaseHelper;
import com.valnezo.account.holder.ContextHolder;
import com.valnezo.sdk.activity.GifSearchPopup;
import com.valnezo.sdk.callback.ImageCallback;
import com.valnezo.sdk.cache.FrameSequence;
import com.valnezo.sdk.codec.gif.GifSplitter;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.ui.theme.ReportListener;
import com.valnezo.sdk.image.GifItem;
import com.valnezo.sdk.suggest.SuggestPopup;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.search.gif.GifGridView;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.model.StickerPackage;
import com.valnezo.store.session.SessionPayload;
import com.ixdetec.baseframe.db.ForeignLazyLoader;
import com.ixdetec.baseframe.db.SqlInfo;
import com.ixdetec.baseframe.db.annotation.Id;
import com.ixdetec.baseframe.db.annotation.Table;
import com.ixdetec.baseframe.db.table.FieldUtils;
import com.ixdetec.baseframe.db.table.IdInfo;
import com.ixdetec.baseframe.db.table.KeyValue;
import com.ixdetec.baseframe.db.table.ManyToOne;
import com.ixdetec.baseframe.db.table.OneToMany;
import com.ixdetec.baseframe.db.table.Property;
import com.ixdetec.baseframe.db.table.TableInfo;
import com.ixdetec.baseframe.model.GifImage;
import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.baseframe.storage.LogUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiLoader;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valnezo.util.ServerOrigin;

/**
 * Static helpers for SDK setup, SQL building from TableInfo, unit conversion, stream and file
 * access, and emoji package conversion. An instance wraps one ValnezoClient and the managers built
 * on it.
 */
public class DensityUtils {

	public static void init(Context context, String appId, String appSecret) {
		// Keeps the application context, which lives as long as the process, so the passed
		// Activity or other context is not held.
		ValnezoSdkHandler.appContext = context.getApplicationContext();
		ValnezoSdkHandler.appId = appId;
		ValnezoSdkHandler.appSecret = appSecret;
	}

	public static void setImageLoader(ReportListener imageLoader) {
		// Null restores the default EmojiLoader.
		if (imageLoader != null) {
			ValnezoSdkHandler.reportListener = imageLoader;
		} else {
			ValnezoSdkHandler.reportListener = new EmojiLoader();
		}
	}

	public static void report(String appId, String unionId, DTGender gender, String nickName, String avatarUrl,
			String language,
			JSONObject extra) {
		ValnezoSdkHandler.setUserInfo(appId, unionId, gender, nickName, avatarUrl, language, extra);
	}

	public static void release() {
		ValnezoSdkHandler.INSTANCE.release();
	}

	public static void showPanel(Activity activity) {
		GifSearchPopup searchPopup = new GifSearchPopup(activity);
		// Shown over the activity's root decor view with no gravity and zero offset.
		searchPopup.showAtLocation(activity.getWindow().getDecorView().getRootView(), 0, 0, 0);
	}

	public static void bindInput(View parentView, EditText inputText) {
		SuggestPopup suggestPopup = new SuggestPopup(inputText.getContext());
		suggestPopup.bind(inputText, parentView);
	}

	// The image spec argument is not forwarded; null is passed instead.
	public static void loadImage(String thumb, String main, DTImageView imageView, int maxLineCount, int itemWidth,
			GifGridView.ImageSpec image) {
		GifItem.show(thumb, main, imageView, maxLineCount, itemWidth, null);
	}

	public static void registerListener(ImageCallback callback) {
		ValnezoSdkHandler.setGifCallback(callback);
	}

	private final ValnezoClient core;
	private final ImageInfoCache emojiManager;
	private final WhiteList packageManager;
	private static DatabaseHelper databaseHelper;

	/**
	 * Must run before getDatabase, getReadableDatabase or close, which use the static helper set
	 * here. Every holder gets the application context.
	 */
	public static void initDatabase(Context cxt) {
		cxt = cxt.getApplicationContext();
		ContextHolder.init(cxt);
		AppIdentity.init(cxt);
		ImageInfoCache.initCacheDir(cxt);
		databaseHelper = new DatabaseHelper(cxt, null);
	}

	/**
	 * Loads the white list during construction.
	 */
	public DensityUtils(String appId, String appSecret) {
		core = ValnezoClient.getInstance(appId, appSecret);
		emojiManager = new ImageInfoCache(core, appId);
		packageManager = new WhiteList(core, appId);
		packageManager.ping();


		Log.i("Api+", "Initialized.");
	}

	public void setCallback(final UserCredentials callback) {
		core.setUser(callback);
	}

	public GifApi createBuilder() {
		return new GifApi(core);
	}

	public ImageInfoCache getEmojiManager() {
		return emojiManager;
	}

	public WhiteList getPackageManager() {
		return packageManager;
	}


	public HotKeywordApi createRequest() {
		return new HotKeywordApi(core);
	}


	public void saveData(String event, JSONObject event_data) {
		core.trackEvent(event, event_data);
	}

	public static SQLiteDatabase getDatabase() {
		return databaseHelper.getDatabase();
	}

	/**
	 * The database helper is static, so closing one instance closes the database for every
	 * instance.
	 */
	public void close() {
		core.dispose();
		packageManager.dispose();


		databaseHelper.close();
	}

	public ValnezoClient getCore() {
		return core;
	}

	/**
	 * Returns the same database as getDatabase.
	 */
	public static SQLiteDatabase getReadableDatabase() {
		return databaseHelper.getDatabase();
	}

	/**
	 * Missing keys fall back to the opt defaults: "" for strings, 0 for numbers, false for
	 * booleans. is_animated is true only for the string "1". A non-object element throws
	 * JSONException, which is rethrown unchanged.
	 */
	public static ArrayList<GifImage> parseEmojis(JSONArray array)
	{
		try {
		    ArrayList<GifImage> emojis = new ArrayList<GifImage>(array.length());
		    for (int i = 0; i < array.length(); i++)
	        {
	            JSONObject o = array.getJSONObject(i);

	            GifImage ojb = new GifImage();
	            ojb.setGuid(o.optString("guid"));
	            ojb.setText(o.optString("text"));
	            ojb.setCode(o.optString("code"));
	            ojb.setThumb(o.optString("thumb"));
	            ojb.setGifThumb(o.optString("gif_thumb"));
	            ojb.setMain(o.optString("main"));
	            ojb.setWidth(o.optInt("width"));
	            ojb.setHeight(o.optInt("height"));
	            ojb.setCopyright(o.optString("copyright"));
	            ojb.setMd5(o.optString("md5"));
	            ojb.setClassify(o.optInt("classify"));
	            ojb.setPackageId(o.optString("package_id"));
	            ojb.setAnimated(TextUtils.equals(o.optString("is_animated"), "1"));
	            ojb.setFileSize(o.optLong("fsize"));
	            ojb.setTmpAdGif(o.optBoolean("is_tmp_adgif"));

	            emojis.add(ojb);
	        }
		    return emojis;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * E.g. path "a/b.gif" maps to <cache dir>/dong_tu_api/a/b.gif.
	 */
	public static File getCacheFile(Context context, String path) {
		return new File(context.getCacheDir(), FILE_CACHE + File.separator + path);
	}

	private static final String FILE_CACHE = "dong_tu_api";

	public static boolean deleteRecursively(File f) {
		boolean result = true;
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null)
				for (File file : files) {
					// Stops recursing once a deletion has failed.
					result = result && deleteRecursively(file);
				}
		}
		// A file that no longer exists counts as deleted. If listFiles returns null, no children
		// are visited and only the delete of f decides the result.
		return (!f.exists() || result && f.delete());
	}

	public static String readFileToString(File file) {
		try {
			File fin = file;
			FileInputStream fis = new FileInputStream(fin);
			try {

			char[] buf = new char[8192];
			InputStreamReader isreader = new InputStreamReader(fis);
			StringBuilder sb = new StringBuilder();
			int count;
			// read returns -1 only at end of stream; a count of 0 just loops again. Bytes are
			// decoded with the platform default charset.
			while ((count = isreader.read(buf)) >= 0) {
				sb.append(buf, 0, count);
			}

			isreader.close();
			return sb.toString();
			} finally {
				fis.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static void writeStringToFile(String data, File des) throws IOException {
		FileWriter fw = new FileWriter(des);
		try {
			fw.write(data);
		} finally {
			fw.close();
		}
	}

	public static int readByte(InputStream is, byte[] buf) throws IOException {
		// Masks to 0..255 so the byte reads as unsigned. End of stream throws instead of returning
		// -1.
		int readCount = is.read(buf, 0, 1);
		if (readCount == 1) {
			return buf[0] & 0xff;
		}
		throw new IOException("Insufficient read!");
	}

	public static int readShort(InputStream is, byte[] buf) throws IOException {
		int readCount = is.read(buf, 0, 2);
		if (readCount == 2) {
			// Little-endian: the first byte is the low one, e.g. bytes 0x34, 0x12 give 0x1234
			// (4660). The result lies in 0..65535. Any count other than 2 from the one read call
			// throws, end of stream included.
			return ((buf[1] & 0xff) << 8) | (buf[0] & 0xff);
		}
		throw new IOException("Insufficient read!");
	}

	public static void writeShort(OutputStream os, short value) throws IOException {
		// Writes the low byte first, matching readShort. OutputStream.write keeps only the low 8
		// bits, e.g. 0x1234 writes 0x34 then 0x12.
		os.write((byte) value);
		os.write((byte) (value >> 8));
	}

	public static String readAll(InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			String line = "";

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// readLine strips line breaks, so lines are joined with nothing between them, e.g.
			// "a\nb" reads as "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static byte[] hexToBytes(String hexString) {

		// Takes two hex digits per byte in either case, e.g. "0aFF" gives {0x0A, (byte) 0xFF}. A
		// non-hex digit returns null. With an odd length the second charAt throws, which is caught
		// and also returns null. An empty string gives an empty array.
		int len = hexString.length();
		byte[] bytes = new byte[len / 2];
		try {
			for (int i = 0, j = 0; j < len; i++) {
				char ca = hexString.charAt(j++);
				char cb = hexString.charAt(j++);
				int pa = Character.digit(ca, 16);
				int pb = Character.digit(cb, 16);
				if (pa == -1 || pb == -1) {
					return null;
				}
				bytes[i] = (byte) ((pa << 4) + pb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bytes;

	}

	public static String base64Encode(String str) {
		// Null or empty input returns "" without calling Base64. NO_WRAP keeps the output on one
		// line.
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	public static String base64Decode(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT));
	}

	public static String md5(String string) {
		try {
			byte[] hash;
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());

			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// toHexString drops the leading zero, so values below 0x10 are padded, e.g. 0x0A
				// becomes "0a". The result is always 32 lowercase hex digits. Input bytes use the
				// platform default charset.
				if ((b & 0xff) < 0x10)
					hex.append("0");
				hex.append(Integer.toHexString(b & 0xff));
			}
			return hex.toString();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static String generateId(boolean t, String appId) {
		// Ids are based on milliseconds, so two calls in the same millisecond with the same
		// arguments return the same id. With t the id is "t" followed by the time; otherwise it is
		// the time followed by appId.
		if (t) {
			return "t" + System.currentTimeMillis();
		}

		return System.currentTimeMillis() + appId;
	}

	public static FrameSequence decodeGif(File file, File destDir) {
		// Returns null when the decoder reports failure or any exception is thrown.
		try {
			final GifSplitter decoder = new GifSplitter(new BufferedInputStream(new FileInputStream(file)), destDir);
			if (!decoder.readHeader()) {
				return null;
			}
			return decoder.split();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int dpToPx(final Context context, final float dp) {
		return Math.round(toPixels(context, dp));
	}

	private static float toPixels(final Context context, final float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int ptToPx(final Context context, final float pt) {
		// A point is taken as 0.96 dp, e.g. 10pt is 9.6dp, which rounds to 19px at density 2.
		return dpToPx(context, pt * 0.96F);
	}

	// Always converts the fixed size 15.36dp; the argument is not used.
	public static float spToPxFloat(final Context context, final float sp) {
		return toPixels(context, 15.36F);
	}

	public static float pxToDp(final Context context, final int px) {
		// Divides by density, e.g. 300px at density 2 is 150dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static void getScreenSize(final Context context, int[] screenSize) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// screenSize needs at least two slots: width in pixels goes to [0] and height to [1].
		screenSize[0] = metrics.widthPixels;
		screenSize[1] = metrics.heightPixels;
	}


	public static Rect fitRect(final int oW, final int oH, final int dW, final int dH, Rect rect) {
		// Fits an oW x oH image inside dW x dH, keeping its aspect ratio and centring it; the
		// passed rect is filled and returned. E.g. 100x50 into 200x200 scales by 2 to height 100,
		// leaving 50 above and below: (0, 50, 200, 150). 50x100 into 200x100 would need height 400
		// at full width, so it fits the height instead: width 50, borders 75, giving (75, 0, 125,
		// 100). oW and oH must be positive.
		float scaleW = (float) dW / oW, scaleH = (float) dH / oH;
		float topOffset = (scaleW * oH), leftOffset = (scaleH * oW);

		int verticalBorder, horizontalBorder;
		if (topOffset <= dH) {
			verticalBorder = Math.round((dH - topOffset) / 2);
			rect.left = 0;
			rect.top = verticalBorder;
			rect.right = dW;
			rect.bottom = dH - verticalBorder;

		} else {
			horizontalBorder = Math.round((dW - leftOffset) / 2);
			rect.left = horizontalBorder;
			rect.top = 0;
			rect.right = dW - horizontalBorder;
			rect.bottom = dH;
		}
		return rect;
	}

	public static boolean isTouchInside(MotionEvent event, View view_g) {
		Rect r = new Rect();
		int[] location = new int[2];
		view_g.getLocationOnScreen(location);
		// The view bounds and the touch are both in raw screen coordinates, so they compare
		// directly. Rect.contains excludes the right and bottom edges.
		r.set(location[0], location[1], location[0] + view_g.getWidth(), location[1] + view_g.getHeight());
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		return r.contains(rawX, rawY);
	}

	public static SqlInfo buildInsertStatement(Object entity)
	{
	    SqlInfo sql = null;
	    List<KeyValue> columns = new ArrayList<KeyValue>();
		TableInfo table = TableInfo.get(entity.getClass());
		Object idValue = table.getId().getValue(entity);
		// Only a String id is written. An Integer id, or any other type, is left out, which fits
		// the AUTOINCREMENT column that buildCreateTable declares for int ids.
		if (!(idValue instanceof Integer)) {
			if (idValue instanceof String) {
				if (idValue != null) {
					columns.add(new KeyValue(table.getId().getColumn(), idValue));
				}
			}
		}
		for (Property column : table.propertyMap.values()) {
			KeyValue kv = toColumn(column, entity);
			if (kv != null) {
				columns.add(kv);
			}
		}
		for (ManyToOne foreign : table.manyToOneMap.values()) {
			KeyValue kv = toForeignColumn(foreign, entity);
			if (kv != null) {
				columns.add(kv);
			}
		}
		// Returns null when no column has a value. Keys and bound values are added in the same
		// order, so the nth placeholder binds the nth column. E.g. three columns give "INSERT INTO
		// t (a,b,c) VALUES ( ?,?,?)".
		if (columns.size() > 0) {
			sql = new SqlInfo();
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO ");
			sb.append(TableInfo.get(entity.getClass()).getTableName());
			sb.append(" (");
			Iterator<KeyValue> kvIterator = columns.iterator();
			while (kvIterator.hasNext()) {
				KeyValue kv = kvIterator.next();
				sb.append(kv.getKey()).append(",");
				sql.addValue(kv.getValue());
			}
			// Drops the trailing comma left by the loop.
			sb.deleteCharAt(sb.length() - 1);
			sb.append(") VALUES ( ");
			for (int i = 0, s = columns.size(); i < s; i++) {
				sb.append("?,");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			sql.setSql(sb.toString());
		}
		return sql;
	}

	private static String buildDeletePrefix(String tableName)
	{
		return new StringBuilder().append("DELETE FROM ").append(tableName).toString();
	}

	public static SqlInfo buildDeleteStatement(Object entity)
	{
		TableInfo table = TableInfo.get(entity.getClass());
		IdInfo id = table.getId();
		Object idValue = id.getValue(entity);
		// A null id throws before any SQL is built; otherwise the id is bound to the single
		// placeholder.
		if (idValue == null)
		{
			throw new RuntimeException(new StringBuilder().append("getDeleteSQL:").append(entity.getClass()).append(" id value is null").toString());
		}
		StringBuffer buf = new StringBuffer(buildDeletePrefix(table.getTableName()));
		 buf.append(" WHERE ").append(id.getColumn()).append("=?");
		SqlInfo sql = new SqlInfo();
		sql.setSql(buf.toString());
		sql.addValue(idValue);
		return sql;
	}

	/**
	 * strWhere is appended as written, not bound. Null or empty gives no WHERE clause, which
	 * deletes every row.
	 */
	public static String buildDeleteWhere(Class<?> clazz, String strWhere)
	{
		TableInfo table = TableInfo.get(clazz);
		StringBuffer sbSql = new StringBuffer(buildDeletePrefix(table.getTableName()));
		if (!TextUtils.isEmpty(strWhere))
	    {
	      sbSql.append(" WHERE ");
	      sbSql.append(strWhere);
	    }
		return sbSql.toString();
	}

	/**
	 * Builds a DELETE that removes the rows whose id is among the first limit ids returned by the
	 * subquery. The column is always named id. With no ORDER BY, SQLite decides which rows come
	 * first.
	 */
	public static String buildDeleteIdsLimit(Class<?> clazz, int limit)
	{
		TableInfo table = TableInfo.get(clazz);
		StringBuffer sbSql = new StringBuffer(buildDeletePrefix(table.getTableName()));
		String subQuery = new StringBuilder().append("SELECT id FROM ").append(table.getTableName()).append(" LIMIT ").append(limit).toString();
		sbSql.append(new StringBuilder().append(" WHERE id IN (").append(subQuery).append(")").toString());
		return sbSql.toString();
	}

	private static String buildSelectAll(String tableName)
	{
		return "SELECT * FROM " + tableName;
	}

	public static String buildSelectTable(Class<?> clazz)
	{
		TableInfo table = TableInfo.get(clazz);
		return buildSelectAll(table.getTableName());
	}

	/**
	 * strWhere is appended as written. Null or empty selects every row.
	 */
	public static String buildSelectWhere(Class<?> clazz, String strWhere)
	{
		TableInfo table = TableInfo.get(clazz);
		StringBuffer sbSql = new StringBuffer(buildSelectAll(table.getTableName()));
		if (!TextUtils.isEmpty(strWhere))
	    {
	      sbSql.append(" WHERE ").append(strWhere);
	    }
		return sbSql.toString();
	}
	
	public static String buildSelectLimit(Class<?> clazz, int limit)
	{
		TableInfo table = TableInfo.get(clazz);
		StringBuffer sbSql = new StringBuffer(buildSelectAll(table.getTableName()));
		// A negative limit means no upper bound in SQLite.
		sbSql.append(" LIMIT ").append(limit);
		return sbSql.toString();
	}

	public static SqlInfo buildUpdateStatement(Object entity)
	{
		TableInfo table = TableInfo.get(entity.getClass());
		Object idValue = table.getId().getValue(entity);
		if (idValue == null) {
			throw new RuntimeException("this entity[" + entity.getClass() + "]'s id value is null");
		}

		List<KeyValue> columns = new ArrayList<KeyValue>();

		for (Property column : table.propertyMap.values()) {
			KeyValue kv = toColumn(column, entity);
			if (kv != null) {
				columns.add(kv);
			}
		}

		for (ManyToOne foreign : table.manyToOneMap.values()) {
			KeyValue kv = toForeignColumn(foreign, entity);
			if (kv != null) {
				columns.add(kv);
			}
		}

		// Returns null rather than an UPDATE with an empty SET.
		if (columns.size() == 0) {
			return null;
		}
		SqlInfo sql = new SqlInfo();

		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append(table.getTableName());
		sb.append(" SET ");
		for (KeyValue kv : columns) {
			sb.append(kv.getKey()).append("=?,");
			sql.addValue(kv.getValue());
		}
		sb.deleteCharAt(sb.length() - 1);

		// The id is bound last to match this final placeholder; the SET values come first, in
		// column order.
		sb.append(" WHERE ").append(table.getId().getColumn()).append("=?");
		sql.addValue(idValue);

		sql.setSql(sb.toString());
		return sql;
	}

	public static String buildCreateTable(Class<?> clazz)
	{
		TableInfo table = TableInfo.get(clazz);
		IdInfo id = table.getId();
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(table.getTableName());
		sb.append(" ( ");

		// An int or Integer id becomes an autoincrement INTEGER key, and every other id type
		// becomes a TEXT key. The other columns are declared without a type, which SQLite accepts.
		// E.g. an int "_id" and one field "name" give CREATE TABLE IF NOT EXISTS t ( "_id"
		// INTEGER PRIMARY KEY AUTOINCREMENT,"name" ).
		Class<?> clz = id.getDataType();
		if ((clz == Integer.TYPE) || (clz == Integer.class)) {
			sb.append("\"").append(id.getColumn()).append("\"").append("    INTEGER PRIMARY KEY AUTOINCREMENT,");
		} else {
			sb.append("\"").append(id.getColumn()).append("\"").append("    TEXT PRIMARY KEY,");
		}

		Collection<Property> fields = table.propertyMap.values();
		for (Property field : fields) {
			sb.append("\"").append(field.getColumn());
			sb.append("\",");
		}
		
		Collection<ManyToOne> foreignFields = table.manyToOneMap.values();
		for (ManyToOne foreign : foreignFields) {
			sb.append("\"").append(foreign.getColumn()).append("\",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(" )");
		return sb.toString();

	}

	/**
	 * A null value falls back to the field's default when that default is not blank. Otherwise the
	 * column is left out, so an insert gets the table default and an update leaves the stored
	 * value untouched.
	 */
	private static KeyValue toColumn(Property field, Object entity) {
		KeyValue kv = null;

		String column = field.getColumn();
		Object value = field.getValue(entity);
		if (value != null) {
			kv = new KeyValue(column, value);
		} else {
			String strDefaultValue = field.getDefaultValue();

			if ((strDefaultValue != null) && (strDefaultValue.trim().length() != 0))
				kv = new KeyValue(column, field.getDefaultValue());
		}
		return kv;
	}
	
	/**
	 * Stores the referenced object's id, not the object. For a ForeignLazyLoader the id is read
	 * through the declared foreign class's table info. The column is left out when the value, its
	 * id or the column name is null.
	 */
	private static KeyValue toForeignColumn(ManyToOne field, Object entity) {
		KeyValue kv = null;

		String column = field.getColumn();
		Object value = field.getValue(entity);
		if (value != null) {
			Object idvalue;
			if(value.getClass() == ForeignLazyLoader.class)
			{
				idvalue = TableInfo.get((Class<?>)field.getForeignClass()).getId().getValue(value);
			}
			else 
			{
				idvalue = TableInfo.get(value.getClass()).getId().getValue(value);
			}
			if(column != null && idvalue != null)
			{
				kv = new KeyValue(column, idvalue);
			}
		} 
		
		return kv;
	}

	public static String getTableName(Class<?> clazz) {
		String tableName = null;
		// Without @Table, or with a blank name, the table is named after the fully qualified class
		// with dots turned into underscores, e.g. com.a.B becomes com_a_B.
		Table table = (Table) clazz.getAnnotation(Table.class);
		if ((table == null) || (table.name().trim().length() == 0)) {
			tableName = clazz.getName().replace('.', '_');
		} else {
			tableName = table.name();
		}
		return tableName;
	}

	public static Field findIdField(Class<?> clazz) {
		Field idField = null;
		Field[] fields = clazz.getDeclaredFields();
		if (fields != null) {
			for (Field field : fields) {
				if (field.getAnnotation(Id.class) != null) {
					idField = field;
					break;
				}
			}
			if (idField == null) {
				for (Field field : fields) {
					if ("_id".equals(field.getName())) {
						idField = field;
						break;
					}
				}
			}
			if (idField == null) {
				for (Field field : fields) {
					if ("id".equals(field.getName())) {
						idField = field;
						break;
					}
				}
			}
		} else {
			throw new RuntimeException("this model[" + clazz + "] has no field");
		}
		return idField;
	}

	public static String getIdFieldName(Class<?> clazz) {
		Field idField = findIdField(clazz);
		if (idField == null) {
			return null;
		}
		return idField.getName();
	}

	public static List<Property> getColumnFields(Class<?> clazz)
	{
		List<Property> fields = new ArrayList<Property>();
		try {
			Field[] allFields = clazz.getDeclaredFields();
			final String idName = getIdFieldName(clazz);
			for (Field field : allFields) {
				// Transient fields, non-base types and the id field are left out; the statement
				// builders handle the id on their own.
				if ((!FieldUtils.isTransient(field)) && (FieldUtils.isBaseDataType(field)) && (!field.getName().equals(idName))) {
					Property fieldInfo = new Property();
					fieldInfo.setColumn(FieldUtils.getColumnName(field));
					fieldInfo.setFieldName(field.getName());
					fieldInfo.setDataType(field.getType());
					fieldInfo.setDefaultValue(FieldUtils.getDefaultValue(field));

					fieldInfo.setSetter(FieldUtils.getSetter(clazz, field));
					fieldInfo.setGetter(FieldUtils.getGetter(clazz, field));

					fieldInfo.setField(field);
					fields.add(fieldInfo);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return fields;
	}

	public static List<ManyToOne> getForeignFields(Class<?> clazz)
	{
		List<ManyToOne> fields = new ArrayList<ManyToOne>();
		try {
			Field[] allFields = clazz.getDeclaredFields();
			Field[] arrayOfField1;
			int j = (arrayOfField1 = allFields).length;
			for (int i = 0; i < j; i++) {
				Field field = arrayOfField1[i];
				if ((!FieldUtils.isTransient(field)) && (FieldUtils.isManyToOne(field))) {
					ManyToOne fieldInfo = new ManyToOne();
		            if(field.getType() == ForeignLazyLoader.class)
		            {
		                // For a ForeignLazyLoader field the foreign class is its second type
		                // argument; for any other field it is the field's own type.
		                Class<?> cls =  (Class<?>) ( (ParameterizedType)field.getGenericType() ).getActualTypeArguments()[1];
					    if(cls != null)
					    {
					    	fieldInfo.setForeignClass(cls);
					    }
		            }
		            else 
		            {
		            	fieldInfo.setForeignClass(field.getType());
		            }
					fieldInfo.setColumn(FieldUtils.getColumnName(field));
					fieldInfo.setFieldName(field.getName());
					fieldInfo.setDataType(field.getType());
					fieldInfo.setSetter(FieldUtils.getSetter(clazz, field));

					fieldInfo.setGetter(FieldUtils.getGetter(clazz, field));
					
					fields.add(fieldInfo);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return fields;
	}

	public static List<OneToMany> getOneToManyFields(Class<?> clazz)
	{
		List<OneToMany> list = new ArrayList<OneToMany>();
		try {
			Field[] allFields = clazz.getDeclaredFields();
			Field[] arrayOfField1;
			int j = (arrayOfField1 = allFields).length;
			for (int i = 0; i < j; i++) {
				Field field = arrayOfField1[i];
				if ((!FieldUtils.isTransient(field)) && (FieldUtils.isOneToMany(field))) {
					OneToMany oneToManyInfo = new OneToMany();

					oneToManyInfo.setColumn(FieldUtils.getColumnName(field));

					oneToManyInfo.setFieldName(field.getName());

					Type fc = field.getGenericType();
					// With one type argument, that argument is the element class; with more, the
					// second one is used. A raw type has no element class and is rejected.
					if ((fc instanceof ParameterizedType)) {
						ParameterizedType pt = (ParameterizedType) field.getGenericType();
						if(pt.getActualTypeArguments().length == 1)
						{
							Class<?> cls = (Class<?>) pt.getActualTypeArguments()[0];
							if (cls != null) {
							    oneToManyInfo.setOneClass(cls);
							}
						}
						else 
						{
							Class<?> cls = (Class<?>) pt.getActualTypeArguments()[1];
							if (cls != null) {
							    oneToManyInfo.setOneClass(cls);
							}
						}
					} else {
						throw new RuntimeException("getOneToManyList Exception:" + field.getName() + "'s type is null");
					}
					oneToManyInfo.setDataType(field.getType());

					oneToManyInfo.setSetter(FieldUtils.getSetter(clazz, field));

					oneToManyInfo.setGetter(FieldUtils.getGetter(clazz, field));
					list.add(oneToManyInfo);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return list;
	}

	public static float dpToPxScaled(float dp) {
		// Uses the context held by SdkManager, which must already be set.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				SdkManager.getInstance().getContext().getResources().getDisplayMetrics());
	}

	public static int ptToPxScaled(final float pt) {
		return Math.round(dpToPxScaled(pt * 0.96F));
	}

	public static float pxScaledToDp(final float px) {
		return dpToPxScaled(px * 0.96F);
	}

	public static int spToPx(final Context context, final float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncation rounds halves up for positive values, e.g. 15sp at
		// scaledDensity 1.5 is 22.5, giving 23px.
		return (int) (sp * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getResourceId(Context context, String resType, String name) throws ClassNotFoundException {

		try {

			String packageName = context.getPackageName();
			// getIdentifier returns 0 for an unknown name, and only then is the app's R class
			// searched by reflection. Nested classes are named like "pkg.R$drawable", so the part
			// after '$' is compared with resType. Returns 0 when nothing matches; a missing R
			// class is rethrown.
			int id = context.getResources().getIdentifier(name, resType, packageName);
			if (id == 0) {
				SdkManager.getInstance();
				Class clazz = Class.forName(packageName + ".R");

				Class[] classes = clazz.getClasses();
				Class desireClass = null;

				for (int i = 0; i < classes.length; ++i) {
					if (classes[i].getName().split("\\$")[1].equals(resType)) {
						desireClass = classes[i];
						break;
					}
				}

				if (desireClass != null) {
					try {
						// Resource ids are static fields, so the object argument to getInt is
						// ignored.
						return desireClass.getField(name).getInt(desireClass);
					} catch (IllegalAccessException e) {
						return id;
					} catch (NoSuchFieldException e) {
						return id;
					}
				}
			}

			return id;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Each element is read as an array [value, type]. The value is collected when type is 1 or 2,
	 * as a number or a string. Null input returns null. Empty inner
	 * arrays are skipped. A one-entry array makes get(1) throw, and the codes gathered so far are
	 * returned.
	 */
	public static List<String> parseMsgEmojiCodes(JSONArray contentJSONArray) {
		if (contentJSONArray == null) {
			return null;
		}
		List<String> resultList = new ArrayList<String>();
		try {
			for (int i = 0; i < contentJSONArray.length(); i++) {
				JSONArray keywordArray = contentJSONArray.getJSONArray(i);
				for (int j = 0; j < keywordArray.length(); j++) {
					if (keywordArray.getString(1).equals("1") || keywordArray.getString(1).equals("2")) {
						resultList.add(keywordArray.get(0).toString());
						break;
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.log("JSONException when getMsgEmojiCodes");
		}
		return resultList;
	}

	/**
	 * Uses the same [value, type] layout. Emoji entries become "[" + payload + "]", and the others
	 * are appended as plain text. Null input gives "", and empty inner arrays are skipped. A
	 * one-entry array ends parsing with the text built so far.
	 */
	public static String buildMsgContentString(JSONArray contentJSONArray)
	{
		if (contentJSONArray == null)
	    {
	      return "";
	    }
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < contentJSONArray.length(); i++) {
				JSONArray keywordArray = contentJSONArray.getJSONArray(i);
			    if (0 >= keywordArray.length())
		        {
		          continue;
		        }
				if ((keywordArray.getString(1).equals("1")) || (keywordArray.getString(1).equals("2")))
		        {
		          buffer.append("[" + SessionPayload.parse(keywordArray.get(0).toString()).payload + "]");
		        }
				else
		        {
				  buffer.append(keywordArray.get(0).toString());
		        }
			}
		} catch (JSONException e) {
			LogUtil.log("JSONException when getMsgContentCodeString");
		}
		return buffer.toString();
	}

	/**
	 * Splits text into plain String pieces and Emoji objects, keeping their order, e.g. "hi[a]x"
	 * with code "a" gives ["hi", emoji a, "x"]. A bracketed code not in emojiList stays inside the
	 * surrounding text, so "hi[b]" gives ["hi[b]"]. Codes compare with equals, so case matters.
	 * Empty text gives an empty list.
	 */
	public static List<Object> splitEmojiText(String txt, List<Emoji> emojiList)
	{
		List<Object> targets = new ArrayList<Object>();
		// Matches one bracketed run without nested brackets; flag 2 is Pattern.CASE_INSENSITIVE.
		Pattern p = Pattern.compile("\\[([^\\[\\]]+)\\]", 2);
		Matcher m = p.matcher(txt);
		int lastIndex = 0;

		while (m.find()) {
			for (int i = 0; i < emojiList.size(); i++) {
				if (m.group(1).equals(emojiList.get(i).getEmoCode())) {
					if (!txt.substring(lastIndex, m.start()).equals("")) {
						targets.add(txt.substring(lastIndex, m.start()));
					}
					targets.add(emojiList.get(i));
					lastIndex = m.end();
					break;
				}
			}
		}
	    
		if (lastIndex < txt.length()) {
			targets.add(txt.substring(lastIndex));
		}
	    
	    return targets;
	}

	/**
	 * Parses a fixed package description and writes the package and its emojis through EmojiDao on
	 * every call. If parsing fails, the empty package built above is passed on instead.
	 */
	public static EmojiPackage buildPresetPackage()
	{
		EmojiPackage ep = new EmojiPackage();
		String presetPackJsonString = "{\"guid\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"name\":\"精选表情\",\"banner\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/banner/1469097895308_750x400.jpg\",\"intro\":\"超多表情助你聊天嗨到爆！卖萌傲娇萌贱都可以，骚年，约么？\",\"briefIntro\":\"卖萌傲娇萌贱都可以\",\"copyright\":\"StickerLab\",\"author\":\"StickerLab\",\"createtime\":1469004803000,\"updatetime\":1469185163000,\"emoticions\":[{\"guid\":\"4807642f75174ded87f8cf2dfa25d4b8\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703328_01.png\",\"tags\":null,\"keyword\":[{\"guid\":\"25f844f034214975b324449266c12bbb\",\"category\":\"联想关键词\",\"text\":\"伤心\",\"createtime\":1467882813000,\"emoji\":null}],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"Hi\",\"emo_code\":\"mrdh\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703228_01.gif\",\"is_emoji\":false,\"display_order\":1,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"e0eb4552ad2d4d3eab41e73e51f73c3c\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703564_02.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"爱你\",\"emo_code\":\"mrdqq\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703550_02.gif\",\"is_emoji\":false,\"display_order\":2,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"4c6cfc514ce44b66b8d1906752e48189\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004704105_03.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"鼓掌\",\"emo_code\":\"mrdbgz\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703844_03.gif\",\"is_emoji\":false,\"display_order\":3,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"a2603b97a9b849fdae7cca43ec89d754\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004704713_04.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"生气\",\"emo_code\":\"mrdsq\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004704339_04.gif\",\"is_emoji\":false,\"display_order\":4,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"3c0936d2ea9e42cc98c6f6daa1964aa7\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004705332_05.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"送花\",\"emo_code\":\"mrdsh\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004705032_05.gif\",\"is_emoji\":false,\"display_order\":5,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"4c6fc4bb60534924b4354fdd1d2f301b\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004705657_06.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"泪奔\",\"emo_code\":\"mrdlb\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004705573_06.gif\",\"is_emoji\":false,\"display_order\":6,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"23d100e0e8a847a4b68016b0d08b1d52\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004706182_07.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"红包\",\"emo_code\":\"mrdfhb\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004706004_07.gif\",\"is_emoji\":false,\"display_order\":7,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"5d1bbeb9838a45d9bb1bd0385e6bd8f3\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004706669_08.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"惊吓\",\"emo_code\":\"mrdjx\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004706641_08.gif\",\"is_emoji\":false,\"display_order\":8,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null}],\"type\":\"dynamic\",\"cover\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/cover/1469097865862_240x240.png\",\"promotion\":0,\"preload\":\"\",\"source\":\"\",\"industry\":\"\",\"chat_icon\":\"http://static.stickers.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/chaticon/1469004682730_50x50.png\",\"is_emoji\":false,\"recommend_pic\":\"\",\"sale_area\":\"\",\"show_copyright\":false}";
		try {
			JSONObject jsonObject = new JSONObject(presetPackJsonString.replace("http://static.stickers.example", ServerOrigin.apply("http://static.stickers.example")));
			ep = parsePackage(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		registerPackage(ep);
		return ep;
	}

	/**
	 * Works like buildPresetPackage, with a second fixed package.
	 */
	public static EmojiPackage buildGreatestHitsPackage()
	{
		EmojiPackage ep = new EmojiPackage();
		
	    String jsonString = "{\"guid\":\"09584e826b864bc2a6aeba08b61cae36\",\"name\":\"GREATEST HITS\",\"banner\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/banner/1470819602290_750x400.jpg\",\"intro\":\"Zing, Hi, Well done! All the popular stickers here to help you be a phat talker.\",\"briefIntro\":\"\",\"copyright\":\"Emotica\",\"author\":\"Emotica\",\"createtime\":1468925733000,\"updatetime\":1470819652000,\"emoticions\":[{\"guid\":\"48e17b19b10e49aea659c41b4fe2d631\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817951107_01.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"bye\",\"emo_code\":\"hwjxzj\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817951026_01.gif\",\"is_emoji\":false,\"display_order\":1,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"bc8733d0da7b40528634ecc1bca3bec0\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817951478_02.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"sorry\",\"emo_code\":\"hwjxdbq\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817951384_02.gif\",\"is_emoji\":false,\"display_order\":2,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"306232b6332a4ea7b3e088cc302e4c24\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817951798_03.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"kiss\",\"emo_code\":\"hwjxqq\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817951693_03.gif\",\"is_emoji\":false,\"display_order\":3,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"7b221624f567440f8ee9317ba70d9247\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817952099_04.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"goodnight\",\"emo_code\":\"hwjxwa\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817952005_04.gif\",\"is_emoji\":false,\"display_order\":4,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"8fe6b486eea940c5a3daa5d6239e0f3e\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817952437_05.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"hello\",\"emo_code\":\"hwjxnh\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817952326_05.gif\",\"is_emoji\":false,\"display_order\":5,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"81cea6951aac483a8947f8295f3eb7eb\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817952810_06.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"yes\",\"emo_code\":\"hwjxdd\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817952566_06.gif\",\"is_emoji\":false,\"display_order\":6,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"d44e3aba9dd84eb08eef8357e8205055\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817953377_07.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"good\",\"emo_code\":\"hwjxbd\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817953104_07.gif\",\"is_emoji\":false,\"display_order\":7,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null},{\"guid\":\"525e2beeb1794a6daed5484c48ae2030\",\"thumbail\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/thumicon/1470817953656_08.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"LOL\",\"emo_code\":\"hwjxdx\",\"main_image\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/mainicon/1470817953632_08.gif\",\"is_emoji\":false,\"display_order\":8,\"package_id\":\"09584e826b864bc2a6aeba08b61cae36\",\"sdk_type\":null,\"is_trend\":null}],\"type\":\"static\",\"cover\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/cover/1470819621309_240x240.png\",\"promotion\":0,\"preload\":\"\",\"source\":\"\",\"industry\":\"\",\"chat_icon\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/chaticon/1470819630489_50x50.png\",\"is_emoji\":false,\"recommend_pic\":\"http://static.stickers.example/@/emoticonPacket/09584e826b864bc2a6aeba08b61cae36/recommendPic/1470819625926_262x262.png\",\"sale_area\":\"\",\"show_copyright\":false}";
		try {
			JSONObject jsonObject = new JSONObject(jsonString.replace("http://static.stickers.example", ServerOrigin.apply("http://static.stickers.example")));
			ep = parsePackage(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		registerPackage(ep);
		return ep;
	}

	/**
	 * Saves the package before its emojis; getEmojis must not be null.
	 */
	private static void registerPackage(EmojiPackage emojiPkg) {
		EmojiDao ed = EmojiDao.getInstance();
		ed.saveEmojiPackage(emojiPkg);
		for (int j = 0; j < emojiPkg.getEmojis().size(); j++) {
			ed.saveEmoji((Emoji) emojiPkg.getEmojis().get(j));
		}
	}

	/**
	 * Copies only keys that are present and non-null, so absent ones keep the EmojiPackage
	 * defaults. Every parsed package is marked default "1" with tab type "2", whatever the JSON
	 * says.
	 */
	private static EmojiPackage parsePackage(JSONObject object) throws JSONException {
		EmojiPackage em = new EmojiPackage();
		if (!object.isNull("guid")) {
			em.setGuid(object.getString("guid"));
		}
		if (!object.isNull("name")) {
			em.setName(object.getString("name"));
		}
		if (!object.isNull("banner")) {
			em.setBanner(object.getString("banner"));
		}
		if (!object.isNull("intro")) {
			em.setIntro(object.getString("intro"));
		}
		if (!object.isNull("copyright")) {
			em.setCopyright(object.getString("copyright"));
		}
		if (!object.isNull("author")) {
			em.setAuthor(object.getString("author"));
		}
		if (!object.isNull("createtime")) {
			em.setCreatetime(new Date(object.getLong("createtime")));
		}
		if (!object.isNull("updatetime")) {
			em.setUpdatetime(new Date(object.getLong("updatetime")));
		}
		if (!object.isNull("display_order")) {
			em.setDisplayOrder(object.getInt("display_order"));
		}
		if (!object.isNull("emoticions")) {
			em.setEmojis(parseEmojiList(object.getJSONArray("emoticions")));
		}
		if (!object.isNull("type")) {
			em.setType(object.getString("type"));
		}
		if (!object.isNull("chat_icon")) {
			em.setChatIcon(object.getString("chat_icon"));
		}
		if (!object.isNull("cover")) {
			em.setCover(object.getString("cover"));
		}
		if (!object.isNull("promotion")) {
			em.setPromotion(object.getInt("promotion"));
		}
		if (!object.isNull("is_emoji")) {
			em.setIs_emoji(object.getBoolean("is_emoji"));
		}
		if (!object.isNull("recommend_pic")) {
			em.setRecommend_pic(object.getString("recommend_pic"));
		}
		if (!object.isNull("md5_code")) {
			em.setMd5(object.getString("md5_code"));
		}
		if (!object.isNull("preload")) {
			em.setPreload(object.getString("preload"));
		}
		if (!object.isNull("restrict_region")) {
			em.setRestrict_region(object.getString("restrict_region"));
		}
	    
		em.setIsDefaultPackage("1");
		em.setTab_type("2");
		return em;
	}

	/**
	 * guid, emo_text, emo_code and thumbail are required; getString throws JSONException when one
	 * is missing. emo_text is trimmed. Null input returns null.
	 */
	private static List<Emoji> parseEmojiList(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		List<Emoji> emoList = new ArrayList<Emoji>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Emoji tmpEmoji = null;
			if (object == null) {
				// A missing entry is kept as null in the list.
				tmpEmoji = null;
			} else {
				tmpEmoji = new Emoji();
				tmpEmoji.setGuid(object.getString("guid"));
				tmpEmoji.setEmoText(object.getString("emo_text").trim());
				tmpEmoji.setEmoCode(object.getString("emo_code"));
				tmpEmoji.setThumbail(object.getString("thumbail"));
				if (!object.isNull("main_image")) {
					tmpEmoji.setMainImage(object.getString("main_image"));
				}
				if (!object.isNull("package_id") && object.get("package_id") != null) {
					tmpEmoji.setPackageId(object.getString("package_id"));
				}
	              
				if (!object.isNull("is_emoji")) {
					tmpEmoji.setIsEmoji(object.getBoolean("is_emoji"));
				}
			}
			emoList.add(tmpEmoji);
		}
		return emoList;
	}

	// Adds the first four of the given columns.
	public static void addColumns(SQLiteDatabase db, Class<?> clazz, String[] columns) {
		// columns must hold at least four entries.
		for (int j = 0; j < 4; j++) {
			addColumn(db, clazz, columns[j]);
		}
	}

	public static void addColumn(SQLiteDatabase db, Class<?> clazz, String column) {
		// The column text goes into ALTER TABLE as written and is also what hasColumn searches
		// for.
		String sql = "ALTER TABLE " + getTableName(clazz) + " ADD COLUMN " + column;
		if (!hasColumn(db, column, clazz)) {
			db.execSQL(sql);
		}
	}

	/**
	 * Whether a stored CREATE statement defines the column: its name, quoted or not, as a whole
	 * column definition start. A null statement defines none.
	 */
	public static boolean definesColumn(String createSql, String column)
	{
		return createSql != null && Pattern.compile("[(,]\\s*\"?" + Pattern.quote(column.trim()) + "\"?(?=[\\s,)])")
				.matcher(createSql).find();
	}

	/**
	 * Creates the table from the class first when it is missing, so checking for a column also has
	 * that side effect. The check looks for a whole column name, quoted or not, in the stored CREATE
	 * statement, so "name" is not found in "nickname".
	 */
	private static boolean hasColumn(SQLiteDatabase db, String columnName, Class<?> clazz)
	{
		if (!tableExists(TableInfo.get(clazz), db)) {
			db.execSQL(buildCreateTable(clazz));
		}
		String table = getTableName(clazz);
		boolean hasColumn = false;
		String sql = "select sql from sqlite_master where type = 'table' and name = '%s'";
		String tablename = table;
	    
		Cursor cursor = db.rawQuery(String.format(sql, new Object[] { tablename }), null);
		String table_sql = null;
		try {
			if ((cursor != null) && (cursor.moveToFirst())) {
				int index = cursor.getColumnIndex("sql");
				table_sql = cursor.getString(index);

			}
			if (definesColumn(table_sql, columnName)) {
				hasColumn = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	    
		return hasColumn;
	}

	/**
	 * A positive answer is cached on the TableInfo, and later calls skip the query even if the
	 * table is dropped afterwards. A missing table is not cached. A failed query is logged and
	 * reported as absent.
	 */
	private static boolean tableExists(TableInfo table, SQLiteDatabase db) {
		if (table.isChecked()) {
			return true;
		}
		boolean found = false;
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + table.getTableName() + "' ";
			cursor = db.rawQuery(sql, null);
			if ((cursor != null) && (cursor.moveToNext())) {
				int count = cursor.getInt(0);
				if (count > 0) {
					found = true;
					table.setChecked(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}
	/**
	 * Runs the cache move only while the stored version is 0, and always stores version 2 at the
	 * end. Packages skipped here are therefore not retried on a later call.
	 */
	public static void syncEmojiCache(Context context) {
		EmojiPrefs emojiPrefs = EmojiPrefs.getInstance();
		int currentVersion = emojiPrefs.getSdkVersion();
		if (currentVersion == 0) {
			List<EmojiPackage> packages = EmojiDao.getInstance().getEmojiPackages();
			if ((packages != null) && (packages.size() > 0)) {
				for (int i = 0; i < packages.size(); i++) {
					String path = context.getCacheDir().getPath() + File.separator + "mmemoji_cache" + File.separator + ((EmojiPackage) packages.get(i)).getGuid();
					String ppath = context.getFilesDir().getPath() + File.separator + "mmemoji_cache" + File.separator + ((EmojiPackage) packages.get(i)).getGuid();
					List<Emoji> emojis = EmojiDao.getInstance().getEmojisByPackage(((EmojiPackage) packages.get(i)).getGuid());
					if ((emojis != null) && (emojis.size() > 0)) {
						// Only the first emoji's image path is checked. When it lies under the
						// cache directory, the whole package is treated as still living in the
						// cache.
						if ((!TextUtils.isEmpty(((Emoji) emojis.get(0)).getPathofImage()))
								&& (((Emoji) emojis.get(0)).getPathofImage().startsWith(path))) {
	                        
							// Each emoji needs a thumbnail and a main image in the cache.
							boolean hasSpace = AppUtils.getFileCount(new File(path)) >= emojis.size() * 2;
	                      
							if (hasSpace) {
								// Copies the cache directory into the files directory. Then each
								// emoji's thumbnail (type 1), its main image (type 2) and the
								// package chat icon (type 0) are pointed at the new location and
								// saved.
								FileUtil.copyRecursive(new File(path), new File(ppath));
								for (int j = 0; j < emojis.size(); j++) {
									Emoji emoji = (Emoji) emojis.get(j);
									emoji.setPathofThumb(FileUtil.getCachePath(context, ((EmojiPackage) packages.get(i)).getGuid(), emoji.getGuid(), 1));
	                                
									emoji.setPathofImage(FileUtil.getCachePath(context, ((EmojiPackage) packages.get(i)).getGuid(), emoji.getGuid(), 2));
	                                
									EmojiDao.getInstance().saveEmoji(emoji);
								}
	                            
								((EmojiPackage) packages.get(i)).setPathofchatIcon(FileUtil.getCachePath(context, ((EmojiPackage) packages.get(i)).getGuid(), "", 0));
	                            
								EmojiDao.getInstance().saveEmojiPackage((EmojiPackage) packages.get(i));
							} else {
								EmojiPackage currentPackage = (EmojiPackage) packages.get(i);
	                            
								if (AppUtils.isLowStorage()) {
									continue;
								}
								currentPackage.setEmojis(emojis);
								// A package whose default flag is "0" takes the local download
								// path; any other value takes the regular one.
								boolean isLocalPackage = currentPackage.getIsDefaultPackage().equals("0");
								if (isLocalPackage) {
									EmojiDownloader.getInstance().downloadPackageQuick(currentPackage);
								} else {
									EmojiDownloader.getInstance().downloadPackage(currentPackage);
								}
							}
						}
					}
				}
			}
		}
		EmojiPrefs.getInstance().setSdkVersion(2);
	}

	/**
	 * The chat icon path (type 0) is set only for downloaded packages. Every converted package is
	 * marked default "1". Emojis go through toEmojis, so a null list stays null.
	 */
	public static EmojiPackage toEmojiPackage(Context context, StickerPackage packponse, boolean downloaded) {
		EmojiPackage target = new EmojiPackage();

		target.setBanner(packponse.getBanner());

		target.setChatIcon(packponse.getChatIcon());
		if (downloaded) {
			target.setPathofchatIcon(FileUtil.getCachePath(context, packponse.getGuid(), "", 0));
		}

		target.setCopyright(packponse.getCopyright());

		target.setAuthorGUID(packponse.getAuthorGuid());
		target.setAuthorName(packponse.getAuthorName());
		target.setAuthorIcon(packponse.getAuthorIcon());
		target.setAuthorDescription(packponse.getAuthorDescription());

		target.setCover(packponse.getCover());

		target.setCreatetime(packponse.getCreateTime());

		target.setDisplayOrder(packponse.getDisplayOrder());

		target.setGuid(packponse.getGuid());

		target.setIntro(packponse.getIntro());

		target.setName(packponse.getName());

		target.setType(packponse.getType());

		target.setUpdatetime(packponse.getUpdateTime());

		target.setIshaddown(downloaded);

		target.setIsDefaultPackage("1");

		target.setPromotion(packponse.getPromotion());

		target.setIs_emoji(packponse.isEmoji());

		target.setRecommend_pic(packponse.getRecommendPic());

		target.setPreload(packponse.getPreload());
		
		target.setEmojis(toEmojis(packponse.getEmojis()));
		
		return target;
	}

	public static Emoji toEmoji(Emoji2 reponse) {
		Emoji target = new Emoji();
		target.setGuid(reponse.getGuid());
		target.setEmoCode(reponse.getEmoCode());
		// getEmoText must not be null; the text is trimmed as in parseEmojiList.
		target.setEmoText(reponse.getEmoText().trim());
		target.setMainImage(reponse.getMainImage());
		target.setThumbail(reponse.getThumbnail());
		if (reponse.getPackageId() != null) {
			target.setPackageId(reponse.getPackageId());
		}

		target.setIsEmoji(reponse.isEmoji());
		return target;
	}

	/**
	 * Null in gives null out; order is kept.
	 */
	public static List<Emoji> toEmojis(List<Emoji2> list) {
		if (list != null) {
			List<Emoji> targetList = new ArrayList<Emoji>();
			for (int i = 0; i < list.size(); i++) {
				Emoji2 reponse = (Emoji2) list.get(i);
				Emoji target = toEmoji(reponse);
				targetList.add(target);
			}
			return targetList;
		}
		return null;
	}

	public static List<EmojiPackage> toEmojiPackages(Context context, List<StickerPackage> list) {
		// Every package converted here is marked as downloaded.
		return toEmojiPackagesWithFlag(context, list, Boolean.valueOf(true));
	}

	public static List<EmojiPackage> toEmojiPackagesWithFlag(Context context, List<StickerPackage> list, Boolean downloaded) {
		if (list != null) {
			List<EmojiPackage> targetList = new ArrayList<EmojiPackage>();
			for (int i = 0; i < list.size(); i++) {
				StickerPackage reponse = (StickerPackage) list.get(i);
				// downloaded is unboxed for each package and must not be null. A null list returns
				// null.
				EmojiPackage target = toEmojiPackage(context, reponse, downloaded.booleanValue());
				targetList.add(target);
			}
			return targetList;
		}
		return null;
	}

	public static PackageCategoryBean toCategoryBean(Context context, Category category) {
		PackageCategoryBean target = new PackageCategoryBean();
		target.setGuid(category.getGuid());
		target.setCategoryName(category.getName());
		target.setCodeField(category.getCode());
		target.setActive(category.getIsActive());
		// Category packages are converted as downloaded.
		target.setEmojiPackages(toEmojiPackages(context, category.getStickerPackages()));
		return target;
	}

	@SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
	    throw (T)t;
	}
}
