/*
 * Fetches an order reply by HTTP GET from the URL in the Order-URL application property and turns
 * it into flags on GameScreen. On a 200 reply the body is read byte by byte into memory. The hRet
 * and status fields are cut out into the static retCode and status. hasSave becomes true only when
 * retCode parses as 0, and connecting is set true either way. Any exception, including a retCode
 * that is not numeric such as its initial "null", sets GameScreen.state to 25.
 */
package cn.valnevel.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class OrderTask implements Runnable {
	private static String result;
	public static String retCode = "null";
	public static String status = "not get yet!";

	public final void run() {
		// the gateway's address is a setting: the MIDlet property Order-URL (see the part's JAD)
		String url = GameMIDlet.instance.getAppProperty("Order-URL");
		InputConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			conn = (InputConnection) Connector.open(url);
			((HttpConnection) conn).setRequestProperty("X-Online-Host", "order-gateway.example");
			((HttpConnection) conn).setRequestProperty("User-Agent", "Profile/MIDP-1.0, Configuration/CLDC-1.0");
			((HttpConnection) conn).setRequestProperty("Content-Language", "en-US");
			((HttpConnection) conn).setRequestMethod("GET");
			if (((HttpConnection) conn).getResponseCode() == 200) {
				is = conn.openInputStream();
				int buf;
				while ((buf = is.read()) != -1) {
					buffer.write(buf);
				}
				result = new String(buffer.toByteArray());
				String response = result;
				// extract the one-character hRet code and the four-character status from the reply
				if (result.indexOf("hRet") != -1) {
					// For a body containing hRet=0&status=ABCD, indexOf("hRet=") + 5 points at the
					// 0, so retCode is "0"; status takes the four characters after "status=", here
					// "ABCD".
					OrderTask.retCode = OrderTask.result.substring(result.indexOf("hRet=") + 5,
							result.indexOf("hRet=") + 6);
				}
				if (response.indexOf("status") != -1) {
					OrderTask.status = OrderTask.result.substring(result.indexOf("status=") + 7,
							result.indexOf("status=") + 11);
				}
				if (Integer.parseInt(OrderTask.retCode) == 0) {
					GameScreen.hasSave = true;
				} else {
					GameScreen.hasSave = false;
				}
				GameScreen.connecting = true;
			}
			is.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			GameScreen.state = 25;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				GameScreen.state = 25;
			}
		}
	}
}
