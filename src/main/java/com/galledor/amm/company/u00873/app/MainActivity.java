/*
 * Drives the home screen: a two-column, three-row grid of six menu tiles that slide in from the
 * sides, a fan of five share buttons at the bottom, and a top navigation bar. Loading runs as a
 * chain. onCreate sends the settings query, parseResponseBody stores the config in configMap and
 * posts main_init, and main_init shows any notices and requests the main feed, whose reply sets
 * the title and the new-article badges. In parallel, createArea is posted after layout; when the
 * last tile lands, the tiles become clickable and createSns builds the share menu, which then
 * opens the content the settings name as last modified. Nearly every action goes through the
 * single handler, keyed by HandlerConst ordinals, which rereads the config from configMap on each
 * message.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galledor.amm.company.library.net.HttpHelper;
import com.galledor.amm.company.library.net.HttpResponseHandler;
import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmAppSetting;
import com.galledor.amm.company.u00873.bean.AmmCompanyInfo;
import com.galledor.amm.company.u00873.bean.AmmConfig;
import com.galledor.amm.company.u00873.bean.AmmLasModifiedArticle;
import com.galledor.amm.company.u00873.bean.AmmLastModifiedObj;
import com.galledor.amm.company.u00873.bean.AmmMain;
import com.galledor.amm.company.u00873.bean.AmmNewArticle;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.sns.KakaoLink;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;
import com.galledor.amm.company.u00873.widget.SnsButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on inherited state (application, preferences, prefEditor, ammConfig, isAlreadyLoaded,
 * deviceId, handlerConst). Its public statics naviTitle, isMenuOpened, isRunning and
 * isFromSubActivity keep their values across instances.
 */
public class MainActivity extends BaseActivity {

    /**
     * Base length in milliseconds of each tile slide; setSlideLayoutAnim adds its duration
     * argument to it.
     */
    public static final int IDX_SLIDE_DURATION = 1000;

    private static final int SNS_BTN_SELECT_ACTION_DURATION = 200;  // SNS 선택버튼 간의 애니메이션

    /**
     * Stagger in milliseconds between share buttons. Opening delays button i by i*VELOCITY, so
     * five buttons start at 0, 20, 40, 60 and 80 ms; closing uses the reverse index order.
     */
    private static final int VELOCITY = 20;

    public static int screenWidth;          // 전체 화면 가로 길이
    public static int screenHeight;         // 전체 화면 세로 길이
    public static String naviTitle = "";    // 최상단 네비게이션 바 타이틀

    private static final int MENU_OPEN_DURATION = 200;  // SNS 메뉴 열림 애니메이션

    public static boolean isMenuOpened = false;        // SNS 메뉴 열림 플래그
    /**
     * Only written here, set to true just before the chat-link branch of sendSns.
     */
    public static boolean isRunning = true;
    /**
     * When true, createSns skips opening the last modified content; the back press that leaves the
     * screen resets it to false.
     */
    public static boolean isFromSubActivity = false;

    private TopNavigatorFragment topFragment;
    private RelativeLayout bodyLayout;
    private ImageView imgLeft01;
    private ImageView imgLeft02;
    private ImageView imgLeft03;
    private ImageView imgRight01;
    private ImageView imgRight02;
    private ImageView imgRight03;
    private ImageView leftNew;
    private ImageView rightNew;
    private FrameLayout noticeLayout;
    private FrameLayout newsLayout;

    /**
     * Rebuilt in the notice and news handler cases to stamp the last view time as yyyy-MM-dd
     * HH:mm:ss.
     */
    private SimpleDateFormat dateFormat;

    /**
     * The five share buttons in index order SMS, email, chat link, Twitter, Facebook. sendSns,
     * snsRect and the fan angles all depend on this order.
     */
    private ArrayList<SnsButton> snsBtns;

    private Button btnController;
    private RelativeLayout rlLayout;

    /**
     * Product type prefix from the launching intent, falling back to application.productType; it
     * picks the images of tiles one and three.
     */
    private String productType;

    /**
     * Holds the parsed settings under the key "config". The handler and getRequestMainFeed reread
     * ammConfig from it, so both see null until parseResponseBody has run.
     */
    private HashMap<String, Object> configMap;
    private AmmCompanyInfo ammCompanyInfo;
    private AmmNewArticle ammNewArticle;
    /**
     * Taken from the settings config and therefore the same object as ammConfig.lastModifiedObj;
     * read by the check_last_modified_article case.
     */
    private AmmLastModifiedObj lastModifiedObj;
    private AmmLasModifiedArticle lastModifiedArticle;
    /**
     * Stay null unless the product type is the politician one; createArea applies
     * menu1NormalFileName only when it is set.
     */
    private FileName menu1NormalFileName;
    private FileName menu1PressFileName;
    private FileName menu3NormalFileName;
    private FileName menu3PressFileName;

    /**
     * Double-back exit state. The first back press sets isFinish and shows finishToast, and a back
     * message 1500 ms later clears the flag.
     */
    private boolean isFinish = false;
    private Toast finishToast = null;

    /**
     * Makes the service message for remain 0 appear at most once per instance, even if main_init
     * arrives again.
     */
    private boolean isInitLoaded = false;

    /**
     * One hit rectangle per share button, filled as each open animation ends; onTouchEvent ignores
     * touches while any slot is still null.
     */
    private Rect[] snsRect = new Rect[5];
    /**
     * Set in createSns to a box 4*snsBtnRadius wide and 2*snsBtnRadius tall, centered on the
     * bottom edge of the screen.
     */
    private Rect crLect = new Rect();
    private int radius;                         // SNS 버튼 활성영역의 반지름
    private int snsBtnRadius;                   // SNS 버튼의 기본 반지름

    private String nickName;

    /**
     * Badge flags from the main feed: isLeftN for news and isRightN for notices. They are read
     * when the news and notice tiles finish sliding in.
     */
    private boolean isLeftN = false;
    private boolean isRightN = false;

    private KakaoLink kakaoLink;


    /**
     * Order matters here. The progress toast shown in onCreate is hidden only by
     * parseResponseMain. The product type must be settled before createArea runs.
     * getRequestSettingConfig starts the settings, main_init, feed chain. isMenuOpened is reset
     * because it is static and may still be true from an earlier instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        isMenuOpened = false;
        showProgressToast(R.string.msg_loading);
        productType = getIntent().getStringExtra("config.ptype.prefix");

        // An empty or absent extra keeps the application's current product type; either way the
        // chosen value is written back to application.
        if (StringUtils.isEmpty(productType)) {
            productType = application.productType;
        }

        application.productType = productType;
        application.isMainLIve = true;
        dbOperation.dbVersionCheck();

       /*
           View상에 표시되는 컴포넌트 초기화
       */
        initView();
        // Nothing in onCreate waits for this reply; the rest of loading continues when the
        // response arrives.
        getRequestSettingConfig();
        setTopNavigationBar();
    }

    /**
     * C.SUB_BACK reads "Y" only after onPause has run. The first resume after onCreate therefore
     * skips the feed request, which the settings chain makes, and only enforces login. On a
     * return, the chat tile image is refreshed for the current openChat value and the feed is
     * fetched again to update the badges.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("Y".equals(C.SUB_BACK)) {
            if("NONE".equals(application.openChat)) {
                U.setDrawable(imgRight03, FileName.main_menu_button_6_normal);
            } else {
                U.setDrawable(imgRight03, FileName.main_menu_button_7_normal);
            }
            if ("USER".equals(application.openApp)) {
                // With openApp "USER" and no stored successful login, control passes to
                // MemberActivity with target "M" and this screen finishes.
                if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                    getRequestMainFeed();
                } else {
                    Intent intent = new Intent(this, MemberActivity.class);
                    intent.putExtra(Constant.login_target_place.toString(), "M");
                    startActivity(intent);
                    // A return uses the reverse slide pair, while the first resume below uses the
                    // forward pair.
                    overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);
                    finish();
                }
            } else {
                getRequestMainFeed();
            }
        } else {
            if ("USER".equals(application.openApp) && !preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                Intent intent = new Intent(this, MemberActivity.class);
                intent.putExtra(Constant.login_target_place.toString(), "M");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // Marks that this screen has been left, which onResume checks to tell a return from the
        // first start.
        C.SUB_BACK = "Y";
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        C.context = null;
        super.onDestroy();
    }


    /**
     * 화면에 표시되는 컴포넌트 초기화
     */
    private void initView() {
        // Finds the views and defers createArea with bodyLayout.post, because getHeight is still 0
        // before the first layout pass and createArea sizes the tiles from the measured height.
        // configMap starts empty here, before any response can fill it.
        topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyLayout);
        // Index 4 of application.nineDrawables is the body background; setTopNavigationBar uses
        // index 5 for the bar.
        bodyLayout.setBackgroundResource(application.nineDrawables[4]);

        newsLayout = (FrameLayout) findViewById(R.id.frmLeft03);
        noticeLayout = (FrameLayout) findViewById(R.id.frmRight01);

        imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
        imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);

        imgRight01 = (ImageView) findViewById(R.id.imgRight01);
        imgRight02 = (ImageView) findViewById(R.id.imgRight02);
        imgRight03 = (ImageView) findViewById(R.id.imgRight03);

        bodyLayout.post(new Runnable() {
            @Override
            public void run() {
                int bodyHeight = bodyLayout.getHeight();
                createArea(bodyHeight);
            }
        });

        // Held for the chat-link share in sendSns.
        kakaoLink = KakaoLink.getLink(getApplicationContext());

        isAlreadyLoaded = false;
        configMap = new HashMap<>();
    }

    /**
     * 중앙 컨턴츠 화면 생성
     *
     * @param bodyHeight 컨텐츠 영역의 높이
     */
    private void createArea(final int bodyHeight) {

        // Runs once after layout with the body height. It sets each tile's normal image, picks the
        // images of tile three (and of tile one for the politician type) from productType with the
        // product images as fallback, sizes the six tiles to half the screen width by a third of
        // the body height, and starts their slide-in.
        leftNew = (ImageView) findViewById(R.id.leftNew);
        rightNew = (ImageView) findViewById(R.id.rightNew);

        U.setDrawable(imgLeft01, FileName.main_menu_button_1_normal);
        U.setDrawable(imgRight01, FileName.main_menu_button_2_normal);
        U.setDrawable(imgLeft02, FileName.main_menu_button_3_normal);
        U.setDrawable(imgRight02, FileName.main_menu_button_4_normal);
        U.setDrawable(imgLeft03, FileName.main_menu_button_5_normal);
        if("NONE".equals(application.openChat)) {
            U.setDrawable(imgRight03, FileName.main_menu_button_6_normal);
        } else {
            U.setDrawable(imgRight03, FileName.main_menu_button_7_normal);
        }

        U.setDrawable(leftNew, FileName.main_icon_new_l);
        U.setDrawable(rightNew, FileName.main_icon_new_r);

        // Each known product type maps to its own normal and pressed pair for tile three;
        // onClickHandler later toggles between exactly these two.
        if (C.PTYPE_BUSINESS.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_business_normal;
            menu3PressFileName = FileName.main_menu_button_3_business_press;
        } else if (C.PTYPE_EVNET.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_event_normal;
            menu3PressFileName = FileName.main_menu_button_3_event_press;
        } else if (C.PTYPE_LECTURE.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_lecture_normal;
            menu3PressFileName = FileName.main_menu_button_3_lecture_press;
        } else if (C.PTYPE_MEDICAL.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_medical_normal;
            menu3PressFileName = FileName.main_menu_button_3_medical_press;
        } else if (C.PTYPE_MENU.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_menu_normal;
            menu3PressFileName = FileName.main_menu_button_3_menu_press;
        } else if (C.PTYPE_PRODUCT.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_product_normal;
            menu3PressFileName = FileName.main_menu_button_3_product_press;
        } else if (C.PTYPE_ROOM.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_room_normal;
            menu3PressFileName = FileName.main_menu_button_3_room_press;
        } else if (C.PTYPE_SOCIETY.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_society_normal;
            menu3PressFileName = FileName.main_menu_button_3_society_press;
        } else if (C.PTYPE_WORSHIP.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_worship_normal;
            menu3PressFileName = FileName.main_menu_button_3_worship_press;
        } else if(C.PTYPE_SERVICE.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_service_normal;
            menu3PressFileName = FileName.main_menu_button_3_service_press;
        } else if (C.PTYPE_WELFARE.equals(productType)) {
            menu3NormalFileName = FileName.main_menu_button_3_welfare_normal;
            menu3PressFileName = FileName.main_menu_button_3_welfare_press;
        } else if (C.PTYPE_POLITICIAN.equals(productType)) {
            menu1NormalFileName = FileName.main_menu_button_1_politician_normal;
            menu1PressFileName = FileName.main_menu_button_1_politician_press;
            menu3NormalFileName = FileName.main_menu_button_3_politician_normal;
            menu3PressFileName = FileName.main_menu_button_3_politician_press;
            imgLeft01.setImageDrawable(U.getDrawable(menu1NormalFileName));
        } else {
            menu3NormalFileName = FileName.main_menu_button_3_product_normal;
            menu3PressFileName = FileName.main_menu_button_3_product_press;
        }

        // Only the politician branch sets menu1NormalFileName; for other types the default image
        // set above stays.
        if (menu1NormalFileName != null) {
            imgLeft01.setImageDrawable(U.getDrawable(menu1NormalFileName));
        }
        imgLeft02.setImageDrawable(U.getDrawable(menu3NormalFileName));

        U.setDrawable(leftNew, FileName.main_icon_new_l);
        U.setDrawable(rightNew, FileName.main_icon_new_r);

        // GridView Layout Params!! imgLeft01
        RelativeLayout.LayoutParams imgLeft01Params = (RelativeLayout.LayoutParams) imgLeft01.getLayoutParams();
        // Integer division: with scrWidth 1080 and bodyHeight 1501, each tile is 540 by 500 and
        // one pixel of the body stays unused.
        imgLeft01Params.width = application.scrWidth / 2;
        imgLeft01Params.height = bodyHeight / 3;
        imgLeft01.setLayoutParams(imgLeft01Params);

        // GridView Layout Params!! imgLeft02
        RelativeLayout.LayoutParams imgLeft02Params = (RelativeLayout.LayoutParams) imgLeft02.getLayoutParams();
        imgLeft02Params.width = application.scrWidth / 2;
        imgLeft02Params.height = bodyHeight / 3;
        imgLeft02.setLayoutParams(imgLeft02Params);

        // GridView Layout Params!!  newsLayout
        RelativeLayout.LayoutParams newsParams = (RelativeLayout.LayoutParams) newsLayout.getLayoutParams();
        newsParams.width = application.scrWidth / 2;
        newsParams.height = bodyHeight / 3;
        newsLayout.setLayoutParams(newsParams);

        // GridView Layout Params!! noticeLayout
        RelativeLayout.LayoutParams noticeParams = (RelativeLayout.LayoutParams) noticeLayout.getLayoutParams();
        noticeParams.width = application.scrWidth / 2;
        noticeParams.height = bodyHeight / 3;
        noticeLayout.setLayoutParams(noticeParams);

        // GridView Layout Params!! imgRight02
        RelativeLayout.LayoutParams imgRight02Params = (RelativeLayout.LayoutParams) imgRight02.getLayoutParams();
        imgRight02Params.width = application.scrWidth / 2;
        imgRight02Params.height = bodyHeight / 3;
        imgRight02.setLayoutParams(imgRight02Params);

        // GridView Layout Params!! imgRight03
        RelativeLayout.LayoutParams imgRight03Params = (RelativeLayout.LayoutParams) imgRight03.getLayoutParams();
        imgRight03Params.width = application.scrWidth / 2;
        imgRight03Params.height = bodyHeight / 3;
        imgRight03.setLayoutParams(imgRight03Params);

        // GridView Animation
        setSlideLayoutAnim(imgLeft01, -1.0f, 0.0f, 0.0f, 0.0f, 0, 100);
        setSlideLayoutAnim(imgLeft02, -2.0f, 0.0f, 0.0f, 0.0f, 0, 100);
        setSlideLayoutAnim(newsLayout, -3.0f, 0.0f, 0.0f, 0.0f, 0, 100);
        setSlideLayoutAnim(noticeLayout, 1.0f, 0.0f, 0.0f, 0.0f, 0, 100);
        setSlideLayoutAnim(imgRight02, 2.0f, 0.0f, 0.0f, 0.0f, 0, 100);
        setSlideLayoutAnim(imgRight03, 3.0f, 0.0f, 0.0f, 0.0f, 0, 100);
    }


    /**
     * 슬라이드 화면 전환 애니메이션 함수
     *
     * @param view      대상 컴포넌트
     * @param fromX     X 시작 위치
     * @param toX       X 끝 위치
     * @param fromY     Y 시작 위치
     * @param toY       Y 끝 위치
     * @param duration  애니메이션 유지 시간
     * @param delayTime 애니메이션 딜레이 시간
     */
    private void setSlideLayoutAnim(final View view, final float fromX, final float toX, final float fromY, final float toY, final int duration, final int delayTime) {
        // Posts the slide on the view after delayTime and makes the view visible just before it
        // starts. The listener keeps the tiles unclickable while slides run and reveals the badges
        // when the news and notice tiles land. When imgRight03 lands, it marks loading done,
        // re-enables the tiles and posts sns_view to build the share menu.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                // Passing true makes the set's interpolator apply to the translate; fill-after
                // keeps the tile at its end position once the animation stops.
                AnimationSet animSet = new AnimationSet(true);
                Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
                // The duration argument is added to IDX_SLIDE_DURATION. Callers pass 0, so each
                // slide takes 1 s after its delay.
                translate.setDuration(duration + IDX_SLIDE_DURATION);
                animSet.addAnimation(translate);
                animSet.setFillAfter(true);
                animSet.setFillEnabled(true);
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Each of the six starts clears isAlreadyLoaded and disables all tiles;
                        // within this listener only imgRight03's end turns them back on.
                        isAlreadyLoaded = false;
                        menuClickable(isAlreadyLoaded);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        switch (view.getId()) {
                            case R.id.frmRight01:
                                if (isRightN) {
                                    rightNew.setVisibility(View.VISIBLE);
                                } else {
                                    rightNew.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.frmLeft03:
                                if (isLeftN) {
                                    leftNew.setVisibility(View.VISIBLE);
                                } else {
                                    leftNew.setVisibility(View.GONE);
                                }
                                break;
                            // The share menu is built only after this tile lands, so createSns
                            // runs after every slide has started.
                            case R.id.imgRight03:
                                isAlreadyLoaded = true;
                                menuClickable(isAlreadyLoaded);
                                handler.sendEmptyMessage(HandlerConst.sns_view.ordinal());
                                break;
                        }
                    }
                });

                view.startAnimation(animSet);
            }
        }, delayTime);
    }

    /**
     * SNS View Create!!
     */
    private void createSns() {
        // Computes the fan geometry and collects the five buttons in sendSns order, sizing each to
        // the controller box. radius is half the fan diameter; with scrWidth 1080 the diameter is
        // 360 scaled by C.SNS_RADIUS and truncated to int. snsBtnRadius is half the width of the
        // decoded button bitmap, so 120 px wide gives 60. The bitmap is recycled at once because
        // only its width is needed.
        final int diameter = (int) ((application.scrWidth / 3) * C.SNS_RADIUS); // SNS버튼 활성영역의 지름
        radius = diameter / 2;  // 반지름

        /* SNS Control Button의 기본 반지름 */
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_sns_facebook_normal);
        snsBtnRadius = bm.getWidth() / 2;
        bm.recycle();

        /** SNS Control 범위 */
        int crLeft = (application.scrWidth / 2) - (snsBtnRadius * 2);
        int crTop = application.scrHeight - (snsBtnRadius * 2);
        int crRight = (application.scrWidth / 2) + (snsBtnRadius * 2);
        int crBottom = application.scrHeight;

        // With scrWidth 1080, scrHeight 1920 and snsBtnRadius 60, the box is left 420, top 1800,
        // right 660, bottom 1920.
        crLect.set(crLeft, crTop, crRight, crBottom);

        rlLayout = (RelativeLayout) findViewById(R.id.rSnsLayout);
        rlLayout.setVisibility(View.VISIBLE);

        // The overlay covers the whole screen, so its background can dim everything when the menu
        // opens.
        FrameLayout.LayoutParams snsParams = new FrameLayout.LayoutParams(application.scrWidth, application.scrHeight);
        snsParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        rlLayout.setLayoutParams(snsParams);

        snsBtns = new ArrayList<>();

        btnController = (Button) findViewById(R.id.controller);
        RelativeLayout controllerLayout = (RelativeLayout) findViewById(R.id.controllerLayout);
        RelativeLayout.LayoutParams controllerParam = (RelativeLayout.LayoutParams) controllerLayout.getLayoutParams();
        // The controller is navHeight divided by 1.2, so 144 px gives 120. navHeight comes from
        // setTopNavigationBar's posted runnable, so that runnable must have run first.
        controllerParam.width = (int) (application.navHeight / 1.2f);
        controllerParam.height = (int) (application.navHeight / 1.2f);
        controllerLayout.setLayoutParams(controllerParam);

        SnsButton snsBtn;
        // Add order fixes the indices 0 to 4 used by sendSns, snsRect and the fan angles.
        snsBtn = (SnsButton) findViewById(R.id.btnSms);
        snsBtn.setLayoutParams(controllerParam);
        snsBtns.add(snsBtn);

        snsBtn = (SnsButton) findViewById(R.id.btnEmail);
        snsBtn.setLayoutParams(controllerParam);
        snsBtns.add(snsBtn);

        snsBtn = (SnsButton) findViewById(R.id.btnKakaotalk);
        snsBtn.setLayoutParams(controllerParam);
        snsBtns.add(snsBtn);

        snsBtn = (SnsButton) findViewById(R.id.btnTwitter);
        snsBtn.setLayoutParams(controllerParam);
        snsBtns.add(snsBtn);

        snsBtn = (SnsButton) findViewById(R.id.btnFacebook);
        snsBtn.setLayoutParams(controllerParam);
        snsBtns.add(snsBtn);

        // Returning from a sub screen skips reopening the last modified content.
        if (!isFromSubActivity) {
            handler.sendEmptyMessage(HandlerConst.check_last_modified_article.ordinal());
        }
    }

    /**
     * 최상단 네비게이션 바 생성
     */
    private void setTopNavigationBar() {
        // The bar height is known only after layout, so it is read in a posted runnable. It is
        // stored as application.navHeight and used to size thumbnails for the remaining height in
        // three parts. The same runnable gives the fragment its setting button, title, handler and
        // the place name "main", so the bar's buttons post into this activity's handler. A null
        // fragment view is caught and only logged.
        try {
            topFragment.getView().setBackgroundResource(application.nineDrawables[5]);
            topFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    application.navHeight = topFragment.getView().getHeight();
                    int contentHeight = application.scrHeight - application.navHeight;
                    application.setThumbSize(contentHeight, 3);
                    topFragment.setLeftDrawable(U.getDrawable(FileName.main_navbar_button_setting_normal));
                    topFragment.setTxtTitle(naviTitle);
                    topFragment.setHandler(handler);
                    topFragment.setPlace("main");
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main Feed 정보 요청 함수
     */
    private void getRequestMainFeed() {
        // Builds the code=12 query from the device id, the notice and news board ids in the
        // config, and the last view times saved by the notice and news handler cases. It sends the
        // query with HttpHelper, and the reply goes to resMainHandler. If the config is not loaded
        // yet, reading ammConfig throws; the exception is caught and handed to U.e, and no request
        // goes out.
        String lastNoticeViewDt = preferences.getString(C.PREF_NOTICE_LAST_VIEW_TIME, "");
        String lastNewsEvnetViewDt = preferences.getString(C.PREF_NEWS_EVENT_LAST_VIEW_TIME, "");

        StringBuilder url = new StringBuilder();
        ammConfig = (AmmConfig) configMap.get("config");

        try {
            url.append("uuid=").append(deviceId).append("&code=12&os=Android");
            url.append("&notice_idx=").append(ammConfig.board.notice);
            // The stored times contain a space and colons, so they are URL-encoded as UTF-8 before
            // going into the query.
            url.append("&notice_last=").append(URLEncoder.encode(lastNoticeViewDt, "UTF-8"));
            url.append("&news_idx=").append(ammConfig.board.news);
            url.append("&news_last=").append(URLEncoder.encode(lastNewsEvnetViewDt, "UTF-8"));

            HttpHelper.get(getRequestUrl(url.toString(), null), resMainHandler);

        } catch (UnsupportedEncodingException e) {
            U.e(e);
        } catch (Exception e) {
            U.e(e);
        }
    }

    /**
     * Sends the code=11 settings query through the inherited requestList, starting the load chain.
     */
    private void getRequestSettingConfig() {
        StringBuilder url = new StringBuilder();
        url.append("uuid=").append(deviceId).append("&code=11&os=Android");
        requestList(url.toString(), null);
    }

    /**
     * Applies the main feed. The company name becomes the navigation title only while the static
     * naviTitle is still empty, so the first name loaded also stays for later instances. Hiding
     * the progress toast here ends the loading toast from onCreate.
     */
    private void parseResponseMain(String response) {
        AmmMain main = JsonHelper.parseJsonObject(response, AmmMain.class);
        ammCompanyInfo = main.response.data.profile;
        if (StringUtils.isEmpty(naviTitle)) {
            naviTitle = ammCompanyInfo.name;
            topFragment.setTxtTitle(ammCompanyInfo.name);
        }
        ammNewArticle = main.response.data.newArticle;
        // A count of "0" clears the badge flag and any other string sets it, so notice "3" shows
        // rightNew.
        if (ammNewArticle.notice.equals("0")) {
            isRightN = false;
        } else {
            isRightN = true;
        }
        if (ammNewArticle.news.equals("0")) {
            isLeftN = false;
        } else {
            isLeftN = true;
        }
        // A feed after the slide (the one onResume asks for) sets the badges itself.
        rightNew.setVisibility(isRightN ? View.VISIBLE : View.GONE);
        leftNew.setVisibility(isLeftN ? View.VISIBLE : View.GONE);
        hideProgressToast();
        isAlreadyLoaded = true;
    }

    /**
     * Parses the app settings reply. A non-empty customerCenter adds the call button to the bar,
     * which leads to the menu_customer_center case. The config is stored in configMap and shared
     * with application before main_init is posted, because the handler reads it back from
     * configMap on every message.
     */
    @Override
    protected void parseResponseBody(String response) {
        AmmAppSetting setting = JsonHelper.parseJsonObject(response, AmmAppSetting.class);
        if (StringUtils.isNotEmpty(setting.response.data.config.customerCenter)) {
            topFragment.setRight02Drawable(U.getDrawable(FileName.main_navbar_button_call_normal));
        }
        lastModifiedObj = setting.response.data.config.lastModifiedObj;
        configMap.put("config", setting.response.data.config);
        application.setConfigMap(configMap);
        handler.sendEmptyMessage(HandlerConst.main_init.ordinal());
    }

    /**
     * Alert 초기화 함수
     */
    private void alertDialog(String msg) {
        // Shows msg in a dialog that only its confirm button closes, since cancelable is off.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * 채팅 닉네임 입력 다이얼로그 표시
     */
    private void makeNickname() {

        // Asks for a chat nickname. OK with non-empty text opens ChatActivity carrying it; OK with
        // empty text only closes the dialog; Cancel cancels it.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.d_nickname, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        final EditText nm = (EditText) promptsView.findViewById(R.id.nickName);

        builder.setPositiveButton(getString(R.string.caption_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                nickName = nm.getText().toString();
                if (StringUtils.isNotEmpty(nickName)) {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra(Constant.chat_nickname.toString(), nickName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }
        }).setNegativeButton(getString(R.string.caption_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        builder.show();
    }

    /**
     * SNS 버튼을 선택한 경우
     *
     * @param index 선택된 버튼의 인덱스
     */
    private void selectSnsBtn(final int index) {
        // Plays a 200 ms pop on the chosen button, scaling from 1.5 to 1 around its center while
        // fading in, then shares through sendSns when it ends. The zero-length translate to the
        // stored offset keeps the button drawn at its fanned-out spot, because starting this set
        // replaces the fill-after of the open animation.
        final SnsButton view = snsBtns.get(index);
        AnimationSet animSet = new AnimationSet(false);

        Animation translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, view.getXOffset(), TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, view.getYOffset());
        translate.setDuration(0);

        Animation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
            public void onAnimationEnd(Animation animation) {
                sendSns(index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animSet);
    }

    /**
     * 인덱스에 따른 SNS 보내기 수행
     */
    private void sendSns(int index) {
        // Index follows snsBtns order, and every share carries the config's mobileWeb link. The
        // String.format calls only join their two parts.
        String body;

        switch (index) {
            // SMS: opens the messaging app with the bracketed app-name tag and the link prefilled
            // through the sms_body extra.
            case 0:
                body = String.format("%s%s", "[AppMakeMall-" + getResources().getString(R.string.app_name) + "]", "\n\n" + ammConfig.link.mobileWeb);

                Intent mmsIt = new Intent(Intent.ACTION_VIEW);
                mmsIt.putExtra("sms_body", body);
                mmsIt.setType("vnd.android-dir/mms-sms");
                startActivity(mmsIt);

                break;
            case 1:

                // Email: one empty recipient, the app name as subject and the tagged link as body
                // text.
                String[] toUsers = {""};
                body = String.format("%s%s", "[AppMakeMall-" + getResources().getString(R.string.app_name) + "]", "\n\n" + ammConfig.link.mobileWeb);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, toUsers);
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(sendIntent);

                break;
            case 2:
                // Chat link: a toast is shown when kakaoLink reports the intent unavailable.
                // Otherwise the link is sent with the package name and version name, and a missing
                // package info is only logged.
                isRunning = true;
                if (!kakaoLink.isAvailableIntent()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_not_install_kakaotak), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        kakaoLink.openKakaoLink(this, "", "\n" + ammConfig.link.mobileWeb,
                                getPackageName(), getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                                "AppMakeMall-" + getResources().getString(R.string.app_name), "UTF-8");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:

                // Tag and link are each passed through U.urlEncoder before being appended as the
                // text parameter of the share URL.
                body = String.format("%s%s", U.urlEncoder("[AppMakeMall-" + getResources().getString(R.string.app_name) + "]"), U.urlEncoder("\n\n" + ammConfig.link.mobileWeb));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/share?text=" + body)));

                break;
            case 4:

                // Only the link is sent, encoded, as the u parameter.
                body = String.format("%s", U.urlEncoder(ammConfig.link.mobileWeb));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/sharer.php?u=" + body)));

                break;

        }
    }

    /**
     * 해당 SNS 버튼의 움직임 함수
     *
     * @param index SNS 버튼 인덱스
     * @param open  SNS 버튼을 열지 닫을지 여부
     */
    @SuppressLint("FloatMath")
    private void motionSnsButton(final int index, final boolean open) {
        // Moves one button along a half circle of radius radius minus snsBtnRadius, at angle
        // PI*index/(n-1). Five buttons therefore sit at 0, 45, 90, 135 and 180 degrees: index 0 to
        // the right, 2 straight up, 4 to the left. Y is negated because screen Y grows downward.
        // With radius 200 and snsBtnRadius 60, index 1 goes to about (99, -99). The rotation
        // repeats once, so each move spins the button twice.
        final SnsButton view = snsBtns.get(index);

        final float endX = (radius - snsBtnRadius) * FloatMath.cos((float) (Math.PI * (index) / (snsBtns.size() - 1)));
        final float endY = (radius - snsBtnRadius) * FloatMath.sin((float) (Math.PI * (index) / (snsBtns.size() - 1)));
        AnimationSet anim = new AnimationSet(false);

        Animation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(MENU_OPEN_DURATION);
        rotate.setRepeatCount(1);
        rotate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));

        Animation translate;
        // Opening shows the button, overshoots into place and records its offset for selectSnsBtn.
        // Closing runs in reverse index order, so index 4 starts at 0 ms and index 0 at 80 ms, and
        // it stores the opposite offset.
        if (open) {
            view.setVisibility(View.VISIBLE);
            translate = new TranslateAnimation(0.0f, endX, 0.0f, -endY);
            translate.setDuration(MENU_OPEN_DURATION);
            translate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator));
            translate.setStartOffset(index * VELOCITY);
            view.setOffset(endX, -endY);
        } else {
            translate = new TranslateAnimation(endX, 0.0f, -endY, 0.0f);
            translate.setDuration(MENU_OPEN_DURATION);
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
            public void onAnimationEnd(Animation animation) {
                // After closing, a zero-length fade to 0 with fill-after hides the button while
                // its visibility stays VISIBLE. After opening, the hit rect is saved for
                // onTouchEvent.
                if (!open) {
                    Animation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(0);
                    alpha.setFillAfter(true);
                    view.startAnimation(alpha);
                } else {
                    snsRect[index] = new Rect();
                    view.getHitRect(snsRect[index]);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(anim);
    }

    /**
     * SNS 전체 버튼의 움직임 함수
     *
     * @param open SNS 버튼 메뉴를 열지 닫을지 여부
     */
    private void motionSnsMenu(final boolean open) {
        // Starts every button's animation in the same pass; the visible stagger comes from each
        // translate's start offset.
        for (int i = 0; i < snsBtns.size(); i++) {
            motionSnsButton(i, open);
        }
    }

    /**
     * SNS 메뉴 모션 이후 해당 함수 호출하여 Background Color 초기화 및 플래그 변경
     */
    private void motionSnsClose() {
        // Closes the menu for the sns_hide message. It restores the controller image and flag,
        // then clears the dim overlay 300 ms later, after the last staggered translate ends at 80
        // + 200 = 280 ms.
        btnController.setBackgroundResource(R.drawable.sns_in);
        isMenuOpened = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 300);
        motionSnsMenu(isMenuOpened);
    }

    /**
     * 애니메이션 시작 후 메뉴 클릭 가능한지 지정
     */
    private void menuClickable(boolean flag) {
        // Toggles all six tiles together. Slides in progress and an open share menu keep them off;
        // the last slide's end, closing the menu and a touch above the fan turn them back on.
        imgLeft01.setClickable(flag);
        imgLeft02.setClickable(flag);
        imgLeft03.setClickable(flag);
        imgRight01.setClickable(flag);
        imgRight02.setClickable(flag);
        imgRight03.setClickable(flag);
    }

    /**
     * Only ACTION_DOWN is handled. The event is passed on to the base class afterwards in every
     * case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The rects are recorded as the open animations end; until all five are, a touch
                // does nothing.
                if (isMenuOpened && !Arrays.asList(snsRect).contains(null)) {
                    // snsRect[2] is the middle button, which the fan puts straight up and so
                    // highest. A touch above its top closes the menu and skips the hit test.
                    if (y < snsRect[2].top) {
                        isMenuOpened = false;
                        handler.sendEmptyMessage(HandlerConst.sns_hide.ordinal());
                        menuClickable(true);
                        break;
                    }
                    for (int i = 0; i < snsRect.length; i++) {
                        // The bounds test is strict, so a touch exactly on an edge misses. A hit
                        // posts sns_show with the button index in arg1.
                        if ((x > snsRect[i].left && x < snsRect[i].right) && (y > snsRect[i].top && y < snsRect[i].bottom)) {
                            Message msg = new Message();
                            msg.what = HandlerConst.sns_show.ordinal();
                            msg.arg1 = i;
                            handler.sendMessageDelayed(msg, 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs on the main thread and decodes msg.what through the inherited handlerConst array,
     * matching the ordinal() values the senders in this class use. ammConfig is refreshed from
     * configMap first, so the cases that read it need parseResponseBody to have run. Menu cases
     * gate on service.activation: '1' at index 0 enables info, 1 notice, 2 content, 4 news and 5
     * storage; otherwise the service message is shown. charAt needs at least six characters.
     */
    @SuppressLint({"HandlerLeak", "SimpleDateFormat"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ammConfig = (AmmConfig) configMap.get("config");

            Intent intent;
            String idx;
            String title;
            String contentType;
            String cu_noti_flag;
            switch (handlerConst[msg.what]) {
                // Expects msg.obj to be an Object[] with the target at index 0 and a FileName at
                // index 1.
                case normal:
                    Object[] obj = (Object[]) msg.obj;
                    U.setDrawable(obj[0], (FileName) obj[1]);
                    break;
                // Arrives 1500 ms after the first back press and ends the window in which a second
                // press exits.
                case back:
                    isFinish = false;
                    break;
                case main_init:
                    String alert = preferences.getString(C.PREF_ALERT_MSG, "");
                    // A remain of 0 shows the service message, at most once per instance thanks to
                    // isInitLoaded.
                    if (ammConfig.service.remain == 0 && !isInitLoaded) {
                        isInitLoaded = true;
                        showMsgToast(ammConfig.service.msg);
                    }
                    // The server alert is compared with the last one stored in preferences and
                    // shown only when it differs, so each new message appears once. It is saved
                    // before the dialog opens.
                    if (!alert.equals(ammConfig.alert.msg)) {
                        prefEditor.putString(C.PREF_ALERT_MSG, ammConfig.alert.msg);
                        prefEditor.commit();

                        alertDialog(ammConfig.alert.msg);
                    }

                    // The feed is requested only now because its query needs the board ids from
                    // the config.
                    getRequestMainFeed();
                    break;
                case menu_customer_center:
                    // Dials the customer center number from the config.
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + ammConfig.customerCenter));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    break;
                case menu_setting:
                    intent = new Intent();
                    intent.setClass(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    break;
                case menu_info:
                    if (ammConfig.service.activation.charAt(0) == '1') {
                        Bundle bn = new Bundle();
                        bn.putParcelable("bn.company.info", ammCompanyInfo);
                        intent = new Intent(getApplicationContext(), CompanyInfoActivity.class);
                        intent.putExtra("company.product.type", productType);
                        intent.putExtra("company.info", bn);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else {
                        showMsgToast(ammConfig.service.msg);
                    }
                    break;
                case menu_notice:
                    if (ammConfig.service.activation.charAt(1) == '1') {
                        // The saved time becomes notice_last in the next feed query.
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        prefEditor.putString(C.PREF_NOTICE_LAST_VIEW_TIME, dateFormat.format(new Date()));
                        prefEditor.commit();

                        intent = new Intent(getApplicationContext(), BbsListActivity.class);
                        intent.putExtra("board.idx", ammConfig.board.notice);
                        intent.putExtra("board.title", getString(R.string.title_notice));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else {
                        showMsgToast(ammConfig.service.msg);
                    }
                    break;
                case menu_content:
                    if (ammConfig.service.activation.charAt(2) == '1') {
                        intent = new Intent(getApplicationContext(), ContentListActivity.class);
                        intent.putExtra("board.idx", ammConfig.board.product);
                        intent.putExtra("board.title", getString(R.string.title_content_list));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else {
                        showMsgToast(ammConfig.service.msg);
                    }
                    break;
                case menu_qna:
                    // Q&A has no activation check. With openQna "USER", the list opens only with a
                    // stored login; otherwise MemberActivity opens with target "Q".
                    if ("USER".equals(application.openQna)) {
                        if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                            intent = new Intent(getApplicationContext(), QnaListActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), MemberActivity.class);
                            intent.putExtra(Constant.login_target_place.toString(), "Q");
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), QnaListActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    break;
                case menu_news_event:
                    if (ammConfig.service.activation.charAt(4) == '1') {
                        // The saved time becomes news_last in the next feed query.
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        prefEditor.putString(C.PREF_NEWS_EVENT_LAST_VIEW_TIME, dateFormat.format(new Date()));
                        prefEditor.commit();

                        intent = new Intent(getApplicationContext(), BbsListActivity.class);
                        intent.putExtra("board.idx", ammConfig.board.news);
                        intent.putExtra("board.title", getString(R.string.title_news_event));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else {
                        showMsgToast(ammConfig.service.msg);
                    }
                    break;
                case menu_storage:
                    if (ammConfig.service.activation.charAt(5) == '1') {
                        // Three-way on openChat. "NONE" opens the storage list. "USER" opens chat
                        // only with a stored login, otherwise the member screen with target "C".
                        // Any other value opens chat for logged-in users and asks the others for a
                        // nickname first.
                        if("NONE".equals(application.openChat)) {
                            intent = new Intent(getApplicationContext(), StorageListActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else if ("USER".equals(application.openChat)) {
                            if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                                intent = new Intent(getApplicationContext(), ChatActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                            } else {
                                intent = new Intent(getApplicationContext(), MemberActivity.class);
                                intent.putExtra(Constant.login_target_place.toString(), "C");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                            }
                        } else {
                            if (!preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                                makeNickname();
                            } else {
                                intent = new Intent(getApplicationContext(), ChatActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                            }
                        }
                    } else {
                        showMsgToast(ammConfig.service.msg);
                    }
                    break;
                case sns_view:
                    createSns();
                    break;
                case sns_show:
                    selectSnsBtn(msg.arg1);
                    break;
                case sns_hide:
                    motionSnsClose();
                    break;
                // Opens what the settings name as last modified. contentType is tried first
                // against the product, notice, news and profile constants, each gated by its
                // activation character. Only when none matches is notiFlag used: "Y" opens the
                // product detail, "P" the product category list, and "N" and "G" only set
                // C.isShowGallery to false and true.
                case check_last_modified_article:
                    if (lastModifiedObj == null) {
                        U.e("check_last_modified_article - lastModifiedObj is Null!");
                        break;
                    }
                    contentType = lastModifiedObj.contentType;
                    lastModifiedArticle = lastModifiedObj.contentValue;

                    U.v("content-type = " + contentType);

                    cu_noti_flag = lastModifiedObj.notiFlag;

                    U.v("cu_noti_flag = " + cu_noti_flag);

                    if (Constant.content_type_product.toString().equals(contentType)) {
                        if (ammConfig.service.activation.charAt(2) == '1') {
                            idx = lastModifiedArticle.articleIdx;
                            title = lastModifiedArticle.categoryTitle;
                            intent = new Intent();
                            intent.setClass(MainActivity.this, ContentDetailActivity.class);
                            intent.putExtra("content.idx", idx);
                            intent.putExtra("content.title", title);
                            intent.putExtra("board.idx", ammConfig.board.product);
                            intent.putExtra("board.title", ammConfig.ptype.name);
                            // Integer.valueOf throws NumberFormatException if boardIdx is not a
                            // plain integer, and nothing here catches it.
                            intent.putExtra("content.list.idx", Integer.valueOf(lastModifiedArticle.boardIdx));
                            intent.putExtra("is.from.main", true);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            showMsgToast(ammConfig.service.msg);
                        }
                    } else if (Constant.content_type_notice.toString().equals(contentType)) {
                        if (ammConfig.service.activation.charAt(1) == '1') {
                            C.isShowGallery = false;
                            idx = lastModifiedArticle.articleIdx;
                            title = "";
                            intent = new Intent();
                            intent.setClass(MainActivity.this, BbsDetailActivity.class);
                            intent.putExtra("bbs.idx", idx);
                            intent.putExtra("bbs.title", title);
                            intent.putExtra("bbs.regdate", "");
                            intent.putExtra("board.idx", ammConfig.board.notice);
                            intent.putExtra("board.title", getString(R.string.title_notice));
                            intent.putExtra("is.from.main", true);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            showMsgToast(ammConfig.service.msg);
                        }
                    } else if (Constant.content_type_news.toString().equals(contentType)) {
                        if (ammConfig.service.activation.charAt(4) == '1') {
                            idx = lastModifiedArticle.articleIdx;
                            title = "";
                            intent = new Intent();
                            intent.setClass(MainActivity.this, BbsDetailActivity.class);
                            intent.putExtra("bbs.idx", idx);
                            intent.putExtra("bbs.title", title);
                            intent.putExtra("bbs.regdate", "");
                            intent.putExtra("board.idx", ammConfig.board.news);
                            intent.putExtra("board.title", getString(R.string.title_news_event));
                            intent.putExtra("is.from.main", true);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            showMsgToast(ammConfig.service.msg);
                        }
                    } else if (Constant.content_type_profile.toString().equals(contentType)) {
                        if (ammConfig.service.activation.charAt(0) == '1') {
                            Bundle bn = new Bundle();
                            bn.putParcelable("bn.company.info", ammCompanyInfo);
                            intent = new Intent(getApplicationContext(), CompanyInfoActivity.class);
                            intent.putExtra("company.info", bn);
                            intent.putExtra("is.from.main", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            showMsgToast(ammConfig.service.msg);
                        }
                    } else if ("Y".equals(cu_noti_flag)) {
                        C.isShowGallery = false;
                        if (ammConfig.service.activation.charAt(2) == '1') {
                            idx = lastModifiedArticle.articleIdx;
                            title = lastModifiedArticle.categoryTitle;
                            intent = new Intent();
                            intent.setClass(MainActivity.this, ContentDetailActivity.class);
                            intent.putExtra("content.idx", idx);
                            intent.putExtra("content.title", title);
                            intent.putExtra("board.idx", ammConfig.board.product);
                            intent.putExtra("board.title", ammConfig.ptype.name);
                            intent.putExtra("content.list.idx", Integer.valueOf(lastModifiedArticle.boardIdx));
                            intent.putExtra("is.from.main", true);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            showMsgToast(ammConfig.service.msg);
                        }
                    } else if ("N".equals(cu_noti_flag)) {
                        C.isShowGallery = false;
                    } else if ("P".equals(cu_noti_flag)) {
                        C.isShowGallery = true;
                        if (ammConfig.service.activation.charAt(2) == '1') {
                            intent = new Intent();
                            intent.setClass(MainActivity.this, ContentActivity.class);
                            intent.putExtra("board.idx", ammConfig.board.product);
                            intent.putExtra("board.title", ammConfig.ptype.name);
                            // ammConfig.lastModifiedObj is the same object as the lastModifiedObj
                            // field, since both come from the settings config.
                            intent.putExtra("content.list.idx", Integer.valueOf(ammConfig.lastModifiedObj.lastModifiedContent.cateIdx));
                            intent.putExtra("content.list.title", ammConfig.lastModifiedObj.lastCateTitle);
                            intent.putExtra("is.from.main", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        } else {
                            showMsgToast(ammConfig.service.msg);
                        }
                    } else if ("G".equals(cu_noti_flag)) {
                        C.isShowGallery = true;
                    }
                    // With contentType cleared, a later run of this case matches none of the
                    // content-type branches and goes by notiFlag alone.
                    lastModifiedObj.contentType = null;
                    break;
            }
        }
    };

    /**
     * Back needs two presses within 1500 ms to leave: presses at 0 and 1.2 s exit, while a second
     * press at 2 s only shows the toast again. Exiting resets isFromSubActivity and cancels the
     * toast before the base handling; other keys go straight to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinish) {
                finishToast = Toast.makeText(this, getString(R.string.msg_onkey_down_finish), Toast.LENGTH_SHORT);
                finishToast.setGravity(Gravity.BOTTOM, 0, 0);
                finishToast.show();
                isFinish = true;
                handler.sendEmptyMessageDelayed(HandlerConst.back.ordinal(), 1500);
            } else {
                isFromSubActivity = false;
                if (finishToast != null) {
                    finishToast.cancel();
                }
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        } else {
            result = super.onKeyDown(keyCode, event);
            return result;
        }
    }

    /**
     * The false flag is passed to the HttpResponseHandler constructor. onSuccess runs the base
     * handling before applying the feed.
     */
    private HttpResponseHandler resMainHandler = new HttpResponseHandler(this, false) {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            parseResponseMain(response);
        }
    };

    /**
     * Layout View에 onClick 속성 지정
     */
    public void onClickHandler(View v) {

        // Target of the layout's onClick for the controller and the six tiles. Each tile passes
        // its normal and pressed images to U.toggleNormal with the handler, then posts its menu
        // message, so the screen change happens on the handler.
        switch (v.getId()) {
            case R.id.controller:
                // Opening disables the tiles and dims the overlay to alpha 170 of 255. Closing
                // re-enables them at once but clears the dim after 300 ms, so the dim outlasts the
                // staggered close.
                if (!isMenuOpened) {
                    isMenuOpened = true;
                    menuClickable(false);
                    btnController.setBackgroundResource(R.drawable.sns_out);
                    rlLayout.setBackgroundColor(Color.argb(170, 0, 0, 0));
                } else {
                    isMenuOpened = false;
                    menuClickable(true);
                    btnController.setBackgroundResource(R.drawable.sns_in);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rlLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }, 300);
                }
                motionSnsMenu(isMenuOpened);
                break;

            case R.id.imgLeft01:
                if (C.PTYPE_POLITICIAN.equals(productType)) {
                    U.toggleNormal(v, handler, FileName.main_menu_button_1_politician_normal, FileName.main_menu_button_1_politician_press);
                } else {
                    U.toggleNormal(v, handler, FileName.main_menu_button_1_normal, FileName.main_menu_button_1_press);
                }
                handler.sendEmptyMessage(HandlerConst.menu_info.ordinal());
                break;

            case R.id.imgRight01:
                U.toggleNormal(v, handler, FileName.main_menu_button_2_normal, FileName.main_menu_button_2_press);
                handler.sendEmptyMessage(HandlerConst.menu_notice.ordinal());
                break;

            case R.id.imgLeft02:
                // Uses the image pair createArea picked for the product type.
                U.toggleNormal(v, handler, menu3NormalFileName, menu3PressFileName);
                handler.sendEmptyMessage(HandlerConst.menu_content.ordinal());
                break;

            case R.id.imgRight02:
                U.toggleNormal(v, handler, FileName.main_menu_button_4_normal, FileName.main_menu_button_4_press);
                handler.sendEmptyMessage(HandlerConst.menu_qna.ordinal());
                break;

            case R.id.imgLeft03:
                U.toggleNormal(v, handler, FileName.main_menu_button_5_normal, FileName.main_menu_button_5_press);
                handler.sendEmptyMessage(HandlerConst.menu_news_event.ordinal());
                break;

            case R.id.imgRight03:
                // The same openChat test as in createArea and onResume picks image 6 or 7.
                if("NONE".equals(application.openChat)) {
                    U.toggleNormal(v, handler, FileName.main_menu_button_6_normal, FileName.main_menu_button_6_press);
                } else {
                    U.toggleNormal(v, handler, FileName.main_menu_button_7_normal, FileName.main_menu_button_7_press);
                }
                handler.sendEmptyMessage(HandlerConst.menu_storage.ordinal());
                break;
        }
    }

}
