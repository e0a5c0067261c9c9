package com.galledor.amm.company.library.net;

import android.util.Log;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON text to bean, with Jackson 1.x (the beans carry its annotations).
 */
public class JsonHelper {

	private static final String TAG = "<COM.GALLEDOR.AMM.COMPANY.LIBRARY>";
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * @return the bean, or null (logged) when json is null, empty or does not fit clazz
	 */
	public static <T> T parseJsonObject(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			Log.e(TAG, "parse " + clazz.getSimpleName() + " failed", e);
			return null;
		}
	}
}
