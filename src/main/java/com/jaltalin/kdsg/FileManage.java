/*
 * Static helpers for files given by path: they test existence, read a whole file as UTF-8 text,
 * overwrite a file with UTF-8 text and delete recursively. No method throws to its caller. A
 * failed read gives an empty string, and a failed write only prints its stack trace.
 */
package com.jaltalin.kdsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under the game's resources folder (scpay.scGetResourcesPath()).
 */
public class FileManage {

	//路径存在，且是文件夹(isFolder)或文件
	public static boolean fileIsExists(String path, boolean isFolder) {
		File file = new File(path);
		return isFolder ? file.isDirectory() : file.isFile();
	}

	//读取整个文件，读不到时返回""
	public static String readSDFile(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop ends at end of stream, where read returns -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The bytes are decoded once, over the whole buffer, so a multibyte character split
			// across two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	//写入文件(覆盖)，缺少的上级文件夹一并创建
	public static void writeSDFile(String path, String text) {
		File parent = new File(path).getParentFile();
		if (parent != null) {
			// The result of mkdirs is ignored. If it fails, opening the stream below throws and is
			// caught.
			parent.mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//删除文件；文件夹则清空，deleteThisPath时连同文件夹本身删除
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are always deleted, folders included, so this folder is empty by
					// the time it is deleted.
					deleteFolderFile(child.getPath(), true);
				}
			}
			if (deleteThisPath) {
				file.delete();
			}
		} else {
			// A path that does not exist also lands here, and delete then just returns false.
			file.delete();
		}
	}
}
