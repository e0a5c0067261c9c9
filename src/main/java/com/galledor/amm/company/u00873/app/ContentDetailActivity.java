/*
 * Shows one article in full and lets the user share it or keep it in local storage. onCreate calls
 * initView, which reads the intent extras, styles the views, hides the bookmark button if the
 * article is already stored and sends a code=34 request; parseResponseBody then either redirects
 * login-only articles to MemberActivity or calls content(), which fills the text, starts the image
 * download and, 500 ms later, posts sns_view to build the share menu. The controller button fans
 * five SnsButtons out on a half circle, and each open animation records its button's hit rect in
 * snsRect. onTouchEvent reads those rects to pick a share target or close the menu. The bookmark
 * button runs InsertStorage, which fetches the image bytes off the UI thread and inserts the
 * article into dbOperation.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.bean.AmmArticleInfo;
import com.galledor.amm.company.u00873.bean.AmmConfig;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.sns.KakaoLink;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.ImageDownloader;
import com.galledor.amm.company.u00873.util.U;
import com.galledor.amm.company.u00873.widget.ContentScrollView;
import com.galledor.amm.company.u00873.widget.SnsButton;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 게시물 상세내용
 * 1. 가변형 이미지
 * 2. 확대 레이어 이미지
 * 3. 스토리지 담기
 */
public class ContentDetailActivity extends BaseActivity {

	/************* FIELD  *************/
	/** SNS 버튼별 애니메이션 시작 지연 간격(ms) **/
	private final static int VELOCITY = 20;
	/** SNS 버튼 선택동작 속도 **/
	private final static int SNS_BTN_SELECT_ACTION_DURATION = 200;
	/** SNS 메뉴 열림/닫힘 애니메이션 시간 **/
	private final static int MENU_OPEN_DURATION = 200;
	/** 이미지 다운로더 **/
	private final ImageDownloader imageDownloader = ImageDownloader
			.getInstance();

	/** 스크롤뷰 **/
	private ContentScrollView scrollView;
	/** 상세내용 이미지 **/
	private ImageView imgContent;
	/** 상세내용 텍스트 **/
	private TextView txtContent, txtContentTmp;
	/** 게시물 제목 **/
	private TextView txtTitle;
	/** 등록일자 **/
	private TextView txtRegdate;
	/** 게시물 스토리지 담기**/
	private Button btnBookmark;
	/** 확대보기 **/
	private Button btnEnlarge;
	/** 웹링크 **/
	private Button btnWebLink;
	/** 카카오톡 링크 **/
	private KakaoLink kakaoLink;
	/** 이미지 레이어 **/
	private FrameLayout flImageContentLayer;
	/** 프로그래스바 **/
	private ProgressBar progressBar;
	/** 스토리지 담기 판단 플래그 **/
	private boolean isAlreadyBookmarked = false;

	/** 상단 네비게이션 **/
	private TopNavigatorFragment topFragment;
	/** 카테고리명 **/
	String navTitle;

	/** 토글버튼 **/
	private Button btnController;
	/** SNS 버튼 이벤트 영역 **/
	private Rect[] snsRect = new Rect[5];

	/** SNS버튼들 **/
	private ArrayList<SnsButton> snsBtns;
	/** 토글버튼 회전범위 제어 Rect **/
	private Rect crLect = new Rect();

	/** 반지름 **/
	private int radius;
	/** SNS버튼 반지름 **/
	private int snsBtnRadius;
	/** SNS 버튼과 레이아웃 **/
	private RelativeLayout rlLayout;

	/** SNS 메뉴 열림/닫힘 **/
	public static boolean isMenuOpened = false;
	/** 게시물 정보 **/
	private AmmArticle ammArticle;
	/** 게시판 INDEX **/
	private String boardIdx;
	/** 컨텐츠 리스트 INDEX **/
	private int contentListIdx;
	/** 컨텐츠 INDEX **/
	private String contentIdx;
	/** 메인페이지에서 접근여부 **/
	boolean isFromMain = false;

	/**
	 * Runs on the thread that builds the activity, so every case may touch views. msg.what is used
	 * as an index into the inherited handlerConst array; the senders in this class pass
	 * HandlerConst ordinals. btn_zoom_visible is not sent by this class's own code, but the
	 * handler is also passed to imageDownloader.download.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (handlerConst[msg.what]) {

			case btn_zoom_visible:
				btnEnlarge.setVisibility(View.VISIBLE);
				break;
			case sns_view:
				// The share menu is built only when the service product differs from
				// C.USE_PDT_BASIC.
				if (!C.USE_PDT_BASIC.equals(ammConfig.service.product)) {
					createSns();
				}
				break;
			case sns_show:
				// arg1 carries the snsBtns index that onTouchEvent found under the touch.
				selectSnsBtn(msg.arg1);
				break;
			case sns_hide:
				motionSnsClose();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_content_detail);
		// isMenuOpened is static, so it outlives any single instance of this screen and must start
		// each new screen closed.
		isMenuOpened = false;

		// The progress toast stays up until content() or the login redirect in parseResponseBody
		// hides it.
		showProgressToast(R.string.msg_loading);
		initView();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

	/** 화면 구성 **/
	private void initView() {
        U.setBackgroundResource(findViewById(R.id.bodyLayout), application.nineDrawables[6]);
        U.setBackgroundResource(findViewById(R.id.titleIcon), application.nineDrawables[8]);
        U.setBackgroundResource(findViewById(R.id.titleLayout), application.nineDrawables[1]);
        ((RelativeLayout) findViewById(R.id.placeHolderLayout)).setBackgroundResource(application.nineDrawables[0]);

		kakaoLink = KakaoLink.getLink(getApplicationContext());

		ammConfig = (AmmConfig) application.getConfigMap().get("config");
		Intent intent = getIntent();
		// The board index comes from the app config, not from the intent; the image path, the
		// storage lookup and the saved row all use it.
		boardIdx = ammConfig.board.product;
		contentListIdx = intent.getIntExtra("content.list.idx", -1);
		contentIdx = intent.getStringExtra("content.idx");
		String title = intent.getStringExtra("content.title");
		navTitle = intent.getStringExtra("board.title");
		isFromMain = intent.getBooleanExtra("is.from.main", false);

		/** 네이게이션 메뉴 바 설정 **/
		setTopNavigationBar(navTitle);
		/** 컨텐츠내용 스크롤뷰 **/
		scrollView = (ContentScrollView) findViewById(R.id.scrollView);
		/** 이미지 확대버튼 **/
		btnEnlarge = (Button) findViewById(R.id.btnEnlarge);
		/** 컨텐츠내용 이미지 **/
		imgContent = (ImageView) findViewById(R.id.imgContent);
		/** 컨텐츠내용 텍스트 **/
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtContentTmp = (TextView) findViewById(R.id.txtContentTmp);
		// Both text views get the same colour because menuClickable swaps one for the other while
		// the menu is open.
		txtContent.setTextColor(Color.parseColor(application.colorSet[5]));
		txtContentTmp.setTextColor(Color.parseColor(application.colorSet[5]));
		/** 스토리지 담기 버튼 **/
		btnBookmark = (Button) findViewById(R.id.btnBookmark);
		/** 링크 웹가기 버튼 **/
		btnWebLink = (Button) findViewById(R.id.btnWebLink);
		/** 이미지 레이어 **/
		flImageContentLayer = (FrameLayout) findViewById(R.id.flImageContentLayer);
		// The image layer starts at zero height; content() later shows or hides it depending on
		// whether the article has an image.
		U.setLinearLayoutParams(flImageContentLayer, LinearLayout.LayoutParams.MATCH_PARENT,
				0);

		// Needs btnBookmark, assigned just above, because an already stored article hides that
		// button.
		selectStorage();
		getContent();

		/** 컨텐츠 이미지 다운로드 프로그래스 바 **/
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTextColor(Color.parseColor(application.colorSet[2]));
		txtRegdate = (TextView) findViewById(R.id.txtRegdate);
		txtRegdate.setTextColor(Color.parseColor(application.colorSet[4]));
		txtTitle.setText(title);
		txtRegdate.setVisibility(View.GONE);
	}

    /** 네비게이션바 설정  **/
	private void setTopNavigationBar(String navTitle) {
		// isFromMain must already be read from the intent, as initView does before calling this,
		// because it is handed to the fragment at the end.
		topFragment = (TopNavigatorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.topNavigator);
        topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
        topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
        topFragment.setTxtTitle(navTitle);
        topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_home_normal));
		topFragment.setFromMain(isFromMain);
	}

	/** 컨텐츠 가져오가 **/
	private void getContent() {
		StringBuilder url = new StringBuilder();
		// contentIdx is appended as is; a missing "content.idx" extra is null and StringBuilder
		// writes it as the text "null".
		url.append("uuid=").append(deviceId)
				.append("&code=34")
				.append("&os=Android")
				.append("&idx=").append(contentIdx);
		requestList(url.toString(), null);
	}

    private void selectStorage() {
		// Any stored row for this content and board counts as already saved. Hiding the button
		// keeps the same article from being stored twice from this screen.
		AmmArticle article = dbOperation.selectStorage(contentIdx, boardIdx);
		if (article != null) {
			isAlreadyBookmarked = true;
			btnBookmark.setVisibility(View.GONE);
		}
    }

    @Override
    protected void parseResponseBody(String response) {
        AmmArticleInfo articleInfo = JsonHelper.parseJsonObject(response, AmmArticleInfo.class);
        // Expects the response to nest the article under response.data.article; everything later
        // reads ammArticle.
        ammArticle = articleInfo.response.data.article;

        /** 로그인 회원만 볼수 있는 컨텐츠일 경우  **/
		if ("USER".equals(ammArticle.readAuthArticle)) {
			// Articles marked "USER" open only when the login flag in preferences is true.
			if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                content();
            } else {
                // content() is skipped on this path, so the progress toast must be hidden here.
                hideProgressToast();
                Intent intent = new Intent();
                intent.setClass(ContentDetailActivity.this, MemberActivity.class);
                // Passes the same extras this screen reads, plus board.idx and the "CD" target.
                // finish() then removes this screen so Back does not return to the locked article.
                intent.putExtra(Constant.login_target_place.toString(), "CD");
                intent.putExtra("content.idx", ammArticle.idx);
                intent.putExtra("content.title", ammArticle.title);
                intent.putExtra("board.title", navTitle);
                intent.putExtra("board.idx", ammConfig.board.product);
                intent.putExtra("content.list.idx", contentListIdx);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                finish();
            }
        } else {
            content();
        }
    }

	/** 컨텐츠 내용 **/
	private void content() {

		txtTitle.setText(ammArticle.title);

		if (ammArticle.image != null && !"".equals(ammArticle.image)) {
			flImageContentLayer.setVisibility(View.VISIBLE);
			// The same URL (file path + board index + "/" + image name) is rebuilt in sendSns,
			// onClickHandler and InsertStorage, so all four must keep the same form.
			String filePath = C.URL_ARTICLE_FILEPATH + boardIdx + "/"
					+ ammArticle.image;
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.download(filePath, imgContent, handler);
		} else {
			flImageContentLayer.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(ammArticle.url)) {
            if(StringUtils.isNotEmpty(ammArticle.content)) {
                // With a web link, the scrolling text gets six extra line breaks while the copy
                // shown during the menu keeps the plain text.
                txtContent.setText(ammArticle.content + "\n\n\n\n\n\n");
                txtContentTmp.setText(ammArticle.content);
            }
            ((Button) findViewById(R.id.btnWebLink)).setVisibility(View.VISIBLE);
		} else {
            if(StringUtils.isNotEmpty(ammArticle.content)) {
                txtContent.setText(ammArticle.content);
                txtContentTmp.setText(ammArticle.content);
            }
		}
		// The share menu is built half a second later, through the handler, rather than inside
		// this call.
		handler.sendEmptyMessageDelayed(HandlerConst.sns_view.ordinal(), 500);
		hideProgressToast();
	}

	/** SNS 버튼 생성 **/
	private void createSns() {
		// Radius of the fan, computed with integer division first: for scrWidth 720, 720/3 = 240,
		// times 1.7 = 408, halved = 204.
		radius = (int) ((application.scrWidth / 3) * 1.7 / 2);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_sns_facebook_normal);
		// Half the Facebook button's bitmap width is taken as every share button's radius. The
		// bitmap is recycled right away because it is decoded only to be measured.
		snsBtnRadius = bm.getWidth() / 2;
		bm.recycle();
		//토글버튼 회전제어 범위
		int crLeft = (application.scrWidth / 2) - (snsBtnRadius * 2);
		int crTop = application.scrHeight - (snsBtnRadius * 2);
		int crRight = (application.scrWidth / 2) + (snsBtnRadius * 2);
		int crBottom = application.scrHeight;
		crLect.set(crLeft, crTop, crRight, crBottom);

		rlLayout = (RelativeLayout) findViewById(R.id.rSnsLayout);
		rlLayout.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(application.scrWidth,
				application.scrHeight);
		rlParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		rlLayout.setLayoutParams(rlParams);

		snsBtns = new ArrayList<SnsButton>();
		btnController = (Button) findViewById(R.id.controller);

		// The order added here fixes each button's index: 0 SMS, 1 Email, 2 KakaoTalk, 3 Twitter,
		// 4 Facebook. sendSns's cases and the fan angles in motionSnsButton both rely on it.
		SnsButton btnSms = (SnsButton) findViewById(R.id.btnSms);
		snsBtns.add(btnSms);
		SnsButton btnEmail = (SnsButton) findViewById(R.id.btnEmail);
		snsBtns.add(btnEmail);
		SnsButton btnKakaotalk = (SnsButton) findViewById(R.id.btnKakaotalk);
		snsBtns.add(btnKakaotalk);
		SnsButton btnTwitter = (SnsButton) findViewById(R.id.btnTwitter);
		snsBtns.add(btnTwitter);
		SnsButton btnFacebook = (SnsButton) findViewById(R.id.btnFacebook);
		snsBtns.add(btnFacebook);
	}

	/**
	 * SNS 센트럴 자식 버튼 선택 (SNS별 서비스 선택)
	 * 
	 * @param index
	 *            - 센트럴 암서브 버튼 인덱스
	 */
	private void selectSnsBtn(final int index) {
		// The new animation replaces the one that left the button on the arc. The zero-length
		// translate uses the offset saved by motionSnsButton on open, so the button stays where it
		// was while it scales from 1.5 to 1 and fades in over 200 ms.
		final SnsButton view = snsBtns.get(index);

		AnimationSet animSet = new AnimationSet(false);

		Animation translate = new TranslateAnimation(0, view.getXOffset(), 0,
				view.getYOffset());
		translate.setDuration(0);

		Animation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(SNS_BTN_SELECT_ACTION_DURATION);

		Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(SNS_BTN_SELECT_ACTION_DURATION);

		animSet.addAnimation(alpha);
		animSet.addAnimation(scale);
		animSet.addAnimation(translate);

		animSet.setFillAfter(true);
		animSet.setFillEnabled(true);
		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The share intent fires only after the selection animation ends.
				sendSns(index);

			}
		});
		view.startAnimation(animSet);
	}

	/**
	 * 선택된 SNS로 내용 전달하기
	 * 
	 * @param index
	 *            - SNS 아이템 순서
	 */
	private void sendSns(int index) {
		String body;
		switch (index) {
		case 0:
			/** SMS **/
				body = String.format(
						"%s%s%s",
						"[ShopBuilder-" + getResources().getString(R.string.app_name) + "]",
						"\n" + ammArticle.title,
						"\n\n" + ammConfig.link.mobileWeb + "?p=product&c="
								+ contentListIdx + "&idx=" + contentIdx);
				Intent mmsIt = new Intent(Intent.ACTION_VIEW);
				mmsIt.putExtra("sms_body", body);
				mmsIt.setType("vnd.android-dir/mms-sms");
				startActivity(mmsIt);
			break;
		case 1:
			/** Email **/
				String[] toUsers = new String[] { "" };
				body = String.format(
						"%s%s%s",
						"[ShopBuilder-" + getResources().getString(R.string.app_name) + "]",
						"\n" + ammArticle.title,
						"\n\n" + ammConfig.link.mobileWeb + "?p=product&c="
								+ contentListIdx + "&idx=" + contentIdx);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, ammArticle.title);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, toUsers);
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);

				// 첨부파일
				if (StringUtils.isNotEmpty(ammArticle.image)) {
					String cachedFileUrl = C.URL_ARTICLE_FILEPATH + boardIdx
							+ "/" + ammArticle.image;
					// Reads the image from the downloader's cache, decodes it and inserts it into
					// MediaStore under the title "title"; the returned content Uri becomes the
					// attachment.
					Bitmap bm = BitmapFactory.decodeFile(imageDownloader
							.getImageFileFromCache(cachedFileUrl)
							.getAbsolutePath());
					Uri attachedUri = Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(), bm, "title",
									null));
					sendIntent.putExtra(Intent.EXTRA_STREAM, attachedUri);
				}
				startActivity(sendIntent);
			break;
		case 2:
			/** 카카오톡 **/
				if (!kakaoLink.isAvailableIntent()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_not_install_kakaotak),
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The app's own version name is read through PackageManager. The
						// NameNotFoundException is only printed, so no KakaoTalk screen opens in
						// that case.
						kakaoLink.openKakaoLink(
								this,
								"",
								ammArticle.title
										+ "\n\n"
										+ ammConfig.link.mobileWeb
										+ "?p=product&c="
										+ contentListIdx
										+ "&idx="
										+ contentIdx,
								getPackageName(),
								getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
								"ShopBuilder-" + getResources().getString(R.string.app_name),
								"UTF-8");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			break;
		case 3:
			/** 트위터 **/
				body = String.format(
						"%s%s%s",
						U.urlEncoder("[ShopBuilder-" + getResources().getString(R.string.app_name) + "]"),
						U.urlEncoder("\n" + ammArticle.title),
						U.urlEncoder("\n\n" + ammConfig.link.mobileWeb
								+ "?p=product&c=" + contentListIdx + "&idx="
								+ contentIdx));
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/share?text="+body)));
			break;
		case 4:
			/** 페이스북 **/
				String contentUrl = ammConfig.link.mobileWeb
						+ "?p=product&c=" + contentListIdx + "&idx=" + contentIdx;
				// Only the article URL is shared to Facebook, encoded as the sharer's u parameter.
				body = String.format("%s", U.urlEncoder(contentUrl));
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/sharer.php?u="+body)));
			break;
		}
	}

	/**
	 * SNS 버튼 열기/닫기 애니메이션 및 선택 영역 Rect 셋팅
	 * 
	 * @param index
	 *            - 센트럴 아이템 순서
	 * @param isOpen
	 *            - 열림/닫힘 여부
	 */
	@SuppressLint("FloatMath")
	private void motionSnsButton(final int index, final boolean isOpen) {
        final SnsButton view = snsBtns.get(index);
        // The button's angle is PI*index/(count-1). With five buttons the step is 45 degrees:
        // index 0 ends at (r, 0) to the right, index 2 straight up at about (0, r), index 4 at
        // (-r, 0). Here r = radius - snsBtnRadius, and Y is negated below because screen Y grows
        // downward.
        float endX = (radius - snsBtnRadius)
                * FloatMath.cos((float) (Math.PI * index / (snsBtns.size() - 1)));
        float endY = (radius - snsBtnRadius)
                * FloatMath.sin((float) (Math.PI * index / (snsBtns.size() - 1)));

        AnimationSet anim = new AnimationSet(false);

        Animation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(MENU_OPEN_DURATION);
        // A repeat count of 1 plays the 360-degree spin twice, 400 ms in total.
        rotate.setRepeatCount(1);
        rotate.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_interpolator));

        Animation translate;
		if (isOpen) {
            view.setVisibility(View.VISIBLE);
			translate = new TranslateAnimation(0, endX, 0, -endY);
			translate.setDuration(MENU_OPEN_DURATION);
			translate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
			// Opening is staggered by index, so index 0 starts at 0 ms and index 4 at 80 ms.
			translate.setStartOffset(index * VELOCITY);
            // Saved so selectSnsBtn can keep the button at its place on the arc.
            view.setOffset(endX, -endY);
		} else {
            translate = new TranslateAnimation(endX, 0, -endY, 0);
            translate.setDuration(MENU_OPEN_DURATION);
            // Closing runs in reverse order: index 4 starts at 0 ms and index 0 at (5-1)*20 = 80
            // ms.
            translate.setStartOffset((snsBtns.size() - (index + 1)) * VELOCITY);
            translate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
            view.setOffset(-endX, endY);
		}

        anim.setFillAfter(true);
        anim.setFillEnabled(true);

        anim.addAnimation(rotate);
        anim.addAnimation(translate);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

			@Override
			public void onAnimationEnd(Animation animation) {

				// After closing, a zero-length fade to 0 with fillAfter hides the button. The view
				// stays VISIBLE, so it is only drawn transparent.
				if (!isOpen) {
					Animation alpha = new AlphaAnimation(1.0f, 0.0f);
					alpha.setDuration(0);
					alpha.setFillAfter(true);
					view.startAnimation(alpha);
				} else {
					// The rect is stored only once the button's open animation ends. The rects are
					// not cleared on close, so later touches use the ones recorded by the most
					// recent open.
					snsRect[index] = new Rect();
					view.getHitRect(snsRect[index]);
				}
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * SNS 열기/닫기
	 * 
	 * @param isOpen
	 *            - 열림/닫힘 여부
	 */
	private void motionSnsMenu(boolean isOpen) {
		// Each button runs its own animation set; the stagger comes from the start offsets, not
		// from this loop.
		for (int i = 0; i < snsBtns.size(); i++) {
			motionSnsButton(i, isOpen);
		}
	}

	/** SNS 모션 닫기 **/
	private void motionSnsClose() {
		// The close path sets the same state as the controller's close branch in onClickHandler,
		// but without menuClickable; onTouchEvent calls that itself.
		btnController.setBackgroundResource(R.drawable.sns_in);
		isMenuOpened = false;
		// The 300 ms delay keeps the dim backdrop while the buttons slide back; with five buttons
		// the slides end by 80 + 200 = 280 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rlLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		}, 300);
		motionSnsMenu(isMenuOpened);
	}

	/**
	 * 1. SNS 열렸을 때 메뉴 버튼 touch 금지
	 * 2. 스크롤뷰 touch 금지
	 * @param isTouchable - 터치 가능 여부
	 */
	private void menuClickable(boolean isTouchable) {
		// While the menu is open the plain copy replaces the scrolling text, and the scroll view,
		// link, bookmark and zoom buttons stop reacting.
		if (isTouchable) {
			txtContent.setVisibility(View.VISIBLE);
			txtContentTmp.setVisibility(View.GONE);
		} else {
			txtContent.setVisibility(View.GONE);
			txtContentTmp.setVisibility(View.VISIBLE);
		}
		scrollView.setTouchable(isTouchable);
		btnWebLink.setClickable(isTouchable);
		btnBookmark.setClickable(isTouchable);
		btnEnlarge.setClickable(isTouchable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so these are taps on
		// the backdrop around the share buttons.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// snsRect is filled as the open animations end; until all five are, a touch does nothing.
			if (isMenuOpened && !Arrays.asList(snsRect).contains(null)) {
				// 신규 터치영역
				if (y < snsRect[2].top) {
					isMenuOpened = false;
					handler.sendEmptyMessage(HandlerConst.sns_hide.ordinal());
					menuClickable(true);

				} else {
					for (int i = 0; i < snsRect.length; i++) {
						// The bounds checks are strict, so a touch exactly on a rect's edge
						// selects nothing.
						if (x > snsRect[i].left && x < snsRect[i].right
								&& y > snsRect[i].top && y < snsRect[i].bottom) {
							Message msg = new Message();
							msg.what = HandlerConst.sns_show.ordinal();
							msg.arg1 = i;
							// A zero delay still queues the message, so selectSnsBtn runs after
							// this touch event returns.
							handler.sendMessageDelayed(msg, 0);
						}
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** onClick 처리할 버튼 **/
	public void onClickHandler(View v) {

		switch (v.getId()) {
		// 확대 보기 클릭
		case R.id.btnEnlarge:
			Intent intent = new Intent(this, EnlargeImageActivity.class);
			// Passes the full image URL; the button only appears after btn_zoom_visible reaches
			// the handler.
			intent.putExtra("ext.article.image.url", C.URL_ARTICLE_FILEPATH
					+ boardIdx + "/" + ammArticle.image);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;

		// 웹링크 클릭
		case R.id.btnWebLink:

			Uri uri = Uri.parse(ammArticle.url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);

			break;

		// 스토리지 담기
		case R.id.btnBookmark:
			if (ammArticle.image != null && !"".equals(ammArticle.image)) {
				String filePath = C.URL_ARTICLE_FILEPATH + boardIdx + "/"
						+ ammArticle.image;
				// An empty string tells doInBackground there is no image, so no download is
				// attempted.
				new InsertStorage().execute(filePath);
			} else {
				new InsertStorage().execute("");
			}

			break;
		case R.id.controller:
			// Opening dims the backdrop to alpha 170 at once; closing clears it only after 300 ms
			// so the buttons slide back over the dark layer.
			if (!isMenuOpened) {
				isMenuOpened = true;
				menuClickable(false);
				btnController.setBackgroundResource(R.drawable.sns_out);
				rlLayout.setBackgroundColor(Color.argb(170, 0, 0, 0));
			} else {
				isMenuOpened = false;
				menuClickable(true);
				btnController
						.setBackgroundResource(R.drawable.sns_in);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						rlLayout.setBackgroundColor(Color.TRANSPARENT);
					}
				}, 300);
			}
			motionSnsMenu(isMenuOpened);
			break;
		}
	}

	/** 스토리지 담기 비동기 작업 **/
	private class InsertStorage extends AsyncTask<String, Void, byte[]> {

		/**
		 * Reads the response one byte at a time into a buffer that starts at 500 bytes and grows.
		 * Any exception is logged through U.e and gives null, and the stream is closed in every
		 * case.
		 */
		private byte[] getImageBytes(String url) {
			InputStream is = null;
			try {
				URL imageUrl = new URL(url);
				URLConnection ucon = imageUrl.openConnection();

				is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				ByteArrayBuffer baf = new ByteArrayBuffer(500);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				return baf.toByteArray();
			} catch (Exception e) {
				U.e(e);
			} finally {
				if (is != null) try { is.close(); } catch (Exception e) { }
			}

			return null;
		}

		@Override
		protected byte[] doInBackground(String... urls) {

			// An empty URL means the article has no image, so null is returned without any network
			// call.
			if ("".equals(urls[0]))
				return null;

			return getImageBytes(urls[0]);
		}

		@Override
		protected void onPostExecute(byte[] fileBytes) {
			// Runs on the UI thread. The bytes, the board index and the image name as thumbnail
			// are written into ammArticle before the insert.
			ammArticle.file = fileBytes;
			ammArticle.boardIdx = boardIdx;
			ammArticle.thumb = ammArticle.image;
			// An image that failed to download is not saved as none; the button stays for a retry.
			if ((fileBytes != null || StringUtils.isEmpty(ammArticle.image)) && dbOperation.insertStorage(ammArticle)) {
				// The button is hidden only after a successful insert, matching selectStorage's
				// check on the next visit.
				showMsgToast(getString(R.string.msg_mystore_saved));
				btnBookmark.setVisibility(View.GONE);
			} else {
				showMsgToast(getString(R.string.msg_occurred_error));
			}
		}
	}

}
