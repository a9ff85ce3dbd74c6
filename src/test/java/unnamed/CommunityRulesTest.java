/*
 * Checks the rules that the key-driven community jobs depend on by calling GameData,
 * CommunityServer and ListView directly, with no MIDlet running. The class setup builds a
 * MicroEmulator device only far enough to supply fonts, because list layout measures text. Before
 * each test the sample file is reloaded and the user logged in again, so every test starts from
 * the seeded lists. GameData reports paging through its static pageCount and currentPage fields,
 * so each check of those fields must follow the query it describes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEFontManager;

import engine.base.DeviceState;

/**
 * The paging and list rules the community client's jobs rest on: GameData's paging totals and page
 * clamping over the stand-in's answers, the stand-in's request and search rules, ListView focus,
 * wrap and removal, and the page navigator row. No emulator is needed.
 */
public class CommunityRulesTest {

	/** Lists measure text: MicroEmulator's fonts need a device, whose display is not needed here. */
	@BeforeClass
	public static void fonts() {
		final J2SEFontManager fonts = new J2SEFontManager();
		// The proxy returns the font manager for getDeviceFontManager and null for every other
		// EmulatorContext method.
		EmulatorContext context = (EmulatorContext) Proxy.newProxyInstance(CommunityRulesTest.class.getClassLoader(),
				new Class[] { EmulatorContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getDeviceFontManager") ? fonts : null;
					}
				});
		J2SEDevice device = new J2SEDevice();
		try {
			device.init(context);
		} catch (NullPointerException e) {
			// The fonts are read before the missing display is reached.
		}
		// The partly initialised device is installed globally so that font lookups during list
		// layout find the loaded fonts.
		DeviceFactory.setDevice(device);
	}

	@Before
	public void seed() {
		System.setProperty("community.data", "stubs/community.txt");
		// Reloading before each test puts back any friend or request that an earlier test
		// accepted, ignored or deleted.
		CommunityServer.load("stubs/community.txt");
		// Login runs after the load, since queries are made for the logged-in user of the freshly
		// loaded data.
		GameData.login();
	}

	/**
	 * Keeps the nicknames in result order, so toString gives a form such as "[Amy, Amber]" to
	 * compare against.
	 */
	private static Vector names(Vector users) {
		Vector out = new Vector();
		for (int i = 0; i < users.size(); i++) {
			out.addElement(((UserEntry) users.elementAt(i)).name);
		}
		return out;
	}

	@Test
	public void pagingCountsPagesAndClampsThePageAsked() {
		// The seed gives the user 12 friends: two pages of 10.
		assertEquals(10, GameData.queryFriends(1, 10).size());
		// Twelve friends at ten per page round up to two pages.
		assertEquals(2, GameData.pageCount);
		assertEquals(1, GameData.currentPage);
		// Page 7 is past the end and is clamped to page 2, which holds the remaining 12 - 10 = 2
		// friends.
		Vector last = GameData.queryFriends(7, 10);
		assertEquals(2, last.size());
		assertEquals(2, GameData.currentPage);
		// Page 0 is clamped up to page 1.
		assertEquals(10, GameData.queryFriends(0, 10).size());
		assertEquals(1, GameData.currentPage);
		// Nothing found still reports page 1 of 1.
		assertEquals(0, GameData.searchUsers("", "", 3, 10).size());
		assertEquals(1, GameData.pageCount);
		assertEquals(1, GameData.currentPage);
	}

	@Test
	public void acceptingMakesAFriendAndIgnoringDropsOnlyTheRequest() {
		// A page size of 50 puts every request on one page, so contains checks the whole list.
		assertTrue(names(GameData.queryRequests(1, 50)).contains("Dora"));
		GameData.addFriend("5");
		assertFalse(names(GameData.queryRequests(1, 50)).contains("Dora"));
		assertTrue(names(GameData.queryFriends(1, 50)).contains("Dora"));
		// Dora's own request to Amber (7 -> 5) is not the user's and stays.
		assertEquals(1, CommunityServer.requests("5").size());

		// Ignoring removes the request without adding a friend.
		GameData.ignoreUser("6");
		assertFalse(names(GameData.queryRequests(1, 50)).contains("Eddy"));
		assertFalse(names(GameData.queryFriends(1, 50)).contains("Eddy"));

		// deleteFriend returns true when it removes a friend, and false on the second call because
		// that friend is already gone.
		assertTrue(GameData.deleteFriend("5"));
		assertFalse(names(GameData.queryFriends(1, 50)).contains("Dora"));
		assertFalse(GameData.deleteFriend("5"));
	}

	@Test
	public void searchMatchesWholePhoneOrPartOfNicknameButNeverTheUser() {
		assertEquals("[Bob]", names(GameData.searchUsers("", "139000003", 1, 10)).toString());
		// The number one digit short finds nobody, so a phone number must match in full.
		assertEquals(0, GameData.searchUsers("", "13900000", 1, 10).size());
		assertEquals("[Amy, Amber]", names(GameData.searchUsers("Am", "", 1, 10)).toString());
		assertEquals(0, GameData.searchUsers("Racer", "139000001", 1, 10).size());
		// Page 2 holds 8 matches, so there are 18 in all and ceil(18 / 10) gives 2 pages.
		assertEquals(8, GameData.searchUsers("Fan", "", 2, 10).size());
		assertEquals(2, GameData.pageCount);
	}

	private static ListView list(int rows, boolean cyclic) {
		ListView list = new ListView();
		list.setBounds(0, 0, 100, 200);
		list.cyclic = cyclic;
		for (int i = 0; i < rows; i++) {
			TextMetrics row = new TextMetrics(0, "row" + i);
			row.selectable = true;
			list.add(row);
		}
		// Layout runs before any key is handled, so the rows are placed before focus moves over
		// them.
		list.layoutItems();
		return list;
	}

	private static void key(ListView list, int action) {
		DeviceState.currentAction = action;
		// The action is reset so it does not leak into a later handleKey call.
		list.handleKey();
		DeviceState.currentAction = 0;
	}

	@Test
	public void listFocusStopsOrWrapsAtTheEnds() {
		ListView plain = list(3, false);
		// Action 1 moves up and action 6 moves down; a plain list stays at 0 on up and stops at 2
		// after three downs.
		key(plain, 1);
		assertEquals(0, plain.selectedIndex);
		key(plain, 6);
		key(plain, 6);
		key(plain, 6);
		assertEquals(2, plain.selectedIndex);

		ListView cyclic = list(3, true);
		key(cyclic, 1);
		assertEquals(2, cyclic.selectedIndex);
		key(cyclic, 6);
		assertEquals(0, cyclic.selectedIndex);
	}

	@Test
	public void removingTheFocusedRowFocusesTheNextOrTheNewLast() {
		ListView list = list(3, false);
		TextMetrics third = (TextMetrics) list.items.elementAt(2);
		list.select(1);
		// Removing row 1 gives the focus to the former row 2; removing that last row then gives it
		// to row0, the new last row.
		list.removeSelected();
		assertEquals(2, list.items.size());
		assertSame(third, list.getSelectedItem());
		list.removeSelected();
		assertEquals("row0", list.getSelectedItem().text);
	}

	@Test
	public void pageNavigatorIsTheLastRowAndFocusesTheWayThereIsToGo() {
		ListView list = list(2, true);
		// The arguments give 3 pages, with page 1 current. The navigator is appended as an ItemRef
		// whose inner list holds the first label, then the "1/3" counter, then the second label;
		// on the first page the focus goes to the second label.
		ImageUtil.addPageNavigator(list, 320, 3, 1);
		ItemRef nav = (ItemRef) list.items.lastElement();
		assertEquals("上一页", ((TextMetrics) nav.text.focusables.elementAt(0)).text);
		assertEquals("下一页", ((TextMetrics) nav.text.getSelectedItem()).text);
		assertEquals("1/3", ((TextMetrics) nav.text.items.elementAt(1)).text);

		ListView end = list(2, true);
		// On the last page the focus goes to the first label instead.
		ImageUtil.addPageNavigator(end, 320, 3, 3);
		assertEquals("上一页", ((ItemRef) end.items.lastElement()).text.getSelectedItem().text);
	}
}
