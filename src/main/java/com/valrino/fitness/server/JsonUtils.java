/*
 * Turns server JSON response strings into typed result objects with Gson. Each method builds its
 * own Gson and keeps no state, so the methods do not depend on each other or on call order. Most
 * register DateDeserializerUtils for Date fields and set DateFormat.LONG. paseSetUserLogResultJson
 * and paseInsertUserResultJson use a plain Gson instead. Malformed JSON makes fromJson throw, and
 * nothing here catches it, so callers see the exception.
 */
package com.valrino.fitness.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valrino.fitness.entity.result.CateResult;
import com.valrino.fitness.entity.result.CourseResult;
import com.valrino.fitness.entity.result.LoginResult;
import com.valrino.fitness.entity.result.PlanLogResult;
import com.valrino.fitness.entity.result.PlanResult;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.entity.result.UserInfoResult;
import com.valrino.fitness.entity.result.UserLogResult;
import com.valrino.fitness.utils.DateDeserializerUtils;

import java.text.DateFormat;
import java.util.Date;

public class JsonUtils {
	
	public static CateResult paseCateResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		// The registered Date adapter is consulted before the format-based one when parsing, so
		// DateDeserializerUtils decides how dates are read.
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		// Gson returns null for a null or empty string, so callers must handle a null result as
		// well as a populated one.
		CateResult object = gson.fromJson(str, CateResult.class);
		
		return object;
	}
	
	public static CourseResult paseCourseResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		CourseResult object = gson.fromJson(str, CourseResult.class);
		
		return object;
	}
	
	public static UserInfoResult paseUserInfoResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		UserInfoResult object = gson.fromJson(str, UserInfoResult.class);
		
		return object;
	}
	
	public static PlanLogResult paseGetExcLogResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		PlanLogResult object = gson.fromJson(str, PlanLogResult.class);
		
		return object;
	}
	
	public static Result paseSetUserLogResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		// Built without the Date adapter, so Result is parsed by plain Gson; paseResultJson below
		// parses the same type with the adapter.
		Gson gson = gsonBuilder.create(); 
		Result object = gson.fromJson(str, Result.class);
		
		return object;
	}
	
	public static UserLogResult paseGetRecentLogResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		UserLogResult object = gson.fromJson(str, UserLogResult.class);
		
		return object;
	}
	
	public static PlanResult paseGetPlanResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		PlanResult object = gson.fromJson(str, PlanResult.class);
		
		return object;
	}
	
	public static Result paseInsertUserResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		// Uses the same plain Gson setup as paseSetUserLogResultJson.
		Gson gson = gsonBuilder.create(); 
		Result object = gson.fromJson(str, Result.class);
		
		return object;
	}
	
	
	public static LoginResult paseLoginResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		LoginResult object = gson.fromJson(str, LoginResult.class);
		
		return object;
	}	
	
	/**
	 * Parses the generic Result type with the Date adapter, unlike the two plain-Gson Result
	 * parsers above.
	 */
	public static Result paseResultJson(String str){
		GsonBuilder gsonBuilder = new GsonBuilder();  
		
		Gson gson = gsonBuilder.registerTypeAdapter(Date.class,new DateDeserializerUtils()).setDateFormat(DateFormat.LONG) .create(); 
		Result object = gson.fromJson(str, Result.class);
		
		return object;
	}
	
}
