package com.ralnonex.Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ByteArrayEntity;

/**
 * Request body holding a JSON string as UTF-8 bytes, gzipped when asked. The caller sets the
 * Content-type and Content-Encoding headers itself.
 */
public class JSONEntity extends ByteArrayEntity {

	public JSONEntity(String data, boolean gzip) throws IOException {
		super(toBytes(data, gzip));
	}

	private static byte[] toBytes(String data, boolean gzip) throws IOException {
		byte[] bytes = data.getBytes("UTF-8");
		if (!gzip) {
			return bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzipOut = new GZIPOutputStream(out);
		gzipOut.write(bytes);
		gzipOut.close();
		return out.toByteArray();
	}
}
