/*
 * Extracts every entry of a zip archive under folderPath, creating directories as needed and
 * overwriting files that already exist there.
 */
package com.mellador.vpnClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 解压zip文件(安装包)到指定目录 */
public class ZipUtils {

	public static void upZipFile(File zipFile, String folderPath) throws IOException
	{
		ZipFile zf = new ZipFile(zipFile);
		try
		{
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = entries.nextElement();
				File desFile = new File(folderPath, entry.getName());
				if (entry.isDirectory())
				{
					desFile.mkdirs();
					continue;
				}
				// A file entry can come before any directory entry for its folder, so the parent
				// directories are created here first.
				desFile.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(desFile);
				byte[] buffer = new byte[4096];
				int realLength;
				while ((realLength = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, realLength);
				}
				in.close();
				out.close();
			}
		}
		finally
		{
			// The archive is closed in finally even when an entry fails to extract.
			zf.close();
		}
	}
}
