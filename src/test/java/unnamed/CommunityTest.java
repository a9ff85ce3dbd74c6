/*
 * Plays the community client end to end in MicroEmulator's headless host. The MIDlet starts once,
 * and the jobs j1 to j8 run in name order, each one carrying on from the screen and server state
 * the previous job left. Each job is a Runnable that Emu.run executes inside the MIDlet's class
 * loader, so GameData, CommunityServer and the screens are the same statics the client uses. Every
 * key press first waits until the client is idle and is held until two frames have passed. Checks
 * compare the texts shown on screen with the server's own lists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import engine.base.DeviceState;

/**
 * The community client's jobs, played with keys in MainMidlet on the sample data, one start for
 * all: each job goes on from where the one before it left the client and the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {
	/**
	 * These are the key codes the canvas receives: negative values for the arrows, fire and back.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	@BeforeClass
	public static void start() {
		// The property must be set before the MIDlet starts, because it is the only step here that
		// points the client at the sample file.
		System.setProperty("community.data", "stubs/community.txt");
		Emu.start("unnamed.MainMidlet");
	}

	// --- helpers, used inside the MIDlet's class loader ---

	static Object field(Object target, Class c, String name) {
		try {
			// Only fields declared on exactly class c are found. Any reflection failure is wrapped
			// in a RuntimeException, so the Runnable bodies need no throws clause.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static MenuScreen page() {
		return (MenuScreen) field(GameData.mainScreen, GameData.class, "page");
	}

	static boolean idle() {
		// Idle means no state change is pending (-1), GameData's private loading flag is false,
		// and a Canvas rather than a text entry screen is shown.
		return GameData.mainScreen != null && GameData.mainScreen.pendingState == -1
				&& !((Boolean) field(null, GameData.class, "loading")).booleanValue() && Emu.current() instanceof Canvas;
	}

	/** Waits for a page of the given class, built and not loading. */
	static MenuScreen await(final Class c) {
		assertTrue("no " + c.getName(), Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return idle() && c.isInstance(page()); }
		}, 8000));
		// The extra 100 ms pause comes after the condition holds and before the page is read.
		Emu.sleep(100);
		return page();
	}

	static void key(int code) {
		// The wait result is not asserted, so after the 8 s timeout the key is pressed anyway.
		Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return idle(); }
		}, 8000);
		// The key is held until a whole frame has run after it (dialogs take 600 ms to build).
		DeviceState canvas = (DeviceState) Emu.current();
		// The release waits for frameCount to reach frame + 2, not frame + 1, because the frame
		// already running when the key went down may have read its input before the press.
		final int frame = DeviceState.frameCount;
		canvas.keyPressed(code);
		Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return DeviceState.frameCount >= frame + 2; }
		}, 5000);
		canvas.keyReleased(code);
	}

	/** Presses down until the list's last row (the page navigator) has the focus. */
	static void toLast(ListView list) {
		// The loop stops after 40 presses, so a list whose focus never reaches the end fails the
		// assert below instead of looping forever.
		for (int i = 0; i < 40 && list.selectedIndex < list.focusables.size() - 1; i++) {
			key(DOWN);
		}
		assertEquals(list.focusables.size() - 1, list.selectedIndex);
	}

	/** Every text shown in an element and the elements it holds. */
	static void texts(Object el, Vector out) {
		// The walk is depth first: TextMetrics add their text, a ListView recurses into its items,
		// an ItemBox into its host and an ItemRef into its text. Any other element adds nothing.
		if (el instanceof TextMetrics && ((TextMetrics) el).text != null) {
			out.addElement(((TextMetrics) el).text);
		}
		if (el instanceof ListView) {
			Vector items = ((ListView) el).items;
			for (int i = 0; i < items.size(); i++) {
				texts(items.elementAt(i), out);
			}
		} else if (el instanceof ItemBox) {
			texts(((ItemBox) el).host, out);
		} else if (el instanceof ItemRef) {
			texts(((ItemRef) el).text, out);
		}
	}

	static Vector texts(MenuScreen screen) {
		Vector out = new Vector();
		for (int i = 0; i < screen.items.size(); i++) {
			texts(screen.items.elementAt(i), out);
		}
		return out;
	}

	static String pager(ListView list) {
		// The last item is the page navigator, and element 1 of its inner list is the counter,
		// such as "1/2".
		return ((TextMetrics) ((ItemRef) list.items.lastElement()).text.items.elementAt(1)).text;
	}

	/** Confirms the text entry screen with the given text, as its "确定" command does. */
	static void enter(String text) {
		assertTrue(Emu.waitFor(new Emu.Condition() {
			public boolean holds() { return Emu.current() instanceof Form || Emu.current() instanceof TextBox; }
		}, 5000));
		// Whichever of the Form or TextBox is shown gets the text. Then the private ok command is
		// fired directly, as if the user had chosen it.
		InputScreen input = GameData.getTextInput();
		Displayable shown = Emu.current();
		if (shown instanceof Form) {
			input.getTextField().setString(text);
		} else {
			input.getTextBox().setString(text);
		}
		input.commandAction((Command) field(input, InputScreen.class, "okCommand"), shown);
	}

	static Vector friendNames() {
		Vector out = new Vector();
		// Reads user "1"'s friends from the server, whatever page the screen is showing.
		Vector v = CommunityServer.friends("1");
		for (int i = 0; i < v.size(); i++) {
			out.addElement(((UserEntry) v.elementAt(i)).name);
		}
		return out;
	}

	/** Back to the friends page, and from there to one of the lower links (0 comments, 1 messages, 2 games). */
	static void lowerLink(int link) {
		// Setting state 5 makes the client switch pages; the wait below expects that switch to
		// land on FriendListScreen. From the navigator row, one DOWN reaches the lower links, and
		// each RIGHT moves one link further along.
		GameData.mainScreen.pendingState = 5;
		FriendListScreen friends = (FriendListScreen) await(FriendListScreen.class);
		toLast(friends.friendList);
		key(DOWN);
		for (int i = 0; i < link; i++) {
			key(RIGHT);
		}
		key(FIRE);
	}

	// --- the jobs ---

	public static class FriendsPaged implements Runnable {
		public void run() {
			FriendListScreen friends = (FriendListScreen) await(FriendListScreen.class);
			// Eleven items are ten friend rows plus the navigator row.
			assertEquals(11, friends.friendList.items.size());
			assertTrue(texts(friends).contains("Amy"));
			assertEquals("1/2", pager(friends.friendList));
			toLast(friends.friendList);
			// On page 1 the navigator's focus is on the way forward, so FIRE loads page 2.
			key(FIRE);
			// The pause comes before await so that the page shown before the change is not taken
			// for the new one.
			Emu.sleep(300);
			friends = (FriendListScreen) await(FriendListScreen.class);
			assertEquals("2/2", pager(friends.friendList));
			assertTrue(texts(friends).contains("Fan16"));
		}
	}

	/**
	 * With NAME_ASCENDING, the j1 to j8 prefixes fix the order in which the jobs run.
	 */
	@Test
	public void j1FriendsListIsPaged() {
		Emu.run(FriendsPaged.class);
	}

	public static class Requests implements Runnable {
		public void run() {
			// This job starts where j1 left off, on the second page of friends.
			key(UP);
			key(FIRE);
			FriendRequestScreen requests = (FriendRequestScreen) await(FriendRequestScreen.class);
			assertTrue(texts(requests).contains("Dora 想添加你为好友"));
			// Accept Dora.
			key(FIRE);
			Emu.sleep(300);
			requests = (FriendRequestScreen) await(FriendRequestScreen.class);
			assertFalse(texts(requests).contains("Dora 想添加你为好友"));
			// Ignore Eddy, after confirming.
			key(RIGHT);
			key(FIRE);
			assertNotNull(GameData.popups[1]);
			assertTrue(texts(requests).contains("Eddy 想添加你为好友"));
			key(FIRE);
			Emu.sleep(300);
			requests = (FriendRequestScreen) await(FriendRequestScreen.class);
			assertNull(GameData.popups[1]);
			assertFalse(texts(requests).contains("Eddy 想添加你为好友"));
			assertFalse(friendNames().contains("Eddy"));
			key(BACK);
			// Dora is last among the friends, on the page the friends list was left at.
			assertTrue(texts(await(FriendListScreen.class)).contains("Dora"));
		}
	}

	@Test
	public void j2AcceptAndIgnoreFriendRequests() {
		Emu.run(Requests.class);
	}

	public static class Search implements Runnable {
		public void run() {
			// The previous job ended on the friends list; setting the state again makes sure the
			// job starts there.
			GameData.mainScreen.pendingState = 5;
			await(FriendListScreen.class);
			key(UP);
			key(RIGHT);
			key(FIRE);
			SearchPage search = (SearchPage) await(SearchPage.class);
			// By phone number.
			key(FIRE);
			enter("139000003");
			await(SearchPage.class);
			assertEquals("139000003", search.phoneField.text);
			// Two DOWN presses move the focus past the nickname field to the search button.
			key(DOWN);
			key(DOWN);
			key(FIRE);
			SearchResultScreen results = (SearchResultScreen) await(SearchResultScreen.class);
			assertTrue(texts(results).contains("Bob"));
			// The results hold Bob's row and the navigator row.
			assertEquals(2, results.resultList.items.size());
			// An empty field passes the entry screen (its length check never fires) and finds nobody.
			key(BACK);
			search = (SearchPage) await(SearchPage.class);
			key(DOWN);
			key(FIRE);
			enter("");
			await(SearchPage.class);
			assertEquals("", search.nickField.text);
			key(DOWN);
			key(FIRE);
			results = (SearchResultScreen) await(SearchResultScreen.class);
			// An empty search shows a no-records message row instead of users.
			assertTrue(texts(results).contains("暂无记录"));
			// By nickname: two pages.
			key(BACK);
			search = (SearchPage) await(SearchPage.class);
			key(DOWN);
			key(FIRE);
			enter("Fan");
			await(SearchPage.class);
			key(DOWN);
			key(FIRE);
			results = (SearchResultScreen) await(SearchResultScreen.class);
			assertEquals("1/2", pager(results.resultList));
			toLast(results.resultList);
			key(FIRE);
			Emu.sleep(300);
			results = (SearchResultScreen) await(SearchResultScreen.class);
			assertEquals("2/2", pager(results.resultList));
			// Add the first one, then open the first one's feed.
			assertFalse(friendNames().contains("Fan18"));
			// On page 2 the first row is focused, and FIRE on it adds that user straight away with
			// no confirmation.
			key(FIRE);
			Emu.sleep(200);
			assertTrue(friendNames().contains("Fan18"));
			// RIGHT moves the focus to the same row's feed button.
			key(RIGHT);
			key(FIRE);
			ActivityPage feed = (ActivityPage) await(ActivityPage.class);
			assertTrue(texts(feed).contains("Fan18"));
			assertTrue(texts(feed).contains("玩家动态"));
		}
	}

	@Test
	public void j3SearchByPhoneAndNicknameAddAndOpenFeed() {
		Emu.run(Search.class);
	}

	public static class FeedAndAchievements implements Runnable {
		public void run() {
			// Amy's feed, through the search.
			key(BACK);
			await(SearchResultScreen.class);
			key(BACK);
			await(SearchPage.class);
			key(DOWN);
			key(FIRE);
			enter("Amy");
			await(SearchPage.class);
			key(DOWN);
			key(FIRE);
			await(SearchResultScreen.class);
			key(RIGHT);
			key(FIRE);
			ActivityPage feed = (ActivityPage) await(ActivityPage.class);
			assertTrue(texts(feed).contains("Amy finished race 9"));
			assertEquals("1/2", pager(feed.feedList));
			toLast(feed.feedList);
			key(FIRE);
			Emu.sleep(300);
			feed = (ActivityPage) await(ActivityPage.class);
			assertEquals("2/2", pager(feed.feedList));
			assertTrue(texts(feed).contains("Amy cleared the first pass"));
			// Opened again, the feed starts on its first page.
			key(BACK);
			await(SearchResultScreen.class);
			key(RIGHT);
			key(FIRE);
			feed = (ActivityPage) await(ActivityPage.class);
			assertEquals("1/2", pager(feed.feedList));
			// Amy's achievements, from her row on the first page of friends.
			GameData.mainScreen.pendingState = 5;
			FriendListScreen friends = (FriendListScreen) await(FriendListScreen.class);
			// The friends list may still be on a later page left by earlier jobs. In that case the
			// navigator's left control brings it back to page 1.
			if (!pager(friends.friendList).startsWith("1/")) {
				toLast(friends.friendList);
				key(LEFT);
				key(FIRE);
				Emu.sleep(300);
				friends = (FriendListScreen) await(FriendListScreen.class);
			}
			// FriendListScreen.friends holds the users of the page currently shown.
			assertEquals("Amy", FriendListScreen.friends.size() > 0 ? ((UserEntry) FriendListScreen.friends.elementAt(0)).name : null);
			key(FIRE);
			Vector shown = texts(await(FriendPage.class));
			assertTrue(shown.contains("First Win"));
			assertTrue(shown.contains("Clean Lap"));
			assertFalse(shown.contains("Night Owl"));
		}
	}

	@Test
	public void j4PlayerFeedPagedAndFriendAchievements() {
		Emu.run(FeedAndAchievements.class);
	}

	public static class Comments implements Runnable {
		public void run() {
			// Link 0 of the lower row opens the comments.
			lowerLink(0);
			CommentScreen comments = (CommentScreen) await(CommentScreen.class);
			assertEquals("1/2", pager(comments.commentList));
			assertTrue(texts(comments).contains("Fan15: Made-up comment 16"));
			// FIRE on the focused comment opens its reply screen, headed with the writer's name.
			key(FIRE);
			assertTrue(texts(await(ReplyScreen.class)).contains("Fan15说:"));
			key(BACK);
			await(CommentScreen.class);
			// Two RIGHT presses reach the delete control. The first FIRE opens the confirmation
			// and the second confirms it.
			key(RIGHT);
			key(RIGHT);
			key(FIRE);
			assertNotNull(GameData.popups[1]);
			key(FIRE);
			Emu.sleep(300);
			comments = (CommentScreen) await(CommentScreen.class);
			assertFalse(texts(comments).contains("Fan15: Made-up comment 16"));
			// The server's count for these arguments drops with the deletion.
			assertEquals(14, CommunityServer.comments("1", "0").size());
		}
	}

	@Test
	public void j5CommentsOpenAndDelete() {
		Emu.run(Comments.class);
	}

	public static class Messages implements Runnable {
		public void run() {
			lowerLink(1);
			NoteListScreen notes = (NoteListScreen) await(NoteListScreen.class);
			assertTrue(texts(notes).contains("Note 13"));
			key(FIRE);
			assertTrue(texts(await(NoteDetailScreen.class)).contains("Made-up message 13"));
			// Reply.
			key(FIRE);
			enter("see you");
			await(NoteDetailScreen.class);
			// The reply is stored first in the user's notes, with its title built from the
			// original note's title.
			Note reply = (Note) CommunityServer.notes("1").elementAt(0);
			assertEquals("回复:Note 13", reply.title);
			assertEquals("see you", reply.content);
			// Delete, after confirming.
			int before = CommunityServer.notes("1").size();
			key(RIGHT);
			key(FIRE);
			assertNotNull(GameData.popups[1]);
			key(FIRE);
			notes = (NoteListScreen) await(NoteListScreen.class);
			assertEquals(before - 1, CommunityServer.notes("1").size());
			assertFalse(texts(notes).contains("Note 13"));
		}
	}

	@Test
	public void j6MessagesOpenReplyDelete() {
		Emu.run(Messages.class);
	}

	public static class DeleteFriend implements Runnable {
		public void run() {
			GameData.mainScreen.pendingState = 5;
			FriendListScreen friends = (FriendListScreen) await(FriendListScreen.class);
			// The first friend on the shown page is the one the delete control below removes.
			String first = ((UserEntry) FriendListScreen.friends.elementAt(0)).name;
			assertTrue(friendNames().contains(first));
			// RIGHT moves from the first friend's row to its delete control, which asks for
			// confirmation first.
			key(RIGHT);
			key(FIRE);
			assertNotNull(GameData.popups[1]);
			key(FIRE);
			Emu.sleep(300);
			friends = (FriendListScreen) await(FriendListScreen.class);
			assertFalse(friendNames().contains(first));
			assertFalse(texts(friends).contains(first));
		}
	}

	@Test
	public void j7DeleteFriendAfterConfirming() {
		Emu.run(DeleteFriend.class);
	}

	public static class Games implements Runnable {
		public void run() {
			// Link 2 opens the featured games.
			lowerLink(2);
			GameListScreen games = (GameListScreen) await(GameListScreen.class);
			assertTrue(texts(games).contains("Mountain Drift"));
			// The ItemBox's private icon is set once a game's logo has loaded.
			Object logo = field(games.listView.items.elementAt(0), ItemBox.class, "icon");
			assertNotNull(logo);
			PrintStream out = System.out;
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			// Standard output is captured while FIRE starts the download, and it is restored in
			// finally even if the key press fails.
			System.setOut(new PrintStream(log, true));
			try {
				key(FIRE);
				Emu.sleep(300);
			} finally {
				System.setOut(out);
			}
			// The log must contain the download address and no openUrl failure.
			assertTrue(log.toString().contains("http://example.com/download/drift"));
			assertFalse(log.toString().contains("openUrl failed"));
		}
	}

	@Test
	public void j8FeaturedGamesShowLogosAndDownload() {
		Emu.run(Games.class);
	}
}
