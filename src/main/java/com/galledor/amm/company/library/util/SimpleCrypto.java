package com.galledor.amm.company.library.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Encrypt/Decrypt Class
 */
public class SimpleCrypto {
	public static String encryptPBE(String enckey, String raw) {
		String enc = null;
		try {
			// 암호화 수행 클래스 생성
			SecretKeySpec sKeySpec = new SecretKeySpec(enckey.getBytes("utf-8"),"AES256");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			
			// 암호화 수행 및 결과를 BASE64 인코딩
			cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);  
			enc = Base64.encodeToString(cipher.doFinal(raw.getBytes("utf-8")), Base64.DEFAULT);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return enc;
	}
	
	public static String decryptPBE(String enckey, String encoded) {
		String decrypedValue = null;
		try {
			// 암호 선처리 과정 BASE64 디코딩
			byte[] enc = Base64.decode(encoded, Base64.DEFAULT);
			
			// 복호화 수행 클래스 생성
			SecretKeySpec sKeySpec = new SecretKeySpec(enckey.getBytes("utf-8"),"AES256");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			
			// 복호화(BASE64 -> RAW형식)
			cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
			decrypedValue = new String(cipher.doFinal(enc), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypedValue;
	}
}
