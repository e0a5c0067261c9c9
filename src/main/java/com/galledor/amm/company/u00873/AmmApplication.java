/*
 * Holds process-wide state that the app's components share. onCreate captures the screen size,
 * setTypedArray loads a skin's drawable ids and color strings, setThumbSize works out row and
 * thumbnail sizes, and the setters keep push registration ids. Other code reaches this state by
 * casting the application context, as GCMIntentService does when it stores the registration and
 * device ids. setTypedArray must run before nineDrawables or colorSet are read, because both stay
 * null until then. Likewise the thumbnail sizes stay zero until setThumbSize is called.
 */
package com.galledor.amm.company.u00873;

import android.app.Application;
import android.content.res.TypedArray;

import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

import java.io.File;
import java.util.HashMap;

public class AmmApplication extends Application {

	/**
	 * Kept by reference: setConfigMap stores the caller's map and getConfigMap hands back that
	 * same object, so a change made through either side is seen by every holder.
	 */
	private HashMap<String, Object> mCofigMap;
	/**
	 * Public and created along with the application, so it starts empty rather than null and lives
	 * as long as the process.
	 */
	public HashMap<String, File> hFileMap = new HashMap<String, File>();
	
	/**
	 * Set by GCMIntentService.onRegistered only when pushes are enabled; null until set.
	 */
	private String mRegId;
	private String mDeviceId;
	
	public HashMap<String, Object> getConfigMap() {
		return mCofigMap;
	}
	public void setConfigMap(HashMap<String, Object> configMap) {
		mCofigMap = configMap;
	}
	
	/**
	 * Screen size in pixels, written in onCreate.
	 */
	public int scrWidth;
	public int scrHeight;
	public int thumbWidth;
	public int thumbHeight;
	/**
	 * Holds the skin number last passed to setTypedArray; 1 before any call.
	 */
	public int imageSet = 1;
	public int navHeight;
	public int rowHeight;
	
	public String productType;
	
	/**
	 * Filled by setTypedArray: drawable resource ids from the skin's image array in array order,
	 * plus the skin's color strings. Both are null until that method runs.
	 */
	public int[] nineDrawables;
	public String[] colorSet;
	
	public boolean isMainLIve = false;
	
	public String openApp = null;
	public String openChat = null;
	public String openQna = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Read once when the process starts, so the values reflect the display orientation at that
		// moment.
		scrWidth = this.getResources().getDisplayMetrics().widthPixels;
		scrHeight = this.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Replaces imageSet, colorSet and nineDrawables for the given skin number. Only the case
	 * values below select arrays, and ta is used right after the switch, so callers pass one of
	 * them. Several numbers share a set: 10 and 11 both load s08, 29 and 30 load s20, and 50 and
	 * 83 load s21.
	 */
	public void setTypedArray(int currentSkinUID) {
		imageSet = currentSkinUID;
		TypedArray ta = null;
		switch(currentSkinUID) {
		case 1:
			ta = getResources().obtainTypedArray(R.array.s01_imgset);
			colorSet = getResources().getStringArray(R.array.s01_color);
			break;
		case 2:
			ta = getResources().obtainTypedArray(R.array.s02_imgset);
			colorSet = getResources().getStringArray(R.array.s02_color);
			break;
		case 3:
			ta = getResources().obtainTypedArray(R.array.s03_imgset);
			colorSet = getResources().getStringArray(R.array.s03_color);
			break;
		case 4:
			ta = getResources().obtainTypedArray(R.array.s04_imgset);
			colorSet = getResources().getStringArray(R.array.s04_color);
			break;
		case 7:
			ta = getResources().obtainTypedArray(R.array.s05_imgset);
			colorSet = getResources().getStringArray(R.array.s05_color);
			break;
		case 8:
			ta = getResources().obtainTypedArray(R.array.s06_imgset);
			colorSet = getResources().getStringArray(R.array.s06_color);
			break;
		case 9:
			ta = getResources().obtainTypedArray(R.array.s07_imgset);
			colorSet = getResources().getStringArray(R.array.s07_color);
			break;
		case 10:
			ta = getResources().obtainTypedArray(R.array.s08_imgset);
			colorSet = getResources().getStringArray(R.array.s08_color);
			break;
		case 11:
			ta = getResources().obtainTypedArray(R.array.s08_imgset);
			colorSet = getResources().getStringArray(R.array.s08_color);
			break;
		case 12:
			ta = getResources().obtainTypedArray(R.array.s09_imgset);
			colorSet = getResources().getStringArray(R.array.s09_color);
			break;
		case 14:
			ta = getResources().obtainTypedArray(R.array.s10_imgset);
			colorSet = getResources().getStringArray(R.array.s10_color);
			break;
		case 16:
			ta = getResources().obtainTypedArray(R.array.s11_imgset);
			colorSet = getResources().getStringArray(R.array.s11_color);
			break;
		case 17:
			ta = getResources().obtainTypedArray(R.array.s12_imgset);
			colorSet = getResources().getStringArray(R.array.s12_color);
			break;
		case 19:
			ta = getResources().obtainTypedArray(R.array.s13_imgset);
			colorSet = getResources().getStringArray(R.array.s13_color);
			break;
		case 20:
			ta = getResources().obtainTypedArray(R.array.s14_imgset);
			colorSet = getResources().getStringArray(R.array.s14_color);
			break;
		case 22:
			ta = getResources().obtainTypedArray(R.array.s15_imgset);
			colorSet = getResources().getStringArray(R.array.s15_color);
			break;
		case 23:
			ta = getResources().obtainTypedArray(R.array.s16_imgset);
			colorSet = getResources().getStringArray(R.array.s16_color);
			break;
		case 26:
			ta = getResources().obtainTypedArray(R.array.s17_imgset);
			colorSet = getResources().getStringArray(R.array.s17_color);
			break;
		case 27:
			ta = getResources().obtainTypedArray(R.array.s18_imgset);
			colorSet = getResources().getStringArray(R.array.s18_color);
			break;
		case 28:
			ta = getResources().obtainTypedArray(R.array.s19_imgset);
			colorSet = getResources().getStringArray(R.array.s19_color);
			break;
		case 29:
			ta = getResources().obtainTypedArray(R.array.s20_imgset);
			colorSet = getResources().getStringArray(R.array.s20_color);
			break;
		case 30:
			ta = getResources().obtainTypedArray(R.array.s20_imgset);
			colorSet = getResources().getStringArray(R.array.s20_color);
			break;
		case 50:
			ta = getResources().obtainTypedArray(R.array.s21_imgset);
			colorSet = getResources().getStringArray(R.array.s21_color);
			break;
		case 52:
			ta = getResources().obtainTypedArray(R.array.s22_imgset);
			colorSet = getResources().getStringArray(R.array.s22_color);
			break;
		case 55:
			ta = getResources().obtainTypedArray(R.array.s23_imgset);
			colorSet = getResources().getStringArray(R.array.s23_color);
			break;
		case 56:
			ta = getResources().obtainTypedArray(R.array.s24_imgset);
			colorSet = getResources().getStringArray(R.array.s24_color);
			break;
		case 57:
			ta = getResources().obtainTypedArray(R.array.s25_imgset);
			colorSet = getResources().getStringArray(R.array.s25_color);
			break;
		case 58:
			ta = getResources().obtainTypedArray(R.array.s26_imgset);
			colorSet = getResources().getStringArray(R.array.s26_color);
			break;
		case 59:
			ta = getResources().obtainTypedArray(R.array.s27_imgset);
			colorSet = getResources().getStringArray(R.array.s27_color);
			break;
		case 78:
			ta = getResources().obtainTypedArray(R.array.s30_imgset);
			colorSet = getResources().getStringArray(R.array.s30_color);
			break;
		case 83:
			ta = getResources().obtainTypedArray(R.array.s21_imgset);
			colorSet = getResources().getStringArray(R.array.s21_color);
			break;
		}
		// The ids are copied into a plain int array before recycle, because the TypedArray must
		// not be read once it goes back to the pool. An entry that is not a resource reference
		// yields 0.
		int nSize = ta.length();
		nineDrawables = new int[nSize];
		for(int i = 0; i < nSize; i++)
			nineDrawables[i] = ta.getResourceId(i, 0);
		ta.recycle();
	}
	
	/**
	 * Row height is the body height split into C.ROW_DIVIDE rows with integer division, so any
	 * remainder is dropped: if the divisor were 3, a bodyHeight of 1000 would give 333. The
	 * thumbnail sizes then subtract from that row height what U.convertToDp returns for 30 and for
	 * 44.
	 */
	public void setThumbSize(int bodyHeight, int margin) {
		rowHeight = bodyHeight / C.ROW_DIVIDE;
		thumbWidth = rowHeight - U.convertToDp(30);
		thumbHeight = rowHeight - U.convertToDp(44);
	}
	
	public String getRegId() {
		return mRegId;
	}
	public void setRegId(String regId) {
		this.mRegId = regId;
	}
	/**
	 * Returns the id stored by setDeviceId, not a fresh read from the device.
	 */
	public String getDeviceId_2() {
		return mDeviceId;
	}
	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	
	
}
