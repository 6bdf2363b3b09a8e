/*
 * Plain JUnit tests that run without any screen: they pin down the exact output of GetSign, Utils
 * and the Alipay Result parser, which the API server and the money screens depend on.
 */
package com.pelnodor.jufenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelnodor.jufenbao.alipay.Result;
import com.pelnodor.jufenbao.utils.Utils;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;

import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on that need no screen: the sign, the input checks, the payment answer. */
public class RulesTest {

	/**
	 * The arguments are taken as name, value, name, value, and an odd last name is dropped by the
	 * halving. ("page","1","pagesize","15") signs two pairs in that order.
	 */
	private static String sign(String... kv) {
		NameValuePairSign[] pairs = new NameValuePairSign[kv.length / 2];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new NameValuePairSign(kv[2 * i], kv[2 * i + 1]);
		}
		return GetSign.genPackageSign(Arrays.asList(pairs));
	}

	@Test
	public void signIsUpperCaseMd5OverThePairsInTheirOrder() {
		String sign = sign("page", "1", "pagesize", "15");
		// The sign is 32 upper-case hex digits, the width of an MD5 digest. Swapping the pairs
		// changes it, so a checker must rebuild the pairs in the order the app signed them.
		assertTrue(sign.matches("[0-9A-F]{32}"));
		assertEquals(sign, sign("page", "1", "pagesize", "15"));
		assertNotEquals(sign, sign("pagesize", "15", "page", "1"));
		assertNotEquals(sign, sign("page", "2", "pagesize", "15"));
	}

	@Test
	public void mobileAndEmailChecksAndPriceFormat() {
		assertTrue(Utils.isMobileNum("13800138000"));
		// Ten digits, a leading 2 and a letter each fail, so a valid mobile here is 11 digits
		// starting with 1.
		assertFalse(Utils.isMobileNum("1380013800"));
		assertFalse(Utils.isMobileNum("23800138000"));
		assertFalse(Utils.isMobileNum("1380013800a"));
		assertTrue(Utils.isEmail("pay@example.com"));
		// A domain without a dot is refused.
		assertFalse(Utils.isEmail("pay@example"));
		assertEquals("98.00", Utils.format(98));
		// Prices always get two decimals, so 0.1 becomes "0.10".
		assertEquals("0.10", Utils.format(0.1));
	}

	@Test
	public void paymentAnswerGivesItsStatus() {
		// The status and the result are the text inside their braces. The memo is not asserted.
		Result paid = new Result("resultStatus={9000};memo={};result={partner=\"x\"&success=\"true\"}");
		assertEquals("9000", paid.resultStatus);
		assertEquals("partner=\"x\"&success=\"true\"", paid.result);
		assertEquals("4000", new Result("resultStatus={4000};memo={订单支付失败};result={}").resultStatus);
	}
}
