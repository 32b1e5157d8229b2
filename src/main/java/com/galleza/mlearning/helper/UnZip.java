package com.galleza.mlearning.helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZip 
{

	private final String path;
	
	/**
	 * @param dir -- Directory containing the zip file
	 * @param file -- File name of zip file to be extracted 
	 */
	public UnZip(String dir, String file)
	{
		// Plain concatenation, so dir must end with a separator.
		this.path = dir + file;
	}


	/**
	 * 압축 해제를 시작합니다.
	 * @param SavePath 압축을 해제한 파일을 저장할 경로
	 */
	public boolean decompress(String SavePath) 
	{

		try 
		{
			ZipFile zf = new ZipFile(path);
			// The trailing separator keeps a sibling such as "out2" from passing the prefix check
			// for "out".
			String basePath = new File(SavePath).getCanonicalPath() + File.separator;
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries
					.hasMoreElements();) 
			{
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				String zipName = zipEntry.getName();
				// skip entries that would resolve outside the target directory
				if (!new File(SavePath, zipName).getCanonicalPath().startsWith(basePath))
				{
					continue;
				}
				int startPoint = 0;
				boolean isDirectory = false;
				while (true) 
				{
					// Creates each parent one level at a time: "a/b/c.txt" makes "a", then "a/b".
					// A name ending in '/' is a directory entry and writes no file.
					int endPoint = zipName.indexOf('/', startPoint);
					if (endPoint == -1) 
					{
						break;
					}
					String subEntries = zipName.substring(0, endPoint);

					File fileDirectory = new File(SavePath + "/"+ subEntries);
					if (!fileDirectory.exists())
					{
						fileDirectory.mkdir();
					}
					startPoint = endPoint + 1;
					if (endPoint + 1 == zipName.length()) 
					{
						isDirectory = true;
					}

				}
				if (!isDirectory) 
				{
					InputStream input = 
					zf.getInputStream(zf.getEntry(zipName));
					// The whole entry is buffered in memory before being written.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int nLength = 0;
					byte[] byteBuffer = new byte[1024];
					while ((nLength = input.read(byteBuffer)) > 0) 
					{
						baos.write(byteBuffer, 0, nLength);
					}

					input.close();
					byte[] byteData = baos.toByteArray();

					FileOutputStream fos = new FileOutputStream(SavePath + "/" + zipName);
					try
					{
						fos.write(byteData);
					}
					finally
					{
						fos.close();
					}
					Logger.v("압축 해제 완료:" + SavePath + "/" + zipName);
				}
			}
			zf.close();
			return true;
		} 
		catch (IOException e) 
		{
			// Returns false on the first I/O failure; entries extracted before it stay on disk.
			Logger.printStackTrace(e);
		}
		return false;
	}

}
