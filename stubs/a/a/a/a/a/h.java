// Stand-in for an obfuscated copy of Apache httpmime's MultipartEntity; hands on to
// org.apache.http.entity.mime.MultipartEntity.
package a.a.a.a.a;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

public class h extends MultipartEntity {

	// The byte is an unused extra argument of the obfuscated constructor.
	public h(HttpMultipartMode mode, byte unused) {
		super(mode);
	}

	public void a(String name, ContentBody body) {
		addPart(name, body);
	}
}
