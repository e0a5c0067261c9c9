/*
 * Drives the chat screen under Robolectric against the test server. Each test seeds the server's
 * chat rows, opens the chat the way a user does (sixth tile, then nickname prompt), and reads back
 * what the expandable list renders. rows() flattens every attached list child into one comparable
 * string, so a single equality covers day grouping, order within a day, sender side and bubble
 * colour. The controller field outlives openChat so the After hook can destroy the activity once a
 * test ends.
 */
package com.galledor.amm.company.u00873;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.app.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatTest extends AppTestBase {

	/**
	 * Set only by openChat; it stays null when a test fails before the chat opens, which is why
	 * leaveChat checks it.
	 */
	private ActivityController<ChatActivity> controller;
	private Activity chat;

	/** Ends the chat as leaving it does, which stops its poll timer. */
	@After
	public void leaveChat() {
		if (controller != null) controller.destroy();
	}

	/** Two messages of 2014-07-02 (stored out of order) and one of 2014-07-01, all from another device. */
	private void startWithMessages() throws Exception {
		// Seeded before startServer, so the chat's first fetch already sees these rows.
		data.put("chat", Arrays.asList(
				json("{'idx':'1','uuid':'other','name':'Bob','message':'Hi there','regdate':'2014-07-02 10:15:30'}"),
				json("{'idx':'2','uuid':'other','name':'Ann','message':'Hello','regdate':'2014-07-01 09:05:00'}"),
				json("{'idx':'3','uuid':'other','name':'Cid','message':'Morning','regdate':'2014-07-02 08:00:00'}")));
		startServer();
	}

	/** Launches the app, taps tile 6, gives the nickname and opens the chat as the prompt does. */
	private void openChat(String nick) throws Exception {
		Activity main = start(launch());
		// The main screen cancels its loading toast once the feed is in, so a cancelled latest
		// toast means the tiles are ready to tap.
		waitFor("the main feed", () -> shadowOf(ShadowToast.getLatestToast()).isCancelled());
		main.findViewById(R.id.imgRight03).performClick();
		// The prompt appears asynchronously, so the test waits for it rather than reading the
		// latest dialog at once.
		waitFor("the nickname prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.nickName)).setText(nick);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric records started intents instead of launching them, so the chat is built from
		// the captured intent.
		Intent i = nextStarted(main);
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, but the list fills only
		// after the first fetch returns, hence the wait below.
		controller = Robolectric.buildActivity(ChatActivity.class, i).setup();
		chat = controller.get();
		waitFor("the first list", () -> rows().size() > 0);
	}

	/** The rows the list shows: "[date]" for a day, "name|message|time|side|bubble" for a message. */
	private List<String> rows() {
		// Only the children attached to the list are read, not the adapter, so messages of a
		// collapsed day never appear in the result.
		ExpandableListView list = (ExpandableListView) chat.findViewById(R.id.listView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.groupTitle);
			// A row with a groupTitle view is a day header; any other row is treated as a message
			// row.
			if (title != null) {
				out.add("[" + title.getText() + "]");
				continue;
			}
			TextView message = (TextView) row.findViewById(R.id.message);
			// Side comes from the message view's RelativeLayout rules: a nonzero
			// ALIGN_PARENT_RIGHT entry means right-aligned.
			boolean right = ((RelativeLayout.LayoutParams) message.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0;
			// The bubble is identified by the resource the background was inflated from; any other
			// drawable yields "?" and fails the equality.
			int bubble = shadowOf(message.getBackground()).getCreatedFromResId();
			out.add(((TextView) row.findViewById(R.id.nickName)).getText() + "|" + message.getText() + "|"
					+ ((TextView) row.findViewById(R.id.time)).getText() + "|" + (right ? "right" : "left") + "|"
					+ (bubble == R.drawable.chat_sb_blue ? "blue" : bubble == R.drawable.chat_sb_white ? "white" : "?"));
		}
		return out;
	}

	/**
	 * Assumes at least one row; openChat has already waited for a non-empty list.
	 */
	private String last() {
		List<String> r = rows();
		return r.get(r.size() - 1);
	}

	/**
	 * R.id.message also names the text in every message row, so the lookup is scoped to
	 * inputLayout to reach the input field.
	 */
	private void send(String text) {
		((EditText) chat.findViewById(R.id.inputLayout).findViewById(R.id.message)).setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void listsTheMessagesByDayWithNamesAndTimes() throws Exception {
		startWithMessages();
		openChat("Dee");
		// Only the latest day is expanded: the earlier day shows just its header. The later day's
		// two messages follow in time order, with hours and minutes cut from the stored timestamp,
		// on the left in white because neither came from this device.
		assertEquals(Arrays.asList("[2014-07-01]", "[2014-07-02]", "Cid|Morning|08:00|left|white", "Bob|Hi there|10:15|left|white"), rows());
	}

	@Test
	public void aSentMessageShowsAsThisDevices() throws Exception {
		startWithMessages();
		openChat("Dee");
		send("Fresh rolls today?");
		waitFor("the sent message", () -> last().startsWith("Dee|"));
		// The sent message is the fourth server row (index 3 after the three seeded ones).
		// Characters 11 to 16 of a "yyyy-MM-dd HH:mm:ss" regdate are "HH:mm", the time the row
		// must show.
		Map<String, Object> m = server.chat.get(3);
		assertEquals("Dee|Fresh rolls today?|" + ((String) m.get("regdate")).substring(11, 16) + "|right|blue", last());
		// The stored uuid equals the application's device id; this match is what puts the row on
		// the right with a blue bubble.
		assertEquals(((AmmApplication) RuntimeEnvironment.getApplication()).getDeviceId_2(), m.get("uuid"));
		assertEquals("Dee", m.get("name"));
		// A successful send empties the input.
		assertEquals("", ((EditText) chat.findViewById(R.id.inputLayout).findViewById(R.id.message)).getText().toString());

		// with the server down the message stays and the screen says so
		server.stop();
		send("Still there?");
		// The failure surfaces as an alert carrying the network error string.
		waitFor("the network alert", () -> chat.getString(R.string.err_network_error)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("Still there?", ((EditText) chat.findViewById(R.id.inputLayout).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void anotherDevicesMessageAppearsAtTheNextPoll() throws Exception {
		startWithMessages();
		openChat("Dee");
		// The row is added on the server after the chat is open and the test does nothing further,
		// so only the chat's own polling can bring it in.
		server.chat.add(json("{'idx':'9','uuid':'other','name':'Eve','message':'Still open?','regdate':'2014-07-02 11:00:00'}"));
		waitFor("the next poll", () -> last().startsWith("Eve|"));
		assertEquals("Eve|Still open?|11:00|left|white", last());
	}

	@Test
	public void aBlankMessageIsNotSent() throws Exception {
		startWithMessages();
		openChat("Dee");
		// From here on, background AsyncTasks go to a paused executor that runs nothing unless
		// asked, so its queue shows whether a send was even attempted.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		send("   ");
		// Whitespace-only input counts as blank: the input hint is shown as an alert and no task
		// is queued.
		assertEquals(chat.getString(R.string.hint_input), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(background.hasQueuedTasks());
	}
}
