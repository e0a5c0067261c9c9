/*
 * Loads the app's settings from the server, decides whether the skin archive must be downloaded
 * and unpacked again, and then opens the login or main screen. onCreate sends the settings
 * request. Its response reaches parseResponseConfig through resConfigHandler, which fills ammSkin,
 * ptypePrefix and the open flags before calling initView, so initView must not run earlier.
 * initView compares the stored skin UID, skin version and app version code with the new values. On
 * any change it starts DownloadTask; otherwise it unpacks the zip files already on disk.
 * Background work reports back through handler messages, which run the animations and end in
 * setup_end, where the new values are saved and the next activity starts. GCM registration runs
 * apart from this, through a posted Runnable.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.galledor.amm.company.library.net.HttpHelper;
import com.galledor.amm.company.library.net.HttpResponseHandler;
import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmAppSetting;
import com.galledor.amm.company.u00873.bean.AmmOpen;
import com.galledor.amm.company.u00873.bean.AmmSkin;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.gcm.GCM3rdPartyRequest;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.NotificationHelper;
import com.galledor.amm.company.u00873.util.U;
import com.galledor.amm.company.u00873.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.commons.lang3.math.NumberUtils;

public class LoadingActivity extends BaseActivity {

	/**
	 * Mirrors C.PREF_INIT_LOADING; once it is stored as true, statistics() is not sent on later
	 * launches.
	 */
	boolean isInitLoading = false;
	/**
	 * Set by DownloadTask once the whole file has been read; parseResponseConfig checks it to skip
	 * initView and go straight to setup_end.
	 */
	boolean downloadFlag = false;
	ImageView animDownload = null;
	ImageView animSetup = null;

	private AmmOpen ammOpen;
	/**
	 * Parsed from the server's skin idx; a mismatch with prefSkinUID forces a download.
	 */
	int currentSkinUID;    // 최신스킨 UID
	int prefSkinUID;	  //스킨 UID
	String prefSkinName;
	String prefSkinPrefix;
	String prefSkinVersion;

	AmmSkin ammSkin;
	String ptypePrefix;
	RelativeLayout statusLayout;
	private ProgressBar progressBar;
	HashMap<String, Object> configMap;

	private String gcmOnOff;
	private String regId;


	/**
	 * msg.what always carries a HandlerConst ordinal, which handlerConst maps back to a constant.
	 * Work posted from the background thread reaches the UI only through these messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (handlerConst[msg.what]) {
			// Ends the setup stage: the animation stops, the overlay hides, and control passes to
			// setup_end.
			case setup_start:
				((AnimationDrawable) animSetup.getBackground()).stop();
				statusLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(HandlerConst.setup_end.ordinal());
				break;

			case setup_end:
				//저장된 Preference Skin-UID 값을 다운로드 받은 값으로 셋팅
				prefEditor.putInt(Constant.pref_skin_uid.toString(), NumberUtils.toInt(ammSkin.idx));
				prefEditor.putString(Constant.pref_skin_name.toString(), ammSkin.name);
				prefEditor.putString(Constant.pref_skin_prefix.toString(), ammSkin.prefix);
				prefEditor.putString(Constant.pref_skin_version.toString(), ammSkin.version);
				// Saving these values here lets the next launch compare against them and skip the
				// download when nothing has changed.
				prefEditor.putInt(Constant.pref_manifest_version_code.toString(), currentPlaystoreVersionCode);
				prefEditor.commit();
				
				//로그인 상태면
				if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
					Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
					intent.putExtra("config.ptype.prefix", ptypePrefix);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
					finish();
					
				//로그인 시 로그인페이지 주소 매개변수 셋팅
				} else if ("USER".equals(application.openApp)) {

					Intent loginIntent = new Intent(LoadingActivity.this, MemberActivity.class);
					loginIntent.putExtra(Constant.login_target_place.toString(), "M");
					loginIntent.putExtra("config.ptype.prefix", ptypePrefix);
					startActivity(loginIntent);
					overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
					finish();
					
					//메인
				} else {
					U.v("[device_id =[" + application.getDeviceId_2() + "]");
					U.v("[reg_id =[" + application.getRegId() + "]");
					Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
					intent.putExtra("config.ptype.prefix", ptypePrefix);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
					finish();
				}
				break;

			// Sent from DownloadTask just before it reads the stream.
			case anim_down_start:
				Toast.makeText(getApplication(), getString(R.string.msg_downloading), Toast.LENGTH_LONG).show();
				animDownload.setVisibility(View.VISIBLE);
				//Background 반투명 Black 처리
				statusLayout.setBackgroundColor(Color.parseColor("#a0000000"));
				((AnimationDrawable) animDownload.getBackground()).start();
				break;

			// Swaps the download animation for the setup animation while the unzip runs.
			case anim_down_end:
				((AnimationDrawable) animDownload.getBackground()).stop();
				animDownload.setVisibility(View.GONE);
				animSetup.setVisibility(View.VISIBLE);

				handler.sendEmptyMessage(HandlerConst.anim_setup_start.ordinal());
				break;

			case anim_setup_start:
				((AnimationDrawable) animSetup.getBackground()).start();
				break;

			// The dialog cannot be cancelled, so the only way out is the confirm button, which
			// finishes the activity instead of moving on.
			case no_skin_file:
				AlertDialog.Builder alert = new AlertDialog.Builder(LoadingActivity.this);

				alert.setMessage("No skin files");
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});

				alert.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings response arrives later, so the views and skin checks are set up in
        // initView, not here.
        setContentView(R.layout.a_loading);

        //앱설정정보 담긴JsonObject Request
        this.getRequestSettingConfig();

        U.setResource(getResources());
        C.SUB_BACK = "N";

		//Google Cloud Messaging 설정
		Handler postHandler = new Handler();
		// The Runnable is queued on the main thread and runs after onCreate returns.
		postHandler.post(new Runnable() {
			public void run() {

				// When nothing is stored, this defaults to C.YES, so push stays on.
				gcmOnOff = preferences.getString(C.PREF_GCM, C.YES);

				GCMRegistrar.checkDevice(LoadingActivity.this);
				GCMRegistrar.checkManifest(LoadingActivity.this);

				registerToken();
			}
		});
    }

	/**
	 * An empty regId means the device is not registered yet, so registration is requested.
	 * Otherwise the IDs are sent to the server only when gcmOnOff is C.YES; any other value does
	 * nothing.
	 */
	private void registerToken() {
		regId = GCMRegistrar.getRegistrationId(this);

		if ("".equals(regId)) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			if (C.YES.equals(gcmOnOff)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(C.PREF_GCM, gcmOnOff);
				editor.commit();

				GCM3rdPartyRequest request = new GCM3rdPartyRequest();
				StringBuilder url = new StringBuilder();
				url.append("uuid=");
				url.append(deviceId);
				url.append("&code=19");
				url.append("&os=Android");

				request.send(url.toString(), deviceId, regId);
				// The request runs on its own thread; the main thread does not wait for it.
				request.start();

				application.setRegId(regId);
				application.setDeviceId(deviceId);
			}
		}
	}

	//로딩페이지 UI 셋팅
	private void initView() {

		//압축해제 진행 바(Animation)
        statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// The bar is the screen width divided by 1.3 and 8 dp high; for example, a width of 1080
		// gives (int) 830.77 = 830.
		U.setFrameLayoutParams(progressBar, (int) (application.scrWidth / 1.3f), U.convertToDp(8));
		progressBar.setBackgroundResource(android.R.color.background_dark);

		animSetup = (ImageView) findViewById(R.id.setup);
		animDownload = (ImageView) findViewById(R.id.download);

		//최초 Loading 여부 확인
		isInitLoading = preferences.getBoolean(C.PREF_INIT_LOADING, isInitLoading);
		// On the first launch, statistics() is sent once and the flag is saved so later launches
		// skip it.
		if(!isInitLoading) {
			statistics();
			isInitLoading = true;
			prefEditor.putBoolean(C.PREF_INIT_LOADING, isInitLoading);
			prefEditor.commit();
		}

		//SharedPreference에 저장된 스킨 UID
		application.setTypedArray(currentSkinUID);

		// With nothing stored, the UID is 0, which differs from any nonzero server UID and so
		// forces the first download.
		prefSkinUID = preferences.getInt(Constant.pref_skin_uid.toString(), 0);
		prefSkinVersion = preferences.getString(Constant.pref_skin_version.toString(), "");
		U.v("[PREF-SKIN-UID] : " + prefSkinUID);
		U.v("[PREF-SKIN-VERSION] : " + prefSkinVersion + ", [CURRENT-SKIN-VERSION] : " + ammSkin.version);

		//Version Check ( false: 동일, true: 변경/신규 )
		boolean isAppVersionChanged = isPlaystoreVersionUpdated(); // APP Version Code
		boolean isSkinVersionChanged = isSkinVersionUpdated();   // Skin Version

		// Any one of the three checks forces a full download; for example, stored UID 3 against
		// server UID 5.
		if ((currentSkinUID != prefSkinUID) || isAppVersionChanged || isSkinVersionChanged) {  //신규 or 스킨/어플 변경시 다운로드

			download();
		} else {

			// With nothing changed, a missing project directory still forces a download. Otherwise
			// each plain file in it is unzipped again into unzip_dir, and errors are logged and
			// skipped.
			File ammFiles = new File(Constant.project_dir.toString());
			if (!ammFiles.isDirectory()) {
				download();
			} else {
				if (ammFiles.listFiles().length > 0) {
					for (File f : ammFiles.listFiles()) {
						if (f.isFile()) {
							File path = new File(Constant.unzip_dir.toString());
							try {
								ZipUtils.unzip(f, path, false, false, application);
							} catch (Exception e) {
								U.e(e);
							}
						}
					}
				}
				// This path sends no setup_start, so the next screen opens after a 1 s delay.
				handler.sendEmptyMessageDelayed(HandlerConst.setup_end.ordinal(), 1000);
			}
		}
	}

	private void download() {

        // The bar and overlay are shown before the task starts, so progress is visible from the
        // first chunk.
        progressBar.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        U.v(ammSkin.getSkinZipURL());
        new DownloadTask(this).execute(ammSkin.getSkinZipURL());
	}

	//앱설정 정보 요청
    private void getRequestSettingConfig() {

        StringBuilder url = new StringBuilder();
        url.append("uuid=");
        url.append(deviceId);
        url.append("&code=11");
        url.append("&os=Android");
        // The response reaches resConfigHandler asynchronously.
        HttpHelper.get(this.getRequestUrl(url.toString(), null), resConfigHandler);
    }
    
    //Statistics ( 최초 로딩 카운트 )
	private void statistics() {

		StringBuilder url = new StringBuilder();
		url.append("uuid=");
		url.append(deviceId);
		url.append("&code=10");
		url.append("&os=Android");

		requestList(url.toString(), null); // 통계 요청
	}

	@Override
	protected void parseResponseBody(String body) {}

	/**
	 * Runs in this order: notification created, old files cleared, zip streamed and unpacked,
	 * notification completed. Each UI change is sent through handler.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, Void> {

		private NotificationHelper notificationHelper;
		Context context;

		public DownloadTask(Context context) {
			this.context = context;
			notificationHelper = new NotificationHelper(this.context);
		}

		protected void onPreExecute() {
			notificationHelper.createNotification();
		}

		@Override
		protected Void doInBackground(String... sUrl) {

			File projectDir = new File(Constant.project_dir.toString());
			// An existing directory is deleted recursively and recreated only if the delete
			// succeeded; an absent one is created with its parents.
			if (projectDir.exists()) {
				if (deleteDirectory(projectDir)) {
					projectDir.mkdir();
				}
			} else if (!projectDir.isDirectory()) {
				projectDir.mkdirs();
			}

			File f = new File(Constant.drawable_hdpi.toString());
			// mkdir creates one level only, so it depends on the parent directories made above.
			f.mkdir();

			unzipResource(sUrl[0]);

			return null;
		}

		private void unzipResource(String sUrl) {

			InputStream input = null;
			OutputStream output = null;

			try {
				int lenghtOfFile = 0;

				try {
					URL url = new URL(sUrl);
					URLConnection connection = url.openConnection();
					connection.connect();

					// Returns -1 when the server sends no length, as with chunked replies.
					lenghtOfFile = connection.getContentLength();

					// download the file
					input = new BufferedInputStream(url.openStream());

					// Output stream
					File zipFile = new File(Constant.project_dir.toString(), U.getHash("" + System.currentTimeMillis()));
					HashMap<String, File> zipFileMap = new HashMap<String, File>();

					output = new FileOutputStream(zipFile);

					byte data[] = new byte[1024];

					long total = 0;
					int count;

					handler.sendEmptyMessage(HandlerConst.anim_down_start.ordinal());
					while ((count = input.read(data)) != -1) {
						total += count;

						// Without a length (chunked), the end of the stream marks the whole file.
						int percent = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
						onProgressUpdate(percent);

						output.write(data, 0, count);

						// Completion is flagged only when total reaches the length; for a length
						// of 2048, the reads give 50 and then 100.
						if (percent == 100) {
							zipFileMap.put("zip.file", zipFile);
							downloadFlag = true;
						}
					}
					// With an unknown length, reaching the end of the stream counts as the whole
					// file.
					if (lenghtOfFile <= 0) {
						zipFileMap.put("zip.file", zipFile);
						downloadFlag = true;
					}

					// Success ends in setup_start; an IOException from the unzip shows the no-skin
					// dialog instead.
					if(downloadFlag) {

						handler.sendEmptyMessage(HandlerConst.anim_down_end.ordinal());
						try {
							File file = zipFileMap.get("zip.file");
							File path = new File(Constant.unzip_dir.toString());

							ZipUtils.unzip(file, path, false, true, application);
							handler.sendEmptyMessage(HandlerConst.setup_start.ordinal());
						} catch (IOException e) {
							U.e(e);
							handler.sendEmptyMessage(HandlerConst.no_skin_file.ordinal());
						}
					}
				} catch (Exception e) {

					// Both branches show the same dialog; only other errors also print a stack
					// trace.
					if(e instanceof FileNotFoundException) {
						handler.sendEmptyMessage(HandlerConst.no_skin_file.ordinal());
					} else {
						e.printStackTrace();
						handler.sendEmptyMessage(HandlerConst.no_skin_file.ordinal());
					}
				}

			} finally {

				// Close errors are ignored; output is closed before input.
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
					}
				}

				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * Called directly from the download loop; it sends the percent to both the notification
		 * and the progress bar.
		 */
		protected void onProgressUpdate(Integer... progress) {
			notificationHelper.progressUpdate(progress[0]);
			progressBar.setProgress(progress[0]);
		}

		/**
		 * Runs after doInBackground returns and marks the notification complete whether or not the
		 * unzip worked.
		 */
		protected void onPostExecute(Void result) {
			notificationHelper.completed();
		}
	}

	/**
	 * Deletes the contents depth first and returns only the result of deleting path itself. It
	 * returns false when path does not exist, because File.delete fails on a directory that is not
	 * empty.
	 */
	public static boolean deleteDirectory(File path) {

		boolean result = false;
		// 하위 디렉토리 및 파일 삭제
		if (path.exists()) {
			File[] files = path.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
			// 폴더 삭제
			result = path.delete();
		}

		return result;
	}

	private HttpResponseHandler resConfigHandler = new HttpResponseHandler(this, false) {

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            
            //AmmAppSetting 객체에 json string -> java object 변환 및 application에 map형태로 object 저장(getConfigMap)
            LoadingActivity.this.parseResponseConfig(response);
        }
    };

    /**
	 * 응답 바디를 파싱합니다.
	 * 
	 * @param response
	 *            응답 콘텐츠
	 */
	protected void parseResponseConfig(String response) {
		// A new map is built for each response and holds the parsed config under "config" for the
		// application.
		configMap = new HashMap<String, Object>();

		AmmAppSetting setting = JsonHelper.parseJsonObject(response, AmmAppSetting.class);

		configMap.put("config", setting.response.data.config);
		application.setConfigMap(configMap);

		ptypePrefix = setting.response.data.config.ptype.prefix;
		ammSkin = setting.response.data.config.skin;
		ammOpen = setting.response.data.config.open;
		application.openApp = ammOpen.app;
		application.openChat = ammOpen.chat;
		application.openQna = ammOpen.qna;
		// NumberUtils.toInt gives 0 for a null or unparsable idx.
		currentSkinUID = NumberUtils.toInt(ammSkin.idx);

		U.v(ammSkin.toString());

		// True only after a download has finished in this activity; setup_end then runs after 1 s
		// without a second check.
		if(downloadFlag) {
			handler.sendEmptyMessageDelayed(HandlerConst.setup_end.ordinal(), 1000);
		} else {
			this.initView();
		}
	}

	//업데이트된 스킨파일 존재여부 확인 ( false: 동일, true: 변경/신규 )
	private boolean isSkinVersionUpdated() {

		boolean isUpdatedVersion = false;

		// Any difference in the strings counts, not their order; "1.2" and "1.10" are simply
		// different.
		if(!prefSkinVersion.equals(ammSkin.version)) {
			isUpdatedVersion = true;
		}

		return isUpdatedVersion;
	}

	int currentPlaystoreVersionCode;

	//업데이트된 Android 버전 존재여부 확인  ( false: 동일, true: 변경/신규 )
	private boolean isPlaystoreVersionUpdated() {

		// Also stores the code in a field that setup_end later saves, so this must run before
		// setup_end.
		currentPlaystoreVersionCode = this.getVersion(); // Android Manifest Version Code
		U.v("[Current VersionCode] : " + currentPlaystoreVersionCode);

		// Defaults to 1, so a first install with versionCode 1 counts as unchanged; a stored 1
		// against a current 2 returns true.
		int savedVersionCode = preferences.getInt(Constant.pref_manifest_version_code.toString(), 1);

		boolean isUpdatedVersion = true;

		if(savedVersionCode == currentPlaystoreVersionCode) {
			isUpdatedVersion = false;
		}

		return isUpdatedVersion;
	}

	public int getVersion() {

		int versionCode = 0;
		// If the lookup throws, the method returns 0.
		try {
			versionCode = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionCode; // Android Manifest Version Code
		} catch (Exception e) {}

		return versionCode;
	}
}
