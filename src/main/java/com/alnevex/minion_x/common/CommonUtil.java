/*
 * Stateless static helpers used across the app: date and duration formatting, null or empty string
 * checks, network, telephony and resource lookups, recursive file deletion, JSON reads with
 * fallback values, screenshots and toasts. Most of the code converts between numbers and byte
 * arrays for a binary protocol, and the byte order differs from method to method, so callers must
 * pick the one matching the wire format. specialCharacterAdd escapes \r, \n and 0x7D bytes before
 * sending. Two paired functions convert a fibre distance in km to a time in picoseconds and back
 * using a group index scaled by 1e-5, and calReadLen uses calSamplingMhz to size a result from a
 * span.
 */
package com.alnevex.minion_x.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	
	public static final String TAG = "Freesoft";

	/**
	 * @param data
	 *            log format 를 를 일정하게 맞추기 위하여 8bit, 2digital 공백 처리를 위해 printf
	 *            사용
	 */
	public static void bytePrint(byte[] data) {

		// Integer.toBinaryString gives no leading zeros, so the binary text is parsed as a decimal
		// number and padded with %08d; for example 0x05 gives "101", then 101, then "00000101".
		// Masking with 0xff keeps negative bytes from printing as 32-bit values.
		for (int i = 0; i < data.length; i++) {
			LogUtil.d(
					TAG,
					"byte[" + i
							+ "] = "
							+ String.format("%08d", Integer
									.parseInt(Integer.toBinaryString(data[i] & 0xff)))
							+ ", Hex = " + Integer.toHexString(data[i] & 0xff));
			
		}

	}

	/**
	 * @return String (yyyy-mm-dd)
	 */
	public static String getCurrentDate() {
		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), hence the +1 before formatting.
		int month = rightNow.get(Calendar.MONTH) + 1;
		int date = rightNow.get(Calendar.DATE);
		return String.format("%04d-%02d-%02d", year, month, date);
	}

	/**
	 * @return String (yyyy/MM/dd HH:mm:ss)
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.KOREA);
		Date date = new Date();
		return sdf.format(date);
	}
	
	/**
	 * @return String (time * 1000 )
	 */
	public static String changeToMinutes(int mseconds){
	    // Integer division already truncates, so Math.floor leaves the value unchanged. Example:
	    // 3,725,000 ms gives hh 1, mm 2, ss 5, returned as "01", "02" and "05" with Korean unit
	    // markers after each field. Hours are not wrapped at 24 and take three digits from 100 up.
	    int hh = (int)(Math.floor(mseconds/(3600*1000)));
	    int mm = (int)(Math.floor((mseconds-hh*(3600*1000))/(60*1000)));
	    int ss = (int)(Math.floor((mseconds-(hh*(3600*1000)+mm*(60*1000)))/1000));
	         
	    String hours = hh<10?(new StringBuilder()).append("0").append(hh).toString():(new StringBuilder()).append("").append(hh).toString(); 
	    String mins = mm<10?(new StringBuilder()).append("0").append(mm).toString():(new StringBuilder()).append("").append(mm).toString();
	    String secs = ss<10?"0"+ss:""+ss;
		
	    return hours+"시"+mins + "분" + secs+"초";
	}
	
	public static String changeToMinutes2(int mseconds){
	    // Unlike changeToMinutes, the argument is treated as whole seconds despite its name: 3725
	    // gives hh 1, mm 2, ss 5 and returns "01:02:05".
	    int hh = (int)(Math.floor(mseconds/3600));
	    int mm = (int)(Math.floor((mseconds-hh*3600)/60));
	    int ss = (int)(Math.floor(mseconds-(hh*3600+mm*60)));
	         
	    String hours = hh<10?(new StringBuilder()).append("0").append(hh).toString():(new StringBuilder()).append("").append(hh).toString(); 
	    String mins = mm<10?(new StringBuilder()).append("0").append(mm).toString():(new StringBuilder()).append("").append(mm).toString();
	    String secs = ss<10?"0"+ss:""+ss;
		
	    return hours+":"+mins + ":" + secs;
	}

	/**
	 * @param
	 * @return true : null 값이거나 "" 경우 false: 정상적인 Data가 존재 할 경우
	 */
	public static boolean isNull(String str) {
		if ((str == null) || str.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param
	 * @return String  null 값일경우 "0" 설정 하고 설정 하지 않을경우 설정 된 Value
	 */
	public static String isNull0(String str) {

		// Null and empty both map to "0", so a caller can pass the result straight to a numeric
		// parse.
		if (str == null || str.length() == 0) {
			return "0";
		} else {
			return str;
		}
	}

	/**
	 * @param context
	 * @return true : TYPE_WIFI 상태 Or TYPE_MOBILE 상태  false: 네트워크 접속 불능상태
	 */
	public static Boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info == null)
			return false;

		// Only Wi-Fi and mobile networks count as connected; any other active type, such as
		// ethernet, returns false.
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return true;

		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return true;

		return false;
	}

	/**
	 * @param context, pImageName
	 * @return R.drawable.xxx
	 */
	public static int ConvertResource(Context context, String pImageName) {
		// With a null type argument getIdentifier needs the name in "type/name" form, such as
		// "drawable/icon"; it returns 0 when no resource matches.
		return context.getResources().getIdentifier(pImageName, null, context.getPackageName());
	}

	/**
	 * @param context, pImageName
	 * @return new Bitmap Set
	 */
	public static Bitmap ConvertBitmap(Context context, String pImageName) {
		int imageResource = context.getResources().getIdentifier(pImageName, null, context.getPackageName());

		BitmapFactory.Options option = new BitmapFactory.Options();
		// A sample size above 1 makes the decoder return a smaller image with fewer pixels per
		// side, reducing memory use; callers get a scaled-down bitmap, never the full-size one.
		option.inSampleSize = 3;

		return BitmapFactory.decodeResource(context.getResources(), imageResource, option);
	}

	/**
	 * @param dir
	 * @return true : 디렉토리 삭제 성공
	 */
	public static boolean deleteDirectory(File dir) {
		if (!dir.exists())
			return false;

		// Children are deleted depth first because a directory must be empty before File.delete
		// can remove it; a child that fails to delete makes the final dir.delete return false.
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory())
				deleteDirectory(file);
			else
				file.delete();
		}
		return dir.delete();
	}
	
	public static void deleteDir(String path){
        File file = new File(path);
        File[] childFileList = file.listFiles();    
        // listFiles returns null when the path is not a directory or cannot be read, so a plain
        // file path is left in place and nothing is reported to the caller.
        if (childFileList == null) {
        	return;
        }
        for(File childFile : childFileList){
                if(childFile.isDirectory()){
                    deleteDir(childFile.getAbsolutePath());     //하위 디렉토리 루프
                }else{
                    childFile.delete();    //하위 파일삭제
                }
        }
        file.delete();    //root 삭제
    }

	/**
	 * @param ctx
	 * @return getMyPhoneNo
	 */
	public static String getMyPhoneNo(Context ctx) {
		TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String MyPhoneNo = telManager.getLine1Number();

		// A null or empty line number becomes "" so the replace below never runs on null.
		if (isNull(MyPhoneNo)) {
			MyPhoneNo = "";
		}

		// 문자열 치환
		MyPhoneNo = MyPhoneNo.replace("+82", "0");

		return MyPhoneNo;
	}

	/**
	 * @param ctx
	 * @return DeviceId
	 */
	public static String getMyPhoneId(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device id and line number needs the phone-state permission; the calls go
		// straight to TelephonyManager with no check here.
		return tm.getDeviceId();
	}
	
	public static String getStringJSONObject(JSONObject jsonObject, String name ){
		try {
			// A missing key or wrong type is caught, printed and turned into "", so the caller
			// cannot tell an absent field from an empty string.
			return jsonObject.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static int getIntJSONObject(JSONObject jsonObject, String name ){
		try {
			// Failure returns 0, which looks the same as a stored 0.
			return jsonObject.getInt(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// 아래와 같이 호출 하면 됨
	// CommonUtil.makeToastMsgHandler(activity, "메세지 문자열");
	public static void makeToastMsgHandler(final Activity context, final String msgString) {
		// Posting through runOnUiThread lets worker threads call this; the toast itself must be
		// created on the UI thread.
		context.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 현재날짜를 반환
	public static String getTime24Miss() {
		Long now;
		Date eDay;

		Calendar cal = Calendar.getInstance();
		now = cal.getTimeInMillis();
		eDay = new Date(now);

		// Gives a 14-digit timestamp with a 24-hour clock, the same pattern convertDate24MissToYmd
		// parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(eDay);
	}

	// yyyyMMddHHmmss to yyyy-MM-dd
	public static String convertDate24MissToYmd(String strDate) {
		String returnValue = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		Date date = null;
		try {

			// The input must match yyyyMMddHHmmss; on a parse failure the exception is printed and
			// "" is returned.
			date = format.parse(strDate);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			returnValue = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	// 현재 좌표에 대한 주소 가져오기
	public static String getAddress(Context context, Location location) {
		final int searchNum = 5;

		String mAddressStr = "";
		Geocoder geoCoder = new Geocoder(context);
		Address mAddress = null;

		double lat = location.getLatitude();
		double lng = location.getLongitude();
		List<Address> addresses = null;

		try {
			// Asks for up to five matches but only the first is used; an IOException or an empty
			// result leaves the return value "".
			addresses = geoCoder.getFromLocation(lat, lng, searchNum);
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}

		if (addresses != null && addresses.size() > 0) {
			mAddress = addresses.get(0);
			mAddressStr = mAddress.getLocality() + " " + mAddress.getThoroughfare() + " " + mAddress.getFeatureName();
		}

		return mAddressStr;
	}

	/**
	 * String을 숫자와 "." 으로만 처리한다.
	 */
	public static String convertStringToDigString(String tVal) {
		if (tVal == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<tVal.length(); i++) {
			// Keeps digits and dots in their original order and drops everything else: "v1.2-3"
			// gives "1.23".
			if (Character.isDigit(tVal.charAt(i))) sb.append(tVal.charAt(i));
			else if (tVal.charAt(i) == '.') sb.append(tVal.charAt(i));
		}
		return sb.toString();
	}
	
	/**
	 * 12자리 문자열을 00:11:22:d4:e5:65 과 같이 문자를 중간마다 ":"를 넣는다
	 */
	public static String convertMacAddress(String orgStr) {
		if (isNull(orgStr)) return "";
		
		// The input needs at least 12 characters, otherwise the index reads below throw;
		// characters past the twelfth are ignored. Example: "001122d4e565" gives
		// "00:11:22:d4:e5:65".
		char[] orgAddr = orgStr.toCharArray();
		char[] chngAddr = new char[17];

		chngAddr[14] = ':'; chngAddr[11] = ':'; chngAddr[8] = ':'; chngAddr[5] = ':'; chngAddr[2] = ':';
		chngAddr[0] = orgAddr[0];	chngAddr[1] = orgAddr[1]; chngAddr[3] = orgAddr[2]; chngAddr[4] = orgAddr[3];
		chngAddr[6] = orgAddr[4];	chngAddr[7] = orgAddr[5]; chngAddr[9] = orgAddr[6]; chngAddr[10] = orgAddr[7];
		chngAddr[12] = orgAddr[8];	chngAddr[13] = orgAddr[9]; chngAddr[15] = orgAddr[10]; chngAddr[16] = orgAddr[11];

		return new String(chngAddr);
	}
	
	public static byte[] convert4Byte(int ndata) {
		byte[] byteData = new byte[4];
		// Least significant byte first (little-endian): 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byteData[0] = (byte) (ndata & 0xFF);
		byteData[1] = (byte)((ndata >> 8) & 0xFF);
		byteData[2] = (byte)((ndata >> 16) & 0xFF);
		byteData[3] = (byte)((ndata >> 24) & 0xFF);

		return byteData;
	}

	public static byte[] convert2Byte(int ndata) {
		byte[] byteData = new byte[2];
		// Only the low 16 bits survive, again low byte first.
		byteData[0] = (byte) (ndata & 0xFF);
		byteData[1] = (byte)((ndata >> 8) & 0xFF);

		return byteData;
	}

	public static byte[] convert4Byte(long ndata) {
		byte[] byteData = new byte[4];
		// Only the low 32 bits of the long are kept; higher bits are dropped.
		byteData[0] = (byte) (ndata & 0xFF);
		byteData[1] = (byte)((ndata >> 8) & 0xFF);
		byteData[2] = (byte)((ndata >> 16) & 0xFF);
		byteData[3] = (byte)((ndata >> 24) & 0xFF);

		return byteData;
	}

	/**
	 * float -> 4 byte 변환
	 * 
	 * @param fdata
	 * @return
	 */
	public static byte[] convert4Byte(float fdata) {
		byte[] byteData = new byte[4];
		// The raw IEEE 754 bit pattern is written low byte first, so getFloat can read it back.
		int ndata = Float.floatToRawIntBits(fdata);

		byteData[0] = (byte) (ndata & 0xFF);
		byteData[1] = (byte)((ndata >> 8) & 0xFF);
		byteData[2] = (byte)((ndata >> 16) & 0xFF);
		byteData[3] = (byte)((ndata >> 24) & 0xFF);

		return byteData;
	}
	
	/**
	 * String -> 4 byte 변환
	 * 
	 * @param orgStr
	 * @return
	 */
	public static byte[] convert4Byte(String orgStr) {
		byte[] byteData = new byte[4];
		try {
			int ndata = Integer.parseInt(orgStr);
			// This String version writes most significant byte first (big-endian), the opposite of
			// the numeric overloads: "258" gives {0, 0, 1, 2}. Non-numeric text returns null, so
			// callers must check.
			byteData[0] = (byte)((ndata >> 24) & 0xFF);
			byteData[1] = (byte)((ndata >> 16) & 0xFF);
			byteData[2] = (byte)((ndata >> 8) & 0xFF);
			byteData[3] = (byte) (ndata & 0xFF);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			byteData = null;
		}

		return byteData;
	}
	
	/**
	 * String -> 2 byte 변환
	 * 
	 * @param orgStr
	 * @return
	 */
	public static byte[] convert2Byte(String orgStr) {
		byte[] byteData = new byte[2];
		try {
			int ndata = Integer.parseInt(orgStr);
			// Big-endian and truncated to 16 bits: "70000" (0x11170) gives {0x11, 0x70};
			// non-numeric text returns null.
			byteData[0] = (byte)((ndata >> 8) & 0xFF);
			byteData[1] = (byte) (ndata & 0xFF);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			byteData = null;
		}

		return byteData;
	}
	
	/**
	 * String -> byte 변환 ASCII 문자면 적용 가능할듯? 유니코드 범위는 부족함..
	 * 
	 * @param orgStr
	 * @return
	 */
	public static byte[] convertStringToByte(String orgStr) {
		byte[] byteData = new byte[orgStr.length()];

		for (int i = 0; i < orgStr.length(); i++) {
			// Each char is narrowed to its low 8 bits, so only characters below 256 round-trip.
			byteData[i] = (byte) orgStr.charAt(i);
		}

		return byteData;
	}
	
	public static byte[] intToByteArrayLittle(int value) {
		byte[] byteArray = new byte[4];
		// Produces the same little-endian layout as convert4Byte(int).
		byteArray[3] = (byte) (value >> 24);
		byteArray[2] = (byte) (value >> 16);
		byteArray[1] = (byte) (value >> 8);
		byteArray[0] = (byte) (value >> 0);
		
		return byteArray;
	}
	
	// km 거리를 ps 시간으로 변환한다
	public static double distance_kmToTime_ps(double tD, int groupIndex) {
		// 0.00001 을 뺀다
		double distance_km = tD - 0.00001;
		
		// 빛의 속도 (m/sec)
		double c = (2.99792458) * Math.pow(10, 8);
		// The group index is passed scaled by 100,000, so 146800 means 1.468.
		double n_group = groupIndex * Math.pow(10, -5);
		
		double v_p = (c / n_group); // m / sec
		
		// One-way travel time: t = d / (c / n). Example: 1 km with index 146800 gives (1 -
		// 0.00001) * 1000 m / 2.0422e8 m/s, about 4.8967e-6 s, or about 4.8967e6 ps after the next
		// line.
		double distance_t = (distance_km * (Math.pow(10, 3))) / v_p; // sec
		
		distance_t = distance_t * Math.pow(10, 12);
		
		return distance_t;
	}
	
	public static String convertByteToString(byte[] rawData) {
        String result = "";

        if (rawData == null || rawData.length <= 0)
            return result;

        for (Byte rawByte : rawData) {
        	// Each byte is decoded on its own with the default charset, so only single-byte
        	// characters map one to one.
        	result += new String(new byte[] { rawByte });
        }

        return result;
    }
	
	public static int convertByteArrayToInt(byte[] bytes) {
		ByteBuffer.allocate(4);
		// The first four bytes are used, zero-padded at the end if shorter, then read
		// little-endian: {0x01, 0x02} gives 0x0201 = 513. Extra bytes are ignored.
		byte[] newBytes = new byte[4];
		
		for (int i=0; i< 4; i++)
    	{
    		if (i < bytes.length) newBytes[i] = bytes[i];
    		else newBytes[i] = 0;    		    		
    	}
		
		ByteBuffer buff = ByteBuffer.wrap(newBytes);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		
		return buff.getInt();
    }
	
	public static short convertByteArrayToShort(byte[] bytes) {
		ByteBuffer.allocate(4);
		byte[] newBytes = new byte[4];
		
		for (int i=0; i< 4; i++)
    	{
    		if (i < bytes.length) newBytes[i] = bytes[i];
    		else newBytes[i] = 0;    		    		
    	}
		
		// getShort reads only the first two bytes, so at most bytes[0] and bytes[1] matter: {0x01,
		// 0x02} gives 513.
		ByteBuffer buff = ByteBuffer.wrap(newBytes);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		
		return buff.getShort();
    }

	/**
	 * @param byteList
	 * @return
	 */
    public static int convertByteArrayToInt(ArrayList<Byte> byteList) {
		Byte[] bytes = byteList.toArray(new Byte[byteList.size()]);
    	ByteBuffer.allocate(4);
		byte[] newBytes = new byte[4];
		
		for (int i=0; i< 4; i++)
    	{
    		// Unlike the array overload, this takes the last four bytes and pads zeros at the
    		// front. Example [1, 2]: newBytes becomes [0, 0, 1, 2], read little-endian as
    		// 0x02010000 = 33619968.
    		if (bytes.length + i - 4 < 0) newBytes[i] = 0;
    		else newBytes[i] = bytes[bytes.length + i - 4];
    	}
		
		ByteBuffer buff = ByteBuffer.wrap(newBytes);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		
		return buff.getInt();		
    }
    
	
	public static ArrayList<Byte> convertBytesToArrayList(byte[] byteSrc)
	{
		ArrayList<Byte> rtnArray = new ArrayList<Byte>();
		
		for (Byte item : byteSrc) {
			rtnArray.add(item);
		}
		
		return rtnArray;
	}
	
	public static byte[] convertToBytes(ArrayList<Byte> arrByte)
	{
		byte[] result = new byte[arrByte.size()];
		
		for (int i = 0; i < arrByte.size(); i++)
			result[i] = arrByte.get(i).byteValue();
		
		return result;
	}
	
	public static int indexOfNull(byte[] byteArray)
	{
		int rtnIdx = -1;
		
		for (int i = 0; i < byteArray.length; i++)
		{
			// Returns the index of the first zero byte, or -1 when there is none.
			if (byteArray[i] == 0)
			{
				rtnIdx = i;
				break;
			}
		}
		
		return rtnIdx;
	}
	
	public static byte[] subBytes(byte[] byteArray, int nStart, int nLen)
	{
		// Only negative arguments are rejected (returning null); nStart + nLen must not exceed the
		// array length or the copy throws ArrayIndexOutOfBoundsException.
		if (nStart < 0 || nLen < 0) return null;
		
		byte[] result = new byte[nLen];
		int nPos = nStart;
		
		for (int i = 0; i < nLen; i++)
		{
			result[i] = byteArray[nPos];
			nPos++;
		}
		
		return result;
	}
	
	public static byte[] removeByteArray(byte[] byteArray, int nStart, int nLen)
	{
		if (nStart < 0 || nLen < 0) return byteArray;
		
		// The range must lie inside the array so the result length matches the kept bytes.
		// Example: [a, b, c, d, e] with start 1 and length 2 gives [a, d, e]. Negative arguments
		// return the original array unchanged.
		byte[] result = new byte[byteArray.length - nLen];
		int nPos = 0;
		
		for (int i = 0; i < byteArray.length; i++)
		{
			if (i >= nStart && i < nStart + nLen) continue;
			
			result[nPos] = byteArray[i];
			nPos++;			
		}
		
		return result;
	}
	
	public static int convert2ByteToInt(byte lowByte, byte higByte) {
		// Masking stops sign extension: low 0xFF and high 0x01 give 0x01FF = 511, not a negative
		// number.
		return (higByte & 0xff) << 8 | lowByte & 0xff;
	}
	
	/**
	 * 모뎀에서 오는 에러 코드를 표시해 주는 기능 추가 (챠트 에러도 포함된다)
	 */
	public static void ToastMsgErrorCode(Context context, int errorCode)
	{
		// Codes 1 and 11 to 18 are chart errors, 21 to 23 Bluetooth, 31 USB; any other value shows
		// the raw number.
		switch(errorCode)
		{
		//Chart Error Code
		case 1 : Toast.makeText(context, "User cancel the current scan!", Toast.LENGTH_SHORT).show(); break;
		case 11 : Toast.makeText(context, "ior_essential value error!", Toast.LENGTH_SHORT).show(); break;
		case 12 : Toast.makeText(context, "sensitivity value error!", Toast.LENGTH_SHORT).show(); break;
		case 13 : Toast.makeText(context, "waveLength_Essential value error!", Toast.LENGTH_SHORT).show(); break;
		case 14 : Toast.makeText(context, "scanRange_dtsNum value error!", Toast.LENGTH_SHORT).show(); break;
		case 15 : Toast.makeText(context, "pulseWidth_Essential value error!", Toast.LENGTH_SHORT).show(); break;
		case 16 : Toast.makeText(context, "lossType value error!", Toast.LENGTH_SHORT).show(); break;
		case 17 : Toast.makeText(context, "fiberEndLossThrd value error!", Toast.LENGTH_SHORT).show(); break;
		case 18 : Toast.makeText(context, "rtlThrd value error!", Toast.LENGTH_SHORT).show(); break;
		
		//Bluetooth device error code
		case 21 : Toast.makeText(context, "Bluetooth device is null!", Toast.LENGTH_SHORT).show(); break;
		case 22 : Toast.makeText(context, "Bluetooth device connect Fail!", Toast.LENGTH_SHORT).show(); break;
		case 23 : Toast.makeText(context, "Bluetooth device connect test Fail!", Toast.LENGTH_SHORT).show(); break;

		//USB device error code
		case 31 : Toast.makeText(context, "USB device is not connected!", Toast.LENGTH_SHORT).show(); break;
		
		default : Toast.makeText(context, "Unknown error code = " + errorCode, Toast.LENGTH_SHORT).show(); break;
		}
	}
	
	/**
	 * 현재 화면 캡쳐후 JPG로 저장한다.
	 * 
	 * @param activity
	 * @param fullFileName
	 * @return Error Code: 0 -> No Error, 100: jpg 저장중 IO 에러 발생
	 */
	public static int screenShot(Activity activity, String fullFileName) {		
		int errorCode = 0;
		
		// The decor view covers the whole window, so the capture includes the system-drawn frame
		// around the content.
		View view = activity.getWindow().getDecorView();
	    view.setDrawingCacheEnabled(true);
	    Bitmap screenshot = view.getDrawingCache();
	    try {
	        File f = new File(fullFileName);
	        // createNewFile leaves an existing file in place, and FileOutputStream then truncates
	        // it, so an existing file is overwritten.
	        f.createNewFile();
	        OutputStream outStream = new FileOutputStream(f);
	        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
	        outStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	        // 100 is the only error code returned; success stays 0.
	        errorCode = 100;
	        
	        Toast.makeText(activity, "[IOExecption] " + e.toString(), Toast.LENGTH_SHORT).show();
	    }
	    // The cache is disabled again even after an IOException.
	    view.setDrawingCacheEnabled(false);
	    
	    return errorCode;
	}
	
	/**
	 * Bitmap 을 저장한다.
	 * 
	 * @param bitmap
	 * @param fullFileName
	 */
	public static void saveBitmap(Bitmap bitmap, String fullFileName) {
	    try {
	        File f = new File(fullFileName);
	        f.createNewFile();
	        OutputStream outStream = new FileOutputStream(f);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
	        outStream.close();
	    } catch (IOException e) {
	        // Failures are only printed, so the caller cannot tell whether the file was written.
	        e.printStackTrace();
	    }
	}
	
	/**
	 * 화면의 이미지를 캡쳐해서 리턴한다.
	 * 
	 * @param activity
	 * @return
	 */
	public static Bitmap getBitmapToScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
	    view.setDrawingCacheEnabled(true);
	    // A copy of the cache is returned, since disabling the cache recycles the cached bitmap.
	    Bitmap screenshot = Bitmap.createBitmap(view.getDrawingCache());
	    view.setDrawingCacheEnabled(false);
	    
	    return screenshot;
	}
	
	/**
	 * @param ackData
	 * @return
	 */
	public static ArrayList<Byte> specialCharacterAdd(byte[] ackData){
		ArrayList<Byte> arrB = new ArrayList<Byte>();
		for(int i = 0; i < ackData.length; i++)
		{
			// Each of \r, \n and 0x7D becomes 0x7D followed by the byte with its two hex digits
			// swapped (0x0D to 0xD0, 0x0A to 0xA0, 0x7D to 0xD7); other bytes pass through.
			// Example [0x41, 0x0D] gives [0x41, 0x7D, 0xD0], so the output grows by one byte for
			// each escaped byte.
			if(ackData[i] == 13)	// 0xd = 13 : \r
			{
				arrB.add((byte)0x7d);
				arrB.add((byte)0xD0);
			}
			else if( ackData[i] == 10) // 0x0a = 10 : \n
			{
				arrB.add((byte)0x7d);
				arrB.add((byte)0xA0);
			}
			else if( ackData[i] == 125 ) // 0x7d = 125 : '}'
			{
				arrB.add((byte)0x7d);
				arrB.add((byte)0xd7);
			} else {
				
				arrB.add( ackData[i]  );
			}
		} //for
	    
	    return arrB;
	}
	
	public static float getFloat(byte[] value) {
        // Reads from index 0 in little-endian order and needs at least four bytes, otherwise
        // ByteBuffer throws BufferUnderflowException.
        return ByteBuffer.wrap(value)
        		.order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
	
	public static int getInt(byte[] value) {
        return ByteBuffer.wrap(value)
        		.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
	
	public static short getShort(byte[] value) {
        // Needs at least two bytes; only the first two are read.
        return ByteBuffer.wrap(value)
        		.order(ByteOrder.LITTLE_ENDIAN).getShort();
    }
	
	// ps 시간을 km 거리로 변환한다
	public static double time_psToDistance_km(double tT, int groupIndex) {
		double c;
		double n_group, v_p;
		double distance_t, distance_km;
		
		// The inverse of distance_kmToTime_ps: converts picoseconds to seconds, multiplies by c /
		// n to get metres, divides by 1000, then adds back the 0.00001 km that the other function
		// subtracts.
		distance_t = tT * Math.pow(10, -12);
		
		// 빛의 속도 (m/sec)
		c = (2.99792458) * Math.pow(10, 8);
		n_group = groupIndex * Math.pow(10, -5);
		v_p = (c / n_group); // m / sec
		
		distance_km = (v_p * distance_t);
		
		distance_km /= (Math.pow(10, 3));
		
		// 0.00001 을 더한다
		distance_km = distance_km + 0.00001;

		return distance_km;
	}
	
	/**
	 * char[] 생성
	 * @return
	 */
	public static char[] getCharArray(byte[] value, int length) {
		// Each byte is widened with its sign, so bytes above 0x7F become chars from 0xFF80 up;
		// value must hold at least length bytes.
		char[] result = new char[length];
		
		for (int i = 0; i < length; i++)
			result[i] = (char)value[i];
		
		return result;
	}
	
	/**
	 * 결과 길이를 산출한다.
	 * 
	 * @return
	 */
	public static int calReadLen(float mSpan, float mIOR, boolean hrMode) {
		long sampling = calSamplingMhz(mSpan, hrMode);
		// Math.round(x + 0.5) equals floor(x) + 1, so the count always moves up to the next
		// hundred, even from an exact multiple. Example: span 10, IOR 1.468, sampling 100 gives
		// 2e12 / 2.0422e8, about 9793.4; divided by 100 that is 97.93, giving 98 and a result of
		// 9800.
		return (int) Math.round(mSpan * 1000 * 2 * sampling * Math.pow(10, 6) / (2.99792458 * Math.pow(10, 8) / mIOR) / 100 + 0.5) * 100;
	}

	/**
	 * 샘플링값 계산 
	 * 
	 * @param span
	 * @param hrMode
	 * @return
	 */
	public static long calSamplingMhz(float span, boolean hrMode) {
		// Both values of hrMode give the same table: span up to 10 gives 100, up to 20 gives 50,
		// up to 50 gives 25, and anything larger gives 12.
		if(hrMode) {
			if(span <= 10) return 100;
			else if (span <= 20) return 50;
			else if (span <= 50) return 25;
			else return 12;
		} else {
			if(span <= 10) return 100;
			else if (span <= 20) return 50;
			else if (span <= 50) return 25;
			else return 12;
		}
	}

	public static int color(int customRed_, int customGreen_, int customBlue_) {
		// Packs opaque ARGB with alpha fixed at 0xFF and each channel cut to 8 bits: color(255, 0,
		// 0) gives 0xFFFF0000.
		return (0xff) << 24 | (customRed_ & 0xff) << 16
				| (customGreen_ & 0xff) << 8 | (customBlue_ & 0xff) << 0;
	}
}
