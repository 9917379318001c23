/*
 * Draws the game's menu screens into a Painter and registers the touch areas that go with them.
 * These include centred text pages, a stage-select map, lists of entries, a popup dialog,
 * scrolling pages and soft keys. initScreen must run first: it creates the text renderer, loads
 * the string table chosen from the Language property and allocates menuButtons; loadImages then
 * fills the image fields the draw methods read. Drawing and layout share state: screenState, the
 * static firstItem/lastItem/selectedIndex range, levelMode, saveData, and GameMain.screenWidth,
 * which picks per-width coordinate tables. Touches come back through selectAt, which maps a point
 * to selectedIndex using the areas built by layoutButtons or layoutMenuButtons.
 */
package unnamed;

import Project.BenMIDlet;

import java.util.Random;

public class MenuScreen extends Screen implements CellTables {

    public boolean pendingRedraw;
    /**
     * Copy of Config.paused, taken by drawLoadingText when it updates canvasHelper while paused.
     */
    public boolean wasEnabled;
    public DataReader sceneRecord;
    public Painter offscreenBuffer;
    public TextRenderer fontRenderer;
    public int stringCount;
    public Config canvasHelper;
    public SoundController sounds;
    public Screen subScreen;
    public SaveSlot saveData;
    /**
     * Highlighted entry, counted from firstItem rather than as a text id; it is static, so every
     * MenuScreen shares it. drawMenuItems sets it to -1 in state 11 until a touch sets
     * hasSelection, so that no row matches.
     */
    public static byte selectedIndex;
    /**
     * Text ids of the current soft keys, recorded by initButtons; the value 10 means the key has
     * no touch area.
     */
    public static byte leftSoftKey;
    public static byte rightSoftKey;
    /**
     * In drawMenuItems it selects the backdrop and the row style: states 0, 6 and 7 draw frame
     * strips, and other states draw centred panel buttons only while a dialog is open. In
     * layoutButtons it picks the touch-area table.
     */
    public byte screenState;
    /**
     * Inclusive text-id range of the visible entries; lastItem - firstItem + 1 is the entry count
     * used for layout, drawing and hit testing.
     */
    public static byte firstItem;
    public static byte lastItem;
    /**
     * Slots holding -1 are free; recordChoice writes selectedIndex into the first of them.
     */
    public byte[] choiceLog;
    /**
     * Stage-map mode: 0 counts open stages from saveData.difficulty and 1 counts them from
     * saveData.continues, both when drawing and when laying out touch cells.
     */
    public static byte levelMode;
    public static byte choiceA;
    public static byte choiceB;
    public static byte savedLeftKey;
    public static byte savedRightKey;
    public static byte titleIndex;
    public ImageHolder spriteCurrent;
    public ImageHolder spriteScroll;
    public ImageHolder spriteBack;
    public ImageHolder spriteNormalA;
    public ImageHolder spriteNormalB;
    public ImageHolder spriteNormalC;
    public ImageHolder spriteNormalD;
    public ImageHolder spriteNormalE;
    public ImageHolder spriteNormalF;
    public ImageHolder spriteAltA;
    public ImageHolder spriteAltB;
    public ImageHolder panelImage;
    public ImageHolder spriteTitle;
    public ImageHolder spriteCursor;
    public ImageHolder spriteLoading;
    public ImageHolder spriteExtra;
    public ImageHolder spriteFrameA;
    /**
     * Static, but unlike backdropImage it is recreated on every loadImages call.
     */
    public static ImageHolder imgRowSprite;
    public ViewConfig menuArea;
    public boolean hasSelection;
    /**
     * Cycles 0..2, advancing once per drawStageSelect call, and picks which of the three selection
     * regions of tileImage surrounds the selected stage.
     */
    private byte animFrame;
    /**
     * Cycles 0..6 per stage-map frame; multiplied by 68, it picks the column of the 68-pixel icon
     * strip drawn on open stages.
     */
    private byte animIndex;
    /**
     * Per-width x positions of the seven stage tiles, chosen in drawStageSelect. It is left
     * unchanged when GameMain.screenWidth is none of 427, 480, 533 or 569.
     */
    public short[] columnX;
    /**
     * Per-width {x, y, w, h} stage cells chosen by layoutButtons. The same four widths are
     * recognised as for columnX.
     */
    public int[][] buttonTable;
    /**
     * Frame of the strip-style list: drawMenuItems offsets each entry from its offsetX and offsetY
     * and, for placement 0, centres the block of rows in its height.
     */
    public ViewConfig itemArea;
    public String appName;
    public String appVersion;
    public String appVendor;
    /**
     * Shared string table indexed by text id and filled by loadStrings; draw methods index it
     * directly, so every id they use must be below stringCount.
     */
    public static String[] texts;
    public boolean drawn;
    /**
     * Its frameSet supplies the tiles, cap and level drawn behind each strip entry. drawMenuItems
     * resets its state to animState 2, frame 0 before each entry.
     */
    public AnimationController listPanel;
    public ImageHolder softKeyImage;
    public ImageHolder topBorder;
    public ImageHolder bottomBorder;
    /**
     * Touch areas of the visible entries, indexed like selectedIndex and sized by buttonCount in
     * initScreen. Every slot up to lastItem - firstItem must be filled before selectAt runs.
     */
    public TouchArea[] menuButtons;
    /**
     * These three images are loaded once and shared by all instances; loadImages creates them only
     * while they are null.
     */
    public static ImageHolder backdropImage;
    public static ImageHolder tileImage;
    public static ImageHolder iconImage;
    /**
     * Capacity of menuButtons. layoutMenuButtons fills up to entry count + 2 slots and
     * layoutButtons up to 7.
     */
    int buttonCount = 10;
    /**
     * Top of the first row for panel-style drawing, recomputed on each drawMenuItems call from the
     * placement argument.
     */
    public static int menuTop;
    public static int screenWidth;
    public static int screenHeight;
    public long startTime = 0L;
    public long lastTime = 0L;
    public long currentTime = 0L;
    StringBuffer textBuffer = new StringBuffer();
    /**
     * Style byte passed to drawMenuEntry: 1 normally, and 0 for the selected entry once
     * hasSelection is set.
     */
    byte textStyle;
    /**
     * Soft-key areas made by initButtons; a slot stays null when its key id is 10.
     */
    public static TouchArea[] buttons;
    public static Random random = new Random();
    public int contentX;
    /**
     * Set by drawMenuItems in state 11 and cleared at the end of the same call, so it lasts for
     * one frame.
     */
    boolean dialogOpen;
    public static boolean debugFlag = false;
    public static byte defaultCount = 3;
    public static boolean loadingFlag = false;
    /** frames drawn with the loading overlay; picks its dots */
    private int loadingDots;
    /**
     * Set once the loading overlay in drawStageSelect has been drawn.
     */
    public static boolean loadedFlag = false;
    /**
     * Page origin for the scroll panels; both panels clamp it each frame and drawTitleBar
     * overwrites it with 150.
     */
    public int scrollX = 20;
    public int scrollY = 145;
    /**
     * Position of the scroll-bar track image; the thumb below stays at thumbX and gets its y from
     * scrollY.
     */
    public int trackX = 302;
    public int trackY = 30;
    public int thumbX = 304;
    public int thumbY = 35;

    public MenuScreen() {
    }

    /**
     * Selects the menu entry whose touch area contains the given point.
     */
    public void selectAt(int x, int y) {
        // Tests entries 0 to lastItem - firstItem in order, so the lowest index wins where areas
        // overlap. When no area matches, selectedIndex and hasSelection keep their old values;
        // with an empty range (lastItem -1) the loop never runs.
        int index = 0;

        for (int lastIndex = lastItem - firstItem; index <= lastIndex; ++index) {
            if (menuButtons[index].contains(x, y)) {
                selectedIndex = (byte) index;
                this.hasSelection = true;
                break;
            }
        }

    }

    /**
     * Draws a text block inside a fixed view area, followed by the soft keys.
     */
    public void drawCenteredText(Painter g, byte textIndex, byte leftKey, byte rightKey, byte placement) {
        // Fixed frame at (19, 50), 236 pixels high, 210 pixels wide on a 427-pixel screen and 308
        // wide otherwise.
        ViewConfig view = new ViewConfig();
        view.offsetX = 19;
        view.offsetY = 50;

        if (GameMain.screenWidth == 427)
            view.viewWidth = 210;
        else
            view.viewWidth = 308;

        view.viewHeight = 236;

        int y = 0;
        if (placement == 1) {
            // Centres one line in the 236-pixel view, since subtraction is applied before the
            // shift; with a line height of 20 the text starts at 108. For other placement values it
            // stays at 0.
            y = view.viewHeight - fontRenderer.getLineHeight(1) >> 1;
        } else if (placement == 0) {
            // Placement 0 starts the text one font-0 line above the view's midpoint; with
            // lineHeights[0] of 20 that is 118 - 20 = 98.
            y = (view.viewHeight >> 1) - TextRenderer.lineHeights[0];
        }

        fontRenderer.drawString("" + texts[textIndex], view.offsetX, y, 1, 1, view, g, (byte) 0);
        // Soft keys are drawn after the text so they lie over it.
        drawSoftKeys(g, leftKey, rightKey);
    }

    /**
     * Draws a horizontal strip of animation frames wide enough to cover the given width
     * and returns the frame box used.
     */
    public Rect3 drawTiledStrip(Painter painter, String label, int x, int y, int barWidth) {
        Rect3 r = new Rect3();
        // The fresh Rect3 is replaced at once by the box of frame 2 in the panel's current anim
        // state; its width is the step between tiles.
        r = listPanel.frameSet.getFrameBox(listPanel.state.animState, 0, 2);

        int tw = r.width;
        // One tile more than the number of whole tiles covers the remainder. For example, barWidth
        // 130 with 20-pixel tiles gives 6 + 1 = 7 tiles, spanning 140 pixels, and the cap frame 1
        // is then drawn at x + 140.
        int frames = barWidth / tw;
        int tiles = frames + 1;

        for (int i = 0; i < tiles; i++) {
            listPanel.frameSet.drawFrame(painter, x, y, listPanel.state.animState, 0, 2, false, 2, true, true);
            x += tw;
        }

        listPanel.frameSet.drawFrame(painter, x, y, listPanel.state.animState, 0, 1, false, 2, true, true);

        // The box is moved down 4 before it is returned; drawMenuEntry adds box.y to the text's y.
        r.y = r.y + 4;
        return r;
    }

    /**
     * Records the soft keys and rebuilds their touch areas (ids 27 and 29). The old ones are
     * removed first, so repeated calls don't stack areas. When GameScreen3.state is 7, no areas
     * are made and the buttons array keeps its previous contents.
     */
    public void initButtons(byte leftKey, byte rightKey) {
        leftSoftKey = leftKey;
        rightSoftKey = rightKey;
        ButtonRegistry.removeById((byte) 27);
        ButtonRegistry.removeById((byte) 29);
        if (GameScreen3.state != 7) {
            buttons = new TouchArea[2];
            // Key id 10 means no key: its slot stays null and nothing is registered. Each real key
            // gets an 80x50 area in a bottom corner.
            if (leftKey != 10) {
                buttons[0] = TouchArea.createArea((byte) 27, 0, screenHeight - 50, 80, 50);
                ButtonRegistry.addArea(buttons[0]);
            }

            if (rightKey != 10) {
                buttons[1] = TouchArea.createArea((byte) 29, screenWidth - 80, screenHeight - 50, 80, 50);
                ButtonRegistry.addArea(buttons[1]);
            }
        }

    }

    /**
     * Clears the screen and draws the loading text.
     */
    public void drawLoadingText(Painter g) {
        // Marks that a frame has been produced.
        this.drawn = true;
        if (Config.paused) {
            this.canvasHelper.update();
            this.wasEnabled = Config.paused;
        }

        g.fillOrDrawRect(0, 0, screenWidth, screenHeight, 0, true);
        // Text 27 goes on a full clear in colour 0, lifted by getScrollStep above the vertical
        // centre.
        fontRenderer.drawString(texts[27], 0, (screenHeight >> 1) - fontRenderer.getScrollStep(), 1, 4, fontRenderer.layoutParams, g, (byte) 0);
    }

    /**
     * Draws the level select screen.
     *
     * @param g     target painter
     * @param stage 6 selects the alternative label in the bottom panel
     */
    public void drawStageSelect(Painter g, byte stage) {

        // Seven tile x positions for each supported width, where index i is stage i + 1. They
        // equal the x values of the stage cells in layoutButtons, so the two tables must change
        // together.
        short[] columnXbig = new short[]{93, 118, 194, 269, 322, 259, 190};
        short[] columnXmedium = new short[]{109, 143, 219, 299, 362, 294, 210};
        short[] columnXsmall = new short[]{132, 165, 244, 325, 382, 318, 238};
        short[] columnXcompact = new short[]{150, 180, 260, 344, 404, 335, 255};

        if (GameMain.screenWidth == 427) {
            this.columnX = columnXbig;
        } else if (GameMain.screenWidth == 480) {
            this.columnX = columnXmedium;
        } else if (GameMain.screenWidth == 533) {
            this.columnX = columnXsmall;
        } else if (GameMain.screenWidth == 569) {
            this.columnX = columnXcompact;
        }

        // tile regions: 0-2 selection animation, 3 open, 4 locked, 5 inner highlight
        short[] heightListA = new short[]{209, 140, 123, 101, 60, 36, 35};
        // heightListA holds the y of each stage tile, paired with columnX. The other four arrays
        // give source x, y, width and height in tileImage for regions 0..5.
        short[] xListA = new short[]{91, 53, 0, 54, 14, 91};
        short[] yListA = new short[]{43, 0, 0, 56, 65, 1};
        short[] widthListB = new short[]{39, 38, 53, 40, 40, 42};
        short[] heightListB = new short[]{44, 56, 65, 40, 40, 42};

        // Number of open stages: continues, or difficulty when levelMode is 0. Stages 1 to that
        // count are drawn open.
        byte stageOpenCount = saveData.continues;

        if (levelMode == 0) {
            stageOpenCount = saveData.difficulty;
        }

        g.fillOrDrawRect(0, 0, screenWidth, screenHeight, 0, true);
        // Backdrop centred horizontally over a full clear.
        g.drawImageRegion(backdropImage, (screenWidth - backdropImage.getWidth()) >> 1, 0, 0, 0, backdropImage.getWidth(), backdropImage.getHeight(), 0, 0);

        // Every stage first gets the locked region 4 (40x40). Tile x is moved left by half the
        // amount the backdrop is wider than the screen, matching its centring; a 480-wide backdrop
        // on a 427 screen shifts tiles 26 left.
        for (byte i = 0; i < 7; i++) {
            if (GameMain.screenWidth == 427) {
                g.drawImageRegion(tileImage, columnX[i] - (backdropImage.getWidth() - MenuScreen.screenWidth >> 1), heightListA[i], xListA[4], yListA[4], widthListB[4], heightListB[4], 0, 1);
            } else {
                g.drawImageRegion(tileImage, columnX[i] - (backdropImage.getWidth() - MenuScreen.screenWidth >> 1), heightListA[i], xListA[4], yListA[4], widthListB[4], heightListB[4], 0, 1);
            }
        }

        // open stages
        for (byte i = 0; i < stageOpenCount; i++) {
            // Each region is centred on the 40x40 cell by subtracting half its size difference;
            // region 3 is also 40x40, so it gets no offset. The selected-stage frames drawn next
            // use the same rule: region 2 (53x65) shifts 6 left and 12 up, and region 5 (42x42)
            // shifts 1 each way. selectedIndex must be 0..6 to index these tables.
            g.drawImageRegion(tileImage, columnX[i] - (backdropImage.getWidth() - MenuScreen.screenWidth >> 1) - (widthListB[3] - widthListB[4] >> 1), heightListA[i] - (heightListB[3] - heightListB[4] >> 1), xListA[3], yListA[3], widthListB[3], heightListB[3], 0, 1);
        }

        // selected stage
        g.drawImageRegion(tileImage, columnX[selectedIndex] - (backdropImage.getWidth() - MenuScreen.screenWidth >> 1) - (widthListB[this.animFrame] - widthListB[4] >> 1), heightListA[selectedIndex] - (heightListB[this.animFrame] - heightListB[4] >> 1), xListA[animFrame], yListA[animFrame], widthListB[animFrame], heightListB[animFrame], 0, 1);

        // inside of the selected stage
        g.drawImageRegion(tileImage, columnX[selectedIndex] - (backdropImage.getWidth() - MenuScreen.screenWidth >> 1) - (widthListB[5] - widthListB[4] >> 1), heightListA[selectedIndex] - (heightListB[5] - heightListB[4] >> 1), xListA[5], yListA[5], widthListB[5], heightListB[5], 0, 1);

        // stage numbers on the open, unselected stages
        for (byte i = 0; i < stageOpenCount; i++) {
            // The selected stage shows its number only in the footer. Each other open stage gets
            // the current 68x68 icon frame, 14 pixels up and left of the tile, plus its 1-based
            // number.
            if (i != selectedIndex) {
                g.drawImageRegion(iconImage, (columnX[i]) - 14, (heightListA[i]) - 14, (animIndex * 68), 0, 68, 68, 0, 1);
                String number = "" + (i + 1);
                int numberWidth = fontRenderer.measureWidth(number.toCharArray(), 1);
                int numberHeight = fontRenderer.getLineHeight(1);
                // The number is centred in the 40x40 cell: a 10-pixel-wide number with a 20-pixel
                // line is drawn at x + 15, y + 10.
                fontRenderer.drawString(number, columnX[i] + ((widthListB[4] - numberWidth) >> 1), heightListA[i] + ((heightListB[4] - numberHeight) >> 1), 1, 1, fontRenderer.layoutParams, g, (byte) 0);
            }
        }

        //animation
        animFrame++;
        // Both counters advance once per call, so the animation speed follows the frame rate.
        if (animFrame >= 3) {
            animFrame = 0;
        }
        animIndex++;
        if (animIndex >= 7) {
            animIndex = 0;
        }

        //header
        g.fillOrDrawRect(0, 0, screenWidth, (this.fontRenderer.getLineHeight(1) << 1) - 10, 0, true);
        // Header band two font-1 lines high, less 10, with text 54 centred horizontally half a
        // line down.
        this.fontRenderer.drawString(texts[54], (screenWidth - fontRenderer.measureWidth(texts[54].toCharArray(), 1)) >> 1, this.fontRenderer.getLineHeight(1) >> 1, 1, 1, fontRenderer.layoutParams, g, (byte) 0);

        //footer with the selected stage number
        String footer = texts[37] + " " + (selectedIndex + 1);
        int footerTop = screenHeight - fontRenderer.getLineHeight(0) - (fontRenderer.getLineHeight(1) << 1) - fontRenderer.getLineHeight(1);
        int footerHeight = fontRenderer.getLineHeight(0) + (fontRenderer.getLineHeight(1) << 1);
        g.fillOrDrawRect(0, footerTop, screenWidth, fontRenderer.getLineHeight(1) + footerHeight, 0, true);
        this.fontRenderer.drawString(footer, (screenWidth - fontRenderer.measureWidth(footer.toCharArray(), 1)) >> 1, screenHeight - fontRenderer.getLineHeight(0) - (fontRenderer.getLineHeight(1) << 1), 1, 1, fontRenderer.layoutParams, g, (byte) 1);

        //GREEN OUTLINE
        g.fillOrDrawRect(((screenWidth - fontRenderer.measureWidth(footer.toCharArray(), 1)) >> 1) - 4, screenHeight - fontRenderer.getLineHeight(0) - (fontRenderer.getLineHeight(1) << 1) - 2, fontRenderer.measureWidth(footer.toCharArray(), 1) + 8, fontRenderer.getLineHeight(1) + 4, 0xff00, false);

        // GameMain.actionPending picks the pressed or released menu-button image at (0, 259);
        // stage 6 picks another label region at GameMenu.labelX.
        if (GameMain.actionPending) {
            //menu button
            g.drawImageRegion(this.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);
            if (stage == 6) {
                g.drawImageRegion(this.panelImage, GameMenu.labelX, 289, 77, 99, 39, 12, 0, 0);
            } else {
                g.drawImageRegion(this.panelImage, GameMenu.labelX, 289, 133, 87, 39, 12, 0, 0);
            }
        } else {
            //menu button
            g.drawImageRegion(this.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);
            if (stage == 6) {
                g.drawImageRegion(this.panelImage, GameMenu.labelX, 289, 116, 99, 39, 12, 0, 0);
            } else {
                g.drawImageRegion(this.panelImage, GameMenu.labelX, 289, 38, 99, 39, 12, 0, 0);
            }
        }

        // The loading overlay lasts one frame, because the flag is cleared right after drawing and
        // loadedFlag is set. The dots follow the last decimal digit of loadingDots: 1 gives four,
        // 2 gives three, 3 gives two, and other digits give none.
        if (loadingFlag) {

            loadingDots++;
            int dots = loadingDots;
            String dotText = "";
            if (dots % 10 == 1) {
                dotText = "....";
            } else if (dots % 10 == 2) {
                dotText = "...";
            } else if (dots % 10 == 3) {
                dotText = "..";
            }

            g.drawImageRegion(spriteLoading, 0, 0, 0, 0, spriteLoading.getWidth(), spriteLoading.getHeight(), 0, 2);
            fontRenderer.drawString("Loading ", 0, (screenHeight >> 1) - fontRenderer.getScrollStep(), 1, 4, fontRenderer.layoutParams, g, (byte) 0);
            fontRenderer.drawString("" + dotText, 50, (screenHeight >> 1) - fontRenderer.getScrollStep(), 1, 4, fontRenderer.layoutParams, g, (byte) 0);
            loadingFlag = false;
            loadedFlag = true;

            this.canvasHelper.update();

        }
    }

    /**
     * Draws the menu entries var2..var3, highlighting the selected one.
     * var6 chooses how the list is positioned vertically.
     */
    public void drawMenuItems(Painter g, byte var2, byte var3, byte var4, byte var5, byte var6) {
        this.textStyle = 1;
        // var7 and var8 are the x and y offsets from itemArea for up to six strip entries, and
        // unset slots are 0, so entry 0 sits at (0, 0) and entry 2 at (0, 88). A range wider than
        // six entries would index past them.
        int[] var7 = new int[6];
        var7[1] = 20;
        var7[3] = 18;
        var7[4] = 32;
        var7[5] = 402;

        int[] var8 = new int[6];
        var8[1] = 44;
        var8[2] = 88;
        var8[3] = 132;
        var8[4] = 176;
        var8[5] = 288;
        // Row pitch for panel rows: 1.5 font-1 lines plus 30, so a 20-pixel line gives 20 + 10 +
        // 30 = 60.
        int var9 = TextRenderer.lineHeights[1] + (TextRenderer.lineHeights[1] >> 1) + 30;
        byte var10 = (byte) (defaultCount - 1);
        // Backdrop per state: spriteFrameA for 0, 2, 6 and 7, imgRowSprite for 1, 3 and 4. State
        // 11 draws no backdrop but turns on panel rows for this call.
        switch (this.screenState) {
            case 0:
            case 2:
            case 6:
            case 7:
                g.drawImageRegion(spriteFrameA, 0, 0, 0, 0, spriteFrameA.getWidth(), spriteFrameA.getHeight(), 0, 1);
                break;
            case 1:
            case 3:
            case 4:
                g.drawImageRegion(imgRowSprite, 0, 0, 0, 0, imgRowSprite.getWidth(), imgRowSprite.getHeight(), 0, 1);
                break;
            case 11:
                this.dialogOpen = true;
                if (!this.hasSelection) {
                    selectedIndex = -1;
                }
                break;
            default:
                break;
        }

        // Placement 0 centres the block of rows in itemArea. Placement 1 centres it on the screen
        // and moves it down one row: 3 rows of 60 on a 320 screen give 160 - 90 + 60 = 130. Other
        // values keep the previous menuTop.
        if (var6 == 0) {
            menuTop = this.itemArea.offsetY + (this.itemArea.viewHeight >> 1) - ((var3 - var2 + 1) * var9 >> 1);
        } else if (var6 == 1) {
            menuTop = (screenHeight >> 1) - ((var3 - var2 + 1) * var9 >> 1) + var9;
        }

        int var11 = 0;

        for (int var12 = var2; var12 <= var3; ++var12) {
            var11 = var12 - var2;
            String var13 = texts[var12];
            // Entries 24 and 34 show text 42 while SoundController.enabled is set and text 43
            // otherwise, instead of their own text.
            if (var12 == 24 || var12 == 34) {
                if (SoundController.enabled) {
                    var13 = texts[42];
                } else {
                    var13 = texts[43];
                }
            }

            listPanel.state.animState = 2;
            listPanel.state.frameIndex = 0;
            int var14 = this.itemArea.offsetX + var7[var11];
            int var15 = this.itemArea.offsetY + var8[var11];
            // var11 is the row within the range, so it compares directly with selectedIndex.
            if (var12 - var2 == selectedIndex) {
                // In states other than 0, 6 and 7, rows are drawn only while dialogOpen is set,
                // which happens in state 11 here; otherwise these rows draw nothing.
                if (this.screenState != 0 && this.screenState != 7 && this.screenState != 6) {
                    int var18 = fontRenderer.measureWidth(var13.toCharArray(), 1);
                    int var19 = screenWidth - var18 >> 1;

                    if (dialogOpen) {
                        // menuTop drops 15 for every row drawn while the row adds var11 * var9, so
                        // rows step by var9 - 15. With a pitch of 60, row 0 lands at menuTop - 15
                        // and row 1 at menuTop + 30.
                        menuTop -= 15;
                        // The pressed 176x27 panel appears only after a touch set hasSelection,
                        // centred by subtracting 88 from half the screen width.
                        if (this.hasSelection) {
                            //pressed button
                            g.drawImageRegion(panelImage, (GameMain.screenWidth / 2) - 88, menuTop + var11 * var9, 0, 34, 176, 27, 0, 0);
                        } else {
                            //unpressed button
                            g.drawImageRegion(panelImage, (GameMain.screenWidth / 2) - 88, menuTop + var11 * var9, 0, 61, 176, 27, 0, 0);
                        }

                        fontRenderer.drawString("" + var13, var19, menuTop + var11 * var9, 1, 1, fontRenderer.layoutParams, g, (byte) 0);
                    }
                } else {
                    // In strip states the selected entry switches to style 0 once touched; until
                    // then it matches the others.
                    if (this.hasSelection) {
                        this.textStyle = 0;
                    }
                    this.drawMenuEntry(g, var14, var15, var13, this.textStyle);
                }
            } else {
                int var18 = fontRenderer.measureWidth(var13.toCharArray(), 1);
                int var19 = screenWidth - var18 >> 1;
                if (this.screenState != 0 && this.screenState != 7 && this.screenState != 6) {
                    if (dialogOpen) {
                        menuTop -= 15;

                        //unpressed
                        g.drawImageRegion(panelImage, (GameMain.screenWidth / 2) - 88, menuTop + var11 * var9, 0, 61, 176, 27, 0, 0);

                        fontRenderer.drawString("" + var13, var19, var11 * var9 + menuTop, 1, 1, fontRenderer.layoutParams, g, (byte) 1);
                    }
                } else {
                    this.textStyle = 1;
                    this.drawMenuEntry(g, var14, var15, var13, this.textStyle);
                    // The locked tile marks the second row while it is unavailable: in state 7
                    // while music is off, and in state 6 while continues is 1. layoutButtons
                    // zeroes the same row's touch area in those cases.
                    if ((this.screenState == 7 && !saveData.musicOn && var11 == 1) || (this.screenState == 6 && saveData.continues == 1 && var11 == 1)) {
                        g.drawImageRegion(tileImage, 50, 100, 14, 65, 40, 40, 0, 0);
                    }
                }
            }
        }

        if (this.screenState == 0) {
            int var12 = var7[var11];
            int var22 = var8[var11];
        }

        // The menu button and its label are drawn unless the state is 0 or a dialog was drawn in
        // this call.
        if (this.screenState != 0 && !this.dialogOpen) {
            if (GameMain.actionPending) {
                //menu button
                g.drawImageRegion(this.panelImage, 0, 259, 179, 0, 69, 72, 0, 1);
                g.drawImageRegion(this.panelImage, GameMenu.labelX, 289, 77, 99, 39, 12, 0, 0);
            } else {
                //menu button
                g.drawImageRegion(this.panelImage, 0, 259, 248, 0, 64, 62, 0, 0);
                g.drawImageRegion(this.panelImage, GameMenu.labelX, 289, 116, 99, 39, 12, 0, 0);
            }
        }

        // Cleared so the flag lasts one call; state 11 sets it again on the next frame.
        this.dialogOpen = false;
    }

    /**
     * Draws both soft key texts; the background image is skipped for a key whose
     * text index is 10.
     */
    public void drawSoftKeys(Painter g, int leftKey, int rightKey) {
        // Region 0 of softKeyImage, 135x28 at (41, 0), is the background drawn behind each key.
        int[] srcX = new int[4];
        int[] srcY = new int[4];
        srcX[0] = 41;
        srcY[0] = 0;
        srcX[2] = 29;
        srcY[2] = 3;
        srcX[3] = 29;
        srcY[3] = 13;
        int[] srcWidth = new int[]{135, 28, 9, 9};
        int[] srcHeight = new int[4];
        srcHeight[0] = 28;
        srcHeight[1] = 28;
        srcHeight[2] = 8;
        srcHeight[3] = 8;
        if (leftKey != 10) {
            int y = screenHeight - TextRenderer.lineHeights[1] - 4;
            int paddedWidth = fontRenderer.measureWidth(texts[leftKey].toCharArray(), 1) + 4;
            // The 135-pixel background is slid left so its visible part is the padded text width
            // plus 6. A 50-pixel text gives x = -(135 - 54) + 6 = -75, leaving 60 pixels on
            // screen.
            int x = -(srcWidth[0] - paddedWidth) + 6;
            if (this.softKeyImage != null) {
                g.drawImageRegion(this.softKeyImage, x, y, srcX[0], srcY[0], srcWidth[0], srcHeight[0], 0, 1);
            }
        }

        if (rightKey != 10) {
            int textX = screenWidth - fontRenderer.measureWidth(texts[rightKey].toCharArray(), 1) - 4;
            int y = screenHeight - TextRenderer.lineHeights[1] - 4;
            int paddedWidth = fontRenderer.measureWidth(texts[rightKey].toCharArray(), 1) + 4;
            // Mirror of the left key: the background starts paddedWidth + 6 in from the right edge
            // and runs past it.
            int x = screenWidth - paddedWidth - 6;
            if (this.softKeyImage != null) {
                g.drawImageRegion(this.softKeyImage, x, y, srcX[0], srcY[0], srcWidth[0], srcHeight[0], 0, 1);
            }
        }

        // Both texts are drawn whatever the key indices are; only the backgrounds depend on index
        // 10 and on softKeyImage being loaded.
        this.fontRenderer.drawString("" + texts[leftKey], 2, screenHeight - TextRenderer.lineHeights[1] - 0, 1, 1, fontRenderer.layoutParams, g, (byte) 2);
        this.fontRenderer.drawString("" + texts[rightKey], screenWidth - fontRenderer.measureWidth(texts[rightKey].toCharArray(), 1) - 2, screenHeight - TextRenderer.lineHeights[1] - 0, 1, 1, fontRenderer.layoutParams, g, (byte) 2);

    }

    /**
     * Draws the title text, or on the level select state the picture of the current level.
     */
    public void drawTitleBar(Painter g, byte titleIndex, byte textIndex, ViewConfig view, byte leftKey, byte rightKey, int align) {
        // Outside GameScreen3.state 3, text textIndex is drawn into view with the given alignment
        // and a full-screen clip. In state 3 a per-level picture is drawn in a band clipped from
        // (5, 145), 150 pixels high, and levels 5 and 7 switch to the alternate picture when
        // subState is non-zero.
        if (GameScreen3.state != 3) {
            g.graphics.setClip(0, 0, screenWidth, screenHeight);
            this.fontRenderer.drawString("" + texts[textIndex], 0, 0, 0, align, view, g, (byte) 0);
        } else {
            g.graphics.setClip(5, 145, screenWidth, 150);

            // Levels not listed keep whichever picture spriteCurrent last held; at first that is
            // the image loadImages loaded from the same resource as spriteNormalA.
            switch (GameScreen3.level) {
                case 1:
                    this.spriteCurrent = this.spriteNormalA;
                    break;
                case 3:
                    this.spriteCurrent = this.spriteNormalB;
                    break;
                case 4:
                    this.spriteCurrent = this.spriteNormalC;
                    break;
                case 5:
                    if (GameScreen3.subState == 0) {
                        this.spriteCurrent = this.spriteNormalD;
                    } else {
                        this.spriteCurrent = this.spriteAltA;
                    }
                    break;
                case 6:
                    this.spriteCurrent = this.spriteNormalE;
                    break;
                case 7:
                    if (GameScreen3.subState == 0) {
                        this.spriteCurrent = this.spriteNormalF;
                    } else {
                        this.spriteCurrent = this.spriteAltB;
                    }
                    break;
                default:
                    break;
            }

            // Picture x per width: 5 at 427, 50 at 533, 70 at 569, 26 otherwise. scrollY is set to
            // 150 here, and the scroll panels later clamp it back to 30 or less.
            if (GameMain.screenWidth == 427) {
                contentX = 5;
            } else if (GameMain.screenWidth == 533) {
                contentX = 50;
            } else if (GameMain.screenWidth == 569) {
                contentX = 70;
            } else {
                contentX = 26;
            }
            scrollY = 150;
            g.drawImageRegion(this.spriteCurrent, contentX, scrollY, 0, 0, this.spriteCurrent.getWidth(), this.spriteCurrent.getHeight(), 0, 1);
        }

        // The full-screen clip is restored for later drawing.
        g.graphics.setClip(0, 0, screenWidth, screenHeight);
        int titleWidth = fontRenderer.measureWidth(texts[titleIndex].toCharArray(), 1);
        int viewX = view.offsetX;
        int viewWidth = view.viewWidth;
    }

    /**
     * Draws a menu entry as a strip of frames with its text on top.
     */
    public void drawMenuEntry(Painter g, int x, int y, String text, byte style) {
        // The strip is the text width plus 20 wide. The text starts box.x plus two tile widths to
        // the right of x and 4 pixels below the box top: with box x 0 and 20-pixel tiles it is
        // drawn at x + 40.
        Rect3 box = drawTiledStrip(g, text, x, y, fontRenderer.measureWidth(text.toCharArray(), 1) + 20);

        listPanel.frameSet.drawLevel(g, false, listPanel.state.animState, listPanel.state.frameIndex, x, y, 2);
        fontRenderer.drawString("" + text, box.x + x + box.width + box.width, box.y + y, 1, 1, fontRenderer.layoutParams, g, style);

    }

    /**
     * Copies element by element into an existing table, which must have at least source's rows and
     * row lengths. layoutButtons uses it so it can zero cells without touching buttonTable or its
     * local tables.
     */
    public void copyTable(int[][] target, int[][] source) {
        for (int i = 0; i < source.length; ++i) {
            for (int j = 0; j < source[i].length; ++j) {
                target[i][j] = source[i][j];
            }
        }

    }

    /**
     * Languages 0 to 4, set by initScreen from en, ita, esp, dut and fra, each read their own
     * resource. The lines are counted first so the array matches. Any other value leaves texts
     * null.
     */
    public void loadStrings(byte language) {
        texts = null;

        switch (language) {
            case 0:
                stringCount = fontRenderer.countResourceLines(7168);
                texts = new String[stringCount];
                fontRenderer.readLines(7168, texts);
                break;
            case 1:
                stringCount = fontRenderer.countResourceLines(7171);
                texts = new String[stringCount];
                fontRenderer.readLines(7171, texts);
                break;
            case 2:
                stringCount = fontRenderer.countResourceLines(7172);
                texts = new String[stringCount];
                fontRenderer.readLines(7172, texts);
                break;
            case 3:
                stringCount = fontRenderer.countResourceLines(7170);
                texts = new String[stringCount];
                fontRenderer.readLines(7170, texts);
                break;
            case 4:
                stringCount = fontRenderer.countResourceLines(7169);
                texts = new String[stringCount];
                fontRenderer.readLines(7169, texts);
                break;
            default:
                break;
        }

    }

    /**
     * Draws the popup dialog frame and its menu entries.
     */
    public void drawDialog(Painter g) {
        // rowPitch is 1.5 font-1 lines. The body holds one pitch per entry plus two more plus 40,
        // and the frame adds a pitch above and below. With a pitch of 30, 3 entries and a 320
        // screen, the body is 190, top is 160 - 95 - 30 = 35 and height is 250.
        int rowPitch = TextRenderer.lineHeights[1] + (TextRenderer.lineHeights[1] >> 1);
        int bodyHeight = (lastItem - firstItem + 1) * rowPitch + (rowPitch << 1) + 40;
        short top = (short) ((screenHeight >> 1) - (bodyHeight >> 1) - rowPitch);
        short height = (short) ((rowPitch << 1) + bodyHeight);
        // The fill covers only the part between topBorder drawn at the top and the bottomBorder
        // image near the bottom.
        g.fillOrDrawRect(0, top + topBorder.getHeight(), screenWidth, height - topBorder.getHeight() * 2, 0, true);
        g.drawImageRegion(topBorder, 0, top, 0, 0, topBorder.getWidth(), topBorder.getHeight(), 0, 2);
        // The bottom border sits 5 pixels above the frame's bottom edge.
        int bottomY = top + height - bottomBorder.getHeight() - 5;
        g.drawImageRegion(bottomBorder, 0, bottomY, 0, 0, bottomBorder.getWidth(), bottomBorder.getHeight(), 0, 2);
        // Soft keys are set to 10, which removes their areas and adds none. The entries are then
        // drawn centred on the screen; they appear as panel buttons only when screenState is 11.
        initButtons((byte) 10, (byte) 10);
        drawMenuItems(g, firstItem, lastItem, leftSoftKey, rightSoftKey, (byte) 1);
    }

    /**
     * Draws the clipped scrolling page with its scroll bar.
     */
    public void drawScrollPanel(Painter g) {
        // The page is clipped to a 210-pixel window from y 30. scrollY is held in [-535, 30],
        // where 30 puts the top of the page at the window's top.
        g.graphics.setClip(20, 30, spriteBack.getWidth() + 20, 210);
        if (scrollY > 30) {
            scrollY = 30;
        } else if (scrollY < -535) {
            scrollY = -535;
        }
        g.drawImageRegion(spriteBack, scrollX, scrollY, 0, 0, spriteBack.getWidth(), spriteBack.getHeight(), 0, 1);
        g.graphics.setClip(0, 0, screenWidth, screenHeight);
        g.drawImageRegion(spriteTitle, trackX, trackY, 0, 0, spriteTitle.getWidth(), spriteTitle.getHeight(), 0, 0);
        // The thumb moves one pixel for every three of scroll: scrollY 30 puts it at 35, and -535
        // puts it at 35 + 188 = 223.
        thumbY = (int) (Math.abs(scrollY - 30) / 3.0F) + 35;
        g.drawImageRegion(spriteCursor, thumbX, thumbY, 0, 0, spriteCursor.getWidth(), spriteCursor.getHeight(), 0, 0);
    }

    /**
     * Draws the background and the longer clipped scrolling page with its scroll bar.
     */
    public void drawFramedScrollPanel(Painter g) {
        g.drawImageRegion(imgRowSprite, 0, 0, 0, 0, imgRowSprite.getWidth(), imgRowSprite.getHeight(), 0, 1);
        g.graphics.setClip(0, 30, screenWidth, 210);
        // Same scheme as drawScrollPanel, but with a full-width clip, a longer page held in [-784,
        // 30], and the imgRowSprite background drawn first.
        if (scrollY > 30) {
            scrollY = 30;
        } else if (scrollY < -784) {
            scrollY = -784;
        }
        g.drawImageRegion(spriteScroll, scrollX, scrollY, 0, 0, spriteScroll.getWidth(), spriteScroll.getHeight(), 0, 0);
        g.graphics.setClip(0, 0, screenWidth, screenHeight);
        g.drawImageRegion(spriteTitle, trackX, trackY, 0, 0, spriteTitle.getWidth(), spriteTitle.getHeight(), 0, 0);
        // A divisor of 4.2 keeps the thumb travel similar: scrollY -784 gives 814 / 4.2 = 193, so
        // the thumb sits at 228.
        thumbY = (int) (Math.abs(scrollY - 30) / 4.2F) + 35;
        g.drawImageRegion(spriteCursor, thumbX, thumbY, 0, 0, spriteCursor.getWidth(), spriteCursor.getHeight(), 0, 0);
    }

    /**
     * Creates the helpers, then maps the Language application property (en when absent) to
     * LanguageMenu.selected. An unrecognised code leaves the previous selection, which loadStrings
     * then uses.
     */
    public void initScreen() {
        this.canvasHelper = new Config();
        this.sounds = new SoundController();
        this.fontRenderer = new TextRenderer();
        this.sceneRecord = new DataReader();
        String language;
        if (BenMIDlet.getInstance().getProperty("Language") != null) {
            language = BenMIDlet.getInstance().getProperty("Language");
        } else {
            language = "en";
        }

        if (language.equals("en")) {
            LanguageMenu.selected = 0;
        } else if (language.equals("ita")) {
            LanguageMenu.selected = 1;
        } else if (language.equals("esp")) {
            LanguageMenu.selected = 2;
        } else if (language.equals("dut")) {
            LanguageMenu.selected = 3;
        } else if (language.equals("fra")) {
            LanguageMenu.selected = 4;
        }

        this.loadStrings(LanguageMenu.selected);
        this.subScreen = new Screen();
        // The buffer takes the static screen size, so screenWidth and screenHeight must already be
        // set.
        offscreenBuffer = new Painter(screenWidth, screenHeight);
        this.itemArea = new ViewConfig();
        this.menuButtons = new TouchArea[buttonCount];
        this.menuArea = new ViewConfig();
        this.menuArea.alignment = 0;
        this.softKeyImage = new ImageHolder();
        this.softKeyImage.loadImage(9229, null);
    }

    public void loadImages() {
        // The three static images are created once and reused; all other images are recreated on
        // each call.
        if (backdropImage == null) {
            backdropImage = new ImageHolder();
            if (GameMain.screenWidth == 427) {
                backdropImage.loadImage(26626, null);
            } else if (GameMain.screenWidth == 533) {
                backdropImage.loadImage(26627, null);
            } else if (GameMain.screenWidth == 569) {
                backdropImage.loadImage(26628, null);
            } else {
                backdropImage.loadImage(26625, null);
            }
        }

        if (tileImage == null) {
            tileImage = new ImageHolder();
            tileImage.loadImage(26629, null);
        }

        if (iconImage == null) {
            iconImage = new ImageHolder();
            iconImage.loadImage(26624, null);
        }

        this.topBorder = new ImageHolder();
        this.topBorder.loadImage(9228, null);
        this.bottomBorder = new ImageHolder();
        this.bottomBorder.loadImage(9227, null);

        this.spriteCurrent = new ImageHolder();
        this.spriteScroll = new ImageHolder();
        this.spriteScroll.loadImage(8192, null);
        this.spriteBack = new ImageHolder();
        this.spriteBack.loadImage(10240, null);
        this.spriteTitle = new ImageHolder();
        this.spriteTitle.loadImage(10241, null);
        this.spriteCursor = new ImageHolder();
        this.spriteCursor.loadImage(46080, null);

        // Level pictures come in a 427-pixel variant and one for every other width; spriteNormalF
        // has a single resource.
        if (GameMain.screenWidth == 427) {
            this.spriteCurrent.loadImage(32772, null);
        } else {
            this.spriteCurrent.loadImage(32771, null);
        }
        this.spriteNormalA = new ImageHolder();

        if (GameMain.screenWidth == 427) {
            this.spriteNormalA.loadImage(32772, null);
        } else {
            this.spriteNormalA.loadImage(32771, null);
        }
        this.spriteNormalB = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteNormalB.loadImage(34820, null);
        } else {
            this.spriteNormalB.loadImage(34819, null);
        }
        this.spriteNormalC = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteNormalC.loadImage(35845, null);
        } else {
            this.spriteNormalC.loadImage(35844, null);
        }
        this.spriteNormalD = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteNormalD.loadImage(39942, null);
        } else {
            this.spriteNormalD.loadImage(39941, null);
        }
        this.spriteNormalE = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteNormalE.loadImage(36864, null);
        } else {
            this.spriteNormalE.loadImage(40965, null);
        }
        this.spriteNormalF = new ImageHolder();
        this.spriteNormalF.loadImage(40966, null);

        this.spriteAltA = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteAltA.loadImage(33795, null);
        } else {
            this.spriteAltA.loadImage(33794, null);
        }
        this.spriteAltB = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteAltB.loadImage(40968, null);
        } else {
            this.spriteAltB.loadImage(40967, null);
        }
        this.panelImage = new ImageHolder();
        this.panelImage.loadImage(9226, null);
        this.spriteLoading = new ImageHolder();
        this.spriteLoading.loadImage(5120, null);
        this.spriteExtra = new ImageHolder();
        this.spriteExtra.loadImage(5121, null);

        // spriteFrameA and imgRowSprite have one resource for each of 427, 533 and 569, and a
        // default for 480 and any other width.
        this.spriteFrameA = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            this.spriteFrameA.loadImage(9222, null);
        } else if (GameMain.screenWidth == 533) {
            this.spriteFrameA.loadImage(9223, null);
        } else if (GameMain.screenWidth == 569) {
            this.spriteFrameA.loadImage(9224, null);
        } else {
            this.spriteFrameA.loadImage(9217, null);
        }

        imgRowSprite = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            imgRowSprite.loadImage(9219, null);
        } else if (GameMain.screenWidth == 533) {
            imgRowSprite.loadImage(9220, null);
        } else if (GameMain.screenWidth == 569) {
            imgRowSprite.loadImage(9221, null);
        } else {
            imgRowSprite.loadImage(9218, null);
        }
    }

    /**
     * Stores the selected index in the first free (-1) slot of the choice log.
     */
    public void recordChoice() {
        // If no slot holds -1, nothing is stored.
        for (int i = 0; i < choiceLog.length; ++i) {
            if (choiceLog[i] == -1) {
                choiceLog[i] = selectedIndex;
                break;
            }
        }

    }

    /**
     * Rebuilds the per-entry touch areas for screenState. It removes the list and scroll ids,
     * picks a rectangle table per state, and zeroes the cells of unavailable entries. It then
     * registers id 21 areas in menuButtons; some states also reset firstItem and lastItem.
     */
    public void layoutButtons() {

        // Each row is the {x, y, w, h} of a 40x40 stage cell, using the x of columnX and the y of
        // heightListA from drawStageSelect.
        int[][] bigSelect = {
                {93, 209, 40, 40},
                {118, 140, 40, 40},
                {194, 123, 40, 40},
                {269, 101, 40, 40},
                {322, 60, 40, 40},
                {259, 36, 40, 40},
                {190, 35, 40, 40}
        };

        int[][] mediumSelect = {
                {109, 209, 40, 40},
                {143, 140, 40, 40},
                {219, 123, 40, 40},
                {299, 101, 40, 40},
                {362, 60, 40, 40},
                {294, 36, 40, 40},
                {210, 35, 40, 40}
        };

        int[][] smallSelect = {
                {132, 209, 40, 40},
                {165, 140, 40, 40},
                {244, 123, 40, 40},
                {325, 101, 40, 40},
                {382, 60, 40, 40},
                {318, 36, 40, 40},
                {238, 35, 40, 40}
        };

        int[][] compactSelect = {
                {150, 209, 40, 40},
                {180, 140, 40, 40},
                {260, 123, 40, 40},
                {344, 101, 40, 40},
                {404, 60, 40, 40},
                {335, 36, 40, 40},
                {255, 35, 40, 40}
        };

        if (GameMain.screenWidth == 427) {
            this.buttonTable = bigSelect;
        } else if (GameMain.screenWidth == 480) {
            this.buttonTable = mediumSelect;
        } else if (GameMain.screenWidth == 533) {
            this.buttonTable = smallSelect;
        } else if (GameMain.screenWidth == 569) {
            this.buttonTable = compactSelect;
        }

        // Removes ids 17 to 22, 24, 30 and 31 so that successive layouts don't accumulate areas.
        ButtonRegistry.removeById((byte) 21);
        ButtonRegistry.removeById((byte) 18);
        ButtonRegistry.removeById((byte) 20);
        ButtonRegistry.removeById((byte) 22);
        ButtonRegistry.removeById((byte) 24);
        ButtonRegistry.removeById((byte) 17);
        ButtonRegistry.removeById((byte) 19);
        ButtonRegistry.removeById((byte) 30);
        ButtonRegistry.removeById((byte) 31);

        // State 0 keeps this table: five list rows plus a cell at the bottom right, with the count
        // taken from the current range, so that range must not exceed six entries.
        int[][] spans = {
                {19, 50, 118, 42},
                {39, 94, 158, 42},
                {19, 138, 218, 42},
                {37, 182, 117, 42},
                {51, 226, 139, 42},
                {382, 288, 70, 32}
        };
        int[][] wideCells = {{19, 50, 218, 42}, {39, 94, 298, 42}};
        int[][] narrowCells = {{19, 50, 188, 42}, {39, 94, 218, 42}};
        int count = lastItem - firstItem + 1;
        switch (this.screenState) {
            case 0:
                break;
            // States 3 and 4 force a two-entry range and take their cells from coords.
            case 3:
                lastItem = 1;
                firstItem = 0;
                spans = coords;
                count = 2;
                break;
            case 4:
                lastItem = 1;
                firstItem = 0;
                spans = coords;
                count = 2;
                break;
            // States 6 and 7 copy a two-row table, so zeroing the second row leaves the source
            // intact. The zeroed row matches the locked tile drawMenuItems draws under the same
            // conditions.
            case 6:
                spans = new int[2][4];
                copyTable(spans, narrowCells);
                // second entry is disabled while only one stage is open
                if (this.screenState == 6 && saveData.continues == 1) {
                    for (byte i = 0; i < narrowCells[1].length; i++) {
                        spans[1][i] = 0;
                    }
                }
                break;
            case 7:
                spans = new int[2][4];
                copyTable(spans, wideCells);
                if (this.screenState == 7 && !saveData.musicOn) {
                    for (byte i = 0; i < wideCells[1].length; i++) {
                        spans[1][i] = 0;
                    }
                }
                break;
            // Stage map: seven cells, with cells beyond the open count zeroed (continues when
            // levelMode is 1, difficulty otherwise). With continues 3 in mode 1, cells 0 to 2 stay
            // and cells 3 to 6 are zeroed. The range is forced to 0..6.
            case 8:
                spans = new int[7][4];
                copyTable(spans, buttonTable);
                // stages that are not open yet get an empty touch area
                for (byte i = 0; i < buttonTable.length; i++) {
                    for (byte j = 0; j < buttonTable[i].length; j++) {
                        if (levelMode == 1) {
                            if (i + 1 > saveData.continues) {
                                spans[i][j] = 0;
                            }
                        } else if (i + 1 > saveData.difficulty) {
                            spans[i][j] = 0;
                        }
                    }
                }
                lastItem = 6;
                firstItem = 0;
                count = 7;
                break;
            // Other states register nothing and set an empty range (lastItem -1), so selectAt
            // tests no entry.
            default:
                lastItem = -1;
                firstItem = 0;
                count = 0;
                spans = null;
                break;
        }

        for (int i = 0; i < count; i++) {
            int x = spans[i][0];
            int y = spans[i][1];
            int w = spans[i][2];
            int h = spans[i][3];
            if (this.screenState != 3 && this.screenState != 4) {
                this.menuButtons[i] = TouchArea.createArea((byte) 21, x, y, w, h);
                ButtonRegistry.addArea(this.menuButtons[i]);
            } else {
                // States 3 and 4 fill GameMain.buttons[4] and [5] with two full-screen shaped
                // buttons instead of creating per-row areas.
                GameMain.buttons[4] = TouchArea.createShapedButton((byte) 30, 0, 0, screenWidth, screenHeight, (byte) 0, 80);
                GameMain.buttons[5] = TouchArea.createShapedButton((byte) 31, 0, 0, screenWidth, screenHeight, (byte) 1, 80);
            }
        }
    }

    /**
     * Touch areas for centred panel rows. After the same removals as layoutButtons, it makes up to
     * five 175x27 rows at half the screen width minus 88. It then places two full-screen shaped
     * buttons (ids 30 and 31) in the two slots after the rows, so the range may hold at most five
     * entries.
     */
    public void layoutMenuButtons() {

        ButtonRegistry.removeById((byte) 21);
        ButtonRegistry.removeById((byte) 18);
        ButtonRegistry.removeById((byte) 20);
        ButtonRegistry.removeById((byte) 22);
        ButtonRegistry.removeById((byte) 24);
        ButtonRegistry.removeById((byte) 17);
        ButtonRegistry.removeById((byte) 19);
        ButtonRegistry.removeById((byte) 30);
        ButtonRegistry.removeById((byte) 31);

        // Fixed row tops at 60, 102, 144, 185 and 225.
        int[][] var1 = {{GameMain.screenWidth / 2 - 88, 60, 175, 27},
                {GameMain.screenWidth / 2 - 88, 102, 175, 27},
                {GameMain.screenWidth / 2 - 88, 144, 175, 27},
                {GameMain.screenWidth / 2 - 88, 185, 175, 27},
                {GameMain.screenWidth / 2 - 88, 225, 175, 27}};

        int var2 = lastItem - firstItem + 1;

        for (int var3 = 0; var3 < var2; ++var3) {
            int var4 = var1[var3][0];
            int var5 = var1[var3][1];
            int var6 = var1[var3][2];
            int var7 = var1[var3][3];
            this.menuButtons[var3] = TouchArea.createArea((byte) 21, var4, var5, var6, var7);
            ButtonRegistry.addArea(this.menuButtons[var3]);
        }
        // With three entries the shaped buttons take slots 3 and 4, well inside the 10-slot array;
        // unlike layoutButtons, both are registered.
        this.menuButtons[var2] = TouchArea.createShapedButton((byte) 30, 0, 0, screenWidth, screenHeight, (byte) 0, 8);
        ButtonRegistry.addArea(this.menuButtons[var2]);
        this.menuButtons[var2 + 1] = TouchArea.createShapedButton((byte) 31, 0, 0, screenWidth, screenHeight, (byte) 1, 8);
        ButtonRegistry.addArea(this.menuButtons[var2 + 1]);
    }

}
