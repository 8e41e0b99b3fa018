package com.dralatro.utils;

import android.os.Build;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class MachineUtil {
	
	/**
	 * Reads Build.MODEL by reflection. Any failure keeps the "unkown" placeholder.
	 */
	public static String getMachineModule() {
		String module = "unkown";
		try {
			Class<?> buildClass = Build.class;
			Field field;
			field = buildClass.getField("MODEL");
		    
			module = (String) (field.get(new Build()));
		} catch (Exception e) {
		}
		return module;
	} 
	
	/**
	 * UTF-8 URL-encodes the model so spaces survive in a query string. A failure, including a null
	 * model, gives "unkown".
	 */
	public static String getMachineModuleURLEncode(){
		String module;
		try {
			Class<?> buildClass = Build.class;
			Field field;
			field = buildClass.getField("MODEL");
		    
			module  = (String) (field.get(new Build()));			
			module	= URLEncoder.encode(module,"UTF-8");
		} catch (Exception e) {
			module = "unkown";
		}
		return module;
	}
}
