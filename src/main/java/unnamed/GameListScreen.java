/*
 * Shows a paged list of game entries from GameData, each with a logo and a free or paid label, and
 * opens the selected entry's download URL. The constructor loads the catalog and game list once,
 * keeps the list in a static vector shared by all instances, computes the page count and builds
 * the first page. On each update call, FIRE on an arrow item changes pageIndex and starts a
 * PageLoader thread. That thread calls rebuildList to build a new ListView for that page. On pages
 * after the first, an up arrow fills list slot 0, so the selected list index is one past the
 * game's offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.base.DeviceState;

public final class GameListScreen extends MenuScreen {
	
    private Font titleFont = Theme.boldLargeFont;
	
    public ListView listView;
    private ImageItem  downButton; //下翻按钮
    private ImageItem  upButton; //上翻按钮

    private int pageIndex       = 0;      //页数
    private int itemPerPage     = 2;      //每页item数目
    private int pageCount;                //总页数
    
    private static Vector games=null;     //储存
    private static String freePrice="0";
    private int firstPageGap=12;

    public GameListScreen() {
        pageIndex = 0;
        this.softKeys[0]="下载";
        this.softKeys[1]="返回";
        System.out.println("...1");
        downButton   = new DownArrow(ImageUtil.loadImage("/res/down.png"));
        upButton     = new DownArrow(ImageUtil.loadImage("/res/up.png"));
        System.out.println("...2");
        pageIndex    = 0;
        // Screens taller than 280 pixels get 4 items per page, all others 2.
        this.itemPerPage = DeviceState.screenHeight>280?4:2;
        if (GameData.catalog == null)
        	GameData.loadCatalog();
        if (games==null)
        	games=GameData.getGameList();
        pageIndex=0;
        // Ceiling division: 5 games at 2 per page give 2 + 1 = 3 pages, and an empty list gives 0
        // pages.
        if (games.size() % this.itemPerPage == 0) {
            this.pageCount = games.size() / this.itemPerPage;
        } else {
            this.pageCount = (games.size() / this.itemPerPage) + 1;
        }
        this.buildList();
        this.addItem(listView);
    }

    private void buildList() {
        LabelItem label;
        listView = new ListView();
        // Content wider than 240 pixels gets a list fixed at 240 wide starting at x 40; narrower
        // content gets a list filling the content area.
        int listX = contentWidth>240?40:contentX,listWidth=contentWidth>240?240:contentWidth;
        // 页首时列表区域额外下移
        if( pageIndex == 0){
        	listView.setBounds(listX, contentY+titleFont.getHeight()+firstPageGap, listWidth, contentHeight-titleFont.getHeight()-firstPageGap);
        }else {
        	listView.setBounds(listX, contentY+titleFont.getHeight(), listWidth, contentHeight-titleFont.getHeight());
        }
        System.out.println("fontHeight:"+titleFont.getHeight());
        listView.scrollable=false;
        listView.paddingTop = 0;
        listView.paddingBottom = 0;
        listView.spacing  = 0;
        System.out.println("....1");

        // The up arrow is added only after page 0, which is why openSelected and update treat
        // index 0 differently on later pages.
        if (pageIndex != 0){
            listView.add(this.upButton);
            listView.pinItem(this.upButton);
        }
        // Item height splits the view height, minus room for two arrows and a fixed 30 pixels,
        // across the page and adds one; e.g. view 250 and arrow 20 give (250 - 40 - 30) / 2 + 1 =
        // 91.
        int itemHeight = (listView.viewHeight - (this.upButton.height * 2) - 12 - 18) / itemPerPage +1;
       //item logo宽度
        int logoWidth = ((listWidth - listView.margin - listView.paddingRight)- 12 * 2) * 6 / 10;
        System.out.println(".....2");
        int index = pageIndex * itemPerPage;

      //判断是否为最后一页
        int end;
      // End is clamped on a partial last page; e.g. 5 games at 2 per page on page 2 cover indices
      // 4 to 4 only.
      if ((pageIndex+1)*itemPerPage<= games.size()){
            end = (pageIndex+1)*itemPerPage;
        } else {
            end = games.size();
        }

        System.out.println("....................................begin:"+index+" cnt:"+end+" pageIndex"+pageIndex);
        for ( ; index < end; ++index) {
        	System.out.println("beginIndex："+index);
        	GameEntry entry;
            SelectionBorder border;
            entry = (GameEntry)games.elementAt(index);
            System.out.println("...for in 1");
            (border = new SelectionBorder()).selectable = true;
            border.width = listView.width;
            border.textGap = 0;

            System.out.println("...for in 2");
            // Logos are loaded on first use and cached on the entry; a failed load is ignored, the
            // blank logo is shown, and the next build tries again.
            if (entry.logo == null) {
                try {
                	entry.logo = GameData.loadLogo(entry.logoUrl);
                } catch (Exception e) {
                }
            }
            if(entry.logo != null){
            	border.setIcon(ImageUtil.scale(entry.logo,logoWidth,itemHeight)); //ico图标
            }else{
            	border.setIcon(ImageUtil.scale(ImageUtil.loadImage("/res/blankLogo.png"),logoWidth,itemHeight));
            }

            System.out.println("...for in 3");
            (label = new LabelItem()).font = Theme.tinyFont;
            border.layoutIn(label);
            label.selectable = false;
            label.paddingTop =1;
            label.paddingBottom = 0;
            label.margin = 0;
            label.paddingRight =2;
            TextMetrics titleMetrics = label.addText(entry.title,0);
            // Only a price equal to freePrice ("0") is labelled free; any other price string is
            // labelled paid.
            TextMetrics priceMetrics = label.addText(entry.price.equals(freePrice)?"免费":"收费",0); //收费
            // Top padding centers the title and price lines vertically within the item height.
            label.paddingTop = (byte) ((itemHeight-titleMetrics.height - priceMetrics.height)/2);
            System.out.println(index);
            border.layoutIn(label);
            listView.add(border);
            border.layoutIn(label);
        }
        
        // The down arrow is added only when a later page exists, so it is then the last list item,
        // which update checks.
        if (pageIndex < pageCount - 1){
        	listView.add(this.downButton);
            listView.pinItem(this.downButton);
        }
        listView.layoutItems();
        System.out.println("listSize:"+listView.items.size());
   }

    public final void onChoice(Object source,int action) { //按键事件
        super.onChoice(source,action);
        if (source == this.listView) {
        	System.out.println("....menuAction");
            this.openSelected();
        }
    }
  //打开所选的
    private void  openSelected(){
        int selIndex;
        // Maps the list selection to a game index; e.g. page 1, 2 per page, selected slot 2 gives
        // 2 + 2 - 1 = 3.
        if (pageIndex==0){
            selIndex = pageIndex*itemPerPage+ this.listView.selectedIndex;
        }else{
            selIndex = pageIndex*itemPerPage+ this.listView.selectedIndex-1;
        }
        GameEntry entry =(GameEntry)games.elementAt(selIndex);
        System.out.println("+++++list selIndex:"+selIndex);

        ImageUtil.openUrl(GameData.midlet,entry.downloadUrl);
    	}
    
    /**
     * Handles one action per call and then sleeps 50 ms. Action 98 goes back through
     * GameData.backToFriends. Action 99 and FIRE open the entry only when the selected item is an
     * ItemBox, which SelectionBorder is. FIRE on an arrow ImageItem pages instead. Every other
     * action goes to the list's own key handling.
     */
    public final void update() { // 主体
          if(DeviceState.currentAction == 98){
            GameData.backToFriends();
        }else if(DeviceState.currentAction == 99){
        	System.out.println("leftKey:"+listView.selectedIndex);
        	 //如果是itembase
        	 if(listView.getSelectedItem() instanceof  ItemBox){
        		 openSelected();
        	 }
        }else if(DeviceState.currentAction == Canvas.FIRE){
        	if(listView.getSelectedItem() instanceof  ItemBox){//如果是itembase
        		openSelected();
        }else if(listView.getSelectedItem() instanceof ImageItem) {//如果是前后翻页按钮
            // Slot 0 is the up arrow and the last slot the down arrow; the instanceof check above
            // keeps game entries out of this branch.
            if (this.listView.selectedIndex == 0) {
                // Page index never drops below 0.
                pageIndex = pageIndex-1>=0?pageIndex-1:0;
                startPageLoad();
            } else if (this.listView.selectedIndex == this.listView.items.size() - 1) {
            	System.out.println("..........next page");
                pageIndex++;
                startPageLoad();
            }
        }
    }else {
    	listView.handleKey();
    }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
    }

    /**
     * The loading indicator is shown before the rebuild thread starts; PageLoader hides it when
     * done.
     */
    private void startPageLoad(){
        GameData.showLoading();
        new PageLoader(this).start();
    }
    
    public final void paintScreen(Graphics g) { // 屏幕上添加标题
        super.paintScreen(g);
        int oldColor = g.getColor();
        g.setColor(0);
        g.setFont(titleFont);
        // The title is drawn in black, centered at y 25, and the previous color is restored for
        // later painting.
        g.drawString("精品游戏", this.width / 2, 25, Graphics.HCENTER | Graphics.TOP);
		g.setColor(oldColor);
	}

	/**
	 * Static access lets PageLoader trigger the private buildList.
	 */
	static void rebuildList(GameListScreen screen) {
		screen.buildList();
	    }
}
