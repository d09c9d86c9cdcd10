/*
 * Runs a command, in workdirectory when it is non-null, and returns everything it prints, stdout
 * and stderr together, as one string.
 */
package com.mellador.vpnClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** 在指定目录下执行命令，返回命令的输出 */
public class CMDExecute {

	public synchronized String run(String[] command, String workdirectory) throws IOException
	{
		ProcessBuilder builder = new ProcessBuilder(command);
		if (workdirectory != null)
		{
			builder.directory(new File(workdirectory));
		}
		// The two streams are merged so that the single read loop below drains both of them.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		InputStream in = process.getInputStream();
		StringBuilder result = new StringBuilder();
		byte[] buf = new byte[1024];
		int numRead;
		while ((numRead = in.read(buf)) != -1)
		{
			result.append(new String(buf, 0, numRead));
		}
		in.close();
		return result.toString();
	}
}
