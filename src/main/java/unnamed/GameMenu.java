/*
 * Runs the front-end menu as a repeating scene: key events and ticks change menuScreen.screenState
 * and the shared MenuScreen statics (selectedIndex, firstItem, lastItem, choiceA, titleIndex), and
 * each draw renders whatever those leave behind. choiceLog keeps earlier selections so a back key
 * can restore them, and is cleared once a stage is launched. The score list keeps its own scroll
 * window in instance fields, fed by pending up/down flags that drawMenuList consumes. Both input
 * handlers ignore keys until 600 ms after lastKeyTime, which onFocus sets.
 */
package unnamed;

/**
 * Menu scene driven by menuScreen.screenState: 0 main list, 1 score list, 3 and 4 scrolling text, 5
 * and 9 centred-text prompts answered with key 29, 6 and 7 two-item submenus, 8 stage selection.
 */
public class GameMenu extends BaseScene implements Drawable
{
	public static int itemXOffsetA = 0;
	/**
	 * X position of the small label drawn at y 289 over the bottom-left panel in states 1, 3 and
	 * 4.
	 */
	public static int labelX = 17;
	public static int itemXOffsetB = 0;
	public static int rowYOffsetA = 87;
	public static int rowYOffsetB = 62;
	public static int rowYOffsetC = 87;
	public static int iconXOffsetA = 28;
	public static int iconXOffsetB = 11;
	public static int iconYOffsetA = 33;
	public static int rowYOffsetD = 87;
	public static int panelYOffset = 113;
	public static int rowYOffsetE = 87;
	public static int iconXOffsetC = 19;
	public static int iconXOffsetD = 11;
	public static int iconYOffsetB = 92;
	public static int rowYOffsetF = 87;
	/**
	 * Built from texts 55 to 58 joined with the app name, version and vendor when main-list entry
	 * 4 opens text state 3.
	 */
	String statusText;
	/**
	 * Window over the seven score rows: rows from firstVisibleIndex up to but not including
	 * lastVisibleIndex are drawn, starting at scrollIndex; drawMenuList recomputes all of these on
	 * each call.
	 */
	int firstVisibleIndex;
	int lastVisibleIndex;
	int scrollIndex;
	int visibleRowCount;
	int rowsFitOnScreen;
	/**
	 * Set by up/down key events and cleared by the next drawMenuList after moving scrollIndex one
	 * row; onTick also clears them, so a request only takes effect if a draw happens before the
	 * next tick.
	 */
	boolean scrollDownPending;
	boolean scrollUpPending;
	/**
	 * Set in onFocus; onTick and onKeyEvent do nothing until 600 ms have passed since this time.
	 */
	public long lastKeyTime = 0;
	int initialCursorRows = 8;
	int initialCursorIndex = 0;
	public long keyDelayMillis = 2000L;
	public long lastActionTime = 0;
	
	/**
	 * Field initialisers run after the superclass constructor and before the constructor body, so
	 * menuScreen is already set when the constructor uses it; the cast throws if getContext is not
	 * a MenuScreen.
	 */
	MenuScreen menuScreen = (MenuScreen) this.getContext();
	
	public GameMenu(){
		settings.activateOnShow = true;
		settings.timeout = 80;
		settings.repeating = true;
			
			// Five slots of selection history; -1 marks an empty slot, and the back keys in onTick
			// restore and clear the newest filled slot by scanning from the end.
			menuScreen.choiceLog = new byte[5];
			
			for (int i = 0; i < menuScreen.choiceLog.length; i++) {
				menuScreen.choiceLog[i] = -1;
			}
			
			
			menuScreen.screenState = 0;
			
			resetMenu();
			
			// For the four listed widths exactly six regions are added, five from the matching
			// branch plus the one added for every width; any other width gets only that last one.
			settings.regionCapacity = 6;
			
			// touch regions depend on the screen width
			if (GameMain.screenWidth == 427) {
				addKeyRegion(6,139,45,43,19);
				addKeyRegion(375,139,45,43,17);
				addKeyRegion(355,2,64,64,25);
				addKeyRegion(110,211,54,54,24);
				addKeyRegion(262,208,54,54,18);
			} else if (GameMain.screenWidth == 480) {
				addKeyRegion(13,139,45,43,19);
				addKeyRegion(422,139,45,43,17);
				addKeyRegion(414,2,64,64,25);
				addKeyRegion(129,211,54,54,24);
				addKeyRegion(297,208,54,54,18);
			} else if (GameMain.screenWidth == 533) {
				addKeyRegion(59,139,45,43,19);
				addKeyRegion(428,139,45,43,17);
				addKeyRegion(450,2,64,64,25);
				addKeyRegion(155,211,54,54,24);
				addKeyRegion(315,208,54,54,18);
			} else if (GameMain.screenWidth == 569) {
				addKeyRegion(77,139,45,43,19);
				addKeyRegion(446,139,45,43,17);
				addKeyRegion(490,2,64,64,25);
				addKeyRegion(175,211,54,54,24);
				addKeyRegion(338,208,54,54,18);
			}
			addKeyRegion(1,256,64,64,23);
	}

	@Override
	protected void onFocus(boolean resumed) {
		menuScreen.subScreen.reset();
		lastKeyTime = System.currentTimeMillis();
		
		// A first show builds the list panel animation and fixes both areas: itemArea covers the
		// full screen at offset (20,50), menuArea is a 250x270 box at (19,50) whose height decides
		// how many score rows fit.
		if (!resumed) {
			menuScreen.listPanel = new AnimationController((byte) 1);
			int[] frameSizes = new int[]{46080, 46080, 9225};
			menuScreen.listPanel.loadFrames(frameSizes, 9216);
			menuScreen.itemArea.offsetX = 20;
			menuScreen.itemArea.offsetY = 50;
			menuScreen.itemArea.viewWidth = MenuScreen.screenWidth;
			menuScreen.itemArea.viewHeight = MenuScreen.screenHeight;
			
			menuScreen.menuArea.offsetX = 19;
			menuScreen.menuArea.offsetY = 50;
			menuScreen.menuArea.viewWidth = 250;
			menuScreen.menuArea.viewHeight = 270;
			
			menuScreen.layoutButtons();
			
			
			// The opening note is skipped when the scene is first shown while in the score list
			// (state 1).
			if (SoundController.enabled && menuScreen.screenState != 1) {
				menuScreen.sounds.playNote((byte) 0);
			}
			
		} else {
			
			
			// On resume, sound is silenced in the main list or either submenu if it was switched
			// off, and in states 0 and 8 canvasHelper is set to level 0 when paused or updated
			// otherwise.
			if ((menuScreen.screenState == 0 || menuScreen.screenState == 7 || menuScreen.screenState == 6) && !SoundController.enabled) {
				menuScreen.sounds.silence();
			}
			
			if (menuScreen.screenState == 0 || menuScreen.screenState == 8) {
				if (Config.paused) {
					menuScreen.canvasHelper.setLevel((byte) 0);
				} else {
					menuScreen.canvasHelper.update();
				}
			}
		}

	}

	@Override
	protected void onVisibility(boolean visible) {
		
	}

	/**
	 * Dispatches on screenState; any state without a case, 2 included, draws nothing.
	 */
	public void drawScreen(Painter painter) {
		switch (menuScreen.screenState) {
			case 0:
			case 6:
			case 7:
				menuScreen.drawMenuItems(painter, MenuScreen.firstItem,
						MenuScreen.lastItem, MenuScreen.leftSoftKey,
						MenuScreen.rightSoftKey, (byte) 0);
				if (menuScreen.screenState == 6) {
					String title = MenuScreen.texts[18];
				} else if (menuScreen.screenState == 7) {
					String title = MenuScreen.texts[78];
				}

				break;
			case 1:
				drawMenuList(painter);
				break;
			case 3:
				painter.drawImageRegion(MenuScreen.imgRowSprite, 0, 0, 0, 0, MenuScreen.imgRowSprite.getWidth(), MenuScreen.imgRowSprite.getHeight(), 0, 1);
				menuScreen.drawScrollPanel(painter);
				
				// The bottom-left panel and its label come from one of two panelImage region pairs
				// picked by GameMain.actionPending; state 4 repeats the same pair after its framed
				// panel.
				if (GameMain.actionPending) {
					painter.drawImageRegion(menuScreen.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);

					painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 77, 99, 39, 12, 0, 0);
				} else {
					painter.drawImageRegion(menuScreen.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);

					painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 116, 99, 39, 12, 0, 0);
				}

				break;
			case 4:
				menuScreen.drawFramedScrollPanel(painter);
				
				if (GameMain.actionPending) {
					painter.drawImageRegion(menuScreen.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);

					painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 77, 99, 39, 12, 0, 0);
				} else {
					painter.drawImageRegion(menuScreen.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);

					painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 116, 99, 39, 12, 0, 0);
				}

				break;
			case 5:
			case 9:
				// Prompts 5 and 9 draw the row background and centre the text chosen by choiceA,
				// which is 12 when set by the main list's back key and 29 when set by submenu 6's
				// second item.
				painter.drawImageRegion(MenuScreen.imgRowSprite, 0, 0, 0, 0, MenuScreen.imgRowSprite.getWidth(), MenuScreen.imgRowSprite.getHeight(), 0, 1);
				menuScreen.drawCenteredText(painter, MenuScreen.choiceA, MenuScreen.leftSoftKey, MenuScreen.rightSoftKey, (byte) 0);
				break;
			case 8:
				menuScreen.drawStageSelect(painter, (byte) 6);
		}

	}

	/**
	 * Draws the score table: a centred title, then "label = score" rows for the scroll window,
	 * then scroll markers and the bottom-left panel.
	 */
	public void drawMenuList(Painter painter) {
		painter.drawImageRegion(MenuScreen.imgRowSprite, 0, 0, 0, 0, MenuScreen.imgRowSprite.getWidth(), MenuScreen.imgRowSprite.getHeight(), 0, 1);
		byte mode = MenuScreen.rightSoftKey;
		// Widths are measured on the widest strings the table holds, the label for row 7 and a
		// five-digit score, so every row lines up on one rowX.
		int labelWidth = menuScreen.fontRenderer.measureWidth((MenuScreen.texts[37] + " " + 7).toCharArray(), 1);
		int valueWidth = menuScreen.fontRenderer.measureWidth("99999".toCharArray(), 1);
		int separatorWidth = menuScreen.fontRenderer.measureWidth(" = ".toCharArray(), 1);
		// Shift binds looser than +, so the summed width is halved: viewWidth 250 and widths
		// 90+20+40=150 give rowX = 125 - 75 = 50; unlike titleX, rowX does not add
		// menuArea.offsetX.
		int rowX = (menuScreen.menuArea.viewWidth >> 1) - (labelWidth + valueWidth + separatorWidth >> 1);
		visibleRowCount = 7;
		// Rows that fit = area height / row height, capped at 7: a row height of 30 gives 270/30 =
		// 9, capped to 7 so nothing scrolls; 45 gives 6, leaving one row to scroll.
		rowsFitOnScreen = menuScreen.menuArea.viewHeight
				/ (TextRenderer.lineHeights[1]
						+ menuScreen.fontRenderer.getTopPadding());

		if (rowsFitOnScreen > visibleRowCount) {
			rowsFitOnScreen = visibleRowCount;
		}

		// At most one pending move applies per draw, and scrollIndex stays within 0..7 -
		// rowsFitOnScreen: with 6 rows fitting, down from 0 gives 1, and a further down request
		// keeps it at 1.
		if (scrollDownPending) {
			if (scrollIndex + rowsFitOnScreen >= visibleRowCount) {
				scrollIndex = visibleRowCount - rowsFitOnScreen;
			} else {
				++scrollIndex;
			}

			scrollDownPending = false;
		} else if (scrollUpPending) {
			if (scrollIndex <= 0) {
				scrollIndex = 0;
			} else {
				--scrollIndex;
			}

			scrollUpPending = false;
		}

		firstVisibleIndex = scrollIndex;
		lastVisibleIndex = scrollIndex + rowsFitOnScreen;
		int rowY = menuScreen.menuArea.offsetY;
		
		int titleWidth = menuScreen.fontRenderer.measureWidth(MenuScreen.texts[19].toCharArray(), 1);
		int titleX = menuScreen.menuArea.offsetX + (menuScreen.menuArea.viewWidth >> 1) - (titleWidth >> 1);

		// The title sits at fixed y 13, above the rows, which start at menuArea.offsetY.
		menuScreen.fontRenderer.drawString(MenuScreen.texts[19], titleX, 13, 1, 1, 
				menuScreen.fontRenderer.layoutParams, painter, (byte) 1);

		for (int row = firstVisibleIndex; row < lastVisibleIndex; ++row) {
			String label = MenuScreen.texts[37] + " " + (row + 1);
			menuScreen.fontRenderer.drawString(label, rowX, rowY, 1, 1, 
					menuScreen.fontRenderer.layoutParams, painter, (byte) 1);
			menuScreen.fontRenderer.drawString(" = ", rowX + labelWidth, rowY, 1, 1, 
					menuScreen.fontRenderer.layoutParams, painter, (byte) 1);
			// Scores are indexed by row number, so saveData.scores must hold at least seven
			// entries.
			menuScreen.fontRenderer.drawString("" + menuScreen.saveData.scores[row],
					-(MenuScreen.screenWidth - (rowX + labelWidth + valueWidth + separatorWidth)), rowY, 1, 2, 
					menuScreen.fontRenderer.layoutParams, painter, (byte) 1);
			rowY += TextRenderer.lineHeights[1]
					+ menuScreen.fontRenderer.getTopPadding();
		}

		// scroll arrows
		if (firstVisibleIndex != 0) {
			// The up marker shows only when rows are scrolled off the top, the down marker only
			// while row 7 is not visible; both sit on the line after the last drawn row.
			menuScreen.fontRenderer.drawString("¯", (MenuScreen.screenWidth >> 1) - menuScreen.fontRenderer.measureWidth("¯".toCharArray(), 1), rowY, 0, 1, 
					menuScreen.fontRenderer.layoutParams, painter, (byte) 0);
		}

		if (lastVisibleIndex != visibleRowCount) {
			menuScreen.fontRenderer.drawString("®", MenuScreen.screenWidth >> 1, rowY, 0, 1, 
					menuScreen.fontRenderer.layoutParams, painter, (byte) 0);
		}
		

		// Same panel pair as states 3 and 4, except that choiceA 51 selects a different label
		// source in either variant.
		if (GameMain.actionPending) {
			painter.drawImageRegion(menuScreen.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);
			if (MenuScreen.choiceA == 51) {
				painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 133, 87, 39, 12, 0, 0);
			} else {
				painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 77, 99, 39, 12, 0, 0);
			}
		} else {
			painter.drawImageRegion(menuScreen.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);
			if (MenuScreen.choiceA == 51) {
				painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 38, 99, 39, 12, 0, 0);
			} else {
				painter.drawImageRegion(menuScreen.panelImage, labelX, 289, 116, 99, 39, 12, 0, 0);
			}
		}
	}

	
	@Override
	protected void onTick(int keyCode) {
		
		// Everything below, layoutButtons included, runs only once 600 ms have passed since
		// lastKeyTime.
		if (System.currentTimeMillis() - lastKeyTime >= 600L){
			scrollUpPending = false;
			scrollDownPending = false;

		switch (keyCode) {
		case 15:
		case 27:
			// restore the selection of the previous menu level
			for (int i = menuScreen.choiceLog.length - 1; i >= 0; --i) {
				if (menuScreen.choiceLog[i] != -1) {
					MenuScreen.selectedIndex = menuScreen.choiceLog[i];
					menuScreen.choiceLog[i] = -1;
					break;
				}
			}

			// The restore above runs before this switch, so every back transition keeps the popped
			// selection; with an empty log selectedIndex is left unchanged.
			switch (menuScreen.screenState) {
				case 0:
					// Back from the main list opens prompt 5 (text 12) instead of leaving; only
					// confirming that prompt with key 29 changes the game state.
					menuScreen.screenState = 5;
					MenuScreen.choiceA = 12;
					menuScreen.initButtons((byte) 3, (byte) 2);
					menuScreen.sounds.stopSound(0);

					break;
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// Each of these returns to the main list with items 17 to 22, as resetMenu
					// does, but keeps the restored selectedIndex; the font renderer and score
					// window are reset so a later visit starts at the top.
					menuScreen.fontRenderer.reset();
					clearScrollState();

					if (SoundController.enabled) {
						menuScreen.sounds.playNote((byte) 0);
					}

					menuScreen.screenState = 0;
					MenuScreen.firstItem = 17;
					MenuScreen.lastItem = 22;
					menuScreen.initButtons((byte) 10, (byte) 10);
					boolean soundEnabled = SoundController.enabled;
					break;
				case 8:
					// Stage selection steps back to submenu 7, and prompt 9 below back to submenu
					// 6, each with its two items.
					menuScreen.screenState = 7;
					MenuScreen.firstItem = 40;
					MenuScreen.lastItem = 41;
					menuScreen.initButtons((byte) 1, (byte) 10);

					if (Config.paused) {
						menuScreen.canvasHelper.update();
					}

					if (SoundController.enabled) {
						menuScreen.sounds.playNote((byte) 0);
					}

					break;
				case 9:
					menuScreen.screenState = 6;
					MenuScreen.firstItem = 24;
					MenuScreen.lastItem = 25;
					menuScreen.initButtons((byte) 1, (byte) 10);

					if (SoundController.enabled) {
						menuScreen.sounds.playNote((byte) 0);
					}
					
					break;
				default:
					break;
			}
			break;
			
		case 29:
			// Confirming prompt 9 wipes saveData, writes it with save(false) and returns to
			// submenu 6 on its first item; a save exception is swallowed, so the state change
			// stands either way.
			if (menuScreen.screenState == 9) {
				MenuScreen.selectedIndex = 0;
				menuScreen.screenState = 6;
				MenuScreen.firstItem = 24;
				MenuScreen.lastItem = 25;
				menuScreen.initButtons((byte) 1, (byte) 10);
				menuScreen.saveData.reset();

				if (SoundController.enabled) {
					menuScreen.sounds.playNote((byte) 0);
				}

				try {
					menuScreen.saveData.save(false);
				} catch (Exception e) {
				}
			}
			
			// screenState was already moved off 9 above, so only a confirm in state 5 reaches
			// changeState.
			switch (menuScreen.screenState) {
				case 5:
					GameMain.getInstance().changeState(3);
					break;
				default:
					break;
			}
			break;
		default:
			break;
		}
		
		// Called after each handled tick so the buttons follow the state just chosen.
		menuScreen.layoutButtons();
		
		}
	}

	@Override
	protected void onKeyEvent(int keyCode) {
		// Same 600 ms gate as onTick; unlike onTick this handler never calls layoutButtons.
		if (System.currentTimeMillis() - lastKeyTime >= 600L){
		switch (keyCode) {
		case 1:
		case 18:
			
			// Set in every state, but only drawMenuList, used by state 1, reads it.
			scrollUpPending = true;

			switch (menuScreen.screenState) {

			case 0:
				// The main list wraps through five entries: up from 0 goes to 4, down from 4 goes
				// to 0.
				MenuScreen.selectedIndex--;

				if (MenuScreen.selectedIndex < 0) {
					MenuScreen.selectedIndex = 4;
				}
				break;
			case 3:
			case 4:
				// In the text states the up keys call requestScrollDown and the down keys
				// requestScrollUp.
				menuScreen.fontRenderer.requestScrollDown();
				break;
			case 6:
				// Submenu 6 only moves when continues exceeds 1, and submenu 7 only when musicOn
				// is set; both wrap between items 0 and 1.
				if (menuScreen.saveData.continues > 1) {
					MenuScreen.selectedIndex--;

					if (MenuScreen.selectedIndex < 0) {
						MenuScreen.selectedIndex = 1;
					}
				}
				break;
			case 7:
				if (menuScreen.saveData.musicOn) {
					MenuScreen.selectedIndex--;

					if (MenuScreen.selectedIndex < 0) {
						MenuScreen.selectedIndex = 1;
					}
				}
				break;
			default:
				break;
			}

			break;

		case 2:
		case 20:
			// Left stops at 0 without wrapping.
			if (menuScreen.screenState == 8) {
				MenuScreen.selectedIndex--;

				if (MenuScreen.selectedIndex < 0) {
					MenuScreen.selectedIndex = 0;
				}
			}

			break;
		case 5:
		case 22:
			if (menuScreen.screenState == 8) {
				MenuScreen.selectedIndex++;
				// Right stops at levelCount - 1, where levelCount is continues, or difficulty when
				// levelMode is 0: with levelMode 0 and difficulty 3, index 2 stays at 2.
				byte levelCount = menuScreen.saveData.continues;
				if (MenuScreen.levelMode == 0) {
					levelCount = menuScreen.saveData.difficulty;
				}
				if ((levelCount - 1) < MenuScreen.selectedIndex) {
					MenuScreen.selectedIndex = (byte) (levelCount - 1);
				}
			}

			break;
		case 6:
		case 24:
			
			scrollDownPending = true;

			switch (menuScreen.screenState) {
			case 0:
				MenuScreen.selectedIndex++;

				if (4 < MenuScreen.selectedIndex) {
					MenuScreen.selectedIndex = 0;
				}
				break;
			case 3:
			case 4:
				menuScreen.fontRenderer.requestScrollUp();
				break;
			case 6:
				if (menuScreen.saveData.continues > 1) {
					MenuScreen.selectedIndex++;

					if (1 < MenuScreen.selectedIndex) {
						MenuScreen.selectedIndex = 0;
					}
				}
				break;
			case 7:
				if (menuScreen.saveData.musicOn) {
					MenuScreen.selectedIndex++;

					if (1 < MenuScreen.selectedIndex) {
						MenuScreen.selectedIndex = 0;
					}
				}
				break;
			default:
				break;
			}

			break;

		case 8:
		case 21:

			switch (menuScreen.screenState) {
			case 0:
				menuScreen.recordChoice();

				if (Config.paused) {
					menuScreen.canvasHelper.update();
				}

				// Entries 0 to 4 open submenu 7, submenu 6, the score list, text state 4 and text
				// state 3.
				switch (MenuScreen.selectedIndex) {
				case 0:
					MenuScreen.selectedIndex = 0;
					menuScreen.screenState = 7;
					MenuScreen.firstItem = 40;
					MenuScreen.lastItem = 41;
					menuScreen.initButtons((byte) 1, (byte) 10);
					boolean soundEnabled = SoundController.enabled;
					break;
				case 1:
					MenuScreen.selectedIndex = 0;
					menuScreen.screenState = 6;
					MenuScreen.firstItem = 24;
					MenuScreen.lastItem = 25;
					menuScreen.initButtons((byte) 1, (byte) 10);
					boolean soundOn = SoundController.enabled;
					break;
				case 2:
					// The score list always opens scrolled to the top.
					clearScrollState();
					menuScreen.initButtons((byte) 1, (byte) 10);
					menuScreen.screenState = 1;

					if (SoundController.enabled) {
						menuScreen.sounds.stopSound(0);
					}

					break;
				case 3:
					menuScreen.screenState = 4;
					MenuScreen.titleIndex = 23;
					MenuScreen.choiceA = 30;
					menuScreen.initButtons((byte) 1, (byte) 10);
					// Text state 4 uses title 23 and choiceA 30; entry 4 below opens state 3 with
					// title 21 and choiceA 10; both start scrollY at 30 with a reset font
					// renderer.
					menuScreen.scrollY = 30;
					menuScreen.fontRenderer.reset();
					

					if (SoundController.enabled) {
						menuScreen.sounds.stopSound(0);
					}

					break;
				case 4:
					menuScreen.screenState = 3;
					MenuScreen.titleIndex = 21;
					MenuScreen.choiceA = 10;
					menuScreen.initButtons((byte) 1, (byte) 10);
					menuScreen.fontRenderer.reset();
					statusText = MenuScreen.texts[55] + menuScreen.appName
							+ MenuScreen.texts[56] + menuScreen.appVersion
							+ MenuScreen.texts[57] + menuScreen.appVendor
							+ MenuScreen.texts[58];
					menuScreen.scrollY = 30;

					if (SoundController.enabled) {
						System.out.println("keyreleased about");
						menuScreen.sounds.stopSound(0);
					}

					break;
				default:
					break;
				}
				break;
			case 6:
				switch (MenuScreen.selectedIndex + 0) {
				case 0:
					// Toggling copies the new sound flag into Config.paused and wasEnabled;
					// switching on plays notes 0 and 5, switching off silences.
					SoundController.enabled = !SoundController.enabled;
					Config.paused = SoundController.enabled;
					menuScreen.wasEnabled = SoundController.enabled;
					if (SoundController.enabled) {
						menuScreen.sounds.playNote((byte) 0);
						menuScreen.sounds.playNote((byte) 5);
					} else {
						menuScreen.sounds.silence();
					}

					break;
				case 1:
					// The second item opens prompt 9, confirmed by key 29 or left by a back key to
					// submenu 6.
					menuScreen.screenState = 9;
					MenuScreen.choiceA = 29;
					menuScreen.initButtons((byte) 3, (byte) 2);

					if (SoundController.enabled) {
						menuScreen.sounds.stopSound(0);
					}

					break;
				default:
					break;
				}
				break;
			case 7:
				menuScreen.recordChoice();

				switch (MenuScreen.selectedIndex + 0) {
				case 0:
					// The first item picks levelMode 1, counting stages from continues; the second
					// picks levelMode 0, counting from difficulty.
					MenuScreen.levelMode = 1;
					break;
				case 1:
					MenuScreen.levelMode = 0;
					break;
				default:
					break;
				}

				if (SoundController.enabled) {
					menuScreen.sounds.stopSound(0);
				}

				menuScreen.screenState = 8;
				// With levelMode 0 and difficulty 4, selection opens at index 3.
				byte levelCount = menuScreen.saveData.continues;
				// start the stage selection at the last unlocked level
				MenuScreen.selectedIndex = (byte) ((MenuScreen.levelMode == 0 ? menuScreen.saveData.difficulty
						: levelCount) - 1);
				menuScreen.initButtons((byte) 1, (byte) 10);
				break;
			case 8:
				menuScreen.fontRenderer.reset();

				// Both branches set level selectedIndex + 1; lives is rewritten only when the
				// chosen stage differs from lives - 1: index 2 with lives 5 stores lives 3.
				if (MenuScreen.selectedIndex == menuScreen.saveData.lives - 1) {
					GameScreen3.setLevel((byte) (MenuScreen.selectedIndex + 1));
				} else {
					menuScreen.saveData.lives = (byte) (MenuScreen.selectedIndex + 1);
					GameScreen3.setLevel(menuScreen.saveData.lives);
				}

				// Starting a stage clears the whole choiceLog so no back history carries over, and
				// removes button 21.
				MenuScreen.loadingFlag = true;

				for (int i = 0; i < menuScreen.choiceLog.length; ++i) {
					menuScreen.choiceLog[i] = -1;
				}

				ButtonRegistry.removeById((byte) 21);
				MenuScreen.titleIndex = 10;
				MenuScreen.choiceA = 10;
				menuScreen.initButtons((byte) 10, (byte) 10);

				if (SoundController.enabled) {
					menuScreen.sounds.playNote((byte) 6);
				}
				break;
			default:
				break;
			}

			break;
		case 29:
			// As in onTick, only confirming prompt 9 resets and saves; a confirm in prompt 5 is
			// left to onTick's exit. Save failures are ignored.
			if (menuScreen.screenState == 9) {
				MenuScreen.selectedIndex = 0;
				menuScreen.screenState = 6;
				MenuScreen.firstItem = 24;
				MenuScreen.lastItem = 25;
				menuScreen.initButtons((byte) 1, (byte) 10);
				menuScreen.saveData.reset();

				try {
					menuScreen.saveData.save(false);
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
		
	}
	}

	/**
	 * Puts the main list in its starting shape, first entry selected with items 17 to 22; the
	 * constructor calls it after setting state 0.
	 */
	public void resetMenu() {

		MenuScreen.selectedIndex = 0;
		MenuScreen.firstItem = 17;
		MenuScreen.lastItem = 22;
		menuScreen.initButtons((byte) 10, (byte) 10);
	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onDraw() {
		// Draws into menuScreen's offscreen buffer; loadedFlag is reported once as event 7, then
		// cleared so later frames don't repeat it.
		drawScreen(menuScreen.offscreenBuffer);
			if (MenuScreen.loadedFlag) {
				notifyEvent(7, true);
				MenuScreen.loadedFlag = false;
			}
	}

	/**
	 * visibleRowCount is left alone because drawMenuList sets it to 7 on every call.
	 */
	public void clearScrollState() {
		scrollDownPending = false;
		scrollUpPending = false;
		firstVisibleIndex = 0;
		lastVisibleIndex = 0;
		scrollIndex = 0;
		rowsFitOnScreen = 0;
	}
}
