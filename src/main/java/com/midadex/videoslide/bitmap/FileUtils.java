/*
 * Byte-level file helpers: copying a file in chunks, reading a whole file or stream as UTF-8 text,
 * and taking the text after the last dot of a name. copyFile and readFileToString catch and print
 * their exceptions and end with no effect or a null result; readStream passes its exceptions on to
 * the caller.
 */
package com.midadex.videoslide.bitmap;

import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies in 1444-byte chunks; exceptions are printed, not thrown, so callers get no failure
	 * signal.
	 */
	public static void copyFile(String srcFilename, String destFilename) {
        InputStream in = null;
        OutputStream out = null;
        try {
	        // A missing source skips the copy and never creates the destination.
	        if (new File(srcFilename).exists()) {
		        in = new FileInputStream(srcFilename);
		        out = new FileOutputStream(destFilename);
		 
		        byte[] buffer = new byte[1444];
		        int couter = 0;
		        int curCount = 0;
		        while ((curCount = in.read(buffer)) != -1) {
		        	couter += curCount;
		        	// Logs the running byte total after each chunk.
		        	LogUtil.log(null,  couter + "");
		            out.write(buffer, 0, curCount);
		        }
		        in.close();
		        out.close();
	        }
        	
        }catch(Exception e) {
        	 LogUtil.log(null, "复制单个文件操作出错");
             e.printStackTrace();
        } finally {
        	if (in != null) {
        		try { in.close(); } catch (Exception e) { e.printStackTrace(); }
        	}
        	if (out != null) {
        		try { out.close(); } catch (Exception e) { e.printStackTrace(); }
        	}
        }
 
      
    }
	
	public static String readFileToString(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				try {
					FileInputStream inStream = new FileInputStream(filePath);
					String fileContext = readStream(inStream);
					inStream.close();
					return fileContext;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returned for a null path, a missing file, or any read error.
		return null;
	}
	public static String readStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len = inStream.read(buffer))!=-1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		// Bytes are gathered first and decoded once, so a multibyte UTF-8 character split across
		// two 1024-byte reads still decodes correctly.
		return new String(outStream.toByteArray(),"UTF-8");
	}

	public static String getFileExtension(String fileName) {
		String fileExtension = "";
		if (StringUtil.isNotEmpty(fileName)) {
			int i = fileName.lastIndexOf('.');
			// With no dot, lastIndexOf gives -1 and substring(0) returns the whole name:
			// "clip.mp4" gives "mp4", "clip" gives "clip". An empty or null name gives "".
			fileExtension = fileName.substring(i + 1);
		}
		return fileExtension;
	}
	
}
