// Stand-in for an obfuscated copy of Apache httpmime's StringBody; hands on to
// org.apache.http.entity.mime.content.StringBody.
package a.a.a.a.a.a;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.content.StringBody;

public class e extends StringBody {

	public e(String text) throws UnsupportedEncodingException {
		super(text);
	}
}
