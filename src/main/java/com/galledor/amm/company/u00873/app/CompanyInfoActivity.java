/*
 * Shows the details of one company handed in through the launching Intent and offers ways to
 * contact it. onCreate inflates the layout and sets up the top bar. initView then reads the
 * product type and the AmmCompanyInfo bean, sizes the body once layout is done, fills the text
 * fields through setInfo and reveals contact rows through showSns. onClickHandler turns taps on
 * those rows into Intents for a browser, the dialer, a mail app, the map screen or the social
 * links, all built from the bean that initView loaded. setTopNavigationBar runs twice: first
 * before productType is known, then again inside initView so the title can match it.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmCompanyInfo;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.ImageDownloader;
import com.galledor.amm.company.u00873.util.U;

import org.apache.commons.lang3.StringUtils;

public class CompanyInfoActivity extends BaseActivity {
    public static final int IDX_SHOW = 0;
    public static final int IDX_HIDE = 1;
    /**
     * Obtained once from getInstance when the activity is created; setInfo sets its mode right
     * before each download.
     */
    private final ImageDownloader imageDownloader = ImageDownloader.getInstance();
    private TopNavigatorFragment topFragment;
    /**
     * Assigned in initView from the Intent; setInfo, showSns and onClickHandler all read it, so
     * none of them may run before initView.
     */
    private AmmCompanyInfo ammCompanyInfo;
    /**
     * Read from the extra "company.product.type"; when the extra is absent it stays null, and the
     * generic title is used.
     */
    private String productType;
    private ImageView imgLogo;
    private TextView txtName;
    private TextView txtIntroduce;
    private TextView txtProfile;
    private TextView txtAddress;
    private TextView txtAddressExt;
    private TextView txtTel;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (handlerConst[msg.what]) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_company_info);
        // productType is still null here, so this first call always sets the generic title;
        // initView calls it again once the type has been read.
        setTopNavigationBar();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        productType = intent.getStringExtra("company.product.type");
        // The launching Intent must carry a Bundle under "company.info" that holds the bean under
        // "bn.company.info"; if the Bundle is absent, this line throws.
        ammCompanyInfo = (AmmCompanyInfo) intent.getBundleExtra("company.info").get("bn.company.info");
        // Runs again now that productType is set, so the politician title can replace the generic
        // one.
        setTopNavigationBar();

        final LinearLayout llLayout = (LinearLayout) findViewById(R.id.llLayout);
        // 레이아웃 후 상단바 높이를 기준으로 본문 높이 계산
        topFragment.getView().post(new Runnable() {
            @Override
            public void run() {
                // post defers this until the bar has been laid out, so getHeight is no longer 0.
                // Example: a 60 px bar gives topNavigatorH 120, and with scrHeight 1920 the body
                // gets 1920 - (120 + 50) = 1750 px.
                int topNavigatorH = topFragment.getView().getHeight() * 2;
                U.v(topNavigatorH);
                U.setLinearLayoutParams(llLayout, LinearLayout.LayoutParams.MATCH_PARENT, application.scrHeight - (topNavigatorH + 50));
            }
        });

        // 이미지 있을때만 크기 맞춤
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        // Uses the same test as the download in setInfo, so the view is resized only when an image
        // will be loaded; for example, scrHeight 1920 gives a 480 px logo, and integer division
        // drops any remainder.
        if (StringUtils.isNotEmpty(ammCompanyInfo.photo)) {
            U.setLinearLayoutParams(imgLogo, LinearLayout.LayoutParams.MATCH_PARENT, application.scrHeight / 4);//이미지 높이 화면 높이의 1/4 맞춤
        }
        // 정보
        txtName = (TextView) findViewById(R.id.txtName);
        txtIntroduce = (TextView) findViewById(R.id.txtIntroduce);
        txtProfile = (TextView) findViewById(R.id.txtProfile);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtAddressExt = (TextView) findViewById(R.id.txtAddressExt);
        txtTel = (TextView) findViewById(R.id.txtTel);

        // Both calls depend on the views bound just above and on ammCompanyInfo, which is why they
        // come last.
        setInfo();
        showSns();
    }

    private void setTopNavigationBar() {
        topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
        topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
        topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
        // Calling equals on the constant means a null productType falls through to the else
        // branch.
        if (C.PTYPE_POLITICIAN.equals(productType)) {
            topFragment.setTxtTitle(getResources().getString(R.string.title_company_info_politician));
        } else {
            topFragment.setTxtTitle(getResources().getString(R.string.title_company_info));
        }
        topFragment.setPlace("company.info");
    }

    private void setInfo() {
        txtName.setText(Html.fromHtml(U.htmlStr(ammCompanyInfo.name)));
        // The label comes from a string resource rather than the bean and goes through the same
        // htmlStr and fromHtml path as the name, with "blue" as the extra argument.
        txtIntroduce.setText(Html
            .fromHtml(U.htmlStr(getResources().getString(R.string.text_introduce), "blue")));// text_introduce
        txtProfile.setText(ammCompanyInfo.profile);
        txtAddress.setText(ammCompanyInfo.address);
        txtAddressExt.setText(ammCompanyInfo.addressExt);
        txtTel.setText("Tel : " + ammCompanyInfo.phone);

        // The path is built unconditionally but is used only inside the check below.
        String filePath = C.URL_PROFILE_FILEPATH + ammCompanyInfo.photo;
        if (StringUtils.isNotEmpty(ammCompanyInfo.photo)) {
            // The mode is set on every call, so this download uses CORRECT no matter what the
            // instance was last set to.
            imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
            imageDownloader.download(filePath, imgLogo, handler);
        }
    }

    /**
     * Only ever makes rows visible; a row whose field is null or empty keeps the visibility the
     * layout gives it.
     */
    private void showSns() {
        if (StringUtils.isNotEmpty(ammCompanyInfo.url)) {
            ((RelativeLayout) findViewById(R.id.rlSite)).setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(ammCompanyInfo.phone)) {
            ((RelativeLayout) findViewById(R.id.rlCall)).setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(ammCompanyInfo.email)) {
            ((RelativeLayout) findViewById(R.id.rlEmail)).setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(ammCompanyInfo.facebook)) {
            ((RelativeLayout) findViewById(R.id.rlFacebook)).setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(ammCompanyInfo.twitter)) {
            ((RelativeLayout) findViewById(R.id.rlTwitter)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the tapped view's id; each case builds an Intent from ammCompanyInfo, starts
     * it and applies the same slide animations.
     */
    public void onClickHandler(View v) {
        switch (v.getId()) {
            case R.id.btnSite:
                String url = "";
                if (StringUtils.isNotEmpty(ammCompanyInfo.url)) {
                    if (ammCompanyInfo.url.indexOf("http://") == -1 && ammCompanyInfo.url.indexOf("https://") == -1) {
                        url = "http://" + ammCompanyInfo.url;
                    } else {
                        url = ammCompanyInfo.url;
                    }
                }

                Uri uri = Uri.parse(url);
                Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(uriIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.btnCall:
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ammCompanyInfo.phone));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.btnMap:
                Bundle bn = new Bundle();
                bn.putParcelable("bn.company.info", ammCompanyInfo);

                Intent mapIntent = new Intent(this, AddrMapActivity.class);
                // The Bundle travels under the extra name exactly as spelled here, so the
                // receiving screen has to use the same string.
                mapIntent.putExtra("compay.info", bn);
                startActivity(mapIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.btnEmail:
                // The mailto URI with ACTION_SENDTO limits the choice of handlers to apps that
                // send messages to an address.
                Uri uriEmail = Uri.parse("mailto:" + ammCompanyInfo.email);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uriEmail);
                startActivity(emailIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.btnTwitter:
                // Unlike the site link, the Twitter and Facebook values are parsed exactly as
                // stored, with no scheme added.
                Intent intentTwiiter = new Intent(Intent.ACTION_VIEW, Uri.parse(ammCompanyInfo.twitter));
                startActivity(intentTwiiter);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.btnFacebook:
                Intent intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse(ammCompanyInfo.facebook));
                startActivity(intentFacebook);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
        }
    }
}
