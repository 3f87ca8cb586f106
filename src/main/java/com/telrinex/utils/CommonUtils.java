/*
 * Static helpers with no shared state. They build a JSON device identity, scramble a string's
 * bytes into hex and back with neighbour XOR passes, check the format of mobile and ID numbers,
 * hide the soft keyboard, and convert dates to and from yyyy-MM-dd text.
 */
package com.telrinex.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

@SuppressWarnings("static-access")
public class CommonUtils {
	/**
	 * 获取设备ID信息
     */
	public static String getDeviceInfo(Context context) { 
		 // Any exception while reading telephony or Wi-Fi state is printed, and the method returns
		 // null rather than partial JSON.
		 try { 
			 org.json.JSONObject json = new org.json.JSONObject(); 
             TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE); 
             String device_id = tm.getDeviceId();
             String mac = ((WifiManager) context.getSystemService(context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
             json.put("mac", mac);
 
             // device_id falls back in order: telephony ID, then the Wi-Fi MAC, then the secure
             // ANDROID_ID setting. The mac key is stored whatever it holds.
             if( TextUtils.isEmpty(device_id) ){ 
                 device_id = mac; 
             } 
             if( TextUtils.isEmpty(device_id) ){ 
                 device_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
             } 
             json.put("device_id", device_id); 
             return json.toString();
         } catch (Exception e) { 
            e.printStackTrace(); 
         } 
		 return null;
    }

	public static String encryptToHex(String input){
		if(TextUtils.isEmpty(input)){
			return null;
		}
		// Bytes come from the platform default charset and are changed in place; null or empty
		// input has already returned null.
		byte[] res = input.getBytes();
		int len = res.length;

		// XOR each byte with its neighbour, forward then backward
		for(int i=0; i<len; i++){
			if(i == 0){
				res[0] ^= 0x45;
			}else if(res[i] != res[i-1]){
				res[i] ^= res[i-1];
			}
		}
		// The backward pass repeats this from the end, so each output byte depends on bytes on
		// both sides.
		for(int i=len-1; i>-1; i--){
			if(i == len-1){
				res[i] ^= 0x62;
			}else if(res[i] != res[i+1]){
				res[i] ^= res[i+1];
			}
		}
		String result = "";
		for(int i=0;i<len;i++){
			// OR with 0xFFFFFF00 always yields eight hex digits, and substring(6) keeps the last
			// two, which preserves a leading zero: byte 0x0A gives ffffff0a, then 0a.
			int tmp = res[i] | 0xFFFFFF00;
			result += Integer.toHexString(tmp).substring(6);
		}
		return result;
	}
	
	public static String decryptFromHex(String hexInput){
		if(TextUtils.isEmpty(hexInput)){
			return null;
		}
		try{
			// Two hex digits make one byte, the high digit shifted left four bits OR the low
			// digit, so 3f gives 0x3F. An odd length or a non-hex character throws, ends in the
			// catch, and returns null.
			StringBuffer sb = new StringBuffer(hexInput);
			ByteBuffer res = ByteBuffer.allocate(hexInput.length()/2);
			for(int i=0; i<hexInput.length();){
				res.put((byte)((Integer.parseInt(sb.substring(i, i+1), 16)<<4) |  (Integer.parseInt(sb.substring(i+1, i+2), 16))));
				i += 2;
			}
			byte[] input = res.array();
			
			int len = input.length;
			// These passes run opposite to encryptToHex: first from the start comparing with the
			// next byte, then from the end comparing with the previous byte. 0x62 is applied at
			// the last byte and 0x45 at the first.
			for(int i=0;i<len;i++){
				if(i == len-1){
					input[len-1] ^= 0x62;
				}else if(input[i] != input[i+1]){
					input[i] ^= input[i+1];
				}
			}
			for(int i=len-1; i>=0; i--){
				if(i == 0){
					input[0] ^= 0x45;
				}else if(input[i] != input[i-1]){
					input[i] ^= input[i-1];
				}
			}
			return (new String(input, "UTF-8"));
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 验证手机号码是否合法 13 15 17 18
	 */
	public static boolean isMobileNO(String phones){
		if(TextUtils.isEmpty(phones)){
			return false;
		}
		// Eleven digits in all: 1, then 3, 5, 7 or 8, then nine more. 13812345678 matches;
		// 14812345678 and any 12-digit string do not.
		return phones.matches("[1][3578]\\d{9}"); 
	}
	
	/**
	 * 验证身份证是否合法
	 */
	public static boolean isIDCard(String IDCard){
		boolean matches = false;	
		String regex = "";
		// IDCard is dereferenced without a null check, so null throws. If it ends in x or X, every
		// x is removed and exactly 17 digits must remain; otherwise exactly 18 digits are
		// required.
		if(IDCard.toLowerCase().endsWith("x")){
			IDCard = IDCard.toLowerCase().replace("x", "");	
			regex =  "(^\\d{17}$)";
		}else{
			regex =  "(^\\d{18}$)";
		}
		
		matches = Pattern.matches(regex, IDCard);
		// The fallback accepts exactly 15 digits, so 123456789012345 passes. It is also tried on
		// the x-stripped text.
		if(!matches){
			matches = Pattern.matches( "(^\\d{15}$)", IDCard);
		}	
		return matches;
	}
	
	public static void closeInput(Activity activity){
		// Acts only when a view in the activity has focus, because that view's window token is
		// what the input method manager needs.
		if(activity.getCurrentFocus()!=null){
			((InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
		    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 
		    InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	
    public static void HideKeyboard(View v)  
    {  
        InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );  
        // Hides the keyboard only while the input method is active, using the token of the
        // application window the view is attached to.
        if ( imm.isActive() ) {  
            imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0 );  
        }  
    }
    
    /**
	 *  时间转成字符串
	 */
	public static String ConvertToString(Date date) {	
		// A new formatter is made on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between callers.
		SimpleDateFormat fmt= new SimpleDateFormat("yyyy-MM-dd");	
		return fmt.format(date);
	}
	
	/**
	 *  字符串转成时间
	 */
	public static Date ConvertToDate(String info) throws Exception{
		SimpleDateFormat fmt= new SimpleDateFormat("yyyy-MM-dd");	
		// The default lenient parsing applies, so a month of 13 rolls into the next year instead
		// of failing; text that cannot be parsed throws to the caller.
		return fmt.parse(info);
	}
}
