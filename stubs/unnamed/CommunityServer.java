/*
 * STAND-IN for the community server, which cannot be had. GameData asks it every query and action
 * of the community client. It keeps its data in memory, seeded from a small UTF-8 text file: the
 * path in the system property community.data, else stubs/community.txt. Every answer is worked
 * out from that data and the actions taken since (an accepted request makes a friend, a deleted
 * comment is gone, and so on).
 *
 * Seed file: one record a line, fields split by '|', '#' starts a comment line.
 *   me|userId                                          the user the client logs in as
 *   user|id|nickname|phone|province|city|signature
 *   friend|id|id                                       friends both ways
 *   request|fromId|toId                                a friend request waiting for toId
 *   feed|userId|text                                   player feed, oldest first
 *   achievement|userId|title|points|unlocked(1/0)|unlockTime(ms)|description
 *   comment|id|onUserId|authorId|parentId(0 = top)|text   comments on a player's page and replies
 *   note|id|fromId|toId|time(ms)|title|content         messages
 *   game|title|price(0 = free)|logo resource path|download url
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CommunityServer {
	private static Hashtable tables;
	private static String me;
	private static int nextId;

	/** Loads the seed file, dropping all earlier data and actions. */
	public static void load(String path) {
		tables = new Hashtable();
		me = null;
		nextId = 1;
		String text;
		try {
			InputStream in = new java.io.FileInputStream(path);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			text = new String(bytes, "UTF-8");
		} catch (IOException e) {
			System.out.println("community data not read: " + path);
			text = "";
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = split(line);
			if (f[0].equals("me")) {
				me = f[1];
			} else {
				rows(f[0]).addElement(f);
				if (f[0].equals("comment") || f[0].equals("note")) {
					nextId = Math.max(nextId, Integer.parseInt(f[1]) + 1);
				}
			}
		}
	}

	private static void ensure() {
		if (tables == null) {
			String path = System.getProperty("community.data");
			load(path != null ? path : "stubs/community.txt");
		}
	}

	private static String[] split(String line) {
		Vector parts = new Vector();
		int start = 0;
		int bar;
		while ((bar = line.indexOf('|', start)) >= 0) {
			parts.addElement(line.substring(start, bar));
			start = bar + 1;
		}
		parts.addElement(line.substring(start));
		String[] f = new String[parts.size()];
		parts.copyInto(f);
		return f;
	}

	private static Vector rows(String kind) {
		ensure();
		Vector v = (Vector) tables.get(kind);
		if (v == null) {
			tables.put(kind, v = new Vector());
		}
		return v;
	}

	private static String[] find(String kind, int field, String value) {
		Vector v = rows(kind);
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			if (f[field].equals(value)) {
				return f;
			}
		}
		return null;
	}

	/** The logged-in user. */
	public static UserEntry login() {
		ensure();
		return user(me);
	}

	public static UserEntry user(String id) {
		String[] f = find("user", 1, id);
		UserEntry u = new UserEntry();
		u.id = id;
		if (f != null) {
			u.name = f[2];
			u.province = f[4];
			u.city = f[5];
			u.signature = f[6];
		}
		return u;
	}

	private static int friendRow(String a, String b) {
		Vector v = rows("friend");
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			if (f[1].equals(a) && f[2].equals(b) || f[1].equals(b) && f[2].equals(a)) {
				return i;
			}
		}
		return -1;
	}

	public static Vector friends(String id) {
		Vector out = new Vector();
		Vector v = rows("friend");
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			if (f[1].equals(id)) {
				out.addElement(user(f[2]));
			} else if (f[2].equals(id)) {
				out.addElement(user(f[1]));
			}
		}
		return out;
	}

	/** Users whose requests wait for id. */
	public static Vector requests(String id) {
		Vector out = new Vector();
		Vector v = rows("request");
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			if (f[2].equals(id)) {
				out.addElement(user(f[1]));
			}
		}
		return out;
	}

	private static void dropRequests(String a, String b) {
		Vector v = rows("request");
		for (int i = v.size() - 1; i >= 0; i--) {
			String[] f = (String[]) v.elementAt(i);
			if (f[1].equals(a) && f[2].equals(b) || f[1].equals(b) && f[2].equals(a)) {
				v.removeElementAt(i);
			}
		}
	}

	/** Accepts a request, or adds a friend found by search: both end as friends. */
	public static void addFriend(String id, String other) {
		dropRequests(id, other);
		if (!id.equals(other) && friendRow(id, other) < 0) {
			rows("friend").addElement(new String[] { "friend", id, other });
		}
	}

	/** Ignores the request other sent to id. */
	public static void ignore(String id, String other) {
		dropRequests(id, other);
	}

	public static boolean deleteFriend(String id, String other) {
		int i = friendRow(id, other);
		if (i >= 0) {
			rows("friend").removeElementAt(i);
		}
		return i >= 0;
	}

	/**
	 * Users other than id whose phone number is the given one or whose nickname holds the given
	 * text; an empty criterion matches nobody.
	 */
	public static Vector search(String id, String nick, String phone) {
		Vector out = new Vector();
		Vector v = rows("user");
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			if (!f[1].equals(id) && (phone.length() > 0 && f[3].equals(phone) || nick.length() > 0 && f[2].indexOf(nick) >= 0)) {
				out.addElement(user(f[1]));
			}
		}
		return out;
	}

	/** A player's feed, newest first. */
	public static Vector feeds(String id) {
		Vector out = new Vector();
		Vector v = rows("feed");
		for (int i = v.size() - 1; i >= 0; i--) {
			String[] f = (String[]) v.elementAt(i);
			if (f[1].equals(id)) {
				ActivityRecord r = new ActivityRecord();
				r.text = f[2];
				out.addElement(r);
			}
		}
		return out;
	}

	public static Vector achievements(String id) {
		Vector out = new Vector();
		Vector v = rows("achievement");
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			if (f[1].equals(id)) {
				Achievement a = new Achievement();
				a.title = f[2];
				a.points = Integer.parseInt(f[3]);
				a.unlocked = f[4].equals("1");
				a.unlockTime = Long.parseLong(f[5]);
				a.description = f[6];
				out.addElement(a);
			}
		}
		return out;
	}

	/** Comments on a player's page (parent "0"), or the replies to one comment, newest first. */
	public static Vector comments(String onUser, String parent) {
		Vector out = new Vector();
		Vector v = rows("comment");
		for (int i = v.size() - 1; i >= 0; i--) {
			String[] f = (String[]) v.elementAt(i);
			if (f[2].equals(onUser) && f[4].equals(parent)) {
				SessionData c = new SessionData();
				c.id = f[1];
				c.name = user(f[3]).name;
				c.message = f[5];
				out.addElement(c);
			}
		}
		return out;
	}

	/** Deletes a comment and its replies. */
	public static boolean deleteComment(String id) {
		Vector v = rows("comment");
		boolean found = false;
		for (int i = v.size() - 1; i >= 0; i--) {
			String[] f = (String[]) v.elementAt(i);
			if (f[1].equals(id) || f[4].equals(id)) {
				found |= f[1].equals(id);
				v.removeElementAt(i);
			}
		}
		return found;
	}

	/** Messages to or from id, newest first. */
	public static Vector notes(String id) {
		Vector out = new Vector();
		Vector v = rows("note");
		for (int i = v.size() - 1; i >= 0; i--) {
			String[] f = (String[]) v.elementAt(i);
			if (f[2].equals(id) || f[3].equals(id)) {
				Note n = new Note();
				n.id = f[1];
				n.time = Long.parseLong(f[4]);
				n.title = f[5];
				n.content = f[6];
				out.addElement(n);
			}
		}
		return out;
	}

	public static boolean deleteNote(String id) {
		String[] f = find("note", 1, id);
		return f != null && rows("note").removeElement(f);
	}

	/** Sends a reply to the other party of note noteId. */
	public static boolean reply(String id, String noteId, String content) {
		String[] f = find("note", 1, noteId);
		if (f == null) {
			return false;
		}
		String to = f[2].equals(id) ? f[3] : f[2];
		rows("note").addElement(new String[] { "note", String.valueOf(nextId++), id, to, String.valueOf(System.currentTimeMillis()), "回复:" + f[5], content });
		return true;
	}

	public static Vector games() {
		Vector out = new Vector();
		Vector v = rows("game");
		for (int i = 0; i < v.size(); i++) {
			String[] f = (String[]) v.elementAt(i);
			GameEntry g = new GameEntry();
			g.title = f[1];
			g.price = f[2];
			g.logoUrl = f[3];
			g.downloadUrl = f[4];
			out.addElement(g);
		}
		return out;
	}

	/** Game logos are served from the placeholder images under /res/. */
	public static Image logo(String url) throws IOException {
		return Image.createImage(url);
	}

	/** Keeps the best score per user and game; answers whether the upload was taken. */
	public static boolean uploadScore(String id, int gameId, int score) {
		String key = id + "/" + gameId;
		String[] f = find("score", 1, key);
		if (f == null) {
			rows("score").addElement(new String[] { "score", key, String.valueOf(score) });
		} else if (score > Integer.parseInt(f[2])) {
			f[2] = String.valueOf(score);
		}
		return true;
	}

	/** Best uploaded score, or -1. */
	public static int bestScore(String id, int gameId) {
		String[] f = find("score", 1, id + "/" + gameId);
		return f == null ? -1 : Integer.parseInt(f[2]);
	}
}
