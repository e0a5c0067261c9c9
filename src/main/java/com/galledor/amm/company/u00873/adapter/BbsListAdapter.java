/*
 * Feeds a ListView with board articles. Each getView call builds a new CreateRow and fills its
 * title, date and content. If the article has an image, it shows a thumbnail frame and asks the
 * ImageFetcher to load the image into it; otherwise it hides the frame. setListData and
 * setBoardIdx swap the list and the board index by reference, and setListData also notifies
 * observers so the list redraws. Row styling is read from the AmmApplication taken from the
 * context, and setImageFetcher must be called before any article with an image is shown.
 */
package com.galledor.amm.company.u00873.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;
import com.galledor.amm.company.u00873.util.remoteimg.ImageFetcher;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BbsListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; while it is null, getCount returns 0 and getItem returns
	 * null.
	 */
	private List<AmmArticle> list;
	private Context appContext;
	private ImageFetcher imageFetcher;
	AmmApplication application;
	/**
	 * Folder segment of image URLs. It is read inside getView, so setBoardIdx only affects rows
	 * drawn afterwards.
	 */
	private String boardIdx;
	Bitmap bm;
	Bitmap resizedBm = null;
	
	public BbsListAdapter(Context context) {
		this(context, null, null);
	}

	public BbsListAdapter(Context context, List<AmmArticle> list, String boardIdx) {
		this.appContext = context;
		this.list = list;
		this.boardIdx = boardIdx;
		// The cast throws ClassCastException unless the application context is an AmmApplication,
		// which every row reads for its sizes, drawables and colours.
		this.application = (AmmApplication)appContext.getApplicationContext();
	}
	
	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}
	
	public void setBoardIdx(String bIdx) {
		this.boardIdx = bIdx;
	}
	
	public void setListData(List<AmmArticle> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public List<AmmArticle> getListData() {
		return list;
	}
	
	@Override
	public int getCount() {
		return ((list == null) ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return ((list == null) ? null : list.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier article carries over. The setters therefore only ever hide views and never have
		// to restore them.
		AmmArticle data = list.get(position);
		CreateRow row = new CreateRow(appContext, position);
		
		row.setTitle(data.title);
		row.setRegDate(data.regdate);
		row.setContent(data.content);
		
		if (StringUtils.isNotEmpty(data.image)) {
			// For boardIdx "7" and image "a.jpg" the URL is the prefix followed by "7/a.jpg". A
			// null boardIdx is concatenated as the text "null".
			String url = C.URL_ARTICLE_FILEPATH + boardIdx + "/" + data.image;
			row.setThumbVisivility(View.VISIBLE);
			imageFetcher.loadImage(url, row.imgThumb);
		} else {
			row.setThumbVisivility(View.GONE);
		}
		// Storing the article as the tag lets code that holds the row, such as a click listener,
		// get the item back.
		row.setTag(data);
		
		return row;
	}
	
	/**
	 * One list row, inflated from r_bbs_list into itself. Its view fields are public so the
	 * adapter can pass imgThumb to the ImageFetcher.
	 */
	public class CreateRow extends LinearLayout {
		public LinearLayout rowLayout;
		public ImageView titleIcon;
		public TextView txtTitle;
		public TextView txtRegdate;
		public TextView txtContent;
		
		public FrameLayout flBoarderLayout;
		public ImageView imgThumb;
		
		public CreateRow(Context context, int position) {
			this(context, null, position);
		}

		public CreateRow(Context context, AttributeSet attrs, int position) {
			super(context, attrs);

			// attachToRoot true makes this LinearLayout the parent of the inflated views, so the
			// findViewById calls in initView search them.
			LayoutInflater.from(context).inflate(R.layout.r_bbs_list, this, true);
			
			initView();
		}
	
		private void initView() {
			
			rowLayout = (LinearLayout)findViewById(R.id.rowLayout);
			titleIcon = (ImageView)findViewById(R.id.titleIcon);
			U.setBackgroundResource(titleIcon, application.nineDrawables[10]);
			
			// The row takes the full parent width and the application's row height. The icon gets
			// width 0 and that same height.
			U.setLinearLayoutParams(rowLayout, ViewGroup.LayoutParams.FILL_PARENT, application.rowHeight);
			U.setLinearLayoutParams(titleIcon, 0, application.rowHeight);
			
			U.setBackgroundResource(rowLayout, application.nineDrawables[3]);
			
	    	txtTitle = (TextView)findViewById(R.id.txtTitle);
	    	txtRegdate = (TextView)findViewById(R.id.txtRegdate);
	    	txtContent = (TextView)findViewById(R.id.txtContent);
	    	// parseColor throws IllegalArgumentException if the colorSet entry is not a colour
	    	// string it accepts.
	    	txtTitle.setTextColor(Color.parseColor(application.colorSet[1]));
	    	
	    	txtContent.setTextColor(Color.parseColor(application.colorSet[1]));
	    	txtRegdate.setTextColor(Color.parseColor(application.colorSet[4]));
	    	
	    	flBoarderLayout = (FrameLayout)findViewById(R.id.flBoarderLayout);
	    	imgThumb = (ImageView)findViewById(R.id.imgThumb);
	    	
	    	// The image and the frame around it get the same thumbnail width and height.
	    	U.setFrameLayoutParams(imgThumb, application.thumbWidth, application.thumbHeight);
			U.setLinearLayoutParams(flBoarderLayout, application.thumbWidth, application.thumbHeight);
		}
		
		public void setTitle(String title) {
			txtTitle.setText(title);
		}
		
		public void setContent(String content) {
			if (StringUtils.isNotEmpty(content)) {
				txtContent.setText(content);
			} else {
				txtContent.setVisibility(View.GONE);
			}
		}
		
		public void setRegDate(String regdate) {
			if (StringUtils.isNotEmpty(regdate)) {
				// A non-empty value must have at least ten characters; otherwise substring throws
				// StringIndexOutOfBoundsException.
				txtRegdate.setText(regdate.substring(0, 10));
			} else {
				txtRegdate.setVisibility(View.GONE);
			}
		}
		
		/**
		 * With VISIBLE, the title icon is hidden and each text gets a left margin of
		 * U.convertToDp(5). Any other value only sets the frame's visibility, which is enough
		 * because rows here are never reused.
		 */
		public void setThumbVisivility(int visibility) {
			flBoarderLayout.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				titleIcon.setVisibility(View.GONE);
				LinearLayout.LayoutParams llRegdateLayout = (LinearLayout.LayoutParams) txtRegdate.getLayoutParams();
				llRegdateLayout.leftMargin = U.convertToDp(5);
				txtRegdate.setLayoutParams(llRegdateLayout);
				
				LinearLayout.LayoutParams llTitleLayout = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
				llTitleLayout.leftMargin = U.convertToDp(5);
				txtTitle.setLayoutParams(llTitleLayout);
				
				LinearLayout.LayoutParams llContentLayout = (LinearLayout.LayoutParams) txtContent.getLayoutParams();
				llContentLayout.leftMargin = U.convertToDp(5);
				txtContent.setLayoutParams(llContentLayout);
			}
		}
		
		public void setThumbImage(Bitmap bm) {
			// A null bitmap leaves the row as it is; otherwise the bitmap is shown and the frame
			// gets the thumbnail background.
			if (bm != null) {
				imgThumb.setImageBitmap(bm);
				flBoarderLayout.setBackgroundResource(R.drawable.thumbnail_bg_img);
			}
		}
	}
}
