/*
 * Lists AmmArticle entries one per row, with a title, optional content text, an optional thumbnail
 * decoded from the article's bytes, and a delete button in editable mode. getView builds a new
 * CreateRow on every call instead of reusing convertView. Because setContent and
 * setThumbVisivility only ever hide views or add margins, this keeps one article's layout changes
 * from carrying over to another. byteArrayToBitmap turns the article's file bytes into the
 * thumbnail bitmap.
 */
package com.galledor.amm.company.u00873.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.util.U;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StorageListAdapter extends BaseAdapter{
	private Context appContext;
	AmmApplication application;
    
    private List<AmmArticle> list;
	private boolean isEditable = false;
    
    public StorageListAdapter(Context context) {
		this(context, null);
    }
    
	public StorageListAdapter(Context context, List<AmmArticle> list) {
		this.appContext = context;
		this.list = list;
		application = (AmmApplication)appContext.getApplicationContext();
	}
	
    public void setListData(List<AmmArticle> list) {
    	this.list = list;
    	notifyDataSetChanged();
	}    

    public List<AmmArticle> getListData() {
    	return this.list;
	}    

    public int getCount(){return list == null ? 0 : list.size();}
    
    public Object getItem(int position){ return list == null ? null : list.get(position);}
    
    public long getItemId(int position){ return position;}
    
    /**
     * Does not notify the list itself; the new value applies from the next getView call for each
     * row.
     */
    public void setEditableFlag(boolean flag) {
    	this.isEditable = flag;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AmmArticle data = list.get(position);
	
		CreateRow row = new CreateRow(appContext, position);
		
		row.setTitle(data.title);
		row.setContent(data.content);
		// The delete button's tag has the form position|idx|boardIdx: position 3, idx "42" and
		// board "7" give "3|42|7".
		row.setDeleteIdx(position+"", data.idx, data.boardIdx);
		// Whether the thumbnail area shows depends on thumb, but the picture itself is decoded
		// from data.file.
		if(StringUtils.isNotEmpty(data.thumb)) {
			// thumb 가 있을 때
			row.setThumbVisivility(View.VISIBLE);
			row.setThumbImage(this.byteArrayToBitmap(data.file));
		} else {
			// 그외 썸네일 없을 경우
			row.setThumbVisivility(View.GONE);
		}
		
		if(isEditable) {
			row.setDelVisiblility(View.VISIBLE);
		} else {
			row.setDelVisiblility(View.GONE);
		}
		
		row.setTag(data);
		return row;
	}
	
	/**
	 * Decodes the whole array. BitmapFactory returns null when the bytes are not a decodable
	 * image, and setThumbImage ignores a null bitmap. fileBytes must be non-null because its
	 * length is read.
	 */
	public Bitmap byteArrayToBitmap (byte[] fileBytes) {
		return BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
	}
	
	class CreateRow extends LinearLayout{
		private ImageView titleIcon;
        private TextView txtTitle;
        private TextView txtContent;
        private Button btnDelete;
        private ImageView imgThumb;
        private FrameLayout flBoarderLayout;
        
		public CreateRow(Context context) {this(context, null, 0);}
		
		public CreateRow(Context context, int position) {this(context, null, position);}

		public CreateRow(Context context, AttributeSet attrs, int position) {
			super(context, attrs);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.r_storage_list, this, true);
			
			initView(); 
		}

		private void initView(){
			LinearLayout rowLayout = (LinearLayout)findViewById(R.id.rowLayout);
			titleIcon = (ImageView) findViewById(R.id.titleIcon);
	        U.setLinearLayoutParams(rowLayout, LinearLayout.LayoutParams.MATCH_PARENT, application.rowHeight);
	        U.setBackgroundResource(titleIcon, application.nineDrawables[10]);
	        U.setBackgroundResource(rowLayout, application.nineDrawables[3]);
	        U.setLinearLayoutParams(titleIcon, 0, application.rowHeight);

	        txtTitle = (TextView) findViewById(R.id.txtTitle);
	        txtContent = (TextView) findViewById(R.id.txtContent);
            
	        txtTitle.setTextColor(Color.parseColor(application.colorSet[1]));
	        txtContent.setTextColor(Color.parseColor(application.colorSet[1]));

	        
			btnDelete = (Button) findViewById(R.id.btnDelete);

			// Sized like the question list's delete button: the height is navHeight/1.6 and the
			// aspect ratio is kept. With navHeight 96 and a drawable 30 high and 60 wide, h = 60,
			// ratio = 2 and w = 120.
			int navHeight = application.navHeight;
			
			Drawable deleteDrawable = U.getDrawable(FileName.sub_btn_delete_normal);
			int orginHeight = deleteDrawable.getIntrinsicHeight();
			
			float h = navHeight / 1.6f;
			float ratio = h / (float)orginHeight;
			float w = deleteDrawable.getIntrinsicWidth() * ratio;
			
			U.setLinearLayoutParams(btnDelete, (int)w, (int)h);
			U.setDrawable(btnDelete, FileName.sub_btn_delete_normal);
			
			flBoarderLayout = (FrameLayout) findViewById(R.id.flBoarderLayout);
			imgThumb = (ImageView) findViewById(R.id.imgThumb);
			// The frame and the image inside it take the same thumbWidth by thumbHeight size from
			// AmmApplication.
			U.setFrameLayoutParams(imgThumb , application.thumbWidth, application.thumbHeight);
			U.setLinearLayoutParams(flBoarderLayout, application.thumbWidth, application.thumbHeight);
			
		}
		
		public void setTitle(String title) {
			this.txtTitle.setText(title);
		}
		
		public void setContent(String content){
			// Empty or null content hides the text view instead of leaving a blank line; nothing
			// in this row makes it visible again.
			if(StringUtils.isNotEmpty(content)) {
				this.txtContent.setText(content);
			} else {
				this.txtContent.setVisibility(View.GONE);
			}
		}
		
		public void setDeleteIdx(String position, String idx, String boardIdx){
			this.btnDelete.setTag(position+"|"+idx+"|"+boardIdx);
		}
		
		public void setDelVisiblility(int value) {
			// This row has no status text to swap, so only the button's visibility changes.
			this.btnDelete.setVisibility(value);
		}

		/**
		 * Only VISIBLE changes more than the frame: it hides the title icon and gives the title
		 * and content a left margin of U.convertToDp(5). Any other value leaves the icon and
		 * margins as inflated.
		 */
		public void setThumbVisivility(int visibility) {
			flBoarderLayout.setVisibility(visibility);
			if(visibility == View.VISIBLE) {
				titleIcon.setVisibility(View.GONE);
				
				LinearLayout.LayoutParams llTitleLayout = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
				llTitleLayout.leftMargin = U.convertToDp(5);
				txtTitle.setLayoutParams(llTitleLayout);
				
				LinearLayout.LayoutParams llContentLayout = (LinearLayout.LayoutParams) txtContent.getLayoutParams();
				llContentLayout.leftMargin = U.convertToDp(5);
				txtContent.setLayoutParams(llContentLayout);
			} 
		}
		
		public void setThumbImage(Bitmap bm) {
			// A null bitmap leaves the thumbnail empty and the frame without the thumbnail_bg_img
			// background.
			if(bm != null) {
				imgThumb.setImageBitmap(bm);
				flBoarderLayout.setBackgroundResource(R.drawable.thumbnail_bg_img);
			}
		}
	}
	
}
