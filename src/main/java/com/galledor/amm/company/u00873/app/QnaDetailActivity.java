/*
 * Shows one question-and-answer entry. onCreate reads the entry id passed by QnaListActivity,
 * initView binds and styles the views, and getQna sends a code 72 request with that id through
 * requestList. parseResponseBody then fills the texts from the parsed AmmQna and hides the answer
 * section and either image frame when their values are empty. It also starts the image downloads,
 * whose handler message reveals the enlarge button. onClickHandler opens EnlargeImageActivity for
 * the question or answer image by rebuilding the URL the download used, so it depends on ammQnaObj
 * having been set by a response.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmQna;
import com.galledor.amm.company.u00873.bean.AmmQnaObj;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.ImageDownloader;
import com.galledor.amm.company.u00873.util.U;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class QnaDetailActivity extends BaseActivity {
	private final ImageDownloader imageDownloader = ImageDownloader.getInstance();
	private TopNavigatorFragment topFragment;
	private TextView txtTitle;
	private TextView txtRegistDate;
	private TextView txtQuestionTitle;
	private TextView txtName;
	private TextView txtContact;
	private TextView txtQuestionContent;
	private TextView txtAnswerContent;
	private TextView txtAnswerDate;
	private Button btnEnlarge;
	private ImageView imgContent;
	private ImageView imgAnswerContent;
	private FrameLayout flImageContentLayer;
	private FrameLayout flImageAnswerContentLayer;
	private AmmQnaObj ammQnaObj;
	private String idx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_qna_detail);
		setTopNavigationBar();

		// Read under the same key that QnaListActivity uses when it starts this screen. initView
		// runs before getQna so the text views are bound before parseResponseBody writes to them.
		this.idx = getIntent().getStringExtra("qnaList.idx");
		initView();
		getQna();
	}

	private void initView() {
		setTopNavigationBar();

		// 스타일 설정
		U.setBackgroundResource(findViewById(R.id.bodyLayout), application.nineDrawables[6]);
		U.setBackgroundResource(findViewById(R.id.titleIcon), application.nineDrawables[8]);
		U.setBackgroundResource(findViewById(R.id.titleLayout), application.nineDrawables[1]);
		
		((RelativeLayout) findViewById(R.id.placeHolderLayout)).setBackgroundResource(application.nineDrawables[0]);

		//Text
		txtRegistDate = (TextView) findViewById(R.id.txtRegistdate);
		txtRegistDate.setTextColor(Color.parseColor(application.colorSet[4]));
		txtQuestionTitle = (TextView) findViewById(R.id.txtQuestionTitle);
		txtQuestionTitle.setTextColor(Color.parseColor(application.colorSet[2]));
		txtName = (TextView) findViewById(R.id.txtName);
		txtContact = (TextView) findViewById(R.id.txtContact);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtQuestionContent = (TextView) findViewById(R.id.txtQuestionContent);
		txtAnswerContent = (TextView) findViewById(R.id.txtAnswerContent);
		txtAnswerDate = (TextView) findViewById(R.id.txtAnswerDate);
		// enlarge button
		btnEnlarge = (Button) findViewById(R.id.btnEnlarge);
		// Image
		imgContent = (ImageView) findViewById(R.id.imgContent);
		imgAnswerContent = (ImageView) findViewById(R.id.imgAnswerContent);
		// 이미지 컨테이너 크기 설정
		flImageContentLayer = (FrameLayout) findViewById(R.id.flImageContentLayer);
		U.setLinearLayoutParams(flImageContentLayer, LayoutParams.MATCH_PARENT, 0);
		flImageAnswerContentLayer = (FrameLayout) findViewById(R.id.flImageAnswerContentLayer);
		U.setLinearLayoutParams(flImageAnswerContentLayer, LayoutParams.MATCH_PARENT, 0);

		//Dynamic Text Color 적용
		txtName.setTextColor(Color.parseColor(application.colorSet[5]));
		txtTitle.setTextColor(Color.parseColor(application.colorSet[5]));
		txtQuestionContent.setTextColor(Color.parseColor(application.colorSet[5]));
	}

	/*********************************************************
	 * Top navigator 설정
	 *********************************************************/
	private void setTopNavigationBar() {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_home_normal));
		topFragment.setTxtTitle(getResources().getString(R.string.title_qna));
	}

	/**
	 * The parameters match the list request except for code 72 and the appended idx.
	 * QnaListActivity uses 71 for the list and 73 for deletion, with the same uuid and os pairs.
	 */
	private void getQna() {
		StringBuilder url = new StringBuilder();
		url.append("uuid=").append(deviceId).append("&code=72&os=Android");
		url.append("&idx=").append(idx);
		requestList(url.toString(), null);
	}

	@Override
	protected void parseResponseBody(String data) {
		// Reads response.data.qna from the parsed object. Every field below comes from this single
		// AmmQnaObj, which onClickHandler later reuses to build the enlarge URLs.
		AmmQna qnas = JsonHelper.parseJsonObject(data, AmmQna.class);
		ammQnaObj = qnas.response.data.qna;
		// Keeps only the first 10 characters, so regdate must be at least that long. answerDate
		// below may be missing or empty while the question waits for its answer.
		txtRegistDate.setText(ammQnaObj.regdate.substring(0, 10));
		txtQuestionTitle.setText(ammQnaObj.title);
		txtName.setText(ammQnaObj.name);
		txtContact.setText(ammQnaObj.phone);
		txtTitle.setText(ammQnaObj.title);
		txtQuestionContent.setText(ammQnaObj.question);
		txtAnswerContent.setText(ammQnaObj.answer);
		// StringUtils.left returns null for a null answerDate and returns shorter text whole, so a
		// 7-character value stays 7 characters instead of throwing the way substring would.
		txtAnswerDate.setText(StringUtils.left(ammQnaObj.answerDate, 10));
		LinearLayout llAnswerLayout = (LinearLayout) findViewById(R.id.llAnswerLayout);
		
		// TextUtils.isEmpty treats both null and "" as empty. A question with no image has its
		// frame set to GONE, which removes it from the layout instead of leaving blank space.
		if (!TextUtils.isEmpty(ammQnaObj.image)) {
			flImageContentLayer.setVisibility(View.VISIBLE);
			String path = C.URL_QNA_FILEPATH + C.APP_IDX
					+ File.separator + ammQnaObj.image;
			// The mode is set right before each download call, so both downloads run in CORRECT
			// mode whatever mode the downloader held before.
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.download(path, imgContent, handler);
		} else {
			flImageContentLayer.setVisibility(View.GONE);
		}
		// Only the answer text decides whether the answer section is shown. answerImage is not
		// consulted here; it only controls its own frame below.
		if(StringUtils.isNotEmpty(ammQnaObj.answer)){
			llAnswerLayout.setVisibility(View.VISIBLE);
		}else{
			llAnswerLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(ammQnaObj.answerImage)) {
			flImageAnswerContentLayer.setVisibility(View.VISIBLE);
			String path = C.URL_QNA_FILEPATH + C.APP_IDX
					+ File.separator + ammQnaObj.answerImage;
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
			imageDownloader.download(path, imgAnswerContent, handler);
		} else {
			flImageAnswerContentLayer.setVisibility(View.GONE);
		}
		hideProgressToast();
	}

	/**
	 * Both cases build the URL as C.URL_QNA_FILEPATH + C.APP_IDX + separator + file name, the same
	 * way parseResponseBody does, and pass it under ext.article.image.url.
	 * overridePendingTransition follows startActivity so the slide animations apply to this
	 * transition.
	 */
	public void onClickHandler(View view) {
		Intent intent = null;
		
		switch (view.getId()) {
		case R.id.btnEnlarge:
			intent = new Intent(this, EnlargeImageActivity.class);
			intent.putExtra("ext.article.image.url", C.URL_QNA_FILEPATH + C.APP_IDX
					+ File.separator + ammQnaObj.image);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.btnAnswerEnlarge:
			intent = new Intent(this, EnlargeImageActivity.class);
			intent.putExtra("ext.article.image.url", C.URL_QNA_FILEPATH + C.APP_IDX
					+ File.separator + ammQnaObj.answerImage);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;

		default:
			break;
		}

	}
	

	/**
	 * Only HandlerConst.btn_zoom_visible, which ImageDownloader sends, is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// msg.what is used as an index into handlerConst, so it must lie within that array's
			// range. Both image downloads post to this one handler, and the message only ever
			// reveals btnEnlarge, never btnAnswerEnlarge.
			switch (handlerConst[msg.what]) {
			case btn_zoom_visible:
				btnEnlarge.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

}
