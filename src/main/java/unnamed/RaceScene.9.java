package unnamed;

public class RaceScene implements Scene {

	Behavior controller = new ScreenListener(this);

	public static int[] buffer2 = new int[20];

	public static int leftX;

	public int defaultLevel = 2;

	String[] infoTexts = null;

	private int selectedRow;

	private int[] optionValues;

	private String[][] itemTable;

	private String[][] archiveEntries;

	private int archivePage;

	int anchorX;

	boolean confirmSelected;

	int[] initDone;

	public int pageIndex;

	public String[] pages;

	int baseSpeed;

	int frameDelay;

	int endingState;

	int flagC;

	int continueFlag;

	public static int screenState = 0;

	private int large;

	private int difficulty;

	private int alarm;

	private int bgmOption;

	private int defaultOption2;

	private int viewMode;

	private final short[][] layoutB;

	private int focus2;

	private int mode;

	private int cursorStage;

	private int counter;

	private int counterA;

	private int counterB;

	private int counterC;

	private int counterF;

	private String[][] optionGrid;

	private int[] offsetArray;

	private Actor[] cars;

	private int delayTicks;

	private boolean finishFlag;

	private boolean active;

	boolean dismissed;

	int menuKind;

	private int holdTimer2;

	private String[] captionsA;

	private boolean dialogOpen;

	private int choiceIndex;

	private int command;

	int musicId;

	int focus;

	@Override
	public void handleKey2(int keyCode) {
		// screenState is static, so every RaceScene instance reads and changes the same screen
		// state.
		switch (screenState) {
			case 0:
			case 1:
				// no input handling
				return;
			case 6:
			case 7:
				if (keyCode == 262144 || keyCode == 65536) {
					if (endingState == 0) {
						delayTicks = 0;
						endingState = 1;
					} else if (endingState == 1) {
						// The first confirm press while flagC is below 20 only jumps flagC to 20,
						// and a second press moves endingState to 2.
						if (flagC >= 20) {
							endingState = 2;
						} else {
							flagC = 20;
						}
					} else if (endingState == 3) {
						delayTicks = 0;
					}
				}
				break;
			case 15:
				switch (keyCode) {
					case 4096:
						// Adding length before subtracting keeps the left side non-negative,
						// because Java's % keeps the sign of the dividend. For example, page 0 of
						// 3 gives (0+3-1)%3 = 2. An empty archiveEntries throws
						// ArithmeticException.
						archivePage = (archivePage + archiveEntries.length - 1) % archiveEntries.length;
						break;
					case 32768:
						archivePage = (archivePage + 1) % archiveEntries.length;
						break;
					case 65536:
					case 131072:
						screenState = 16;
						break;
					case 262144:
						screenState = 19;
						break;
				}
				break;
			case 17:
			case 18:
				if (keyCode == 65536)
					screenState = 10;
				break;
			case 20:
				switch (keyCode) {
					case 4096:
						choiceIndex = (choiceIndex + infoTexts.length - 1) % infoTexts.length;
						break;
					case 32768:
						choiceIndex = (choiceIndex + 1) % infoTexts.length;
						break;
					case 65536:
						screenState = 21;
						break;
				}
				break;
			case 24:
				switch (keyCode) {
					case 4096:
					case 32768:
						choiceIndex ^= 1; // toggle (0<->1)
						break;
					case 65536:
						if (choiceIndex == 0) {
							// each value is only set up once
							if (initDone[0] == 0) {
								cars[0].durability = 180;
								initDone[0] = 1;
							}
							if (initDone[1] == 0) {
								baseSpeed = 160;
								frameDelay = 50;
								initDone[1] = 1;
							}
							if (initDone[2] == 0) {
								cars[0].fuel = 250;
								initDone[2] = 1;
							}
							screenState = 25;
						} else if (choiceIndex == 1) {
							if (mode == 0) {
								screenState = 8;
							} else if (mode == 4) {
								screenState = 19;
							}
						}
						break;
				}
				break;
			case 30:
				switch (keyCode) {
					case 4096:
						choiceIndex = (choiceIndex + infoTexts.length - 1) % infoTexts.length;
						break;
					case 32768:
						choiceIndex = (choiceIndex + 1) % infoTexts.length;
						break;
					case 65536:
						if (choiceIndex == 0) {
							counterA = 1;
							mode = 2;
							// counter is remapped through offsetArray first, so cursorStage reads
							// the layoutB row of the new counter.
							counter = offsetArray[counter];
							cursorStage = layoutB[counter][0];
							focus2 = -1;
							screenState = 1;
						} else {
							counterA = 3;
							screenState = 4;
						}
						break;
				}
				break;
			case 31:
				switch (keyCode) {
					case 65536:
						counterA = 1;
						counterB = 1;
						mode = 2;
						counter = offsetArray[counter];
						cursorStage = layoutB[counter][0];
						focus2 = -1;
						screenState = 1;
						break;
				}
				break;
			case 33:
				// Input is ignored while the car is busy. Passing the threshold below sets busy
				// again, so further presses wait until it is cleared.
				if (!cars[0].busy) {
					if (keyCode == 65536) {
						int _index = counterB - 3;
						// counterB must be 3..7 here, since it selects optionGrid rows 0..4.
						int length = optionGrid[_index].length - 1;
						// The row length less one is divided by 4. For example, 9 entries give 2,
						// so the row finishes once counterF reaches 3.
						length >>= 2;
						counterF++;
						if (counterB == 3 && counterF > length) {
							dismissed = false;
							cars[0].busy = true;
							counterB++;
						} else {
							if (counterB == 4 && counterF > length) {
								dismissed = false;
								cars[0].busy = true;
								counterB++;
							} else {
								if (counterB == 5 && counterF > length) {
									dismissed = false;
									cars[0].busy = true;
									counterB++;
								} else {
									if (counterB == 6 && counterF > length) {
										dismissed = false;
										cars[0].busy = true;
										counterB++;
									} else {
										// At the last row, instead of advancing counterB, the
										// dialog closes and counterC is set to 1.
										if (counterB == 7 && counterF > length) {
											dismissed = false;
											dialogOpen = false;
											counterC = 1;
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
				if (dismissed) {
					if (menuKind == 0) {
						switch (keyCode) {
							case 4096:
								holdTimer2 = (holdTimer2 + captionsA.length - 1) % captionsA.length;
								break;
							case 32768:
								holdTimer2 = (holdTimer2 + 1) % captionsA.length;
								break;
							case 65536:
							case 131072:
								switch (holdTimer2) {
									case 0:
										active = true;
										Game.playSoundEffect(2, 1);
										if (musicId >= 0) {
											MusicPlayer.play(musicId, 0, 0);
										}
										dismissed = false;
										break;
									case 1:
										active = true;
										Game.playSoundEffect(-1, 0);
										menuKind = 1;
										pageIndex = 0;
										break;
									case 2:
										menuKind = 2;
										// The live settings are copied in, so the options menu
										// starts from the current values.
										optionValues[0] = defaultLevel;
										optionValues[1] = alarm;
										optionValues[2] = defaultOption2;
										optionValues[3] = viewMode;
										optionValues[4] = bgmOption;
										selectedRow = 0;
										break;
									case 3:
										menuKind = 3;
										confirmSelected = false;
										break;
									case 4:
										menuKind = 4;
										confirmSelected = false;
										break;
									default:
										break;
								}
								break;
							case 262144:
								active = true;
								Game.playSoundEffect(2, 1);
								if (musicId >= 0) {
									MusicPlayer.play(musicId, 0, 0);
								}
								dismissed = false;
								break;
						}
					} else if (menuKind == 1) {
						if (keyCode == 8192 || keyCode == 4096) {
							if (pageIndex - 1 < 0)
								pageIndex = pages.length - 1;
							else
								--pageIndex;
						} else if (keyCode == 16384 || keyCode == 32768) {
							if (pageIndex + 1 >= pages.length)
								pageIndex = 0;
							else
								++pageIndex;
						} else if (keyCode == 262144) {
							active = true;
							pageIndex = 0;
							menuKind = 0;
							Game.playSoundEffect(5, 0);
						}
					} else if (menuKind == 2) {
						switch (keyCode) {
							case 4096:
							case 32768:
								int rows = 5;
								int direction = keyCode == 4096 ? -1 : 1;
								// Adding rows keeps the index non-negative. For example, moving up
								// from 0 gives (0-1+5)%5 = 4.
								selectedRow = (selectedRow + direction + rows) % rows;
								break;
							case 8192:
							case 16384:
							case 65536:
							case 131072:
								if (selectedRow < 5) {
									if (keyCode == 8192)// cycle decreasing
										optionValues[selectedRow] = (optionValues[selectedRow] + itemTable[selectedRow].length - 2)
												% (itemTable[selectedRow].length - 1);
									else
										// cycle increasing
										optionValues[selectedRow] = (optionValues[selectedRow] + 1) % (itemTable[selectedRow].length - 1);

									switch (selectedRow) {
										case 0:
											defaultLevel = optionValues[selectedRow];
											// The volume changes at once, while the values are
											// only saved by saveState when leaving this menu.
											MusicPlayer.setVolume(defaultLevel);
											break;
										case 1:
											alarm = optionValues[selectedRow];
											break;
										case 2:
											defaultOption2 = optionValues[selectedRow];
											break;
										case 3:
											viewMode = optionValues[selectedRow];
											active = true;
											if (viewMode == 0) {
												// The perspective is reset together with the
												// viewport, so the aspect ratio follows the new
												// height. Near and far planes are the same in both
												// modes.
												Renderer.graphics3D.setViewport(0, 16, Game.screenWidth, Game.screenHeight - 32);
												Renderer.camera.setPerspective(90.0f, (float) Game.screenWidth / Game.screenHeight,
														0.0024414062f, 1.953125f);
											} else {
												Renderer.graphics3D.setViewport(0, 56, Game.screenWidth, Game.screenHeight - 32 - 80);
												Renderer.camera.setPerspective(90.0f, (float) Game.screenWidth / (Game.screenHeight - 80),
														0.0024414062f, 1.953125f);
											}
											break;
										case 4:
											bgmOption = optionValues[selectedRow];
											if (bgmOption != 0)
												large = 0;
											break;
									}
								}
								break;
							case 262144:// back to pause menu
								active = true;
								menuKind = 0;
								saveState();
								break;
						}
					} else if (menuKind == 3 || menuKind == 4) {
						switch (keyCode) {
							case 4096:
							case 32768:
								confirmSelected = !confirmSelected;
								// Returning skips the reset at the end of this block, so toggling
								// keeps the confirm dialog open. Keys not listed also return.
								return;
							case 65536:
							case 131072:
								if (confirmSelected) {
									switch (menuKind) {
										case 3:
											continueFlag = 0;
											screenState = 4;
											dismissed = false;
											break;
										case 4:
											screenState = 1;
											counterA = 0;
											counterB = 0;
											dismissed = false;
											break;
										default:
											break;
									}
								}
								break;
							// This closes the dialog without acting on the selection.
							case 262144:
								break;
							default:
								return;
						}
						active = true;
						menuKind = 0;
					}
					// While the pause menu is open, every key is consumed here, and the race
					// handling below never runs.
					return;
				}
				// open the pause menu
				if (keyCode == 262144 && screenState == 5 && counterC == 0) {
					Game.playSoundEffect(5, 0);
					if (musicId >= 0) {
						MusicPlayer.setPlaying(musicId, false);
					}
					MusicPlayer.setPlaying(10, true);
					holdTimer2 = 0;
					dismissed = true;
					return;
				}
				// finishFlag is handled before the state switch, so one key can affect both.
				if (finishFlag)
					switch (keyCode) {
						case 262144:
							finishFlag = false;
							break;
						case 65536:
							finishFlag = this.selectTalk(0, false);
							break;
					}
				switch (screenState) {
					case 5:
						if (counterC == 1 && keyCode == 65536) {
							counterC = 0;
							Game.playSoundEffect(2, 1);
						}
						if (keyCode == 131072) {
							this.difficulty = (this.difficulty + 1) % 3;
						}
						break;
					case 12:
						switch (keyCode) {
							case 131072:
								this.command = (this.command + 1) % 3;
								break;
							case 262144:
								dialogOpen = false;
								break;
						}
						break;
					default:
						break;
				}
				break;
		}
	}
}
