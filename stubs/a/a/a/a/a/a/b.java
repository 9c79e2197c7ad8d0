// Stand-in for an obfuscated copy of Apache httpmime's ByteArrayBody; hands on to
// org.apache.http.entity.mime.content.ByteArrayBody.
package a.a.a.a.a.a;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class b extends ByteArrayBody {

	public b(byte[] data, String filename) {
		super(data, filename);
	}
}
