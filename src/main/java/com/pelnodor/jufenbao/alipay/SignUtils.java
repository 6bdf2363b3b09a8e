/*
 * Signs text with an RSA key given as Base64 PKCS8 bytes: the key is decoded and rebuilt, the
 * text's UTF-8 bytes are signed, and the signature is returned as Base64.
 */
package com.pelnodor.jufenbao.alipay;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名（SHA1withRSA，PKCS8私钥），读不了的密钥得到空签名
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no trailing newline.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			return "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
