/*
 * Backs an ExpandableListView of chat messages grouped under string headers. groupList holds one
 * header per group, and childList holds that group's messages at the same index. Header rows reuse
 * convertView and only reset their text. Message rows are built fresh on each call: right-aligned
 * with a blue bubble when the message uuid matches application.getDeviceId_2(), and left-aligned
 * with a white bubble otherwise. setListData replaces both lists together and notifies observers.
 */
package com.galledor.amm.company.u00873.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmChat;

import java.util.ArrayList;

public class ChatAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> groupList = null;  
    /**
     * Must stay parallel to groupList, because getChildrenCount and getChild index it by group
     * position. A group without a matching entry, or a null childList behind a non-empty
     * groupList, makes those calls throw.
     */
    private ArrayList<ArrayList<AmmChat>> childList = null;
	private Context appContext;
	private AmmApplication application;
	
	public ChatAdapter(Context context) {
		this(context, null, null);
	}

	public ChatAdapter(Context context, ArrayList<String> gList, ArrayList<ArrayList<AmmChat>> cList) {
		this.appContext = context;
		this.groupList = gList;
		this.childList = cList;
		// The cast throws ClassCastException unless the application context is an AmmApplication.
		// Rows read the screen width, colours and device id from it.
		this.application = (AmmApplication)appContext.getApplicationContext();
	}

	public void setListData(ArrayList<String> gList, ArrayList<ArrayList<AmmChat>> cList) {
		this.groupList = gList;
		this.childList = cList;
		notifyDataSetChanged();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = getGroup(groupPosition);
        
        CreateGroupRow row;
        
        if(convertView == null) {
        	row = new CreateGroupRow(appContext);
        } else {
        	// Reuse is enough for headers because only their text depends on the group; the title
        	// width is fixed once in the CreateGroupRow constructor.
        	row = (CreateGroupRow) convertView;
        }
        row.groupTitle.setText(title);
        
        return row;
    }

	@Override
	public int getGroupCount() {
		// A null groupList reports no groups, so the list shows nothing and never asks for
		// children.
		return ((groupList == null) ? 0 : groupList.size());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public AmmChat getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so the same id appears in every group.
		return childPosition;
	}

	@Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		AmmChat chat = getChild(groupPosition, childPosition);
		// A fresh row per message means the addRule calls below start from the inflated layout's
		// params, not from rules another message left on a recycled row.
		CreateChildRow row = new CreateChildRow(appContext);
		
		// Own messages are aligned right, others left
        if (application.getDeviceId_2().equals(chat.uuid)) {
        	// A null uuid makes equals return false, so such messages take the left-aligned
        	// branch. Here the nickname is pinned to the right edge with a 20-pixel margin.
        	RelativeLayout.LayoutParams nickParams = (RelativeLayout.LayoutParams) row.nickName.getLayoutParams();
    		nickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		nickParams.rightMargin = 20;
    		row.nickName.setLayoutParams(nickParams);
    		
        	RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) row.message.getLayoutParams();
    		msgParams.addRule(RelativeLayout.BELOW, R.id.nickName);
    		msgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		msgParams.rightMargin = 20;
    		// Large messages get a fixed width of scrWidth / 1.7, truncated to int; for example,
    		// 1080 gives 635. Other messages keep the width from the layout.
    		if(chat.isLarge) msgParams.width = (int)(application.scrWidth / 1.7f) ;
    		row.message.setLayoutParams(msgParams);
    		
    		row.message.setBackgroundResource(R.drawable.chat_sb_blue);
    		
    		// The time sits under the nickname, left of the bubble and on its text baseline, 10
    		// pixels away.
    		RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) row.time.getLayoutParams();
    		timeParams.addRule(RelativeLayout.BELOW, R.id.nickName);
			timeParams.addRule(RelativeLayout.LEFT_OF, R.id.message);
			timeParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.message);
			timeParams.rightMargin = 10;
			row.time.setLayoutParams(timeParams);
		} else {
			// This branch mirrors the one above: left edge, a 20-pixel left margin, a white bubble
			// and the time to the right of the message.
			RelativeLayout.LayoutParams nickParams = (RelativeLayout.LayoutParams) row.nickName.getLayoutParams();
			nickParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			nickParams.leftMargin = 20;
			row.nickName.setLayoutParams(nickParams);

			RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) row.message.getLayoutParams();
    		msgParams.addRule(RelativeLayout.BELOW, R.id.nickName);
    		msgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		msgParams.leftMargin = 20;
    		if(chat.isLarge) msgParams.width = (int)(application.scrWidth / 1.7f) ;
    		row.message.setLayoutParams(msgParams);
			
			row.message.setBackgroundResource(R.drawable.chat_sb_white);
			
			RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) row.time.getLayoutParams();
			timeParams.addRule(RelativeLayout.BELOW, R.id.nickName);
			timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.message);
			timeParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.message);
			timeParams.leftMargin = 10;
			row.time.setLayoutParams(timeParams);
		}
    	// The texts are set after both branches so they share this code. The message text goes
    	// into the bubble whose width was chosen above.
    	row.nickName.setText(chat.name);
    	row.message.setText(chat.message);
    	row.time.setText(chat.time);
    	
        return row;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if childList has no entry for this group; an empty inner list gives a group with
        // no children.
        return childList.get(groupPosition).size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the lists are replaced.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Header row inflated from r_chat_grout_list. Its title width is scrWidth / 1.4, truncated;
     * for example, 1080 gives 771.
     */
    private class CreateGroupRow extends LinearLayout {
	    public TextView groupTitle;

	    public CreateGroupRow(Context context) {
	        this(context, null);
	    }
	
	    public CreateGroupRow(Context context, AttributeSet attrs) {
	        super(context, attrs);
	
	        LayoutInflater.from(context).inflate(R.layout.r_chat_grout_list, this, true);
	        
	        groupTitle = (TextView)findViewById(R.id.groupTitle);
	        // The cast requires the title's parent in that layout to be a RelativeLayout, just as
	        // getChildView requires it for the nickname, message and time.
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupTitle.getLayoutParams();
	        params.width = (int)(application.scrWidth / 1.4f);
	        groupTitle.setLayoutParams(params);
	    }
	    
	}

	private class CreateChildRow extends LinearLayout {
	    public TextView nickName;
	    public TextView message;
	    public TextView time;
	
	    public CreateChildRow(Context context) {
	        this(context, null);
	    }
	
	    public CreateChildRow(Context context, AttributeSet attrs) {
	        super(context, attrs);
	
	        LayoutInflater.from(context).inflate(R.layout.r_chat_child_list, this, true);
	        
	        nickName = (TextView)findViewById(R.id.nickName);
	        message = (TextView)findViewById(R.id.message);
	        time = (TextView)findViewById(R.id.time);
	        
	        // Only the nickname and time take colorSet[0]; the message's look comes from the
	        // bubble background chosen in getChildView.
	        nickName.setTextColor(Color.parseColor(application.colorSet[0]));
	    	time.setTextColor(Color.parseColor(application.colorSet[0]));
	    }
	    
	}
}
