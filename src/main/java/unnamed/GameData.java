/*
 * The community client's screen. Each state a page asks for
 * (pendingState) builds that page; every frame updates the popup in slot 1, or the page when there
 * is none, and paints the page, the popup and the loading indicator. It also holds the paging
 * totals, the logged-in user, and the queries and actions the pages call, each answered by the
 * community server (CommunityServer). The game reaches it through GameBridge.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import engine.base.DeviceState;
import engine.base.MyMidlet;

public final class GameData extends engine.base.GameScreen implements ActionListener {
	public static GameData mainScreen;
	/** Slot 1 holds the modal dialog. */
	public static ConfirmDialog[] popups = new ConfirmDialog[2];
	public static MIDlet midlet;
	/** The host's canvas, shown again after text entry and on leaving when embedded. */
	public static Displayable canvas;
	/** True when embedded in a MIDlet that is not a MyMidlet (the game); MainMidlet clears it. */
	public static boolean embedded = true;
	public static boolean ready;
	public static boolean paused;
	/** The logged-in user, and its nickname. */
	public static UserEntry user;
	public static String nickname;
	/** Resource path of the user's header icon. */
	public static String avatarPath = "/res/head.png";
	/** Paging of the last paged query: number of pages and the page served. */
	public static int pageCount;
	public static int currentPage;
	public static Vector catalog;
	/** State the reply composer (17) returns to. */
	public static int returnState;
	/** Game id from /net.dat, used for score uploads. */
	public static int gameId;
	private static boolean loading;
	private static InputScreen textInput;
	private MenuScreen page;

	public GameData() {
		mainScreen = this;
		if (user == null) {
			login();
		}
		// The first page is the friends list.
		this.pendingState = 5;
	}

	public final void enterState(int state) {
		switch (state) {
		case 4:
			this.page = new CommentScreen();
			break;
		case 6:
			this.page = new NoteListScreen();
			break;
		case 7:
			this.page = new SearchPage();
			break;
		case 8:
			this.page = new SearchResultScreen();
			break;
		case 10:
			this.page = new FriendRequestScreen();
			break;
		case 11:
			this.page = new GameListScreen();
			break;
		case 12:
			this.page = new FriendPage();
			break;
		case 15:
			this.page = new ReplyScreen();
			break;
		case 16:
			this.page = new NoteDetailScreen();
			break;
		case 17:
			// Reply composer: the text entry screen over the note; see onChoice.
			InputScreen.initialText = null;
			getTextInput().showScreen((byte) 9);
			break;
		case 54:
			this.page = new ActivityPage();
			break;
		default:
			// 5, and 2, the parent of the friend's achievements page.
			this.page = new FriendListScreen();
		}
	}

	public final void refresh() {
		// Input waits while a page reloads on its thread.
		if (loading) {
			return;
		}
		if (popups[1] != null) {
			popups[1].update();
		} else if (this.page != null) {
			this.page.update();
		}
	}

	public final void drawContent(Graphics g) {
		if (this.page != null) {
			this.page.paintScreen(g);
		}
		if (popups[1] != null) {
			popups[1].paintScreen(g);
		}
		if (loading) {
			String text = "请稍候...";
			g.setClip(0, 0, DeviceState.screenWidth, DeviceState.screenHeight);
			g.setFont(Theme.tinyFont);
			int w = g.getFont().stringWidth(text) + 20;
			int h = g.getFont().getHeight() + 10;
			int x = DeviceState.screenWidth - w >> 1;
			int y = DeviceState.screenHeight - h >> 1;
			g.setColor(16777215);
			g.fillRect(x, y, w, h);
			g.setColor(4158986);
			g.drawRect(x, y, w - 1, h - 1);
			g.drawString(text, x + 10, y + 5, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Text typed in the shared text entry screen: search fields (3, 6) or a reply (9). */
	public final void onChoice(Object source, int type) {
		if ((type == 3 || type == 6) && this.page instanceof SearchPage) {
			SearchPage search = (SearchPage) this.page;
			String text = textInput.getTextField().getString();
			if (type == 3) {
				search.phoneField.text = text;
			} else {
				search.nickField.text = text;
			}
		} else if (type == 9) {
			CommunityServer.reply(user.id, NoteDetailScreen.note.id, textInput.getTextBox().getString());
			this.pendingState = returnState;
		}
	}

	public static InputScreen getTextInput() {
		if (textInput == null) {
			textInput = new InputScreen();
			textInput.listener = mainScreen;
		}
		return textInput;
	}

	public static void showLoading() {
		loading = true;
	}

	public static void hideLoading() {
		loading = false;
	}

	/** Left soft key: leaves the community, back to the host screen, or quits MainMidlet. */
	public static void close() {
		if (embedded) {
			Display.getDisplay(midlet).setCurrent(canvas);
		} else {
			DeviceState.stopped = true;
			MyMidlet.instance.notifyDestroyed();
		}
	}

	/** The featured games page's "返回": back to the friends list. */
	public static void backToFriends() {
		mainScreen.pendingState = 5;
	}

	/** One page of all: sets pageCount and currentPage (clamped to the pages there are). */
	private static Vector page(Vector all, int page, int count) {
		pageCount = Math.max(1, (all.size() + count - 1) / count);
		currentPage = Math.max(1, Math.min(page, pageCount));
		Vector out = new Vector();
		for (int i = (currentPage - 1) * count; i < all.size() && i < currentPage * count; i++) {
			out.addElement(all.elementAt(i));
		}
		return out;
	}

	public static Vector queryFriends(int page, int count) {
		return page(CommunityServer.friends(user.id), page, count);
	}

	public static Vector queryRequests(int page, int count) {
		return page(CommunityServer.requests(user.id), page, count);
	}

	public static Vector searchUsers(String nick, String phone, int page, int count) {
		return page(CommunityServer.search(user.id, nick, phone), page, count);
	}

	public static Vector requestActivities(String id, int page, int count) {
		return page(CommunityServer.feeds(id), page, count);
	}

	public static Vector requestAchievements(String id) {
		return CommunityServer.achievements(id);
	}

	/** Comments on the user's page (parent "0") or the replies to one comment. */
	public static Vector queryComments(String parent, int page, int count) {
		return page(CommunityServer.comments(user.id, parent), page, count);
	}

	public static Vector queryNotes(int page, int count) {
		return page(CommunityServer.notes(user.id), page, count);
	}

	public static void loadCatalog() {
		catalog = CommunityServer.games();
	}

	public static Vector getGameList() {
		return catalog;
	}

	public static Image loadLogo(String url) throws IOException {
		return CommunityServer.logo(url);
	}

	/** Accepts a friend request, or adds a search result as a friend. */
	public static void addFriend(String id) {
		CommunityServer.addFriend(user.id, id);
	}

	public static void ignoreUser(String id) {
		CommunityServer.ignore(user.id, id);
	}

	/** Deletes a friend. */
	public static boolean deleteFriend(String id) {
		return CommunityServer.deleteFriend(user.id, id);
	}

	public static boolean removeComment(String id) {
		return CommunityServer.deleteComment(id);
	}

	public static boolean removeNote(String id) {
		return CommunityServer.deleteNote(id);
	}

	/** The game's score upload; answers whether it succeeded. */
	public static boolean uploadScore(int score) {
		return user != null && CommunityServer.uploadScore(user.id, gameId, score);
	}

	/** Logs in afresh and drops any open dialog. */
	public static void login() {
		user = CommunityServer.login();
		nickname = user.name;
		popups[1] = null;
		if (midlet != null && canvas == null) {
			canvas = Display.getDisplay(midlet).getCurrent();
		}
	}

	/**
	 * The /net.dat fields. The three text fields configure the server connection; only the game id
	 * and the icon path are kept.
	 */
	public static void configure(String first, int id, String second, String third, String icon) {
		gameId = id;
		avatarPath = icon;
	}

	public static void setKeys(int left, int right) {
		DeviceState.KEY_SOFT_LEFT = left;
		DeviceState.KEY_SOFT_RIGHT = right;
	}
}
