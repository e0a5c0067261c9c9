/*
 * Shows one article saved in local storage. initView applies theme drawables and colors from the
 * application and sends a code 42 statistics request. It then reads the board index, storage index
 * and title from the launching intent and loads the article from dbOperation. The image frame is
 * visible only when the article has file bytes, and the web-link button only when it has a URL.
 * The click handler uses the same loaded article to open the enlarged image or the link in a
 * browser.
 */
package com.galledor.amm.company.u00873.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

import org.apache.commons.lang3.StringUtils;

public class StorageDetailActivity extends BaseActivity {
	private TopNavigatorFragment topFragment;
	private AmmArticle ammArticle;

	/**
	 * Filled from the "board.idx" and "storage.idx" extras, which StorageListActivity sets from
	 * the tapped row.
	 */
	private String boardIdx;
	private String storageIdx;
	private ImageView imgContent;
	private TextView txtContent;
	FrameLayout flImageContentLayer;
	private TextView txtTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_storage_detail);
		this.initView();
	}

	private void initView() {
		U.setBackgroundResource(findViewById(R.id.bodyLayout), application.nineDrawables[6]);
		U.setBackgroundResource(findViewById(R.id.titleIcon), application.nineDrawables[8]);
		U.setBackgroundResource(findViewById(R.id.titleLayout), application.nineDrawables[1]);

		RelativeLayout lay = (RelativeLayout) findViewById(R.id.placeHolderLayout);
		lay.setBackgroundResource(application.nineDrawables[0]);

		this.requestForstatistic();
		this.setTopNavigationBar(getString(R.string.title_my_storage));

		Intent intent = getIntent();
		boardIdx = intent.getStringExtra("board.idx");
		storageIdx = intent.getStringExtra("storage.idx");
		String title = intent.getStringExtra("storage.title");

		flImageContentLayer = (FrameLayout) findViewById(R.id.flImageContentLayer);
		U.setLinearLayoutParams(flImageContentLayer, LayoutParams.MATCH_PARENT, 0);

		imgContent = (ImageView) this.findViewById(R.id.imgContent);
		txtContent = (TextView) this.findViewById(R.id.txtContent);
		txtContent.setTextColor(Color.parseColor(application.colorSet[5]));

		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setTextColor(Color.parseColor(application.colorSet[2]));
		txtTitle.setText(title);

		this.selectStorageList();
	}

	private void setTopNavigationBar(String navTitle) {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);

		topFragment.getView().setBackgroundResource((application.nineDrawables[7]));
		topFragment.setTxtTitle(getResources().getString(R.string.title_setting));
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_home_normal));
		topFragment.setTxtTitle(navTitle);
	}

	private void selectStorageList() {
		// Looks the article up by storage index and board index; a null result leaves every view
		// as the layout defines it.
		ammArticle = dbOperation.selectStorage(this.storageIdx, boardIdx);
		if (ammArticle != null) {
			if (ammArticle.file != null) {
				flImageContentLayer.setVisibility(View.VISIBLE);
				// The bytes are decoded in memory on the UI thread each time the screen opens.
				imgContent.setImageBitmap(this.byteArrayToBitmap(ammArticle.file));
			} else {
				flImageContentLayer.setVisibility(View.GONE);
			}

			// URL이 있으면 웹링크 버튼을 보여준다
			if (StringUtils.isNotEmpty(ammArticle.url)) {
				if (StringUtils.isNotEmpty(ammArticle.content)) {
					txtContent.setText(ammArticle.content + "\n\n\n\n\n\n");
				}
				Button btnWebLink = (Button) this.findViewById(R.id.btnWebLink);
				btnWebLink.setVisibility(View.VISIBLE);
			} else {
				if (StringUtils.isNotEmpty(ammArticle.content)) {
					txtContent.setText(ammArticle.content);
				}
			}
		}
	}

	/**
	 * decodeByteArray returns null for bytes it cannot decode, which leaves the ImageView empty; a
	 * null array throws, so the only caller passes the article file after checking it for null.
	 */
	public Bitmap byteArrayToBitmap(byte[] byteArray) {
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	private void requestForstatistic() {
		StringBuilder url = new StringBuilder();
		// Statistics query "uuid=<deviceId>&code=42&os=Android"; parseResponseBody ignores the
		// reply.
		url.append("uuid=").append(deviceId).append("&code=42").append("&os=Android");
		this.requestList(url.toString(), null);
	}

	@Override
	protected void parseResponseBody(String result) {
	}

	public void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.btnEnlarge:
			Intent intent = new Intent(this, EnlargeImageActivity.class);
			// Passes the raw image bytes rather than a database key, so EnlargeImageActivity needs
			// no lookup of its own.
			intent.putExtra("ext.article.image.bytes", this.ammArticle.file);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.btnWebLink:
			// The URL is non-empty here, because btnWebLink is made visible only when
			// ammArticle.url is set.
			Uri uri = Uri.parse(ammArticle.url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		}
	}
}
