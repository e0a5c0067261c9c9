/*
 * Static HTTP helpers that build a new DefaultHttpClient on each call. connectGet and connectPost
 * send a request, parse the response body as a JSON array and return its first object.
 * getDrawableFromUrl and getBitmapFromUrl decode the body as an image instead. Each one prints and
 * swallows every exception and returns null, so callers must treat null as any failure, from a
 * network error to an empty array. convertStreamToString reads the whole body as text, and
 * getFileNameFromUrl supplies the drawable's source name.
 */
package com.galledor.amm.company.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST Communication Class
 */
public class RestClient {
	
	/**
	 * REST GET Connection
	 * @param sUrl
	 * @return JSONObject or null
	 */
	public static JSONObject connectGet(String sUrl)
	{
		JSONObject jsonData = null;
		InputStream is = null;
		
		HttpClient mHttpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(sUrl);
		
		try {
			HttpResponse response = mHttpClient.execute(get);
			HttpEntity resEntity = response.getEntity();
			
			if(resEntity != null)
			{
				is = resEntity.getContent();
				// The body must be a JSON array, and only its first element is returned; an empty
				// array or a non-array body throws and yields null.
				JSONArray aryData = new JSONArray(convertStreamToString(is));
				jsonData = aryData.getJSONObject(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null) try {is.close();}catch(Exception e){}
		}
		
		return jsonData;
	}
	
	/**
	 * REST POST Connection
	 * @param sUrl
	 * @param sParam
	 * @param sData
	 * @return JSONObject or null
	 */
	public static JSONObject connectPost(String sUrl, String[] sParam, String[] sData)
	{
		JSONObject jsonData = null;
		InputStream is = null;
		
		HttpClient mHttpClient = new DefaultHttpClient();
		HttpPost post = null;
		
		// POST 방식
		post = new HttpPost(sUrl);
		
		// An empty sParam sends no request and returns null. sData must be at least as long as
		// sParam, because names and values are paired by index.
		if(sParam.length >= 1)
		{
			try {
				// 전달인자 처리
				List<NameValuePair> pairList = new ArrayList<NameValuePair>(sParam.length);
				for(int iCount=0; iCount < sParam.length; iCount++)
					pairList.add(new BasicNameValuePair(sParam[iCount], sData[iCount]));
				
				// Parameters are sent as a form body encoded in UTF-8.
				post.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
				
				HttpResponse response = mHttpClient.execute(post);
				HttpEntity resEntity = response.getEntity();
			
				if(resEntity != null)
				{
					is = resEntity.getContent();
					JSONArray aryData = new JSONArray(convertStreamToString(is));
					jsonData = aryData.getJSONObject(0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(is!=null) try {is.close();}catch(Exception e){}
			}
		}
		
		return jsonData;
	}
	
	public static Drawable getDrawableFromUrl(String sUrl)
	{
		Drawable drawable = null;
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(sUrl);
	    
	    try {
	    	HttpResponse res = httpclient.execute(request);
	    	HttpEntity resEntity = res.getEntity();
	    	if(resEntity != null)
		    {
		    	is = resEntity.getContent();
		    	// The second argument only names the drawable's source, taken from the last path
		    	// segment of the URL.
		    	drawable = Drawable.createFromStream(is, getFileNameFromUrl(sUrl));
		    } else {
		    	drawable = null;
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null) try{is.close();}catch(Exception e){}
		}
	    
	    return drawable;
	}
	
	public static Bitmap getBitmapFromUrl(String sUrl)
	{
		Bitmap bitmap = null;
		BufferedInputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(sUrl);
	    
	    try {
	    	HttpResponse res = httpclient.execute(request);
	    	HttpEntity resEntity = res.getEntity();
	    	if(resEntity != null)
		    {
		    	is = new BufferedInputStream(resEntity.getContent(), 512*1024);
		    	bitmap = BitmapFactory.decodeStream(is);
		    } else {
		    	bitmap = null;
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null) try{is.close();}catch(Exception e){}
		}
	    
	    return bitmap;
	}
	
	private static String getFileNameFromUrl(String sUrl)
	{
		String sFileName = null;
		
		if(StringUtils.isEmpty(sUrl) == false) {
			// For a URL ending in /img/photo.png, iStart points at the last slash and iEnd at the
			// dot, giving /photo, with the leading slash kept.
			int iStart = StringUtils.lastIndexOf(sUrl, "/");
			int iEnd = StringUtils.lastIndexOf(sUrl, ".");
			// 슬래시나 확장자가 없는 URL 처리
			if(iStart < 0) iStart = 0;
			// A dot that comes before the last slash, as in /v1.0/img, or no dot at all, makes the
			// name run to the end of the string: /img.
			if(iEnd < iStart) iEnd = sUrl.length();
			sFileName = sUrl.substring(iStart, iEnd);
		}
		return sFileName;
	}
	
	private static String convertStreamToString(InputStream is)
	{
		@SuppressWarnings("resource")
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		
		try {
			while((line = reader.readLine()) != null)
			{
				// Every line, the last one included, ends with a single newline, whatever line
				// terminator the input used.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error leaves whatever was read so far as the result.
			e.printStackTrace();
		}finally{
			// Closes the caller's stream as well; the callers' finally blocks then close it a
			// second time.
			try {is.close();} catch (IOException e) {e.printStackTrace();}
		}
		return sb.toString();
	}
}
