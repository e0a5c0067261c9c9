/*
 * A chat screen that polls a server feed every seven seconds, groups the returned messages by day
 * into an expandable list, and posts new messages typed by the user. The timer started in onCreate
 * calls getChatList, whose response reaches parseChatResponse through responseHandler, which
 * rebuilds the groupList and childList fields and hands them to the adapter. Sending runs through
 * onClick, checkCompatibility and ChatTask, and a success code triggers an immediate refetch. The
 * timer is cancelled in onDestroy.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galledor.amm.company.library.net.HttpHelper;
import com.galledor.amm.company.library.net.HttpResponseHandler;
import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.ChatAdapter;
import com.galledor.amm.company.u00873.bean.AmmChat;
import com.galledor.amm.company.u00873.bean.AmmChatList;
import com.galledor.amm.company.u00873.bean.AmmError;
import com.galledor.amm.company.u00873.bean.AmmResponse;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.HttpPostSender;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ChatFragment extends BaseFragment implements View.OnClickListener{
	private String						nickName;
	private ExpandableListView	listView;
	private EditText					message;
	private Button						btnSend;
	private ChatAdapter			adapter;
	private TimerTask					chatTimeTask;
	private Timer						timer;
	private ArrayList<String>		groupList			= null;
	private ArrayList<ArrayList<AmmChat>> childList = null;
	private ArrayList<AmmChat>[] childListContent = null;
	
	/**
	 * Every feed response is parsed by parseChatResponse after the base handler's own success
	 * handling has run.
	 */
	private HttpResponseHandler	responseHandler	= new HttpResponseHandler(getActivity(), false) {
		public void onSuccess(final String response) {
			super.onSuccess(response);
			parseChatResponse(response);
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler						handler				= new Handler() {
																// Only what 2000 is handled, and the message field's
																// click listener posts it. Other values are ignored.
																public void handleMessage(Message msg) {
																	switch (msg.what) {
																	// scroll the chat list to the bottom
																	case 2000:
																		listView.setSelection(listView.getBottom());
																		break;
																	}
																};
															};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A logged-in user chats under the stored login name. Otherwise the name comes from the
		// fragment arguments and stays null when no arguments were given.
		if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
			nickName = preferences.getString(Constant.login_name.toString(), "");
		} else {
			Bundle mArgs = getArguments();
			if (mArgs != null) nickName = mArgs.getString(Constant.chat_nickname.toString());
		}
		U.v(nickName);
		adapter = new ChatAdapter(getActivity());

		// Polling starts here, before onCreateView has created listView, so the first response may
		// arrive before the list view exists.
		runTimerTask();
	}

	private void runTimerTask() {
		chatTimeTask = new TimerTask() {
			@Override
			public void run() {
				getChatList();
			}
		};
		// poll the chat list every 7 seconds
		timer = new Timer();
		// Runs on the Timer's own thread: the first fetch happens immediately, then every 7000 ms
		// until the timer is cancelled in onDestroy.
		timer.schedule(chatTimeTask, 0, 7000L);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_chat, container, false);
		listView = (ExpandableListView) view.findViewById(R.id.listView);
		U.setBackgroundResource(view.findViewById(R.id.root), application.nineDrawables[6]);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		message = (EditText) view.findViewById(R.id.message);
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The 500 ms delay lets the keyboard open before the list scrolls to the bottom.
				handler.sendEmptyMessageDelayed(2000, 500);
			}
		});
		btnSend = (Button) view.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Each call rebuilds the whole list from scratch rather than appending. The response's nowdate
	 * is saved to preferences, then messages are sorted by regdate and bucketed by its day part.
	 */
	private void parseChatResponse(String response) {
		groupList = new ArrayList<String>();
		childList = new ArrayList<ArrayList<AmmChat>>();
		AmmChatList ammChatList = JsonHelper.parseJsonObject(response, AmmChatList.class);

		ArrayList<AmmChat> ammChats = ammChatList.response.data.messages;
		String nowDate = ammChatList.response.data.nowdate;
		prefEditor.putString(Constant.pref_chat_last_nowdate.toString(), nowDate);
		prefEditor.commit();
		// The regdate strings are compared as strings. This matches time order as long as regdate
		// is fixed-width with the date first, so groups are added oldest day first.
		Collections.sort(ammChats, new ChatListCompare());

		for (AmmChat chat : ammChats) {
			String date = StringUtils.split(chat.regdate, " ")[0];
			if (!groupList.contains(date)) groupList.add(date);
		}

		// If no messages came back, the method returns here and the adapter keeps its previous
		// data.
		if (groupList == null || groupList.size() <= 0) return;
		childListContent = new ArrayList[groupList.size()];

		for (int i = 0; i < groupList.size(); i++) {
			childListContent[i] = new ArrayList<AmmChat>();
		}

		// For example, if messages fall on two days, there are two groups, and each message is
		// copied into the bucket whose index matches its day in groupList.
		for (AmmChat chat : ammChats) {
			String date = StringUtils.split(chat.regdate, " ")[0];
			String time = StringUtils.split(chat.regdate, " ")[1];
			int position = groupList.indexOf(date);
			if (position <= -1) continue;
			AmmChat obj = new AmmChat();
			obj.idx = chat.idx;
			obj.name = chat.name;
			obj.message = chat.message;
			obj.regdate = chat.regdate;
			obj.uuid = chat.uuid;
			obj.date = date;
			// This keeps hh:mm, so "10:15:30" becomes "10:15".
			obj.time = time.substring(0, 5);
			// A message longer than 20 characters is flagged isLarge for the adapter. For example,
			// a 21-character message sets the flag, and a 20-character one does not.
			if (chat.message.length() > 20) {
				obj.isLarge = true;
			} else {
				obj.isLarge = false;
			}
			childListContent[position].add(obj);
		}

		for (int i = 0; i < groupList.size(); i++) {
			childList.add(childListContent[i]);
		}

		adapter.setListData(groupList, childList);
		listView.setAdapter(adapter);
		// With three or more days, the last two groups are expanded. With one or two days, only
		// the newest group is expanded.
		if (groupList.size() > 2) {
			listView.expandGroup(groupList.size() - 2);
			listView.expandGroup(groupList.size() - 1);
		} else {
			listView.expandGroup(groupList.size() - 1);
		}

		listView.setSelection(listView.getBottom());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the polling thread, so no fetch runs after the fragment is
		// gone.
		if (null != chatTimeTask) {
			chatTimeTask.cancel();
		}
		if (null != timer) {
			timer.cancel();
		}
	}

	private void getChatList() {
		getChatList(true);
	}

	/**
	 * code=41 requests the message list, and last_idx is sent empty. A fetch only happens when
	 * initFlag is true, and every caller passes true.
	 */
	private void getChatList(boolean initFlag) {
		StringBuilder url = new StringBuilder();
		url.append(C.URL_FEED);
		url.append("uuid=").append(application.getDeviceId_2()).append("&code=41");
		url.append("&last_idx=");
		if (initFlag) {
			HttpHelper.get(url.toString(), responseHandler);
		}
	}

	/**
	 * Returns true when the field holds non-blank text. Any object that is not a
	 * TextView counts as filled.
	 */
	private boolean isFieldFilled(Object obj) {
		boolean filled = false;
		if (obj instanceof EditText) {
			if (!StringUtils.isBlank(((EditText) obj).getText().toString())) filled = true;
		} else if (obj instanceof TextView) {
			if (!StringUtils.isBlank(((TextView) obj).getText().toString())) filled = true;
		} else {
			filled = true;
		}
		return filled;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch. With a view, Confirm moves focus
	 * to that view. Without one, Confirm just dismisses the dialog.
	 */
	private void alertDialog(final View v, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (v != null) {
					v.requestFocus();
				} else {
					dialog.dismiss();
				}
			}
		});
		alert.show();
	}

	/**
	 * Only the message field is checked. An empty or blank message shows the input hint and blocks
	 * sending.
	 */
	private boolean checkCompatibility() {
		boolean valid = true;
		if (!isFieldFilled(message)) {
			alertDialog(message, getString(R.string.hint_input));
			valid = false;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			if (checkCompatibility()) {
				// Sending uses code=40 on the same feed URL as the fetch. The device id, name and
				// message travel as POST fields in ChatTask.
				String url = new StringBuilder().append(C.URL_FEED).append("uuid=").append(application.getDeviceId_2()).append("&code=40").toString();
				new ChatTask().execute(url);
			}
			break;
		}
	}
	
	/**
	 * This comparator orders chats by their regdate strings, and parseChatResponse relies on that
	 * order when it builds the groups.
	 */
	static class ChatListCompare implements Comparator<AmmChat> {
		@Override
		public int compare(AmmChat o1, AmmChat o2) {
			return o1.regdate.compareTo(o2.regdate);
		}
	}

	private class ChatTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			HttpClient httpclient = new DefaultHttpClient();
			String result = null;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uuid", application.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("name", nickName));
				nameValuePairs.add(new BasicNameValuePair("message", message.getText().toString()));
				result = HttpPostSender.sendPost(url, nameValuePairs);
			}
			catch (Exception e) {
				U.e(e);
			}
			finally {
				// The client is shut down whether the post succeeded or failed.
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			AmmResponse ammResponse = JsonHelper.parseJsonObject(result, AmmResponse.class);
			// No response (a failed request) is told as a network error, and the text stays.
			if (ammResponse == null) {
				alertDialog(null, getString(R.string.err_network_error));
				return;
			}
			AmmError ammError = ammResponse.response.error;

			// Once a response is parsed, the input is cleared whatever the error code.
			message.setText("");
			// "00" means the message was stored, so the list is refetched right away instead of
			// waiting for the next timer tick. Codes 01–05 and 09 show their own messages, and any
			// other code shows nothing.
			if ("00".equals(ammError.code)) {
				getChatList();
			} else if ("01".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_01));
			} else if ("02".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_02));
			} else if ("03".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_03));
			} else if ("04".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_04));
			} else if ("05".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_05));
			} else if ("09".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_09));
			}
		}
	}
}
