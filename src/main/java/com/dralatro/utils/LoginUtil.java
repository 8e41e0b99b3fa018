/*
 * Turns account JSON from the server into AccountInfo objects and stores them through
 * AccountDBHelper, which doSave treats as holding at most one account: it updates when a row
 * exists and inserts otherwise. saveAccountInfos and parseUidInfoAndSave work on fresh objects.
 * saveAccountInfo and saveGetUidInfo fill the shared MyApplication.mAccountInfo, so saveGetUidInfo
 * needs that field already set, as saveAccountInfo leaves it. exitLogin clears both stores and
 * then announces the logout by broadcast.
 */
package com.dralatro.utils;

import android.content.Context;

import com.dralatro.Receiver.LoginReceiver;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.app.MyApplication;
import com.dralatro.data.AccountInfo;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.database.RecordDBHelper;
import com.dralatro.dialog.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginUtil {

	/**
	 * True only for exactly 11 characters that all pass Character.isDigit; for example
	 * "12345678901" passes, while "1234567890" (10 characters) or "1234567890a" fails.
	 */
	public static boolean isPhoneNumRight(String num) {
		final int PHONE_NUM_LENGTH = 11;
		boolean isTel = true;
		if (num.length() == PHONE_NUM_LENGTH) {
			for (int i = 0; i < num.length(); i++) {
				char c = num.charAt(i);
				if (!Character.isDigit(c)) {
					isTel = false;
					break;
				}
			}
		} else {
			isTel = false;
		}
		return isTel;
	}

	/**
	 * Missing keys do not throw here: optInt and optLong give 0 and optString gives an empty
	 * string, so even a sparse object is saved. The shared MyApplication account is not touched.
	 */
	public static AccountInfo saveAccountInfos(JSONObject accountJson) {
		Timber.v("------saveAccountInfos---------" + accountJson);
		AccountInfo mAccountInfo = new AccountInfo();
		try {
			mAccountInfo.uid = accountJson.optInt("uid");
			mAccountInfo.photo_url = accountJson.optString("avatar");
			mAccountInfo.username = accountJson.optString("username");
			mAccountInfo.mobile = accountJson.optString("mobile");
			mAccountInfo.access_token = accountJson.optString("access_token");
			mAccountInfo.access_expire = accountJson.optLong("access_expire");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		doSave(mAccountInfo);
		return mAccountInfo;
	}

	/**
	 * Chooses update or insert by whether queryAccountInfo returns any row, not by uid, so a
	 * second account goes through updateByAccountInfo instead of adding a row.
	 */
	public static void doSave(AccountInfo mAccountInfo) {
		Timber.v("------doSave---------");
		if (AccountDBHelper.getInstance().queryAccountInfo() != null) {
			AccountDBHelper.getInstance().updateByAccountInfo(mAccountInfo);
		} else {
			AccountDBHelper.getInstance().insertAccountInfo(mAccountInfo);
		}
	}

	/**
	 * Uses get accessors, so any missing or mistyped required key throws JSONException and the
	 * method returns null before anything is saved.
	 */
	public static AccountInfo parseUidInfoAndSave(String data) {
		Timber.v("------parseUidInfoAndSave---------");
		AccountInfo accountInfo = new AccountInfo();		
	
		try {
			JSONObject jsonObj = new JSONObject(data);
			
			accountInfo.username = jsonObj.getString("username");
			accountInfo.uid = jsonObj.getInt("uid");
			accountInfo.grade = jsonObj.getInt("grade");

			accountInfo.stage = jsonObj.getInt("stage");
	
			
			JSONObject moreObj = null;
			// Stage 1, 2 or 3 selects which nested object holds the location data; any other stage
			// returns null without saving.
			if(accountInfo.stage == 1){
				moreObj = jsonObj.getJSONObject("xiaoxue");
			}
			else if(accountInfo.stage == 2){
				moreObj = jsonObj.getJSONObject("chuzhong");
			}
			else if(accountInfo.stage == 3){
				moreObj = jsonObj.getJSONObject("gaozhong");
			}
			else{
				return null;
			}
			// Each of the four nested parts is optional, but once present it must carry both id
			// and name, or the whole parse fails.
			if(moreObj.has("province")){
				JSONObject provinceObj = moreObj.getJSONObject("province");
				accountInfo.provinceId = provinceObj.getInt("id");
				accountInfo.provinceName = provinceObj.getString("name");
			}
			
			if(moreObj.has("city")){
				JSONObject cityObj = moreObj.getJSONObject("city");
				accountInfo.cityId = cityObj.getInt("id");
				accountInfo.cityName = cityObj.getString("name");
			}

			if(moreObj.has("school")){
				JSONObject schoolObj = moreObj.getJSONObject("school");
				accountInfo.schoolId = schoolObj.getInt("id");
				accountInfo.schoolName = schoolObj.getString("name");
			}

			if(moreObj.has("district")){
				JSONObject districtObj = moreObj.getJSONObject("district");
				accountInfo.districtId = districtObj.getInt("id");
				accountInfo.districtName = districtObj.getString("name");				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} 
		
		doSave(accountInfo);
		return accountInfo;
	}

	/**
	 * Clears the account first, so the dialog opens in the logged-out state that exitLogin sets.
	 */
	public static void clearAccountInfoAndReLogin(Context context) {
		exitLogin(context);
		LoginDialog.getInstance(context, LoginDialog.LoginMode.MODE_OUT_LINE).show();
	}
	
	
	/**
	 * Fills the shared MyApplication account, creating it when null, and always saves and returns
	 * it; absent keys overwrite earlier values with 0 or an empty string.
	 */
	public static AccountInfo saveAccountInfo(JSONObject accountJson) {
		Timber.v("---saveAccountInfo---" + accountJson);

		try {
			if(MyApplication.getInstance().mAccountInfo == null){
				MyApplication.getInstance().mAccountInfo = new AccountInfo();
			}
			MyApplication.getInstance().mAccountInfo.uid = accountJson.optInt("uid");
			MyApplication.getInstance().mAccountInfo.photo_url = accountJson.optString("avatar");
			MyApplication.getInstance().mAccountInfo.username = accountJson.optString("username");
			MyApplication.getInstance().mAccountInfo.mobile = accountJson.optString("mobile");
			MyApplication.getInstance().mAccountInfo.access_token = accountJson.optString("access_token");
			MyApplication.getInstance().mAccountInfo.access_expire = accountJson.optLong("access_expire");
		} catch (Exception e) {
			e.printStackTrace();

		}

		doSave(MyApplication.getInstance().mAccountInfo);
		return MyApplication.getInstance().mAccountInfo;
	}

	
	/**
	 * Parses the same layout as parseUidInfoAndSave but writes into MyApplication.mAccountInfo in
	 * place, so that field must be non-null. An unknown stage returns null, yet username, uid,
	 * grade and stage have already been written to the shared object.
	 */
	public static AccountInfo saveGetUidInfo(String data) {
		Timber.v("---saveGetUidInfo---");
		AccountInfo accountInfo = MyApplication.getInstance().mAccountInfo;
		try {
			JSONObject jsonObj = new JSONObject(data);
			
			accountInfo.username = jsonObj.getString("username");
			accountInfo.uid = jsonObj.getInt("uid");
			accountInfo.grade = jsonObj.getInt("grade");

			accountInfo.stage = jsonObj.getInt("stage");
	
			
			JSONObject moreObj = null;
			if(accountInfo.stage == 1){
				moreObj = jsonObj.getJSONObject("xiaoxue");
			}
			else if(accountInfo.stage == 2){
				moreObj = jsonObj.getJSONObject("chuzhong");
			}
			else if(accountInfo.stage == 3){
				moreObj = jsonObj.getJSONObject("gaozhong");
			}
			else{
				return null;
			}
			if(moreObj.has("province")){
				JSONObject provinceObj = moreObj.getJSONObject("province");
				accountInfo.provinceId = provinceObj.getInt("id");
				accountInfo.provinceName = provinceObj.getString("name");
			}
			
			if(moreObj.has("city")){
				JSONObject cityObj = moreObj.getJSONObject("city");
				accountInfo.cityId = cityObj.getInt("id");
				accountInfo.cityName = cityObj.getString("name");
			}

			if(moreObj.has("school")){
				JSONObject schoolObj = moreObj.getJSONObject("school");
				accountInfo.schoolId = schoolObj.getInt("id");
				accountInfo.schoolName = schoolObj.getString("name");
			}

			if(moreObj.has("district")){
				JSONObject districtObj = moreObj.getJSONObject("district");
				accountInfo.districtId = districtObj.getInt("id");
				accountInfo.districtName = districtObj.getString("name");
			}
		} catch (JSONException e) {
			// A JSONException does not abort here: fields set before the failing key stay, and the
			// partly updated account is still saved and returned.
			e.printStackTrace();
		} 
		
		doSave(accountInfo);
		return accountInfo;
	}

	public static void exitLogin(final Context context) {
		// The stored row and the in-memory account are both cleared before ACTION_EXIT is
		// broadcast, so a receiver reading either one then finds no account.
		AccountDBHelper.getInstance().delete();
		MyApplication.getInstance().mAccountInfo = null;		
		LoginReceiverHelper.sendBroadcast(context, LoginReceiver.ACTION_EXIT);
		RecordDBHelper.unbindUser();
	}

}
