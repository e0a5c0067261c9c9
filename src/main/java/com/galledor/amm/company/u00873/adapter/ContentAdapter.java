/*
 * Feeds a ListView with content items, each with a title, optional text and an optional thumbnail.
 * The thumbnail URL is built from the board index and the item's image name. getView reuses
 * convertView when it gets one, so each setter it calls must undo what an earlier item may have
 * set on that row. setListData swaps the list reference and notifies observers. setImageFetcher
 * must be called before any item with an image is shown.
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
import com.galledor.amm.company.u00873.bean.AmmContentObj;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;
import com.galledor.amm.company.u00873.util.remoteimg.ImageFetcher;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ContentAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; while it is null, getCount returns 0 and getItem returns
	 * null.
	 */
	private List<AmmContentObj> list;
	private Context appContext;
	private ImageFetcher imageFetcher;
	AmmApplication application;
	/**
	 * Folder segment of image URLs, read each time getView runs.
	 */
	private String boardIdx;
	Bitmap bm;
	Bitmap resizedBm = null;
	
	
	public ContentAdapter(Context context) {
		this(context, null, null);
	}

	public ContentAdapter(Context context, List<AmmContentObj> list, String boardIdx) {
		this.appContext = context;
		this.list = list;
		this.boardIdx = boardIdx;
		// The cast throws ClassCastException unless the application context is an AmmApplication,
		// which supplies row sizes, drawables and colours.
		this.application = (AmmApplication)appContext.getApplicationContext();
	}
	
	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}
	
	public void setBoardIdx(String bIdx) {
		this.boardIdx = bIdx;
	}
	
	public void setListData(List<AmmContentObj> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public List<AmmContentObj> getListData() {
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
		AmmContentObj data = list.get(position);
		CreateRow row;
		
		if(convertView == null) {
			row = new CreateRow(appContext, position, list.size());
        } else {
        	// The cast holds as long as the ListView only hands back views this adapter created.
        	row = (CreateRow) convertView;
        }
		
		// The title is always overwritten. Content and thumbnail go through setters that handle
		// both the shown and the hidden case, because a reused row keeps the previous item's
		// state.
		row.setTitle(data.title);
		row.setContent(data.content);
		
		if (StringUtils.isNotEmpty(data.image)) {
			// For boardIdx "7" and image "a.jpg" the URL is the prefix followed by "7/a.jpg". A
			// null boardIdx is concatenated as the text "null".
			String url = C.URL_ARTICLE_FILEPATH + boardIdx + "/" + data.image;
			row.setThumbVisivility(View.VISIBLE);
			imageFetcher.loadImage(url, row.imgThumb);
		} else {
			// Hiding the frame keeps a bitmap loaded for an earlier item out of sight on this
			// reused row.
			row.setThumbVisivility(View.GONE);
		}
		// The tag lets code that holds the row, such as a click listener, get the item back.
		row.setTag(data);
		
		return row;
	}
	
	/**
	 * One list row, inflated from r_content into itself. Its view fields are public so the adapter
	 * can pass imgThumb to the ImageFetcher.
	 */
	public class CreateRow extends LinearLayout {
		public LinearLayout rowLayout;
		public ImageView titleIcon;
		public TextView txtTitle;
		public TextView txtContent;
		
		public FrameLayout flBoarderLayout;
		public ImageView imgThumb;
		
		public CreateRow(Context context, int position, int count) {
			this(context, null, position, count);
		}

		public CreateRow(Context context, AttributeSet attrs, int position, int count) {
			super(context, attrs);

			// attachToRoot true makes this LinearLayout the parent of the inflated views, so the
			// findViewById calls in initView search them.
			LayoutInflater.from(context).inflate(R.layout.r_content, this, true);
			
			initView();
		}
	
		private void initView() {
			
			rowLayout = (LinearLayout)findViewById(R.id.rowLayout);
			
			U.setBackgroundResource(rowLayout, application.nineDrawables[3]);
			
			titleIcon = (ImageView)findViewById(R.id.titleIcon);
			U.setBackgroundResource(titleIcon, application.nineDrawables[10]);
			
			// The row takes the full parent width and the application's row height. The icon gets
			// width 0 and that same height.
			U.setLinearLayoutParams(rowLayout, ViewGroup.LayoutParams.FILL_PARENT, application.rowHeight);
			U.setLinearLayoutParams(titleIcon, 0, application.rowHeight);
			
	    	txtTitle = (TextView)findViewById(R.id.txtTitle);
	    	txtContent = (TextView)findViewById(R.id.txtContent);
	    	// parseColor throws IllegalArgumentException if the colorSet entry is not a colour
	    	// string it accepts.
	    	txtTitle.setTextColor(Color.parseColor(application.colorSet[1]));
	    	txtContent.setTextColor(Color.parseColor(application.colorSet[1]));
	    	
	    	flBoarderLayout = (FrameLayout)findViewById(R.id.flBoarderLayout);
	    	imgThumb = (ImageView)findViewById(R.id.imgThumb);
	    	
	    	// The image and the frame around it get the same thumbnail width and height.
	    	U.setFrameLayoutParams(imgThumb, application.thumbWidth, application.thumbHeight);
			U.setLinearLayoutParams(flBoarderLayout, application.thumbWidth, application.thumbHeight);
		}
		
		public void setTitle(String title) {
			txtTitle.setText(title);
		}
		
		/**
		 * A null or empty content hides the text view. A non-empty one sets the text and shows
		 * it, as a recycled row may have hidden it.
		 */
		public void setContent(String content) {
			if (StringUtils.isNotEmpty(content)) {
				txtContent.setText(content);
				txtContent.setVisibility(View.VISIBLE);
			} else {
				txtContent.setVisibility(View.GONE);
			}
		}
		
		/**
		 * VISIBLE hides the icon and shifts the texts; GONE puts the icon and margins back, as a
		 * recycled row may have had a thumbnail.
		 */
		public void setThumbVisivility(int visibility) {
			// The frame takes the given visibility as passed; only VISIBLE is treated as showing a
			// thumbnail.
			flBoarderLayout.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				titleIcon.setVisibility(View.GONE);
				
				LinearLayout.LayoutParams llTitleLayout = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
				// The margin is the value U.convertToDp returns for 5.
				llTitleLayout.leftMargin = U.convertToDp(5);
				txtTitle.setLayoutParams(llTitleLayout);
				
				LinearLayout.LayoutParams llContentLayout = (LinearLayout.LayoutParams) txtContent.getLayoutParams();
				llContentLayout.leftMargin = U.convertToDp(5);
				txtContent.setLayoutParams(llContentLayout);
			} else {
				titleIcon.setVisibility(View.VISIBLE);
				((LinearLayout.LayoutParams) txtTitle.getLayoutParams()).leftMargin = 0;
				((LinearLayout.LayoutParams) txtContent.getLayoutParams()).leftMargin = 0;
				// The margins were edited in place on the existing params objects. requestLayout
				// on the title propagates up to the row, and the row's next layout pass reads the
				// new margins of both texts.
				txtTitle.requestLayout();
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
