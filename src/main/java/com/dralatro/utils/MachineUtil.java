/*
 * Reads the device model from Build.MODEL through reflection and returns the literal "unkown" when
 * that fails; the second method also URL-encodes the model as UTF-8.
 */
package com.dralatro.utils;

import android.os.Build;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class MachineUtil {
	
	public static String getMachineModel() {
		String model = "unkown";
		try {
			Class<?> buildClass = Build.class;
			Field field;
			field = buildClass.getField("MODEL");
		    
			model = (String) (field.get(new Build()));
		} catch (Exception e) {
		}
		return model;
	} 
	
	public static String getMachineModelURLEncode(){
		String model;
		try {
			Class<?> buildClass = Build.class;
			Field field;
			field = buildClass.getField("MODEL");
		    
			model  = (String) (field.get(new Build()));			
			// A failure here also yields "unkown", unencoded.
			model	= URLEncoder.encode(model,"UTF-8");
		} catch (Exception e) {
			model = "unkown";
		}
		return model;
	}
}
