package unnamed;

/**
 * Menu scene driven by context2.screenState: 0 main list, 1 score list, 3 and 4 scrolling text, 5
 * and 9 centred-text prompts answered with key 29, 6 and 7 two-item submenus, 8 stage selection.
 */
public class GameMenu extends BaseScene implements Drawable
{
	public static int itemXOffsetA = 0;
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
	String statusText;
	int firstVisibleIndex;
	int lastVisibleIndex;
	int scrollIndex;
	int visibleRowCount;
	int rowsFitOnScreen;
	boolean scrollDownPending;
	boolean scrollUpPending;
	/**
	 * Set on focus; keys and ticks are ignored until 600 ms after it.
	 */
	public long lastKeyTime = 0;
	int initialCursorRows = 8;
	int initialCursorIndex = 0;
	public long keyDelayMillis = 2000L;
	public long lastActionTime = 0;
	
	/**
	 * Field initialisers run before the constructor body, so the constructor can already use this.
	 * getContext() must return a MenuScreen or the cast throws ClassCastException.
	 */
	MenuScreen context2 = (MenuScreen) this.getContext();
	
	public GameMenu(){
		settings.soundEnabled = true;
		settings.timeout = 80;
		settings.paused = true;
			
			// Five-slot stack of earlier selections; -1 marks an empty slot. Back keys pop from
			// the highest filled slot.
			context2.choiceLog = new byte[5];
			
			for (int i = 0; i < context2.choiceLog.length; i++) {
				context2.choiceLog[i] = -1;
			}
			
			
			context2.screenState = 0;
			
			resetMenu();
			
			// Five width-specific regions plus the shared one at the end make six. Any other width
			// gets only the shared region.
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
		context2.subScreen.reset();
		lastKeyTime = System.currentTimeMillis();
		
		// First focus builds the panel and layout. A resume only brings sound and music back in
		// line with the settings.
		if (!resumed) {
			context2.listPanel = new AnimationController((byte) 1);
			int[] frameSizes = new int[]{46080, 46080, 9225};
			context2.listPanel.loadFrames(frameSizes, 9216);
			context2.itemArea.offsetX = 20;
			context2.itemArea.offsetY = 50;
			context2.itemArea.viewWidth = MenuScreen.screenWidth;
			context2.itemArea.viewHeight = MenuScreen.screenHeight;
			
			context2.menuArea.offsetX = 19;
			context2.menuArea.offsetY = 50;
			context2.menuArea.viewWidth = 250;
			context2.menuArea.viewHeight = 270;
			
			context2.layoutButtons();
			
			
			if (SoundController.enabled && context2.screenState != 1) {
				context2.sceneLoader.playNote((byte) 0);
			}
			
		} else {
			
			
			if ((context2.screenState == 0 || context2.screenState == 7 || context2.screenState == 6) && !SoundController.enabled) {
				context2.sceneLoader.silence();
			}
			
			byte state = context2.screenState;
			if (context2.screenState == 0 || context2.screenState == 8) {
				if (Config.paused) {
					context2.canvasHelper.setLevel((byte) 0);
				} else {
					context2.canvasHelper.update();
				}
			}
		}

	}

	@Override
	protected void onVisibility(boolean visible) {
		
	}

	public void drawScreen(Painter painter) {
		switch (context2.screenState) {
			case 0:
			case 6:
			case 7:
				context2.drawMenuItems(painter, MenuScreen.firstItem,
						MenuScreen.lastItem, MenuScreen.modeA,
						MenuScreen.modeB, (byte) 0);
				if (context2.screenState == 6) {
					String title = MenuScreen.texts[18];
				} else if (context2.screenState == 7) {
					String title = MenuScreen.texts[78];
				}

				byte state = context2.screenState;
				byte currentState = context2.screenState;
				break;
			case 1:
				drawMenuList(painter);
				break;
			case 3:
				painter.drawImageRegion(MenuScreen.imgRowSprite, 0, 0, 0, 0, MenuScreen.imgRowSprite.getWidth(), MenuScreen.imgRowSprite.getHeight(), 0, 1);
				context2.drawScrollPanel(painter);
				
				if (GameMain.actionPending) {
					painter.drawImageRegion(context2.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);

					painter.drawImageRegion(context2.panelImage, labelX, 289, 77, 99, 39, 12, 0, 0);
				} else {
					painter.drawImageRegion(context2.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);

					painter.drawImageRegion(context2.panelImage, labelX, 289, 116, 99, 39, 12, 0, 0);
				}

				break;
			case 4:
				context2.drawFramedScrollPanel(painter);
				
				if (GameMain.actionPending) {
					painter.drawImageRegion(context2.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);

					painter.drawImageRegion(context2.panelImage, labelX, 289, 77, 99, 39, 12, 0, 0);
				} else {
					painter.drawImageRegion(context2.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);

					painter.drawImageRegion(context2.panelImage, labelX, 289, 116, 99, 39, 12, 0, 0);
				}

				break;
			case 5:
			case 9:
				painter.drawImageRegion(MenuScreen.imgRowSprite, 0, 0, 0, 0, MenuScreen.imgRowSprite.getWidth(), MenuScreen.imgRowSprite.getHeight(), 0, 1);
				context2.drawCenteredText(painter, MenuScreen.choiceA, MenuScreen.modeA, MenuScreen.modeB, (byte) 0);
				break;
			case 8:
				context2.drawStageSelect(painter, (byte) 6);
		}

	}

	public void drawMenuList(Painter painter) {
		painter.drawImageRegion(MenuScreen.imgRowSprite, 0, 0, 0, 0, MenuScreen.imgRowSprite.getWidth(), MenuScreen.imgRowSprite.getHeight(), 0, 1);
		byte mode = MenuScreen.modeB;
		// Measured with row number 7, the last of the 7 rows, so every row shares one column
		// layout.
		int labelWidth = context2.fontRenderer.measureWidth((MenuScreen.texts[37] + " " + 7).toCharArray(), 1);
		int valueWidth = context2.fontRenderer.measureWidth("99999".toCharArray(), 1);
		int separatorWidth = context2.fontRenderer.measureWidth(" = ".toCharArray(), 1);
		// >> binds looser than +, so the whole row width is halved. With width 250 and a row 150
		// wide, rowX = 125 - 75 = 50.
		int rowX = (context2.menuArea.viewWidth >> 1) - (labelWidth + valueWidth + separatorWidth >> 1);
		visibleRowCount = 7;
		// Rows that fit in menuArea, capped at the 7 rows there are. For example, 270 px at 30 px
		// per row gives 9, which is capped to 7.
		rowsFitOnScreen = context2.menuArea.viewHeight
				/ (TextRenderer.lineHeights[1]
						+ context2.fontRenderer.getTopPadding());

		if (rowsFitOnScreen > visibleRowCount) {
			rowsFitOnScreen = visibleRowCount;
		}

		// Pending scroll requests are consumed once per draw. This keeps scrollIndex within
		// 0..visibleRowCount - rowsFitOnScreen.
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
		// Exclusive end. With 5 rows fitting and scrollIndex 2, rows 2..6 are shown.
		lastVisibleIndex = scrollIndex + rowsFitOnScreen;
		int rowY = context2.menuArea.offsetY;
		
		int titleWidth = context2.fontRenderer.measureWidth(MenuScreen.texts[19].toCharArray(), 1);
		int titleX = context2.menuArea.offsetX + (context2.menuArea.viewWidth >> 1) - (titleWidth >> 1);

		context2.fontRenderer.drawString(MenuScreen.texts[19], titleX, 13, 1, 1, 
				context2.fontRenderer.layoutParams, painter, (byte) 1);

		for (int row = firstVisibleIndex; row < lastVisibleIndex; ++row) {
			String label = MenuScreen.texts[37] + " " + (row + 1);
			context2.fontRenderer.drawString(label, rowX, rowY, 1, 1, 
					context2.fontRenderer.layoutParams, painter, (byte) 1);
			context2.fontRenderer.drawString(" = ", rowX + labelWidth, rowY, 1, 1, 
					context2.fontRenderer.layoutParams, painter, (byte) 1);
			// saveData.scores needs at least visibleRowCount (7) entries.
			context2.fontRenderer.drawString("" + context2.saveData.scores[row],
					-(MenuScreen.screenWidth - (rowX + labelWidth + valueWidth + separatorWidth)), rowY, 1, 2, 
					context2.fontRenderer.layoutParams, painter, (byte) 1);
			rowY += TextRenderer.lineHeights[1]
					+ context2.fontRenderer.getTopPadding();
		}

		// scroll arrows
		if (firstVisibleIndex != 0) {
			// Drawn only when rows above are hidden, ending at the centre; the down arrow below
			// starts there.
			context2.fontRenderer.drawString("¯", (MenuScreen.screenWidth >> 1) - context2.fontRenderer.measureWidth("¯".toCharArray(), 1), rowY, 0, 1, 
					context2.fontRenderer.layoutParams, painter, (byte) 0);
		}

		// Shown while rows below the visible range remain.
		if (lastVisibleIndex != visibleRowCount) {
			context2.fontRenderer.drawString("®", MenuScreen.screenWidth >> 1, rowY, 0, 1, 
					context2.fontRenderer.layoutParams, painter, (byte) 0);
		}
		

		if (GameMain.actionPending) {
			painter.drawImageRegion(context2.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);
			if (MenuScreen.choiceA == 51) {
				painter.drawImageRegion(context2.panelImage, labelX, 289, 133, 87, 39, 12, 0, 0);
			} else {
				painter.drawImageRegion(context2.panelImage, labelX, 289, 77, 99, 39, 12, 0, 0);
			}
		} else {
			painter.drawImageRegion(context2.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);
			if (MenuScreen.choiceA == 51) {
				painter.drawImageRegion(context2.panelImage, labelX, 289, 38, 99, 39, 12, 0, 0);
			} else {
				painter.drawImageRegion(context2.panelImage, labelX, 289, 116, 99, 39, 12, 0, 0);
			}
		}
	}

	
	@Override
	protected void onTick(int keyCode) {
		
		// Input is ignored until 600 ms after focus. After that, every tick also drops pending
		// scroll requests.
		if (System.currentTimeMillis() - lastKeyTime >= 600L){
			scrollUpPending = false;
			scrollDownPending = false;

		switch (keyCode) {
		case 15:
		case 27:
			// restore the selection of the previous menu level
			for (int i = context2.choiceLog.length - 1; i >= 0; --i) {
				if (context2.choiceLog[i] != -1) {
					MenuScreen.selectedIndex = context2.choiceLog[i];
					context2.choiceLog[i] = -1;
					break;
				}
			}

			// Back transitions: 0 goes to prompt 5, 8 to 7, 9 to 6, and the rest return to the
			// main list.
			switch (context2.screenState) {
				case 0:
					context2.screenState = 5;
					MenuScreen.choiceA = 12;
					context2.initButtons((byte) 3, (byte) 2);
					context2.sceneLoader.stopSound(0);

					break;
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					context2.fontRenderer.reset();
					clearScrollState();

					if (SoundController.enabled) {
						byte state = context2.screenState;
						context2.sceneLoader.playNote((byte) 0);
					}

					// Same item range and buttons as resetMenu, but selectedIndex keeps the value
					// restored above.
					context2.screenState = 0;
					MenuScreen.firstItem = 17;
					MenuScreen.lastItem = 22;
					context2.initButtons((byte) 10, (byte) 10);
					boolean soundEnabled = SoundController.enabled;
					break;
				case 8:
					context2.screenState = 7;
					MenuScreen.firstItem = 40;
					MenuScreen.lastItem = 41;
					context2.initButtons((byte) 1, (byte) 10);

					if (Config.paused) {
						context2.canvasHelper.update();
					}

					if (SoundController.enabled) {
						context2.sceneLoader.playNote((byte) 0);
					}

					break;
				case 9:
					context2.screenState = 6;
					MenuScreen.firstItem = 24;
					MenuScreen.lastItem = 25;
					context2.initButtons((byte) 1, (byte) 10);

					if (SoundController.enabled) {
						context2.sceneLoader.playNote((byte) 0);
					}
					
					break;
				default:
					break;
			}
			break;
			
		case 29:
			// Confirming prompt 9 wipes and rewrites the save data. A failed save is ignored and
			// the menu stays in state 6.
			if (context2.screenState == 9) {
				MenuScreen.selectedIndex = 0;
				context2.screenState = 6;
				MenuScreen.firstItem = 24;
				MenuScreen.lastItem = 25;
				context2.initButtons((byte) 1, (byte) 10);
				context2.saveData.reset();

				if (SoundController.enabled) {
					context2.sceneLoader.playNote((byte) 0);
				}

				try {
					context2.saveData.save(false);
				} catch (Exception e) {
				}
			}
			
			// menuState was already moved off 9 above, so only a confirm in state 5 reaches
			// changeState.
			switch (context2.screenState) {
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
		
		// Runs after every tick past the delay, whatever the key.
		context2.layoutButtons();
		
		}
	}

	@Override
	protected void onKeyEvent(int keyCode) {
		// Same 600 ms focus delay as onTick.
		if (System.currentTimeMillis() - lastKeyTime >= 600L){
		switch (keyCode) {
		case 1:
		case 18:
			
			// Set in every state. Only drawMenuList consumes it; otherwise onTick clears it.
			scrollUpPending = true;

			switch (context2.screenState) {

			case 0:
				// Five main items, 0..4, wrapping at both ends.
				MenuScreen.selectedIndex--;

				if (MenuScreen.selectedIndex < 0) {
					MenuScreen.selectedIndex = 4;
				}
				break;
			case 3:
			case 4:
				context2.fontRenderer.requestScrollDown();
				break;
			case 6:
				// The two items only cycle once more than one level is unlocked.
				if (context2.saveData.continues > 1) {
					MenuScreen.selectedIndex--;

					if (MenuScreen.selectedIndex < 0) {
						MenuScreen.selectedIndex = 1;
					}
				}
				break;
			case 7:
				if (context2.saveData.musicOn) {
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
			// Stage selection clamps at 0 instead of wrapping.
			if (context2.screenState == 8) {
				MenuScreen.selectedIndex--;

				if (MenuScreen.selectedIndex < 0) {
					MenuScreen.selectedIndex = 0;
				}
			}

			break;
		case 5:
		case 22:
			if (context2.screenState == 8) {
				MenuScreen.selectedIndex++;
				// The upper bound is the unlocked count for the chosen mode; levelMode 0 uses
				// extraUnlockedLevels. With 4 unlocked, the index stops at 3.
				byte levelCount = context2.saveData.continues;
				if (MenuScreen.levelMode == 0) {
					levelCount = context2.saveData.difficulty;
				}
				if ((levelCount - 1) < MenuScreen.selectedIndex) {
					MenuScreen.selectedIndex = (byte) (levelCount - 1);
				}
			}

			break;
		case 6:
		case 24:
			
			scrollDownPending = true;

			switch (context2.screenState) {
			case 0:
				MenuScreen.selectedIndex++;

				if (4 < MenuScreen.selectedIndex) {
					MenuScreen.selectedIndex = 0;
				}
				break;
			case 3:
			case 4:
				context2.fontRenderer.requestScrollUp();
				break;
			case 6:
				if (context2.saveData.continues > 1) {
					MenuScreen.selectedIndex++;

					if (1 < MenuScreen.selectedIndex) {
						MenuScreen.selectedIndex = 0;
					}
				}
				break;
			case 7:
				if (context2.saveData.musicOn) {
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

			switch (context2.screenState) {
			case 0:
				context2.recordChoice();

				if (Config.paused) {
					context2.canvasHelper.update();
				}

				// Main items: 0 opens submenu 7, 1 opens submenu 6, 2 the score list, and 3 and 4
				// the scrolling text states 4 and 3.
				switch (MenuScreen.selectedIndex) {
				case 0:
					MenuScreen.selectedIndex = 0;
					context2.screenState = 7;
					MenuScreen.firstItem = 40;
					MenuScreen.lastItem = 41;
					context2.initButtons((byte) 1, (byte) 10);
					boolean soundEnabled = SoundController.enabled;
					break;
				case 1:
					MenuScreen.selectedIndex = 0;
					context2.screenState = 6;
					MenuScreen.firstItem = 24;
					MenuScreen.lastItem = 25;
					context2.initButtons((byte) 1, (byte) 10);
					boolean soundOn = SoundController.enabled;
					break;
				case 2:
					clearScrollState();
					context2.initButtons((byte) 1, (byte) 10);
					context2.screenState = 1;

					if (SoundController.enabled) {
						context2.sceneLoader.stopSound(0);
					}

					break;
				case 3:
					context2.screenState = 4;
					MenuScreen.choiceE = 23;
					MenuScreen.choiceA = 30;
					context2.initButtons((byte) 1, (byte) 10);
					// Text restarts from scrollY 30 after the renderer reset.
					context2.scrollY = 30;
					context2.fontRenderer.reset();
					

					if (SoundController.enabled) {
						context2.sceneLoader.stopSound(0);
					}

					break;
				case 4:
					context2.screenState = 3;
					MenuScreen.choiceE = 21;
					MenuScreen.choiceA = 10;
					context2.initButtons((byte) 1, (byte) 10);
					context2.fontRenderer.reset();
					statusText = MenuScreen.texts[55] + context2.labelA
							+ MenuScreen.texts[56] + context2.labelB
							+ MenuScreen.texts[57] + context2.labelC
							+ MenuScreen.texts[58];
					context2.scrollY = 30;

					if (SoundController.enabled) {
						System.out.println("keyreleased about");
						context2.sceneLoader.stopSound(0);
					}

					break;
				default:
					break;
				}
				break;
			case 6:
				switch (MenuScreen.selectedIndex + 0) {
				case 0:
					SoundController.enabled = !SoundController.enabled;
					// After a toggle, Config.paused always mirrors the sound flag.
					Config.paused = SoundController.enabled;
					context2.wasEnabled = SoundController.enabled;
					if (SoundController.enabled) {
						context2.sceneLoader.playNote((byte) 0);
						context2.sceneLoader.playNote((byte) 5);
					} else {
						context2.sceneLoader.silence();
					}

					break;
				case 1:
					context2.screenState = 9;
					MenuScreen.choiceA = 29;
					context2.initButtons((byte) 3, (byte) 2);

					if (SoundController.enabled) {
						context2.sceneLoader.stopSound(0);
					}

					break;
				default:
					break;
				}
				break;
			case 7:
				context2.recordChoice();

				switch (MenuScreen.selectedIndex + 0) {
				case 0:
					// Item 0 picks levelMode 1 and item 1 picks levelMode 0. Mode 0 is bounded by
					// extraUnlockedLevels.
					MenuScreen.levelMode = 1;
					break;
				case 1:
					MenuScreen.levelMode = 0;
					break;
				default:
					break;
				}

				if (SoundController.enabled) {
					context2.sceneLoader.stopSound(0);
				}

				context2.screenState = 8;
				// With levelMode 1 and 3 unlocked levels, the selection starts at index 2, which
				// is level 3.
				byte levelCount = context2.saveData.continues;
				// start the stage selection at the last unlocked level
				MenuScreen.selectedIndex = (byte) ((MenuScreen.levelMode == 0 ? context2.saveData.difficulty
						: levelCount) - 1);
				context2.initButtons((byte) 1, (byte) 10);
				break;
			case 8:
				context2.fontRenderer.reset();

				// Levels are 1-based and selectedIndex is 0-based. currentLevel is only rewritten
				// when a different level is picked; both paths start level selectedIndex + 1.
				if (MenuScreen.selectedIndex == context2.saveData.lives - 1) {
					GameScreen3.setLevel((byte) (MenuScreen.selectedIndex + 1));
				} else {
					context2.saveData.lives = (byte) (MenuScreen.selectedIndex + 1);
					GameScreen3.setLevel(context2.saveData.lives);
				}

				MenuScreen.loadingFlag = true;

				// History is cleared so a later return to the menu has nothing to restore.
				for (int i = 0; i < context2.choiceLog.length; ++i) {
					context2.choiceLog[i] = -1;
				}

				ButtonRegistry.removeById((byte) 21);
				MenuScreen.choiceE = 10;
				MenuScreen.choiceA = 10;
				context2.initButtons((byte) 10, (byte) 10);

				if (SoundController.enabled) {
					context2.sceneLoader.playNote((byte) 6);
				}
				break;
			default:
				break;
			}

			break;
		case 29:
			// As in onTick, only confirming prompt 9 resets and saves; a confirm in prompt 5 is
			// left to onTick's exit. Save failures are ignored.
			if (context2.screenState == 9) {
				MenuScreen.selectedIndex = 0;
				context2.screenState = 6;
				MenuScreen.firstItem = 24;
				MenuScreen.lastItem = 25;
				context2.initButtons((byte) 1, (byte) 10);
				context2.saveData.reset();

				try {
					context2.saveData.save(false);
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
	 * Main list: items 17..22 with the first one selected.
	 */
	public void resetMenu() {

		MenuScreen.selectedIndex = 0;
		MenuScreen.firstItem = 17;
		MenuScreen.lastItem = 22;
		context2.initButtons((byte) 10, (byte) 10);
	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onDraw() {
		drawScreen(context2.offscreenBuffer);
			// One-shot: the flag is cleared so event 7 fires once each time it is set.
			if (MenuScreen.loadedFlag) {
				notifyEvent(7, true);
				MenuScreen.loadedFlag = false;
			}
	}

	/**
	 * drawMenuList recomputes rowsFitOnScreen and the visible range, so these zeros only last
	 * until the next list draw. visibleRowCount is left alone.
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
