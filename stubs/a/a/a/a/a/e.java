// Stand-in for an obfuscated copy of Apache httpmime's HttpMultipartMode; hands on to
// org.apache.http.entity.mime.HttpMultipartMode.
package a.a.a.a.a;

import org.apache.http.entity.mime.HttpMultipartMode;

public final class e {

	public static final HttpMultipartMode BROWSER_COMPATIBLE = HttpMultipartMode.BROWSER_COMPATIBLE;
}
