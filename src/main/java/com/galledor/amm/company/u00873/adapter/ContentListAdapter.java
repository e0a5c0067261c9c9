/*
 * Lists AmmContentListObj entries one per row, showing each entry's title and article count.
 * getView reuses convertView as a CreateRow when one is passed and otherwise builds a new one. In
 * both cases it then rewrites the title, count and tag, so a reused row shows its current entry.
 * CreateRow inflates r_content_list into itself and styles it from drawables and colour strings
 * held by AmmApplication.
 */
package com.galledor.amm.company.u00873.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmContentListObj;
import com.galledor.amm.company.u00873.util.U;

import java.util.List;

public class ContentListAdapter extends BaseAdapter{
	private Context appContext;
	AmmApplication application;
    
    private List<AmmContentListObj> list;
    
    public ContentListAdapter(Context context) {
		this(context, null);
    }
    
	public ContentListAdapter(Context context, List<AmmContentListObj> list) {
		this.appContext = context;
		this.list = list;
		application = (AmmApplication)appContext.getApplicationContext();
	}
	
    public void setListData(List<AmmContentListObj> list) {
    	this.list = list;
    	notifyDataSetChanged();
	}    

    public List<AmmContentListObj> getListData() {
    	return this.list;
	}    

    public int getCount(){return list == null ? 0 : list.size();}
    
    public Object getItem(int position){ return list == null ? null : list.get(position);}
    
    public long getItemId(int position){ return position;}
    
	/**
	 * 컨텐츠 리스트 row 생성 및 데이터 설정
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreateRow row;
		// list must be non-null here, which holds whenever getCount returned more than zero.
		AmmContentListObj data = list.get(position);
		
		if(convertView == null){
			row = new CreateRow(appContext, position);
		}else{
			// The cast holds because every view this adapter returns is a CreateRow, and the list
			// hands back only views this adapter created.
			row = (CreateRow) convertView;
		}
		row.setContentLIstTitle(data.title);
		row.setContentListCnt(data.articleCnt);
		// The tag carries the entry itself, so code holding the view can get the entry back with
		// getTag().
		row.setTag(data);
		return row;
	}
    
	class CreateRow extends LinearLayout{
        private TextView txtTitle;
        private TextView txtCnt;
        private LinearLayout rowLayout;

		public CreateRow(Context context) {this(context, null, 0);}
		
		public CreateRow(Context context, int position) {this(context, null, position);}

		/**
		 * position is accepted but not stored. Inflating with attachToRoot true makes the layout's
		 * children children of this row, which lets findViewById in initView find them.
		 */
		public CreateRow(Context context, AttributeSet attrs, int position) {
			super(context, attrs);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.r_content_list, this, true);
			
			initView(); 
		}

		private void initView(){
			
			rowLayout = (LinearLayout)findViewById(R.id.rowLayout);
			
			U.setBackgroundResource(findViewById(R.id.titleIcon), application.nineDrawables[9]);
			U.setLinearLayoutParams(rowLayout, LinearLayout.LayoutParams.MATCH_PARENT, 0);
			U.setBackgroundResource(rowLayout, application.nineDrawables[2]);
			
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtCnt = (TextView)findViewById(R.id.txtCnt);
			
			// Color.parseColor throws IllegalArgumentException if a colorSet entry is not a
			// parseable colour string.
			txtTitle.setTextColor(Color.parseColor(application.colorSet[1]));
			txtCnt.setTextColor(Color.parseColor(application.colorSet[3]));
		}
		
		public void setContentLIstTitle(String title){
			this.txtTitle.setText(title);
		}
		
		public void setContentListCnt(int cnt){
			// Appending an empty string turns the int into text; setText(int) would instead treat
			// the number as a string resource id.
			this.txtCnt.setText(cnt+"");
		}
	}
}
