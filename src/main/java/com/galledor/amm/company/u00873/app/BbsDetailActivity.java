/*
 * Shows one bulletin-board article and lets the user bookmark it or share it. initView reads the
 * article id and titles from the launching intent, themes the views, checks local storage for an
 * existing bookmark and sends the article request. parseResponseBody gets the JSON reply and
 * either sends the user to MemberActivity (when the article needs a login the user lacks) or fills
 * in the screen through content(). content() posts a delayed sns_view message, and the Handler
 * then builds a menu of five share buttons. The controller button fans these out on a half-circle,
 * and touching one animates it and then runs the matching share in sendSns. The bookmark button
 * downloads the image bytes on a background thread in InsertStorage and writes the article to the
 * database.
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
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * Uses application, dbOperation, preferences, deviceId, ammConfig, handlerConst and requestList
 * without declaring them here, so they come from BaseActivity.
 */
public class BbsDetailActivity extends BaseActivity {
   /**
    * One downloader instance serves two jobs: content() uses it to show the article image, and the
    * e-mail share uses it to read that image back from its file cache.
    */
   private final ImageDownloader imageDownloader = ImageDownloader.getInstance();
   private TopNavigatorFragment topFragment;
   private ImageView imgContent;
   private TextView txtTitle, txtRegdate;
   private TextView txtContent, txtContentTmp;
   private FrameLayout flImageContentLayer;
   private ContentScrollView scrollView;
   private Button btnBookmark;
   private Button btnEnlarge;
   private Button btnWebLink;

   /**
    * Stays null until parseResponseBody runs; the enlarge, web-link, bookmark and share paths all
    * read it.
    */
   private AmmArticle ammArticle;
   private String bbsIdx;
   private String boardIdx;
   private ProgressBar progressBar;
   private boolean isAlreadyBookmarked = false;
   /**
    * Durations are in milliseconds. VELOCITY is the stagger between buttons, also in milliseconds:
    * button 3 starts 3 * 20 = 60 ms after button 0.
    */
   private static final int MENU_OPEN_DURATION = 200;
   private static final int SNS_BTN_SELECT_ACTION_DURATION = 200;
   private static final int VELOCITY = 20;

   private ArrayList<SnsButton> snsBtns;
   /**
    * This field is static, so every instance of the activity shares it; onCreate resets it so a
    * previous screen cannot leave it true.
    */
   public static boolean isMenuOpened = false;
   private Button btnController;
   /**
    * Set by createSns; motionSnsButton places each button centre (radius - snsBtnRadius) pixels
    * from the arc origin.
    */
   private int radius;
   private int snsBtnRadius;
   /**
    * One hit rectangle per share button, in the same order as snsBtns; a slot stays null until
    * that button's open animation has ended.
    */
   private Rect[] snsRect = new Rect[5];
   private Rect crLect = new Rect();
   private KakaoLink kakaoLink;
   private RelativeLayout rlLayout;
   String navTitle;
   boolean isFromMain = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.a_bbs_detail);
      isMenuOpened = false;
      showProgressToast(R.string.msg_loading);
      initView();
   }

   private void initView() {
      ((LinearLayout) findViewById(R.id.bodyLayout)).setBackgroundResource(application.nineDrawables[6]);

      U.setBackgroundResource(findViewById(R.id.titleIcon),
            application.nineDrawables[8]);

      ((LinearLayout) findViewById(R.id.titleLayout)).setBackgroundResource(application.nineDrawables[1]);

      ((RelativeLayout) findViewById(R.id.placeHolderLayout))
            .setBackgroundResource(application.nineDrawables[0]);

      kakaoLink = KakaoLink.getLink(getApplicationContext());
      // Supplies the board ids (notice/news), the product type that decides whether sharing
      // exists, and the mobile-web link used in shared messages.
      ammConfig = (AmmConfig) application.getConfigMap().get("config");

      Intent intent = getIntent();
      // The same bbs.idx is used for the bookmark lookup, the network request and the links built
      // in sendSns.
      bbsIdx = intent.getStringExtra("bbs.idx");
      String title = intent.getStringExtra("bbs.title");
      String regDate = intent.getStringExtra("bbs.regdate");
      boardIdx = intent.getStringExtra("board.idx");
      navTitle = intent.getStringExtra("board.title");
      isFromMain = intent.getBooleanExtra("is.from.main",
            false);
      // isFromMain must be read before this call, because setTopNavigationBar passes it to the
      // fragment.
      setTopNavigationBar(navTitle);

      scrollView = (ContentScrollView) findViewById(R.id.scrollView);
      btnEnlarge = (Button) findViewById(R.id.btnEnlarge);
      imgContent = (ImageView) findViewById(R.id.imgContent);
      txtContent = (TextView) findViewById(R.id.txtContent);
      txtContentTmp = (TextView) findViewById(R.id.txtContentTmp);
      txtContent.setTextColor(Color
            .parseColor(application.colorSet[5]));
      txtContentTmp.setTextColor(Color
            .parseColor(application.colorSet[5]));

      btnBookmark = (Button) findViewById(R.id.btnBookmark);
      btnWebLink = (Button) findViewById(R.id.btnWebLink);

      flImageContentLayer = (FrameLayout) findViewById(R.id.flImageContentLayer);
      U.setLinearLayoutParams(flImageContentLayer, ViewGroup.LayoutParams.MATCH_PARENT,
            0);

      // selectStorage needs btnBookmark, found above, because it hides that button when the
      // article is already stored.
      selectStorage();
      // Only sends the request here. content() later writes to txtTitle, so the view lookups below
      // must finish before the reply is handled.
      getBbs();

      progressBar = (ProgressBar) findViewById(R.id.progressBar);
      progressBar.setVisibility(View.GONE);

      txtTitle = (TextView) findViewById(R.id.txtTitle);
      txtTitle.setTextColor(Color
            .parseColor(application.colorSet[2]));
      txtRegdate = (TextView) findViewById(R.id.txtRegdate);
      txtRegdate.setTextColor(Color
            .parseColor(application.colorSet[4]));

      txtTitle.setText(title);
      // For the notice and news boards, only the first ten characters of the registration string
      // are shown, and the label is hidden when the string is empty. For any other board the label
      // keeps its layout text.
      if (boardIdx.equals(ammConfig.board.notice)) {
         if (!TextUtils.isEmpty(regDate)) {
            txtRegdate.setText(regDate.substring(0, 10));
         } else {
            txtRegdate.setVisibility(View.GONE);
         }
         boardIdx = ammConfig.board.notice;
      } else if (boardIdx.equals(ammConfig.board.news)) {
         if (!TextUtils.isEmpty(regDate)) {
            txtRegdate.setText(regDate.substring(0, 10));
         } else {
            txtRegdate.setVisibility(View.GONE);
         }
         boardIdx = ammConfig.board.news;
      }
   }

   private void setTopNavigationBar(String navTitle) {

      // The navigator fragment comes from the layout, so it exists once setContentView has run and
      // its view can be themed at once.
      topFragment = (TopNavigatorFragment) getSupportFragmentManager()
            .findFragmentById(R.id.topNavigator);
      topFragment.getView().setBackgroundResource(
            application.nineDrawables[7]);
      topFragment.setLeftDrawable(U
            .getDrawable(FileName.sub_navbar_button_back_normal));
      topFragment.setTxtTitle(navTitle);
      topFragment.setFromMain(isFromMain);
      topFragment.setLeftDrawable(U
            .getDrawable(FileName.sub_navbar_button_back_normal));
      topFragment.setRight02Drawable(U
            .getDrawable(FileName.sub_navbar_button_home_normal));
   }

   ///////////////////////////////////////////////////
   // OnClick Event 처리
   ///////////////////////////////////////////////////

   public void onClickHandler(View v) {
      // Dispatches on view id. The enlarge, web-link and bookmark cases read ammArticle, so they
      // depend on the article response having arrived.
      switch (v.getId()) {
      case R.id.btnEnlarge:
         Intent intent = new Intent(this, EnlargeImageActivity.class);
         // Builds the image URL as file path + board id + "/" + image name. content(), the
         // bookmark and the e-mail share build the same string, so they all refer to the same
         // cached file.
         intent.putExtra(
               "ext.article.image.url",
               C.URL_ARTICLE_FILEPATH + boardIdx + "/" + ammArticle.image);
         startActivity(intent);
         overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
         break;
      case R.id.btnWebLink:
         Uri uri = Uri.parse(ammArticle.url);
         Intent it = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(it);
         overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
         break;
      case R.id.btnBookmark:
         // An empty string tells InsertStorage to skip the download; doInBackground then returns
         // null without touching the network.
         if (ammArticle.image != null && !"".equals(ammArticle.image)) {
            String filePath = C.URL_ARTICLE_FILEPATH + boardIdx + "/"
                  + ammArticle.image;
            new InsertStorage().execute(filePath);
         } else {
            new InsertStorage().execute("");
         }
         break;

      ///////////////////////////////////////////////////
      // SNS Begin
      ///////////////////////////////////////////////////
      case R.id.controller:
         // Opening dims the screen with a black overlay at alpha 170 and calls
         // menuClickable(false) to freeze the content underneath.
         if (!isMenuOpened) {
            // Animation to open menu
            isMenuOpened = true;
            menuClickable(false);
            btnController.setBackgroundResource(R.drawable.sns_out);
            rlLayout.setBackgroundColor(Color.argb(170, 0, 0, 0));
         } else {
            // close animation
            isMenuOpened = false;
            menuClickable(true);
            btnController.setBackgroundResource(R.drawable.sns_in);
            // The overlay is cleared after 300 ms. That outlasts the close animations: 200 ms
            // each, with the last one starting 4 * 20 = 80 ms late, so 280 ms in all.
            new Handler().postDelayed(new Runnable() {
               public void run() {
                  rlLayout.setBackgroundColor(Color.TRANSPARENT);
               }
            }, 300);
         }
         // The flag was flipped above, so this runs the open animations when the menu was closed
         // and the close animations when it was open.
         motionSnsMenu(isMenuOpened);
         break;
      ///////////////////////////////////////////////////
      // SNS End
      ///////////////////////////////////////////////////

      default:
         break;
      }
   }

   /**
    * Downloads on a background thread in doInBackground; onPostExecute runs on the UI thread,
    * where it updates ammArticle and the views.
    */
   private class InsertStorage extends AsyncTask<String, Void, byte[]> {
      /**
       * Reads the stream one byte at a time into a growable buffer that starts at 500 bytes. On
       * any exception it logs through U.e and returns null, and the finally block closes the
       * stream on both paths.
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
         // Only an empty string skips the download, so a failed download and "no image" both reach
         // onPostExecute as null.
         return "".equals(urls[0]) ? null : getImageBytes(urls[0]);
      }

      @Override
      protected void onPostExecute(byte[] fileBytes) {
         // The article is filled in before the insert: the raw image bytes, the board id, and the
         // image name reused as the thumbnail name.
         ammArticle.file = fileBytes;
         ammArticle.boardIdx = boardIdx;
         ammArticle.thumb = ammArticle.image;
         // An image that failed to download is not saved as none; the button stays for a retry.
         if ((fileBytes != null || StringUtils.isEmpty(ammArticle.image)) && dbOperation.insertStorage(ammArticle)) {
            // The bookmark button is hidden only after a successful insert, so after a failure the
            // user can try again.
            showMsgToast(getString(R.string.msg_mystore_saved));
            btnBookmark.setVisibility(View.GONE);
         } else {
            showMsgToast(getString(R.string.msg_occurred_error));
         }
      }
   }

   ///////////////////////////////////////////////////
   // 아래는 Network 처리 관련 메소드 정의하는 부분
   ///////////////////////////////////////////////////

   @Override
   protected void parseResponseBody(String responseBody) {
      // The article sits under response.data.article in the parsed reply.
      AmmArticleInfo articleInfo = JsonHelper.parseJsonObject(responseBody,
            AmmArticleInfo.class);
      ammArticle = articleInfo.response.data.article;

      // An article marked "USER" needs the stored login-success flag; any other value is shown
      // straight away.
      if ("USER".equals(ammArticle.readAuthArticle)) {
         if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
            content();
         } else {
            hideProgressToast();
            // Passes the same extras this activity was started with, plus login_target_place "BD",
            // then finishes so that this screen is not left open with no content.
            Intent intent = new Intent();
            intent.setClass(this, MemberActivity.class);
            intent.putExtra(Constant.login_target_place.toString(),
                  "BD");
            intent.putExtra("bbs.idx", ammArticle.idx);
            intent.putExtra("bbs.title", ammArticle.title);
            intent.putExtra("bbs.regdate",
                  ammArticle.regdate);
            intent.putExtra("board.idx", boardIdx);
            intent.putExtra("board.title", navTitle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            finish();
         }
      } else {
         content();
      }
   }

   /**
    * Fills the screen from ammArticle on the UI thread and then schedules the share menu.
    */
   private void content() {
      txtTitle.setText(ammArticle.title);
      // When there is no image name, the whole image layer is hidden, and with it the enlarge
      // button it holds.
      if ((ammArticle.image == null || "".equals(ammArticle.image))) {
         flImageContentLayer.setVisibility(View.GONE);
      } else {
         flImageContentLayer.setVisibility(View.VISIBLE);

         String filePath = C.URL_ARTICLE_FILEPATH + boardIdx + "/"
               + ammArticle.image;
         imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
         // The activity handler goes along with the download. In this class only its
         // btn_zoom_visible case makes btnEnlarge visible.
         imageDownloader.download(filePath, imgContent, handler);
      }

      if (StringUtils.isNotEmpty(ammArticle.url)) {
         if (StringUtils.isNotEmpty(ammArticle.content)) {
            // When the web-link button is shown, txtContent gets six extra newlines.
            // txtContentTmp, which replaces it while the menu is open, gets the bare text.
            txtContent.setText(ammArticle.content + "\n\n\n\n\n\n");
            txtContentTmp.setText(ammArticle.content);
         }
         ((Button) findViewById(R.id.btnWebLink)).setVisibility(View.VISIBLE);
      } else {
         if (StringUtils.isNotEmpty(ammArticle.content)) {
            txtContent.setText(ammArticle.content);
            txtContentTmp.setText(ammArticle.content);
         }
      }

      // The message code is the enum's ordinal, which the handler maps back through
      // handlerConst[msg.what]. After 500 ms the sns_view case builds the share menu.
      handler.sendEmptyMessageDelayed(HandlerConst.sns_view.ordinal(), 500);

      hideProgressToast();
   }

   private void getBbs() {
      StringBuilder url = new StringBuilder();
      // Builds a query such as uuid=<deviceId>&code=34&os=Android&idx=<bbsIdx>; parseResponseBody
      // below is where this activity handles the reply body.
      url.append("uuid=").append(deviceId).append("&code=34").append("&os=Android")
            .append("&idx=").append(bbsIdx);
      requestList(url.toString(), null);

   }

   private void selectStorage() {
      // Any stored row for this article and board counts as already bookmarked, and the bookmark
      // button is hidden.
      AmmArticle article = dbOperation.selectStorage(bbsIdx, boardIdx);
      if (article != null) {
         isAlreadyBookmarked = true;
         btnBookmark.setVisibility(View.GONE);
      }
   }

   @SuppressLint("HandlerLeak")
   private Handler handler = new Handler() {

      public void handleMessage(Message msg) {
         switch (handlerConst[msg.what]) {
         case sns_view:
            // For the basic product, createSns never runs, so no share menu is built.
            if (!C.USE_PDT_BASIC.equals(ammConfig.service.product)) {
               createSns();
            }
            break;
         case sns_show:
            selectSnsBtn(msg.arg1);
            break;
         case sns_hide:
            motionSnsClose();
            break;
         case btn_zoom_visible:
            btnEnlarge.setVisibility(View.VISIBLE);
            break;
         }
      }
   };

   ///////////////////////////////////////////////////
   // SNS Method Begin
   ///////////////////////////////////////////////////

   // sns button create
   private void createSns() {
      radius = (int) (application.scrWidth / 3 * 1.7);
      radius /= 2;

      Bitmap bm = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_sns_facebook_normal);
      // The bitmap is decoded only to measure the button width, then recycled right away.
      snsBtnRadius = bm.getWidth() / 2;
      bm.recycle();

      int crLeft = (application.scrWidth / 2) - (snsBtnRadius * 2);
      int crTop = application.scrHeight - (snsBtnRadius * 2);
      int crRight = (application.scrWidth / 2) + (snsBtnRadius * 2);
      int crBottom = application.scrHeight;
      crLect.set(crLeft, crTop, crRight, crBottom);

      //rootview Holder
      rlLayout = (RelativeLayout) findViewById(R.id.rSnsLayout);
      rlLayout.setVisibility(View.VISIBLE);
      // The share layer is sized to the full screen and anchored bottom-centre, so the arc offsets
      // are measured from the bottom middle.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            application.scrWidth, application.scrHeight);
      lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
      rlLayout.setLayoutParams(lp);

      // The order of insertion is the button index. It fixes each button's place on the arc (0 on
      // the right, 4 on the left) and its case in sendSns: SMS, e-mail, KakaoTalk, Twitter,
      // Facebook.
      snsBtns = new ArrayList<SnsButton>();

      //On Off Button
      btnController = (Button) findViewById(R.id.controller);

      //SMS Btn
      SnsButton btnSms = (SnsButton) findViewById(R.id.btnSms);
      snsBtns.add(btnSms);

      //eMail Btn
      SnsButton btnEmail = (SnsButton) findViewById(R.id.btnEmail);
      snsBtns.add(btnEmail);

      //KakaoTalk Btn
      SnsButton btnKakaotalk = (SnsButton) findViewById(R.id.btnKakaotalk);
      snsBtns.add(btnKakaotalk);

      //Twitter Btn
      SnsButton btnTwitter = (SnsButton) findViewById(R.id.btnTwitter);
      snsBtns.add(btnTwitter);

      //Facebook Btn
      SnsButton btnFacebook = (SnsButton) findViewById(R.id.btnFacebook);
      snsBtns.add(btnFacebook);
   }

   /**
    * Moves the button at once to the offset last stored by motionSnsButton, which is its arc
    * position after opening. It then fades the button in from alpha 0 while shrinking it from 1.5x
    * to 1x over 200 ms, and only then shares.
    */
   private void selectSnsBtn(final int index) {
      final SnsButton view = snsBtns.get(index);
      final AnimationSet animSet = new AnimationSet(false);

      // 센터로 이동
      Animation trans2Center = new TranslateAnimation(0, view.getXOffset(), 0,
            view.getYOffset());
      trans2Center.setDuration(0);

      // 센터 확대 축소
      ScaleAnimation scaleAn = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      scaleAn.setDuration(SNS_BTN_SELECT_ACTION_DURATION);

      AlphaAnimation alphaAn = new AlphaAnimation(0, 1);
      alphaAn.setDuration(SNS_BTN_SELECT_ACTION_DURATION);

      animSet.addAnimation(alphaAn);
      animSet.addAnimation(scaleAn);
      animSet.addAnimation(trans2Center);
      animSet.setFillAfter(true);
      // fillAfter keeps the final transform after the effect ends; setFillEnabled makes that
      // setting take effect.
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
            // Starting the share when the animation ends means the 200 ms effect is seen before
            // another app opens.
            sendSns(index);
         }
      });
      view.startAnimation(animSet);
   }

   @SuppressWarnings("deprecation")
   private void sendSns(int i) {
      String filePath, subjectStr, subjectStrKor, postStr;

      String bbsType;

      // Any board other than the notice board is labelled "news" in the shared link, for example
      // mobileWeb?p=news&idx=42.
      if (boardIdx.equals(ammConfig.board.notice)) {
         bbsType = "notice";
      } else {
         bbsType = "news";
      }

      switch (i) {
      case 0: // sms
            // The three %s slots simply join "[AppMakeMall-<app name>]", a newline plus the title,
            // and two newlines plus the link.
            subjectStrKor = String.format("%s%s%s", "[AppMakeMall-"
                  + getResources().getString(R.string.app_name) + "]", "\n"
                  + ammArticle.title, "\n\n" + ammConfig.link.mobileWeb + "?p="
                  + bbsType + "&idx=" + bbsIdx);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", subjectStrKor);
            // The SMS intent uses the MIME type vnd.android-dir/mms-sms and carries the text in
            // the sms_body extra.
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
         break;
      case 1: //email
            // start new email
            // 받을사람 명시하지 않음
            String[] toUsers = { "" };

            // The e-mail body is the same three-part text as the SMS, with the title also used as
            // the subject.
            subjectStrKor = String.format("%s%s%s", "[AppMakeMall-"
                  + getResources().getString(R.string.app_name) + "]", "\n"
                  + ammArticle.title, "\n\n" + ammConfig.link.mobileWeb + "?p="
                  + bbsType + "&idx=" + bbsIdx);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, ammArticle.title);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, toUsers);
            sendIntent.putExtra(Intent.EXTRA_TEXT, subjectStrKor);
            // The image is read from the downloader's file cache, so the attachment depends on
            // content() having downloaded it first. It is then inserted into MediaStore to get a
            // content Uri to attach.
            if (StringUtils.isNotEmpty(ammArticle.image)) {
               filePath = C.URL_ARTICLE_FILEPATH + boardIdx + "/"
                     + ammArticle.image;

               Bitmap bm = BitmapFactory.decodeFile(imageDownloader
                     .getImageFileFromCache(filePath).getAbsolutePath());

               Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                     getContentResolver(), bm, "title", null));
               sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            startActivity(sendIntent);
         break;
      case 2: //KakaoTalk
            // When KakaoTalk is not available, only a toast is shown and nothing is sent.
            if (!kakaoLink.isAvailableIntent()) {
               Toast.makeText(getApplicationContext(),
                     getString(R.string.msg_not_install_kakaotak),
                     Toast.LENGTH_SHORT).show();
            } else {
               try {
                  // Sends an empty first argument, title plus link as the message, this package's
                  // name and version name, the app label and the encoding. A failed version lookup
                  // is only printed.
                  kakaoLink.openKakaoLink(this, // Context
                        "",
                        ammArticle.title + "\n\n" + ammConfig.link.mobileWeb
                              + "?p=" + bbsType + "&idx=" + bbsIdx, // 메시지
                        getPackageName(), // 현재 패키지명
                        getPackageManager().getPackageInfo(getPackageName(),
                              0).versionName,
                        "AppMakeMall-"
                              + getResources().getString(R.string.app_name), // 어플리케이션명
                        "UTF-8"); // 인코딩
               } catch (PackageManager.NameNotFoundException e) {
                  e.printStackTrace();
               }
            }
         break;
      case 3: //Twitter
            // Each of the three pieces is URL-encoded separately before they are joined, and the
            // result is placed in Twitter's text parameter.
            subjectStr = String
                  .format("%s%s%s",

                  U.urlEncoder("[AppMakeMall-"
                        + getResources().getString(R.string.app_name) + "]"),
                        U.urlEncoder("\n" + ammArticle.title),
                        U.urlEncoder("\n\n" + ammConfig.link.mobileWeb + "?p="
                              + bbsType + "&idx=" + bbsIdx));

            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                  .parse("https://twitter.com/share?text=" + subjectStr)));
         break;
      case 4: //Facebook
            // Facebook gets only the encoded article link, with no title or app name.
            postStr = String
                  .format("%s",
                        U.urlEncoder(ammConfig.link.mobileWeb + "?p=" + bbsType
                              + "&idx=" + bbsIdx));

            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                  .parse("http://m.facebook.com/sharer.php?u=" + postStr)));
         break;
      }
   }

   // 모션 관련 버튼 처리
   @SuppressLint("FloatMath")
   private void motionSnsButton(final int index, final boolean isOpen) {
      final SnsButton view = snsBtns.get(index);

      float offsetX = (radius - snsBtnRadius)
            * FloatMath
                  .cos((float) ((Math.PI * index) / (snsBtns.size() - 1)));
      float offsetY = (radius - snsBtnRadius)
            * FloatMath
                  .sin((float) ((Math.PI * index) / (snsBtns.size() - 1)));

      Animation transAnimation;
      final AnimationSet animSet = new AnimationSet(false);

      // Spins the button one full turn about its own centre, in the same set as the move.
      Animation rotanim = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      rotanim.setDuration(MENU_OPEN_DURATION);
      rotanim.setRepeatCount(1);
      rotanim
            .setInterpolator(AnimationUtils.loadInterpolator(this,
                  android.R.anim.accelerate_interpolator));

      if (isOpen) {
         view.setVisibility(View.VISIBLE);

         // The y offset is negated because screen y grows downward, so a positive sine moves the
         // button up.
         transAnimation = new TranslateAnimation(0, offsetX, 0, -offsetY);
         transAnimation.setDuration(MENU_OPEN_DURATION);
         transAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
               android.R.anim.overshoot_interpolator));
         // Opening starts index 0 first; closing below reverses the order, (5 - (index + 1)) * 20,
         // so index 4 starts at 0 ms and index 0 at 80 ms.
         transAnimation.setStartOffset(index * VELOCITY);
         // Records the displacement that selectSnsBtn later reads back through getXOffset and
         // getYOffset.
         view.setOffset(offsetX, -offsetY);
      } else {
         transAnimation = new TranslateAnimation(offsetX, 0, -offsetY, 0);
         transAnimation.setDuration(MENU_OPEN_DURATION);
         transAnimation
               .setStartOffset(((snsBtns.size() - (index + 1)) * VELOCITY));
         transAnimation.setInterpolator(AnimationUtils.loadInterpolator(this,
               android.R.anim.anticipate_interpolator));
         view.setOffset(-offsetX, offsetY);
      }

      // fillAfter keeps each button at its end position after the animation instead of snapping
      // back.
      animSet.setFillAfter(true);
      animSet.setFillEnabled(true);
      animSet.addAnimation(rotanim);
      animSet.addAnimation(transAnimation);
      animSet.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            // After closing, a zero-length fade to alpha 0 with fillAfter hides the button while
            // its visibility stays VISIBLE.
            if (!isOpen) {
               Animation alphaAn = new AlphaAnimation(1, 0);
               alphaAn.setDuration(0);
               alphaAn.setFillAfter(true);
               view.startAnimation(alphaAn);
            } else {
               // Hit rects are recorded only after the open animation finishes. onTouchEvent
               // ignores touches until all five slots are filled.
               snsRect[index] = new Rect();
               view.getHitRect(snsRect[index]);
            }
         }
      });
      view.startAnimation(animSet);

   }

   // 전체 메뉴 모션
   private void motionSnsMenu(boolean isOpen) {
      // Starts one animation per button in the same pass; the different start offsets produce the
      // cascade.
      for (int index = 0; index < snsBtns.size(); index++) {
         motionSnsButton(index, isOpen);
      }
   }

   /**
    * Runs the same close steps as the controller button. Its caller in onTouchEvent clears the
    * flag and calls menuClickable(true) itself.
    */
   private void motionSnsClose() {
      btnController.setBackgroundResource(R.drawable.sns_in);
      isMenuOpened = false;
      new Handler().postDelayed(new Runnable() {
         public void run() {
            rlLayout.setBackgroundColor(Color.TRANSPARENT);
         }
      }, 300);
      motionSnsMenu(isMenuOpened);
   }

   /**
    * With false, which is used while the menu is open: shows txtContentTmp in place of txtContent,
    * stops the scroll view from taking touches and makes the web-link, bookmark and enlarge
    * buttons unclickable. true undoes all of this.
    */
   private void menuClickable(boolean isTrue) {
      if (isTrue) {
         txtContent.setVisibility(View.VISIBLE);
         txtContentTmp.setVisibility(View.GONE);
      } else {
         txtContent.setVisibility(View.GONE);
         txtContentTmp.setVisibility(View.VISIBLE);
      }
      scrollView.setTouchable(isTrue);
      btnWebLink.setClickable(isTrue);
      btnBookmark.setClickable(isTrue);
      btnEnlarge.setClickable(isTrue);
   }

   // closes the menu on a touch above it, or picks the touched sns button
   public boolean onTouchEvent(MotionEvent event) {
      // Event coordinates are truncated to whole pixels for comparison with the hit rectangles.
      int touchX = (int) event.getX();
      int touchY = (int) event.getY();

      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         // The slots are filled only as the open animations end; until all five are, a touch
         // does nothing.
         if (isMenuOpened && !Arrays.asList(snsRect).contains(null)) {
            // Index 2 is the top-most button on the arc, so a touch above its top edge closes the
            // menu.
            if (touchY < snsRect[2].top) {
               isMenuOpened = false;
               handler.sendEmptyMessage(HandlerConst.sns_hide.ordinal());
               menuClickable(true);
            } else {
               // The comparisons are strict, so a touch exactly on a rectangle's edge does not
               // count. Every rectangle that contains the touch queues its own sns_show message.
               for (int i = 0; i < snsRect.length; i++) {
                  if ((touchX > snsRect[i].left && touchX < snsRect[i].right)
                        && (touchY > snsRect[i].top && touchY < snsRect[i].bottom)) {
                     Message m = new Message();
                     m.what = HandlerConst.sns_show.ordinal();
                     m.arg1 = i;
                     // Even with no delay, the message is queued and handled after this touch
                     // event returns.
                     handler.sendMessageDelayed(m, 0);
                  }
               }
            }
         }
         break;
      }
      // Every touch is passed on to the superclass, whether or not the menu used it.
      return super.onTouchEvent(event);
   }

   ///////////////////////////////////////////////////
   // SNS Method End
   ///////////////////////////////////////////////////
}
