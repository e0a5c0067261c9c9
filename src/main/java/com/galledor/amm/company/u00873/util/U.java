/*
 * Mostly static helpers: logging gated by C.LOG_TAG, blocking HTTP reads of bytes and text,
 * number, date and HTML string formatting, view size and drawable setters, bitmap scaling and
 * pixel conversion. setResource must run before convertToDp and getStatusBarHeight, which read the
 * Resources it stores; getDrawable and setDrawable instead load files from the application's
 * hFileMap through C.context. Each network call creates its own client and shuts it down before
 * returning. Many helpers catch their errors and log them, returning null, partial data or the
 * current date.
 */
package com.galledor.amm.company.u00873.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Util
 */
public class U {
	/**
	 * Null until setResource is called; convertToDp and getStatusBarHeight throw a
	 * NullPointerException before that.
	 */
	private static Resources resources;

	public static float density;
	
	/**
	 * set debug log message
	 * @param message
	 */
	public static void v(Object message) {
		// Logs only when C.LOG_TAG is true. A String array logs one numbered line per element,
		// e.g. {"a","b"} gives "#### [1]a" and "#### [2]b"; other non-null values log their
		// toString, and null is dropped.
		if (C.LOG_TAG) {
			if (message instanceof String) {
				Log.v(C.APP_TAG, "#### " + message.toString());
			} else if (message instanceof Integer) {
				Log.v(C.APP_TAG, "#### " + message.toString());
			} else if (message instanceof String[]) {
				String[] msg = (String[]) message;
				for (int i = 0; i < msg.length; i++) {
					Log.v(C.APP_TAG, "#### [" + (i + 1) + "]" + msg[i]);
				}
			} else if (message instanceof Boolean) {
				Log.v(C.APP_TAG, "#### " + message.toString());
			} else {
				if (message != null) {
					Log.v(C.APP_TAG, "#### " + message.toString());
				}
			}
		}
	}

	/**
	 * Unlike v, this is not gated by C.LOG_TAG, and it includes the stack trace.
	 */
	public static void e(Exception e) {
		Log.e(C.APP_TAG, "####E",e);
	}

	public static void e(String message) {
		Log.e(C.APP_TAG, message);
	}

	public static void setResource(Resources r) {
		resources = r;
		density = resources.getDisplayMetrics().density;
	}

	/**
	 * get binary data from url
	 * @param url
	 * @return
	 */
	public static byte[] httpGetImageByteArray(String url) {
		// Reads the body one byte at a time into a buffer that starts at 50 bytes and grows.
		// Errors are only passed to v, so they show only while debug logging is on. A read failure
		// partway through returns the bytes read so far; a request that fails before the response
		// returns null.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		InputStream is = null;
		ByteArrayBuffer buffer = null;

		try {
			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity en = response.getEntity();
			is = en.getContent();

			BufferedInputStream bis = new BufferedInputStream(is);
			buffer = new ByteArrayBuffer(50);

			int current = 0;

			while ((current = bis.read()) != -1) {
				buffer.append((byte) current);
			}

		} catch (ClientProtocolException e) {
			U.v(e);
		} catch (IOException e) {
			U.v(e);
		} finally {
			// Shutdown in finally releases the client's connections on every path.
			httpclient.getConnectionManager().shutdown();
		}
		return buffer == null ? null : buffer.toByteArray();
	}

	/**
	 * utf-8로 만들어 주는 함수
	 * @param text
	 * @return
	 */
	public static String encUTF8(String text) {

		// Treats each char as one ISO-8859-1 byte and decodes those bytes as UTF-8, turning UTF-8
		// text misread as Latin-1 back into proper characters; null text throws.
		String enc = null;
		try {
			enc = new String(text.getBytes("8859_1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return enc;
	}

	/**
	 * make money string
	 * @param dblMoneyString
	 * @return
	 */
	@SuppressLint("UseValueOf")
	public static String formatMoney(double dblMoneyString) {
		// No fraction digits, half-even rounding and comma groups of three: 1234567.5 gives
		// "1,234,568" and 2.5 gives "2".
		String moneyString = new Double(dblMoneyString).toString(); 
		String format = "#,###";
		DecimalFormat df = new DecimalFormat(format);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();  
		dfs.setGroupingSeparator(',');
		df.setGroupingSize(3);
		df.setDecimalFormatSymbols(dfs);
		return df.format(Double.parseDouble(moneyString));  
	}

	@SuppressLint("UseValueOf")
	public static String percent(double dblMoneyString) {
		// Up to two fraction digits without trailing zeros: 1234.567 gives "1,234.57" and 12.50
		// gives "12.5"; the decimal separator follows the default locale.
		String moneyString = new Double(dblMoneyString).toString(); 
		String format = "#,###.##";
		DecimalFormat df = new DecimalFormat(format);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();  
		dfs.setGroupingSeparator(',');
		df.setGroupingSize(3);
		df.setDecimalFormatSymbols(dfs);
		return df.format(Double.parseDouble(moneyString));  
	}
	
	/**
	 * set bold, color format
	 * @param str
	 * @param color
	 * @return
	 */
	public static String htmlStr(String str) {
		return htmlStr(str,null);
	}
	
	public static String htmlStr(String str, String color) {
		// Values are inserted unescaped: ("Hi", "#f00") gives <b><font color=#f00>Hi</font></b>.
		if (color == null)
			return "<b>" + str + "</b>";
		else
			return "<b><font color=" + color + ">" + str + "</font></b>";
	}

	
	/**
	 * format date string tyoe
	 * @param date
	 * @param fromFormatString
	 * @param toFormatString
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formattedDate(String date, String fromFormatString, String toFormatString) {

		// Parses with fromFormatString and re-formats with toFormatString, both in the default
		// locale; an unparsable date is replaced by the current time instead of failing.
		SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatString);
		SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString);

		Date fromDate;
		
		try {
			fromDate = null;
			try {
				fromDate = fromFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				fromDate = new Date();
			}
		} catch (android.net.ParseException e) {
			fromDate = new Date();
		}
		
		return toFormat.format(fromDate);		
	}
	
	/**
	 * RelativeLayout size change
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void setRelativeLayoutParams(View view, int width, int height) {
		// The view's params must already be RelativeLayout.LayoutParams or the cast throws. -1
		// means MATCH_PARENT, 0 means WRAP_CONTENT and anything else is pixels, so an exact zero
		// size cannot be set.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (width == -1)
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		else if (width == 0)
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		else 
			params.width = width;

		if (height == -1)
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		else if (height == 0)
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		else
			params.height = height;

		view.setLayoutParams(params);
	}

	/**
	 * LinearLayout size change
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void setLinearLayoutParams(View view, int width, int height) {
		// Same size coding, for LinearLayout.LayoutParams; editing the existing object keeps its
		// weight and gravity.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (width == -1)
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		else if (width == 0)
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		else 
			params.width = width;

		if (height == -1)
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		else if (height == 0)
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		else
			params.height = height;

		view.setLayoutParams(params);
	}

	/**
	 * frame layout size change
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void setFrameLayoutParams(View view, int width, int height) {
		// Same coding, for FrameLayout.LayoutParams.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		if (width == -1)
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		else if (width == 0)
			params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		else 
			params.width = width;

		if (height == -1)
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		else if (height == 0)
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		else
			params.height = height;

		view.setLayoutParams(params);
	}
	
	/**
	 * url encode
	 * @param str
	 * @return
	 */
	public static String urlEncoder(String str){
		// Form-style UTF-8 encoding, so a space becomes "+"; the result is null only if UTF-8 were
		// unsupported.
		String encode = null;
		try {
			encode = URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e(e);
		}
		
		return encode;
	}

	/**
	 * resize bitmapImage
	 * @param source
	 * @param maxResolution
	 * @return
	 */
	public static Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		
		// Shrinks the longer side to maxResolution, keeping the aspect ratio and never enlarging;
		// squares take the height branch. E.g. 2000x1000 with 500 gives 500x250, and 800x1200
		// gives 333x500 after truncation.
		if(width>height){
			if(maxResolution<width){
				float rate = (float)maxResolution / (float)width;
				newHeight = (int)(height * rate);
				newWidth = maxResolution;
			}
		} else {
			if(maxResolution<height){
				float rate = (float)maxResolution / (float)height;
				newWidth = (int)(width * rate);
				newHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}

	/**
	 * load drawable from APPLICATION HASHMAPFILE
	 * @param fileName
	 * @return
	 */
	public static Drawable getDrawable(FileName fileName){
		AmmApplication application = (AmmApplication) C.context.getApplicationContext();
		// Keyed by the enum's toString; an absent key leaves f null, and this method then throws.
		File f = application.hFileMap.get(fileName.toString());
		return BitmapDrawable.createFromPath(f.getAbsolutePath());
	}
	
	/**
	 * set drawable object
	 * @param obj
	 * @param fileName
	 */
	public static void setDrawable(Object obj, FileName fileName){

		try {
			// ViewGroup and Button get a background, any other ImageView, including ImageButton,
			// gets its image, and other objects are untouched. Reflection calls setBackground from
			// API 16 and setBackgroundDrawable below; any exception, including a missing file, is
			// only logged.
			if(obj instanceof ViewGroup){
				ViewGroup v = (ViewGroup) obj;
				Method mthod = v.getClass().getMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "setBackground" : "setBackgroundDrawable",Drawable.class);
				mthod.invoke(v, U.getDrawable(fileName));
			} else if(obj instanceof Button){
				Button v = (Button) obj;
				Method mthod = v.getClass().getMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "setBackground" : "setBackgroundDrawable",Drawable.class);
				mthod.invoke(v, U.getDrawable(fileName));
			} else if(obj instanceof ImageView){
				ImageView v = (ImageView) obj;
				Method mthod = v.getClass().getMethod("setImageDrawable",Drawable.class);
				mthod.invoke(v, U.getDrawable(fileName));
			}
		} catch (Exception ex) {
			e(ex);
		}
	}
	
	/**
	 * toggle to normal
	 * @param v
	 * @param handler
	 * @param normal
	 * @param press
	 */
	public static void toggleNormal(View v, Handler handler, FileName normal, FileName press){

		// Shows the pressed image now; 100 ms later the handler gets what
		// HandlerConst.normal.ordinal() with obj holding the view and the normal file name. v must
		// be an ImageView, or the cast below throws after the pressed image is already set.
		U.setDrawable(v, press);
		
		Object[] obj = new Object[]{(ImageView) v,normal};
		
		Message msg = new Message();
		msg.obj = obj;
		msg.what = HandlerConst.normal.ordinal();
		
		handler.sendMessageDelayed(msg, 100);
	}
	
	/**
	 * A ViewGroup gets a background resource and an ImageView its image resource; anything else, a
	 * Button included, is ignored.
	 */
	public static void setBackgroundResource(Object obj, int resId) {
		if(obj instanceof ViewGroup){
			ViewGroup v = (ViewGroup) obj;
			v.setBackgroundResource(resId);
		} else if(obj instanceof ImageView){
			ImageView v = (ImageView) obj;
			v.setImageResource(resId);
		}
	}

	/**
	 * Instance method. Takes a Button or ImageView laid-out width, or a Drawable's intrinsic
	 * width, multiplies it by ratio and truncates: 200 and 0.75 give 150. Other types, or a view
	 * not yet laid out, give 0.
	 */
	public int width(Object obj, float ratio) {
		
		int width = 0;
		
		if(obj instanceof Button){
			Button b = (Button)obj;
			width = b.getWidth();
		} else if(obj instanceof ImageView){
			ImageView iv = (ImageView) obj;
			width = iv.getWidth();
		} else if(obj instanceof Drawable) {
			Drawable d = (Drawable)obj;
			width = d.getIntrinsicWidth();
		}
		
		return (int)(width * ratio);
		
	}
	
	public static String getHash(String url) { 
		
		try {
		    MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		    digest.update(url.getBytes()); 
		    // BigInteger reads the MD5 digest as signed, so the hex may start with "-" and loses
		    // leading zeros; without MD5 the input is returned unchanged.
		    url = new BigInteger(digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			// keep the original url when MD5 is unavailable
		}

	    return url;

	}
	
	/**
	 * POSTs with no body and reads lines in the default charset, appending "\n" to each. On any
	 * exception the text read so far is returned, possibly empty, never null.
	 */
	public static String getRemoteText(String sUrl) {
		StringBuilder sb = new StringBuilder();
		
	    InputStream inputStream;
	    
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
		    HttpPost httpPost = new HttpPost(sUrl);

		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    HttpEntity httpEntity = httpResponse.getEntity();
		    inputStream = httpEntity.getContent();
		    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
		   
		    
		    String line = null;
		    while ((line = bReader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		   
		    inputStream.close();
		    
		} catch (Exception e) {
			e(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	    
		return sb.toString();
	}

	/**
	 * Scales by densityDpi / 240, not the cached density, so 240 dpi is 1:1: 100 gives 200 at 480
	 * dpi and 66 at 160 dpi.
	 */
	public static <T extends Number> int convertToDp(T value) {
		
		return (int) (value.intValue() * (resources.getDisplayMetrics().densityDpi / 240.0f));
	}
	
	/**
	 * get status bar height
	 * @return
	 */
	public static int getStatusBarHeight(){
		int result = 0;
	    // The result stays 0 if the framework has no status_bar_height dimension; it is logged
	    // through v.
	    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = resources.getDimensionPixelSize(resourceId);
	    }

        v(result);
		return result;
	}
	
	/**
	 * set u00000 format
	 * @param uid
	 * @return
	 */
	public static String makeUID(String uid){
		// Zero-pads to five digits: "873" gives "u00873", and "123456" stays "u123456";
		// non-numeric input throws NumberFormatException. The result is also printed to standard
		// output.
		String projectId = String.format("u%05d", Integer.parseInt(uid));
		System.out.println(projectId);
		return projectId;
	}
}
