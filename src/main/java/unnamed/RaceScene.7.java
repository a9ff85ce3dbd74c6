package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class RaceScene implements Scene
{
	private int onKeyState()
	{
		int temp = 7;
		onRowKey(Settings.inputKey);
		switch (RaceScene.screenState)
		{
			case 1:
				RaceScene.this.frameCounter++;
				break;
				
			case 255:
				
				Assets.setSoftKeys(5, 0);
				
				loadSlotImage(15, "/plate02", true);
				loadSlotImage(12, "/optc", true);

				// init values
				optionValues[0] = RaceScene.this.defaultLevel;
				optionValues[1] = RaceScene.this.alarm;
				optionValues[2] = RaceScene.this.defaultOption2;
				optionValues[3] = RaceScene.this.viewMode;
				optionValues[4] = RaceScene.this.bgmOption;
				
				selectedRow = 0;
				subState = 0;
				confirmed = false;
				RaceScene.this.frameCounter = 0;
				
				// Setup for state 255 runs once, then the scene moves to state 1.
				RaceScene.screenState = 1;
				RaceScene.this.alpha = -1;
				break;
				
			default:
				break;
		}
		
		
		if (RaceScene.screenState == 2)
		{
			Assets.setSoftKeys(-1, -1);
			saveState();
			temp = 1;
			MusicPlayer.play(RaceScene.this.musicId, false);
			RaceScene.this.musicId = -1;
		}

		// Returns 7 while the scene stays open and 1 once state 2 has saved.
		return temp;
	}
	
	public void drawMenu(final Graphics g, int dt)
	{
		if (RaceScene.screenState != 1) {
			return;
		}
		int imgWidth = Assets.images[15].getWidth();
		int imgHeight = Assets.images[15].getHeight();
		int left = RaceScene.centerX - imgWidth / 2;
		int right = RaceScene.centerX + imgWidth / 2;
		int top = RaceScene.centerY - 20 - imgHeight / 2;
		int lineSpace = RaceScene.lineHeight - 1;


		Assets.drawBackground(g, frameCounter);
		
		// Anchors are TOP|LEFT here and BOTTOM|LEFT below.
		Assets.drawFrame(g, 2, 6, 0, 0, 16 | 4);
		Assets.drawFrame(g, 2, 7, 0, RaceScene.screenHeight, 32 | 4);
		Assets.drawRegion(g, Assets.images[7], 0, 15, 0, animFrames[selected] * 20, Assets.images[7].getWidth(), 20, 0);
		
		drawSlot(g, 15, RaceScene.centerX, top, 16 | 1);
		
		g.drawImage(Assets.images[12], Assets.screenWidth, Assets.screenHeight - 12 - 1, 32 | 8);

		top += 10;
		int table1x = left + 10;
		
		// one row per option: its name and its current value
		for (int row_i = 0; row_i < 5; row_i++)
		{
			String featureName = itemTable[row_i][0];
			// Column 0 holds the option name, so a value v is shown from column v+1.
			String featureValue = new StringBuffer("[").append(itemTable[row_i][optionValues[row_i] + 1]).append("]").toString();

			if (row_i == selectedRow) {
				drawFadedText(g, featureName, table1x, 
						top, 16 | 4, 0xff0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
				drawFadedText(g, featureValue, table1x + 130, 
						top, 16 | 4, 0xff0000, Math.abs(frameCounter * 10 % 100 - 50) + 50);
			} else {
				drawOutlinedText(g, featureName, table1x, 
						top, 16 | 4, 0xffffff, 0x800000, 0x400000);
				drawOutlinedText(g, featureValue, table1x + 130, 
						top, 16 | 4, 0xffffff, 0x800000, 0x400000);
			}

			top += 22;
		}

	}


	public boolean adjustLevel(boolean up)
	{
		boolean changed = true;
		// fadeLevel stays within 0..3, and "up" lowers it. At either bound it is left unchanged
		// and false is returned.
		if (up && fadeLevel > 0) {
			fadeLevel--;
		} else if (!up && fadeLevel < 3) {
			fadeLevel++;
		} else {
			changed = false;
		}
		return changed;
	}

	private int rankFromThresholds(int tier, int newEntry, int scoreVal)
	{
		// A zero score returns -1 before any table is read.
		if (scoreVal == 0){
			return -1;
		}
		int step = 0, b2 = 0, b1 = 0, rank = 0;

		// thresholds come from columns 3 and 4 of the tier's table
		switch (tier) {
			case 1:
			case 4:
				b1 = 0;
				b2 = layoutA[newEntry][3];
				b1 = layoutA[newEntry][4];
				break;
			case 2:
				b1 = 0;
				b2 = layoutB[newEntry][3];
				b1 = layoutB[newEntry][4];
				break;
			case 3:
				b1 = 0;
				b2 = costTable[newEntry][3];
				b1 = costTable[newEntry][4];
				break;
			case 0:
				b1 = 0;
				b2 = stageLayout[newEntry][3];
				b1 = stageLayout[newEntry][4];
				break;
			default:
				break;
		}
		step = (b1 - b2) / 2;
		rank = 3;
		// Ranks 3 down to 0: one step lower for each threshold b2, b2+step, b2+2*step that the
		// score exceeds. For example, columns 10 and 30 give thresholds 10, 20 and 30, so a score
		// of 25 ranks 1.
		for (int b = b2; b <= b1; b += step) {
			if (scoreVal > b)
				rank--;
			else
				break;
		}
		return rank;
	}

	private int rankFromThresholdsDesc(int diffId, int arrayId, int val)
	{
		int rank = 3;
		int step, b2 = 0, b1 = 0;

		// thresholds come from columns 6 and 5 of the tier's table
		switch (diffId)
		{
			case 1:
			case 4:
				b2 = layoutA[arrayId][6];
				b1 = layoutA[arrayId][5];
				break;

			case 2:
				b2 = layoutB[arrayId][6];
				b1 = layoutB[arrayId][5];
				break;

			case 3:
				b2 = costTable[arrayId][6];
				b1 = costTable[arrayId][5];
				break;

			case 0:
				b2 = stageLayout[arrayId][6];
				b1 = stageLayout[arrayId][5];

				break;

			default:
				break;
		}
		step = (b1 - b2) / 2;

		// Walks the thresholds downward from column 5, one rank lower for each one the value is
		// below. For example, 60 and 20 give 60, 40 and 20, so 30 ranks 1.
		for (int b = b1; b >= b2; b -= step) {
			if (val < b)
				rank--;
			else
				break;
		}

		return rank;
	}

	private int pickFrame(int i, int j, int _c)
	{
		int k;
		k = 6;
		// Frame 7 is used only for j == 0 with _c below column 2 of costTable row i.
		if (j == 0 && _c < costTable[i][2])
			k = 7;
		return k;
	}

	public void onActionPressed()
	{
		// The dismissed flag stops this from firing twice. The saved music resumes before track 10
		// plays.
		if (RaceScene.screenState == 5 && !dismissed && (Assets.pressedKey == 1 || Assets.touchCount > 0)) {
			Assets.setSoftKeys(5, 0);
			if (musicId >= 0) {
				MusicPlayer.play(musicId, false);
			}
			MusicPlayer.play(10, false);
			holdTimer2 = 0;
			dismissed = true;
		}
	}
	

	
	Controller controller = new DefaultState(this);

	public static boolean active = false;

	int opacity = 255;

	public static int screenHeight, centerX, centerY, leftX;
	public static int lineHeight;

	public Random random;

	public static int screenState = 0;
	
	public int defaultLevel = 2;
	private int alarm;
	private int defaultOption2;
	private int viewMode;
	private int bgmOption;
	
	int[] animFrames = null;
	int selected = 0;
	private int alpha;
	
	private int selectedRow;
	private int[] optionValues;
	private int subState;
	
	private boolean confirmed;

	private String[][] itemTable;

	int focus;

	public static final short[][] stageLayout;
	private final short[][] layoutA;
	private final short[][] layoutB;
	private final short[][] costTable;

	private int frameCounter;
	private int fadeLevel;



	boolean dismissed;

	private int holdTimer2;


	int musicId;

	int mode;

}
