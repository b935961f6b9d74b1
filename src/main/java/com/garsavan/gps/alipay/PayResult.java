/*
 * Splits the Alipay SDK's raw result string into its resultStatus and result values; an empty or
 * null string leaves both null.
 */
package com.garsavan.gps.alipay;

import android.text.TextUtils;

/** 支付宝 SDK 的支付结果: resultStatus={…};memo={…};result={…} */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * Takes the text after key={ up to the next "};", or else up to the last "}". For example,
	 * result={ok} at the end of the string yields ok.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		return end < start ? null : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
