/*
 * Static helpers that move text and bytes between the app's bundled assets, its private files
 * directory and arbitrary file paths; CleanDBUtils calls copyAssetFile and later getFileString to
 * read asset data it has placed in the files directory. Every method catches I/O errors, prints
 * the stack trace and carries on instead of throwing, so callers get an empty string, a null array
 * or a missing file rather than an exception.
 */
package com.lib.clean;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {


	/**
	 * Overwrites the file at path with content, first creating the file and its immediate parent
	 * directory if they are missing; a failed creation is only logged and the FileWriter is still
	 * attempted.
	 */
	public static void write(String path, String content) {
		File file = new File(path);
		File paren = file.getParentFile();
		if (!paren.exists()) {
			paren.mkdir();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
                }
			}
		}
	}

	/**
	 * Copies the named asset byte for byte into getFilesDir()/fileName in 1 KB chunks, replacing
	 * any file already there.
	 */
	public static void copyAssetFile(Context context, String fileName) {
		InputStream myInput = null;
		FileOutputStream myOutput = null;
		try {
			myInput = context.getAssets().open(fileName);
			myOutput = new FileOutputStream(context.getFilesDir() + "/"
					+ fileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) != -1)
				myOutput.write(buffer, 0, length);
			myOutput.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (myInput != null)
					myInput.close();
				if (myOutput != null)
					myOutput.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}


	/**
	 * Reads the asset as text in the platform default charset; every line gets a trailing "\n", so
	 * "a\r\nb" becomes "a\nb\n". On failure it returns whatever was read before the error.
	 */
	public static String getAssetsFileString(Context context, String fileName) {
		StringBuilder mStringBuilder = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				mStringBuilder.append(line + "\n");
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mStringBuilder.toString();
	}


	/**
	 * Same line-by-line read as getAssetsFileString, but from a file on disk.
	 */
	public static String getFileString(File file) {
		StringBuilder mStringBuilder = new StringBuilder();

		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			String line;
			while ((line = bf.readLine()) != null) {
				mStringBuilder.append(line + "\n");
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mStringBuilder.toString();
	}

	/**
	 * Returns the whole asset as a byte array, read 100 bytes at a time; returns null if opening
	 * or reading fails.
	 */
	public static byte[] getAssetsFileBytes(Context context, String fileName) {
		byte[] bytes = null;
		StringBuilder mStringBuilder = new StringBuilder();
		try {
			InputStream inputReader = context.getAssets().open(fileName);
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[100];
			int len = 0;
			while ((len = inputReader.read(buffer, 0, 100)) > 0) {
				arrayOutputStream.write(buffer, 0, len);
			}
			inputReader.close();
			return arrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Writes the whole array to path in one call, replacing any existing content.
	 */
	public static void whiteFileByBytes(String path, byte[] bytes) {
		InputStream stream = new ByteArrayInputStream(bytes);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(new File(path));

			outputStream.write(bytes);
			outputStream.close();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
