/*
 * Splits a raw payment result on semicolons and keeps the braced value of each known name; fields
 * whose part is missing stay null.
 */
package com.pelnodor.jufenbao.alipay;

/**
 * 解析支付结果 resultStatus={..};memo={..};result={..}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String raw) {
		for (String part : raw.split(";")) {
			int eq = part.indexOf("={");
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			// A part must end in "}"; for "memo={ok}" eq is 4, so the value is "ok".
			String value = part.substring(eq + 2, part.length() - 1);
			String name = part.substring(0, eq);
			if (name.equals("resultStatus")) {
				resultStatus = value;
			} else if (name.equals("memo")) {
				memo = value;
			} else if (name.equals("result")) {
				result = value;
			}
		}
	}
}
