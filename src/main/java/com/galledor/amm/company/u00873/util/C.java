package com.galledor.amm.company.u00873.util;

import android.content.Context;

/**
 * Global constants of the app, and the three globals the screens share.
 */
public class C {
	public static final boolean LOG_TAG = true;
	public static final String APP_TAG = "APP-TAG";

	public static final String APP_IDX = "873";
	public static final String HOST = "http://api.company.example";
	public static final String URL_FEED = HOST + "/api/feed?";
	public static final String URL_ARTICLE_FILEPATH = HOST + "/attach_file/board/";
	public static final String URL_QNA_FILEPATH = HOST + "/attach_file/qna/";
	public static final String URL_PROFILE_FILEPATH = HOST + "/attach_file/profile/";

	public static final String YES = "Y";
	public static final String NO = "N";

	public static final String PREF = "amm.pref";
	public static final String PREF_DEVICE_ID = "pref.device.id";
	public static final String PREF_GCM = "pref.gcm";
	public static final String PREF_INIT_LOADING = "pref.init.loading";
	public static final String PREF_ALERT_MSG = "pref.alert.msg";
	public static final String PREF_NOTICE_LAST_VIEW_TIME = "pref.notice.last.view.time";
	public static final String PREF_NEWS_EVENT_LAST_VIEW_TIME = "pref.news.event.last.view.time";

	public static final String PTYPE_BUSINESS = "business";
	public static final String PTYPE_EVNET = "event";
	public static final String PTYPE_LECTURE = "lecture";
	public static final String PTYPE_MEDICAL = "medical";
	public static final String PTYPE_MENU = "menu";
	public static final String PTYPE_PRODUCT = "product";
	public static final String PTYPE_ROOM = "room";
	public static final String PTYPE_SERVICE = "service";
	public static final String PTYPE_SOCIETY = "society";
	public static final String PTYPE_WELFARE = "welfare";
	public static final String PTYPE_WORSHIP = "worship";
	public static final String PTYPE_POLITICIAN = "politician";

	public static final String USE_PDT_BASIC = "BASIC";
	/** List rows per screen height. */
	public static final int ROW_DIVIDE = 6;
	/** Diameter of the SNS fan, in thirds of the screen width. */
	public static final double SNS_RADIUS = 1.7;

	/** "Y" while the main screen is left for a sub-screen, so it refreshes on return. */
	public static String SUB_BACK = "N";
	/** The last created activity; null when the app is not in the foreground. */
	public static Context context;
	/** Content screen shows the gallery instead of the list. */
	public static boolean isShowGallery = false;
}
