/*
 * Feeds a list in which each row shows up to six AmmContentObj entries. getCount turns the item
 * count into a row count. getView inflates one of three row layouts, fills six image and text
 * slots from that row's slice of the list, and wires a click on each image to itemClick. itemClick
 * and goContentDetail open either the member screen or the detail screen, reading board and list
 * values from the hosting ContentActivity, so the adapter's Context must be that activity.
 * setImageFetcher must be called before any row whose item has an image is drawn, because getView
 * loads those images through imageFetcher.
 */
package com.galledor.amm.company.u00873.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.app.ContentActivity;
import com.galledor.amm.company.u00873.app.ContentDetailActivity;
import com.galledor.amm.company.u00873.app.MemberActivity;
import com.galledor.amm.company.u00873.bean.AmmContentObj;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.remoteimg.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ContentAdapter_kjh extends BaseAdapter {
	private Context appContext;
	AmmApplication application;
	private LayoutInflater mInflater;

	private List<AmmContentObj> list;
	private String boardIdx;
	
	private ArrayList<List<AmmContentObj>> mArrList = new ArrayList<List<AmmContentObj>>();
	private ImageFetcher imageFetcher;
	
	/**
	 * Holds the row count most recently computed by getCount; nothing else in this class writes
	 * it.
	 */
	int mSize;
	
	public ContentAdapter_kjh(Context context) {
		this(context, null, null);
	}

	public ContentAdapter_kjh(Context context, List<AmmContentObj> list, String boardIdx) {
		this.appContext = context;
		this.list = list;
		this.boardIdx = boardIdx;
		application = (AmmApplication) appContext.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setImageFetcher(ImageFetcher fetcher) {
		imageFetcher = fetcher;
	}
	
	public void setBoardIdx(String bIdx) {
		boardIdx = bIdx;
	}

	public void setListData(List<AmmContentObj> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<AmmContentObj> getListData() {
		return this.list;
	}

	/**
	 * 한 row 에 데이터 6개씩 보여줌을 고려
	 */
	public int getCount() {
		// Rounds up so a partial last row is still drawn: 12 items give 2 rows, while 13 items
		// give 13/6 = 2 plus 1 = 3 rows. A null list gives 0.
		if (list == null)
			mSize = 0;
		else if (list.size() % 6 == 0)
			mSize = list.size() / 6;
		else
			mSize = list.size() / 6 + 1;

		return mSize;
	}

	/**
	 * 보여질 데이터 반환
	 */
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	Bitmap resizedBm = null;
	Bitmap bm;
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// list is read without a null check, which holds because a ListView only asks for views
		// after getCount returned more than zero, and that needs a non-null list.
		int totalSize = list.size();
		View view;
		// Layouts repeat every four rows: positions 0, 4 and 8 use list_item_left, positions 2, 6
		// and 10 use list_item_right, and odd positions use list_item_normal. A fresh view is
		// inflated on every call and convertView is not used.
		switch(position%4) {
		case 0 : 
			view = mInflater.inflate(R.layout.list_item_left, null);
			break;
		case 2 : 
			view = mInflater.inflate(R.layout.list_item_right, null);
			break;
		default : 
			view = mInflater.inflate(R.layout.list_item_normal, null);
			break;
		}
		
	    FeedViewHolder holder = new FeedViewHolder();

	    // 변수선언
		holder.img01 = (ImageView) view.findViewById(R.id.contentImg01);
		holder.img02 = (ImageView) view.findViewById(R.id.contentImg02);
		holder.img03 = (ImageView) view.findViewById(R.id.contentImg03);
		holder.img04 = (ImageView) view.findViewById(R.id.contentImg04);
		holder.img05 = (ImageView) view.findViewById(R.id.contentImg05);
		holder.img06 = (ImageView) view.findViewById(R.id.contentImg06);
		holder.txt01 = (TextView) view.findViewById(R.id.contentTxt01);
		holder.txt02 = (TextView) view.findViewById(R.id.contentTxt02);
		holder.txt03 = (TextView) view.findViewById(R.id.contentTxt03);
		holder.txt04 = (TextView) view.findViewById(R.id.contentTxt04);
		holder.txt05 = (TextView) view.findViewById(R.id.contentTxt05);
		holder.txt06 = (TextView) view.findViewById(R.id.contentTxt06);
		
		holder.txt01_2 = (TextView) view.findViewById(R.id.contentTxt01_2);
		holder.txt02_2 = (TextView) view.findViewById(R.id.contentTxt02_2);
		holder.txt03_2 = (TextView) view.findViewById(R.id.contentTxt03_2);
		holder.txt04_2 = (TextView) view.findViewById(R.id.contentTxt04_2);
		holder.txt05_2 = (TextView) view.findViewById(R.id.contentTxt05_2);
		holder.txt06_2 = (TextView) view.findViewById(R.id.contentTxt06_2);
		
		// image 배열
		ImageView[] imgs = { holder.img01, holder.img02, holder.img03, holder.img04, holder.img05, holder.img06 };
		// textView 배열
		TextView[] txts = { holder.txt01, holder.txt02, holder.txt03, holder.txt04, holder.txt05, holder.txt06 };
		TextView[] txts_2 = { holder.txt01_2, holder.txt02_2, holder.txt03_2, holder.txt04_2, holder.txt05_2, holder.txt06_2 };
		
		// The arrays let the loop below reach slot i by index instead of naming each of the six
		// views.
		holder.imgs = imgs;
		holder.txts = txts;
		holder.txts_2 = txts_2;

		view.setTag(holder);
		
		// 데이터
		int index = position * 6;

		for (int i=0; i<6; i++) {
			// Slots past the end of the list stay as inflated, so with 13 items row 2 fills only
			// its first slot.
			if (index + i < totalSize) {
				// The URL joins C.URL_ARTICLE_FILEPATH, boardIdx and the item's image name; it is
				// built for every filled slot but used only when the image name is non-empty.
				String url = C.URL_ARTICLE_FILEPATH + boardIdx + "/" + list.get(index + i).image;
				
				// 이미지가 있을 때
				if(StringUtils.isNotEmpty(list.get(index + i).image)) {
					imageFetcher.loadImage(url, holder.imgs[i]);
					holder.txts[i].setVisibility(View.VISIBLE);
					holder.txts[i].setText(list.get(index + i).title);
				} else {
					// 이미지가 없을 때
					holder.txts[i].setVisibility(View.INVISIBLE);
					holder.txts_2[i].setVisibility(View.VISIBLE);
					holder.txts_2[i].setText(list.get(index + i).title);
				}
				// Captured as final so the anonymous listener keeps this slot's item; only the
				// image view gets a click listener, the text views do not.
				final AmmContentObj dataAc = list.get(index + i);
				holder.imgs[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						itemClick(dataAc);
					}
				});
			}
		}
		return view;
	}
	
	public class  FeedViewHolder{
		public ImageView img01;
		public ImageView img02;
		public ImageView img03;
		public ImageView img04;
		public ImageView img05;
		public ImageView img06;
		public TextView txt01;
		public TextView txt02;
		public TextView txt03;
		public TextView txt04;
		public TextView txt05;
		public TextView txt06;
		
		public TextView txt01_2;
		public TextView txt02_2;
		public TextView txt03_2;
		public TextView txt04_2;
		public TextView txt05_2;
		public TextView txt06_2;


		public ImageView[] imgs;
		public TextView[] txts;
		public TextView[] txts_2;
	}
	
	/**
	 * Only an article whose readAuthArticle is exactly "USER" needs a login; any other value, null
	 * included, goes straight to the detail screen. Login state comes from the host
	 * ContentActivity's preferences under Constant.is_login_success and counts as false when the
	 * key is absent.
	 */
	public void itemClick(AmmContentObj obj) {
		if ("USER".equals(obj.readAuthArticle)) {
			// 로그인 상태 체크. 성공여부는 Preference 를 이용.
			if (((ContentActivity) appContext).preferences.getBoolean(Constant.is_login_success.toString(), false)) {
				goContentDetail(obj);
			} else {
				// 권한이 USER인 글은 로그인 화면으로 이동.
				// 로그인 성공 후 바로 글 보기로 가도록 글 idx, title, 게시판 idx, title 을 인자로 전달.

				Intent intent = new Intent();
				// The member screen gets the same content, board and list extras under the same
				// keys that goContentDetail sends.
				intent.setClass(appContext, MemberActivity.class);
				intent.putExtra(Constant.login_target_place.toString(), "CD"); // 어디로
																				// 갈건지?
																				// Content
																				// Detail.
				// 글 정보
				intent.putExtra("content.idx", obj.idx);
				intent.putExtra("content.title", obj.title);
				// 게시판 정보
				intent.putExtra("board.title", ((ContentActivity) appContext).navTitle);
				intent.putExtra("board.idx", ((ContentActivity) appContext).ammConfig.board.product);
				// 미니 컨텐츠리스트 정보
				intent.putExtra("content.list.idx", ((ContentActivity) appContext).contentIdx);

				appContext.startActivity(intent);
				((ContentActivity) appContext).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			}
		} else {
			// 다른 권한인 경우는 상세보기로 이동.
			goContentDetail(obj);
		}
	}

	/**
	 * Sends the item's idx and title plus the host activity's navTitle, board product and
	 * contentIdx, then applies the slide_right/slide_left transition once startActivity has been
	 * called.
	 */
	private void goContentDetail(AmmContentObj obj) {
		Intent intent = new Intent();
		intent.setClass(appContext, ContentDetailActivity.class);
		intent.putExtra("content.idx", obj.idx);
		intent.putExtra("content.title", obj.title);
		intent.putExtra("board.title", ((ContentActivity) appContext).navTitle);
		intent.putExtra("board.idx", ((ContentActivity) appContext).ammConfig.board.product);
		intent.putExtra("content.list.idx", ((ContentActivity) appContext).contentIdx);

		appContext.startActivity(intent);
		((ContentActivity) appContext).overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
	}
}
