/*
 * Wraps one Gson instance behind a lazily created singleton. fromJson returns null instead of
 * throwing when parsing fails, and toJson serializes through the same Gson.
 */
package com.valderel.asthma.util;

import android.content.Context;

import com.google.gson.Gson;

public class JsonUtil<T> {

	private Gson gson;
	private static JsonUtil instance;
	public JsonUtil(Context context) {
		initGson();
	}

	public static JsonUtil getInstance(Context context) {
		if (instance == null) {
			instance = new JsonUtil(context);
		}
		return instance;
	}

	private void initGson() {
		gson = new Gson();
	}

	@SuppressWarnings("unchecked")
	public <T> T fromJson(String json, Class<T> classOfT)  {
		// Any exception, including malformed JSON, is swallowed and leaves the result null.
		T t = null;
		try {
			t = gson.fromJson(json, classOfT);
		} catch (Exception e) {

		}
		return t;
	}

	public String toJson(T t) {
		return gson.toJson(t);
	}

}
