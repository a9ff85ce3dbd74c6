/*
 * Comments page (state 4): the comments on the user's page, paged, each with "查看" (the comment
 * in full, ReplyScreen, state 15), "回复" (its replies, shown in place of the comments by
 * FriendMoveThread) and "删除" (FriendReloadCommand, after confirming). Reply rows have "查看" and
 * "删除". The right soft key goes from the replies back to the comments, and from the comments to
 * the friends page. CommentReloadThread and CommentMoveThread reload the comments and the replies.
 */
package unnamed;

import java.util.Vector;

import engine.base.DeviceState;

public final class CommentScreen extends MenuScreen {
	private static int listPage = 1;
	private static int listCount = 10;
	private static int totalPages;
	private static Vector comments;
	private static Vector replies;
	/** The comment whose replies are shown, and the comment or reply to delete. */
	private static SessionData openComment;
	private static SessionData selected;
	public ListView commentList;
	public ListView replyList;
	private int titleHeight = 25;

	public CommentScreen() {
		addTextItem("评论", this.titleHeight, this.contentY, 10);
		loadComments(this);
		buildComments(this);
		this.addItem(this.commentList);
		this.commentList.active = true;
		this.commentList.layoutItems();
	}

	static void loadComments(CommentScreen screen) {
		comments = GameData.queryComments("0", listPage, listCount);
		totalPages = GameData.pageCount;
		listPage = GameData.currentPage;
	}

	static void buildComments(CommentScreen screen) {
		screen.commentList = screen.buildList(comments, true);
	}

	static void loadReplies(CommentScreen screen) {
		replies = GameData.queryComments(openComment.id, 1, 50);
	}

	static void buildReplyList(CommentScreen screen) {
		screen.replyList = screen.buildList(replies, false);
	}

	/** Deletes the chosen comment or reply once confirmed, then reloads its list. */
	static void deleteConfirmed(CommentScreen screen) {
		if (GameData.removeComment(selected.id)) {
			GameData.showLoading();
			if (screen.commentList.active) {
				new CommentReloadThread(screen).start();
			} else {
				new CommentMoveThread(screen).start();
			}
		}
	}

	private ListView buildList(Vector list, boolean paged) {
		ListView view = new ListContainer();
		view.setScrollUnit(this.unit);
		view.cyclic = true;
		view.setBounds(this.contentX, this.contentY + this.titleHeight, this.contentWidth, this.contentHeight - this.titleHeight);
		for (int i = 0; i < list.size(); ++i) {
			SessionData entry = (SessionData) list.elementAt(i);
			ItemBox item = new ItemBox();
			item.selectable = true;
			item.width = view.width;
			item.setIcon(PageStyle.headSmallImage);
			LabelItem content = new LabelItem();
			content.font = Theme.defaultFont;
			content.scrollable = false;
			item.layoutIn(content);
			ImageUtil.appendWrappedText(content, entry.name + ": " + entry.message, content.width, 0);
			content.focusables.addElement(content.addText("查看", 4158986));
			String[] labels = paged ? new String[] { "回复", "删除" } : new String[] { "删除" };
			for (int k = 0; k < labels.length; ++k) {
				TextMetrics link = new TextMetrics(4158986, labels[k], content.font);
				content.append(link);
				link.x += 10;
				content.focusables.addElement(content.items.lastElement());
			}
			content.active = false;
			content.select(0);
			item.layoutIn(content);
			view.add(item);
		}
		if (list.size() == 0) {
			view.add(ImageUtil.createEmptyItem(view.width, (byte) (this.unit / 40)));
		} else if (paged) {
			ImageUtil.addPageNavigator(view, this.unit, totalPages, listPage);
		}
		// FriendMoveThread puts the replies in without addItem.
		view.listener = this;
		view.layoutItems();
		return view;
	}

	public final void update() {
		super.update();
		boolean inReplies = this.replyList != null && this.replyList.active;
		if (DeviceState.currentAction == 98) {
			if (inReplies) {
				this.items.removeElement(this.replyList);
				this.replyList.active = false;
				GameData.showLoading();
				new CommentReloadThread(this).start();
			} else {
				GameData.mainScreen.pendingState = 5;
			}
		} else if (inReplies) {
			this.replyList.update();
		} else {
			this.commentList.update();
		}
	}

	public final void onChoice(Object source, int index) {
		super.onChoice(source, index);
		if (source != this.commentList && source != this.replyList) {
			return;
		}
		ListView view = (ListView) source;
		Vector list = source == this.commentList ? comments : replies;
		int row = view.selectedIndex;
		if (row >= list.size()) {
			// The page navigation bar.
			ItemRef ref = (ItemRef) view.getSelectedItem();
			TextMetrics button = (TextMetrics) ref.text.focusables.elementAt(ref.text.selectedIndex);
			listPage += button.text.equals("上一页") ? -1 : 1;
			GameData.showLoading();
			new CommentReloadThread(this).start();
			return;
		}
		selected = (SessionData) list.elementAt(row);
		LabelItem host = ((ItemBox) view.getSelectedItem()).host;
		String action = ((TextMetrics) host.focusables.elementAt(host.selectedIndex)).text;
		if (action.equals("查看")) {
			ReplyScreen.comment = selected;
			ReplyScreen.mode = 0;
			GameData.mainScreen.pendingState = 15;
		} else if (action.equals("回复")) {
			openComment = selected;
			GameData.showLoading();
			new FriendMoveThread(this).start();
		} else {
			FriendReloadCommand command = new FriendReloadCommand(this);
			command.showMessage("确认删除?");
			GameData.popups[1] = command;
		}
	}
}
