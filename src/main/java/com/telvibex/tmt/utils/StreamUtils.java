/*
 * Reads an InputStream fully into memory in 1024-byte chunks and decodes it with the named
 * charset. It returns "" for a null stream or for any read or decode error, and it closes a
 * non-null stream in the finally block.
 */
package com.telvibex.tmt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	public static String changeInputStream(InputStream inputStream,String encode){
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int len=0;
		byte data[] = new byte[1024];
		String result = "";
		if(inputStream != null){
			try {
				while((len = inputStream.read(data)) != -1){
					outputStream.write(data, 0, len);
				}
				result = new String(outputStream.toByteArray(),encode);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(inputStream != null){
					try {
						inputStream.close();
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
}
