/*
 * Shows question entries (AmmQnaListObj), one per row, with a registration date, a title, an
 * attachment clip icon, and either an answer status or a delete button depending on the editable
 * flag. getView reuses convertView when given and otherwise builds a CreateRow. It then sets every
 * field again, visibilities included, so a reused row keeps nothing from its previous entry.
 * setEditableFlag only changes a field, and rows pick it up when the list next calls getView for
 * them, for example after setListData calls notifyDataSetChanged.
 */
package com.galledor.amm.company.u00873.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmQnaListObj;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.util.U;

import java.util.List;

public class QnaListAdapter extends BaseAdapter{
	private Context appContext;
	AmmApplication application;
    
    private List<AmmQnaListObj> list;
	private boolean isEditable = false;
    
    public QnaListAdapter(Context context) {
		this(context, null);
    }
    
	public QnaListAdapter(Context context, List<AmmQnaListObj> list) {
		this.appContext = context;
		this.list = list;
		application = (AmmApplication)appContext.getApplicationContext();
	}
	
    public void setListData(List<AmmQnaListObj> list) {
    	this.list = list;
    	notifyDataSetChanged();
	}    

    public List<AmmQnaListObj> getListData() {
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
		CreateRow row;
		AmmQnaListObj data = list.get(position);
		
		if(convertView == null){
			row = new CreateRow(appContext, position);
		}else{
			row = (CreateRow) convertView;
		}
		
		row.setRegdate(data.regdate);
		row.setQnaTitle(data.title);
		// The delete button's tag has the form position|idx: position 3 with idx "42" gives
		// "3|42".
		row.setDeleteIdx(position+"", data.idx);
		
		// The clip icon shows only when the entry has a non-empty image value; GONE also removes
		// the space it takes.
		if(!TextUtils.isEmpty(data.image)) {
			row.setAttached(View.VISIBLE);
		} else {
			row.setAttached(View.GONE);
		}
		
		// An answerDate of exactly "0000-00-00 00:00:00" shows the wait text; any other value,
		// null included, shows the finished text.
		if("0000-00-00 00:00:00".equals(data.answerDate)) {
			row.setQnaStatus(appContext.getResources().getString(R.string.text_wait));
		} else {
			row.setQnaStatus(appContext.getResources().getString(R.string.text_finish));
		}
		
		if(isEditable) {
			row.setDelVisiblility(View.VISIBLE);
		} else {
			row.setDelVisiblility(View.GONE);
		}
		
		row.setTag(data);
		return row;
	}
    
	class CreateRow extends LinearLayout{
		private ImageView clipIcon;
        private TextView txtRegdate;
        private TextView txtTitle;
        private TextView txtStatus;
        private Button btnDelete;
        
		public CreateRow(Context context) {this(context, null, 0);}
		
		public CreateRow(Context context, int position) {this(context, null, position);}

		public CreateRow(Context context, AttributeSet attrs, int position) {
			super(context, attrs);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.r_qna_list, this, true);
			
			initView(); 
		}

		private void initView(){
			LinearLayout rowLayout = (LinearLayout)findViewById(R.id.rowLayout);
			U.setBackgroundResource(findViewById(R.id.titleIcon), application.nineDrawables[9]);
	        U.setLinearLayoutParams(rowLayout, LinearLayout.LayoutParams.MATCH_PARENT, application.rowHeight);
	        U.setBackgroundResource(rowLayout, application.nineDrawables[3]);

	        clipIcon = (ImageView)findViewById(R.id.clipIcon);
	        
	        txtRegdate = (TextView) findViewById(R.id.txtRegdate);
	        txtTitle = (TextView) findViewById(R.id.txtTitle);
	        txtStatus = (TextView) findViewById(R.id.txtStatus);
	        
	        txtRegdate.setTextColor(Color.parseColor(application.colorSet[4]));
	        txtTitle.setTextColor(Color.parseColor(application.colorSet[1]));
	        txtStatus.setTextColor(Color.parseColor(application.colorSet[1]));
	        
	        btnDelete = (Button) findViewById(R.id.btnDelete);
	        // Scales the delete drawable to a height of navHeight/1.6 while keeping its aspect
	        // ratio. With navHeight 80 and a drawable 40 high and 100 wide, h = 50, ratio = 1.25
	        // and w = 125; both are truncated to int when applied.
	        Drawable deleteDrawable = U.getDrawable(FileName.sub_btn_delete_normal);
	        int orginHeight = deleteDrawable.getIntrinsicHeight();
			int navHeight = application.navHeight;
			float h = navHeight / 1.6f;
			float ratio = h / (float) orginHeight;
			float w = deleteDrawable.getIntrinsicWidth() * ratio;
			U.setLinearLayoutParams(btnDelete, (int)w, (int)h);
			U.setDrawable(btnDelete, FileName.sub_btn_delete_normal);
		}
		
		public void setRegdate(String regdate){
			// regdate must have at least 10 characters or substring throws; only the first ten
			// characters are shown.
			this.txtRegdate.setText(regdate.substring(0, 10));
		}
		
		public void setQnaTitle(String title){
			this.txtTitle.setText(title);
		}

		public void setQnaStatus(String status){
			this.txtStatus.setText(status);
		}
		public void setDeleteIdx(String position, String idx){
			this.btnDelete.setTag(position+"|"+idx);
		}
		
		public void setAttached(int visibility) {
			this.clipIcon.setVisibility(visibility);
		}
		
		public void setDelVisiblility(int value) {
			// 편집상태에서는 상태 대신 삭제 버튼을 보여줌
			if(value == View.VISIBLE)
				this.txtStatus.setVisibility(View.GONE);
			else 
				this.txtStatus.setVisibility(View.VISIBLE);
			
			// Any value other than VISIBLE, INVISIBLE included, brings the status text back.
			this.btnDelete.setVisibility(value);
		}
	}
	
}
