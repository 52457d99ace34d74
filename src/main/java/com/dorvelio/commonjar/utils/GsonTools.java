/*
 * Wraps Gson so that JSON which does not parse gives a fallback instead of an exception: null for
 * one object, an empty list for an array.
 */
package com.dorvelio.commonjar.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 转对象
 */
public class GsonTools {

	/**
	 * null when the json does not parse
	 */
	public static <T> T getVo(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * an empty list when the array is null or does not parse
	 */
	public static <T> List<T> getList(JSONArray array, Class<T> cls) {
		List<T> list = null;
		if (array != null) {
			try {
				// TypeToken.getParameterized builds List<cls> at run time, because a generic type
				// cannot be written out for a class passed as a parameter.
				list = new Gson().fromJson(array.toString(),
						TypeToken.getParameterized(List.class, cls).getType());
			} catch (JsonParseException e) {
				list = null;
			}
		}
		return list == null ? new ArrayList<T>() : list;
	}
}
