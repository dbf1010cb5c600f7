/*
 * Gson calls deserialize for each Date value once this adapter is registered. The value's string
 * form is trimmed and tested against a signed-digit pattern; anything else goes to a new
 * formatter.
 */
package com.valrino.fitness.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器日期：毫秒数（如 1388534400000，数字或字符串均可）或 "yyyy-MM-dd HH:mm:ss" 字符串
 */
public class DateDeserializerUtils implements JsonDeserializer<Date> {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// getAsString also gives the digits of a JSON number, so 42 and "42" both become new
		// Date(42).
		String value = json.getAsString().trim();
		if (value.matches("-?\\d+")) {
			return new Date(Long.parseLong(value));
		}
		try {
			// A new formatter per call, since SimpleDateFormat is not thread-safe; it parses in
			// the device's default time zone.
			return new SimpleDateFormat(DATE_FORMAT).parse(value);
		} catch (ParseException e) {
			// Wrapping keeps Gson's contract that a bad value fails the parse with
			// JsonParseException.
			throw new JsonParseException(e);
		}
	}
}
