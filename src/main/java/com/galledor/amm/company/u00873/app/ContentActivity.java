/*
 * Lists the articles of one board and routes a tapped article either to its detail screen or, when
 * the article is members-only and nobody is logged in, to the login screen. initView reads the
 * list id, title and origin flag from the Intent. It then clears the back stack and swaps in one
 * of two list fragments according to C.isShowGallery, passes the list query to requestList and
 * sets up the top bar. parseResponseBody, overriding the base class, parses the JSON reply into
 * AmmContent and hands the articles to whichever fragment type matches that same flag.
 */
package com.galledor.amm.company.u00873.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.ContentAdapter;
import com.galledor.amm.company.u00873.bean.AmmConfig;
import com.galledor.amm.company.u00873.bean.AmmContent;
import com.galledor.amm.company.u00873.bean.AmmContentObj;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.ContentFragment;
import com.galledor.amm.company.u00873.fragments.ContentFragment_kjh;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.List;

/**
 * 컨텐츠 리스트화면<br>
 *
 * @see ContentDetailActivity
 */
public class ContentActivity extends BaseFragmentActivity implements
    ContentFragment.OnSelectedListener {
    /**
     * Replaced wholesale by the parsed articles list on every response, and that list may be null.
     */
    private List<AmmContentObj> ammContentObjs;
    /**
     * Ends up pointing at the fragment created by setVisibleGallery; parseResponseBody checks its
     * type before handing data to it.
     */
    private Fragment fragment = null;
    private ViewGroup fragmentGroup;
    /**
     * Static, so every instance of this activity shares it, and the last one to run initView sets
     * it from ammConfig.board.product.
     */
    public static String boardIdx;
    /**
     * Defaults to -1 when the extra is missing; it is sent as idx in the list query and forwarded
     * to the next screen.
     */
    public int contentIdx;
    public String navTitle;
    private TopNavigatorFragment topFragment;

    boolean isFromMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_content);
        showProgressToast(R.string.msg_loading);
        initView();
    }

    private void initView() {
        // ammConfig comes from the application's config map under "config"; board.product supplies
        // the board index used below and in both outgoing Intents.
        ammConfig = (AmmConfig) application.getConfigMap().get("config");

        Intent intent = getIntent();
        contentIdx = intent.getIntExtra("content.list.idx", -1);

        navTitle = intent.getStringExtra("content.list.title");
        isFromMain = intent.getBooleanExtra("is.from.main", false);

        boardIdx = ammConfig.board.product;

        // This lookup is overwritten a few lines down when setVisibleGallery creates a new
        // fragment.
        fragment = getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        fragmentGroup = (ViewGroup) findViewById(R.id.contentFragment);

        // List mode uses nine-patch entry 6 as the container background, and gallery mode uses
        // plain white.
        if (!C.isShowGallery) {
            U.setBackgroundResource(findViewById(R.id.contentFragment), application.nineDrawables[6]);
        } else {
            U.setBackgroundResource(findViewById(R.id.contentFragment), R.color.white);
        }

        // Must run before the list reply is handled, so that the fragment field already refers to
        // the new fragment.
        setVisibleGallery(C.isShowGallery);
        getCategorys();
        ammContentObjs = new ArrayList<AmmContentObj>();

        setTopNavigationBar();
    }

    private void setTopNavigationBar() {
        topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
        topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
        topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
        topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_home_normal));
        topFragment.setTxtTitle(navTitle);
        topFragment.setFromMain(isFromMain);
    }

    private void getCategorys() {
        StringBuilder url = new StringBuilder();
        // Example: deviceId "abc" with contentIdx 12 produces
        // "uuid=abc&code=33&os=Android&idx=12"; the values are appended as they are.
        url.append("uuid=").append(deviceId).append("&code=33&os=Android&idx=").append(contentIdx);
        U.e("getCategorys() - url.toString(): " + url.toString());
        requestList(url.toString(), null);
    }


    @Override
    protected void parseResponseBody(String response) {

        if (ammContentObjs.size() > 0) {
            ammContentObjs.clear();
        }

        AmmContent amm = JsonHelper.parseJsonObject(response, AmmContent.class);
        ammContentObjs = amm.response.data.articles;

        // A null or empty article list skips delivery entirely, but execution still reaches
        // hideProgressToast.
        if (ammContentObjs != null && ammContentObjs.size() > 0) {
            if (fragment == null) {
                U.e("ContentActivity parseResponseBody : fragment is Null!");
                return;
            }

            // The flag and the instanceof check have to agree; if the flag has changed since
            // setVisibleGallery ran, neither branch matches and the articles are not delivered.
            if (C.isShowGallery) {
                if (fragment instanceof ContentFragment_kjh) {
                    ((ContentFragment_kjh) fragment).setListData(ammContentObjs, boardIdx);
                }
            } else {
                if (fragment instanceof ContentFragment) {
                    ((ContentFragment) fragment).setListData(ammContentObjs, boardIdx);
                }
            }

        }
        hideProgressToast();
    }

    @Override
    public void onSelected(ContentAdapter.CreateRow row) {
        // Each row's tag must be the AmmContentObj it displays.
        AmmContentObj obj = (AmmContentObj) row.getTag();
        // A "USER" article needs a login. If the stored login flag is true, the detail screen
        // opens directly. Otherwise MemberActivity receives target place "CD" plus the same five
        // extras that goContentDetail sends.
        if ("USER".equals(obj.readAuthArticle)) {
            if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
                goContentDetail(obj);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MemberActivity.class);
                intent.putExtra(Constant.login_target_place.toString(), "CD");
                intent.putExtra("content.idx", obj.idx);
                intent.putExtra("content.title", obj.title);
                intent.putExtra("board.title", navTitle);
                intent.putExtra("board.idx", ammConfig.board.product);
                intent.putExtra("content.list.idx", contentIdx);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        } else {
            goContentDetail(obj);
        }
    }

    private void goContentDetail(AmmContentObj obj) {
        Intent intent = new Intent();
        intent.setClass(this, ContentDetailActivity.class);
        intent.putExtra("content.idx", obj.idx);
        intent.putExtra("content.title", obj.title);
        intent.putExtra("board.title", navTitle);
        intent.putExtra("board.idx", ammConfig.board.product);
        intent.putExtra("content.list.idx", contentIdx);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }

    private void setVisibleGallery(boolean isShowGallery) {
        // Emptying the back stack first means only the transaction added below remains on it.
        clearBackStackEntry();

        FragmentManager fm = getSupportFragmentManager();
        if (isShowGallery) {
            fragment = new ContentFragment_kjh();
            fm.beginTransaction().replace(R.id.contentFragment, fragment).addToBackStack(null).commit();
        } else {
            fragment = new ContentFragment();
            fm.beginTransaction().replace(R.id.contentFragment, fragment).addToBackStack(null).commit();
        }
    }

    private void clearBackStackEntry() {
        FragmentManager fm = getSupportFragmentManager();
        // A null name combined with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Without the clear, the first back press would only undo the fragment transaction from
     * setVisibleGallery; with the stack empty, super.onBackPressed leaves the screen.
     */
    @Override
    public void onBackPressed() {
        clearBackStackEntry();
        super.onBackPressed();
    }
}
