/*
 * Prints the URL-encoded form of one fixed signature string, so characters such as '/', '+' and
 * '=' come out as percent escapes that can go into a query string.
 */
package com.garsavan.gps.alipay.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Sign {

	public static void main(String[] args) {
		try {
			// The JVM always supports UTF-8, so the catch below is only there because encode
			// declares the checked exception.
			String sign=URLEncoder.encode("OdIcCjeylWW/m2iQpCcicnVTTHTbi9z/dVJjhFPP4TGyHyUODonb8u2FK601ApY+3CC/vKO+5jhZrUNmsYtX2OSsBjVNNgPN9mApFI+00vsupGr1EIMVEv9Yn2XGkYiTpMHQQ7geUfFzFldbvo2YppE4Ls5H8A9shbgWt5qNVZP90/qnnWsc4lXaAvl1bjSn3gR/rCXvnWyffOAAjHmVrMcFEB2GB5UmIjY8+cWeO3zESfAdY1Y3UjkujYoCjogCV4+g8yZLJglaJn51dDxmVnJc/IHIl/hdK8uIE/enQ42m7Rrfb9oiaUn9yTPid7h/kqEbJFFiGVYzZG+dDac2ig==", "UTF-8");
			System.out.println("sign "+sign);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

}
