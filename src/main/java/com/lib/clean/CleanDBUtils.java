/*
 * Lazily loads four lookup tables from bundled assets and keeps them in a process-wide singleton.
 * Each getter first calls its init method, which returns at once if the table already holds
 * entries. Otherwise the init method copies an asset into the files directory and passes it to
 * ZipUtils.upZipSelectedFile with a target name. It then reads the text file of that name, splits
 * it into tab-separated rows, rebuilds the table and deletes both temporary files. Getters and
 * init methods synchronize on the one instance, so loads do not interleave, and replacePath and
 * regPath turn stored paths into concrete ones.
 */
package com.lib.clean;

import android.content.Context;

import com.lib.clean.model.PathModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CleanDBUtils {

	/**
	 * Maps a package name to its list of path entries; this one is filled by initCaches and the
	 * next by initJunks.
	 */
	private ConcurrentHashMap<String, ArrayList<PathModel>> caches = new ConcurrentHashMap<String, ArrayList<PathModel>>();
	private ConcurrentHashMap<String, ArrayList<PathModel>> junks = new ConcurrentHashMap<String, ArrayList<PathModel>>();
	private ArrayList<PathModel> ads = new ArrayList<PathModel>();
	private ArrayList<String> apks = new ArrayList<String>();

	/**
	 * Created on the first getInstance call with the Context passed then; Context arguments on
	 * later calls are ignored.
	 */
	private static CleanDBUtils mCleanDBUtils;
	private Context mContext;

	private CleanDBUtils(Context context) {
		this.mContext = context;
	}

	public synchronized static CleanDBUtils getInstance(Context context) {
		if (mCleanDBUtils == null) {
			mCleanDBUtils = new CleanDBUtils(context);
		}
		return mCleanDBUtils;
	}

	/**
	 * Returns the live map itself, so changes made by a caller are seen by every later caller.
	 */
	public synchronized ConcurrentHashMap<String, ArrayList<PathModel>> getCaches() {
		initCaches();
		return caches;
	}

	public synchronized ConcurrentHashMap<String, ArrayList<PathModel>> getJunks() {
		initJunks();
		return junks;
	}

	public synchronized ArrayList<PathModel> getAds() {
		initAds();
		return ads;
	}

	public synchronized ArrayList<String> getApks() {
		initApks();
		return apks;
	}

	/**
	 * Rows here are package, a label checked for Chinese, name, then path. Outside a Chinese
	 * locale, rows whose label contains Chinese are skipped. If nothing loads, the map stays empty
	 * and the next call tries the whole load again.
	 */
	private synchronized void initCaches() {
		if (caches != null && caches.size() > 0) {
			return;
		}
		try {
			AssetsUtils.copyAssetFile(mContext, "caz");
			File dzFile = new File(mContext.getFilesDir(), "caz");
			ZipUtils.upZipSelectedFile(dzFile, dzFile.getParent(), "cache");
			String all = AssetsUtils.getFileString(new File(dzFile.getParent(),
					"cache"));
			String[] lines = all.split("\n");
			if (lines.length > 0) {
				caches = new ConcurrentHashMap<String, ArrayList<PathModel>>();
				boolean isZH = Locale.getDefault().getLanguage()
						.equalsIgnoreCase("zh");
				for (String s : lines) {
					String[] splis = s.split("\t");
					if (!isZH && isContainChinese(splis[1])) {
						continue;
					}

					String packname = splis[0];
					// The list is put back after each add because a newly created list is not in
					// the map until that put.
					ArrayList<PathModel> cs = caches.get(packname);
					if (cs == null) {
						cs = new ArrayList<PathModel>();
					}
					PathModel mCacheModel = new PathModel();
					mCacheModel.name = splis[2];
					mCacheModel.path = splis[3];

					// Expands "@1", "@2" or "@3" prefixes against this row's package folder under
					// Android/data.
					mCacheModel.path = replacePath(mCacheModel.path, packname);
					cs.add(mCacheModel);
					caches.put(packname, cs);
				}
			}
			new File(mContext.getFilesDir(), "caz").delete();
			new File(mContext.getFilesDir(), "cache").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One path per line, with exact duplicate lines dropped; contains scans the list, so the cost
	 * grows with the square of the line count.
	 */
	private synchronized void initApks() {
		if (apks != null && apks.size() > 0) {
			return;
		}
		try {
			AssetsUtils.copyAssetFile(mContext, "akz");
			File dzFile = new File(mContext.getFilesDir(), "akz");
			ZipUtils.upZipSelectedFile(dzFile, dzFile.getParent(), "apkpath");
			String all = AssetsUtils.getFileString(new File(dzFile.getParent(),
					"apkpath"));
			String[] lines = all.split("\n");
			if (lines.length > 0) {
				apks = new ArrayList<String>();
				for (String s : lines) {
					if (apks.contains(s)) {
						continue;
					}

					apks.add(s);
				}
			}
			new File(mContext.getFilesDir(), "akz").delete();
			new File(mContext.getFilesDir(), "apkpath").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row is path then name; rows keep file order and duplicates are kept.
	 */
	private synchronized void initAds() {
		if (ads != null && ads.size() > 0) {
			return;
		}
		try {
			AssetsUtils.copyAssetFile(mContext, "adz");
			File dzFile = new File(mContext.getFilesDir(), "adz");
			ZipUtils.upZipSelectedFile(dzFile, dzFile.getParent(), "custompath");
			String all = AssetsUtils.getFileString(new File(dzFile.getParent(),
					"custompath"));
			String[] lines = all.split("\n");
			if (lines.length > 0) {
				ads = new ArrayList<PathModel>();
				for (String s : lines) {
					String[] splis = s.split("\t");

					PathModel model = new PathModel();
					model.path = splis[0];
					model.name = splis[1];
					ads.add(model);
				}
			}
			new File(mContext.getFilesDir(), "adz").delete();
			new File(mContext.getFilesDir(), "custompath").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows here are name, package, then path. Rows with fewer than three columns, or with a
	 * Chinese name outside a Chinese locale, are skipped before the list is put, so such a package
	 * may get no entry at all.
	 */
	private synchronized void initJunks() {
		if (junks != null && junks.size() > 0) {
			return;
		}
		try {
			AssetsUtils.copyAssetFile(mContext, "apz");
			File dzFile = new File(mContext.getFilesDir(), "apz");
			ZipUtils.upZipSelectedFile(dzFile, dzFile.getParent(), "app");
			String all = AssetsUtils.getFileString(new File(dzFile.getParent(),
					"app"));
			String[] lines = all.split("\n");

			if (lines.length > 0) {
				junks = new ConcurrentHashMap<String, ArrayList<PathModel>>();

				boolean isZH = Locale.getDefault().getLanguage()
						.equalsIgnoreCase("zh");
				for (String s : lines) {
					String[] splis = s.split("\t");
					String packname = splis[1];
					ArrayList<PathModel> cs = junks.get(packname);
					if (cs == null) {
						cs = new ArrayList<PathModel>();
					}
					PathModel mCacheModel = new PathModel();
					mCacheModel.name = splis[0];
					if (!isZH && isContainChinese(mCacheModel.name)) {
						continue;
					}
					if (splis.length > 2) {
						mCacheModel.path = splis[2];
					} else {
						continue;
					}
					cs.add(mCacheModel);

					junks.put(packname, cs);
				}
			}
			new File(mContext.getFilesDir(), "apz").delete();
			new File(mContext.getFilesDir(), "app").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True if any character falls in the CJK Unified Ideographs range U+4E00 to U+9FA5; a new
	 * Pattern is compiled on every call.
	 */
	public static boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	public String replacePath(String path, String packname) {
		char type = path.charAt(0);
		char s = path.charAt(1);
		StringBuilder sb = null;
		String cachePath = "/Android/data/" + packname + "/cache";
		String filesPath = "/Android/data/" + packname + "/files";
		String sddataPath = "/Android/data/" + packname + "/";
		if (type != '@') {
			return path;
		}

		switch (s) {
		case '1':
			sb = new StringBuilder(cachePath.length() + path.length() - 2)
					.append(cachePath).append(path.substring(2));
			break;
		case '2':
			sb = new StringBuilder(filesPath.length() + path.length() - 2)
					.append(filesPath).append(path.substring(2));
			break;
		case '3':
			sb = new StringBuilder(sddataPath.length() + path.length() - 2)
					.append(sddataPath).append(path.substring(2));
			break;
		default:
			return path;
		}
		return sb.toString();
	}

	/**
	 * Expands one "<<<" marker into every existing path it matches. Text before the marker is a
	 * directory under parentPath; text after it, up to the next "/", is a regex tested against
	 * each child name. For "a/<<<\d+/b", parentPath/a is listed and a child "42" yields
	 * parentPath/a/42/b if that exists. A path without a marker gives an empty list.
	 */
	public static ArrayList<String> regPath(String parentPath, String path) {
		ArrayList<String> paths = new ArrayList<String>();

		if (!path.contains("<<<")) {
			return paths;
		}
		int index = path.indexOf("<<<");
		String flagPath = path.substring(0, index);
		String name = path.substring(path.indexOf("<<<") + 3, path.length());
		// With no "/" after the marker, or one right at its start, the whole remainder is kept as
		// the pattern.
		if (name.indexOf("/") > 0) {
			name = name.substring(0, name.indexOf("/"));
		}
		if (new File(parentPath, flagPath).exists()) {
			File[] fs = new File(parentPath, flagPath).listFiles();
			if (fs != null && fs.length > 0) {
				for (File f : fs) {
					try {
						// An invalid regex throws here; the catch logs it and moves on to the next
						// child.
						if (f.getName().matches(name)) {
							// Substitutes the real child name for the marker and its pattern,
							// keeping the text before and after it.
							String newPath = path.replace("<<<" + name, f.getName());
							if (new File(parentPath, newPath).exists()) {
								paths.add(new File(parentPath, newPath)
										.getAbsolutePath());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return paths;

	}

}
