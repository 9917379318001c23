/*
 * Runs one level screen: it loads a level's tiles, player, enemies and images, moves the camera,
 * resolves hits and collisions each frame, and draws the play field, HUD, pause menu, story panels
 * and end banners. onDraw calls update and then render every frame, and both branch on the static
 * byte state (0 runs the level, 2 starts it, 3 plays a title animation, 5 shows a text page, 6
 * shows stage select, 7 shows the stage image). In state 0, update calls handleActions,
 * updatePlayerPosition, keepPlayerOnScreen, enemy update, a camera step and checkLevelEnd, in that
 * order. onKeyEvent handles presses and onTick handles releases, and both share static flags such
 * as paused, skipActive, levelEnding, gameOver and transitioning with render, which picks what to
 * draw from them. CellTables.rows drives story and title screens: column 4 marks a row as still
 * pending and is cleared once the row is used.
 */
package unnamed;

public class GameScreen3 extends BaseScene implements TimingTable {
    /**
     * Static so static helpers and updateScroll can reach it; disposeResources sets it to null and
     * loadResources creates a new one.
     */
    public static PlayerController world;
    /**
     * Camera x kept negated (scrollX = -cameraX). It is 0 at the left map edge and grows more
     * negative further right, and setCameraX keeps it within [-(mapPixelWidth - screenWidth), 0].
     */
    public static int scrollX;
    /**
     * Camera y kept negated like scrollX. setCameraY does not clamp it, so each caller keeps it
     * inside the map.
     */
    public static int scrollY;
    public static ImageHolder background;
    public static boolean gameOver;
    public static boolean levelEnding;
    public static boolean timeUp;
    public static boolean flashing;
    /**
     * Camera speed in pixels per frame for followPlayer. setCameraX sets it to 10 whenever it
     * clamps at a map edge, and followPlayer lowers it by one per frame toward the current speed
     * cap.
     */
    public static short scrollAccel;
    /**
     * Lives left. restartLevel takes one, loadLevel sets the starting value, and drawTimerBar
     * draws lives + 1 icons because its loop runs from 0 to lives inclusive.
     */
    public static byte lives;
    public static byte level;
    public static boolean hintVisible;
    public static boolean paused;
    /**
     * Screen state: 0 runs the level, 1 shows a framed scroll panel, 2 starts the level on the
     * next update, 3 plays the title animation, 5 shows a centred text page, 6 shows stage select,
     * 7 shows the stage image.
     */
    public static byte state;
    public static boolean skipActive;
    public static boolean transitioning;
    /**
     * Compared with column 2 of CellTables.rows to pick story and title rows. drawDialog and key
     * 25 set it to 1 once the level is won, the level-end checks in update set 2, and the level 7
     * alarm timers set 3 or 4.
     */
    public static byte subState;
    public static byte nextScene;
    public static boolean cameraActive;
    public static boolean levelActive;
    public static boolean exiting;
    public static boolean textShown;
    public static int scrollStep;
    /**
     * Never read or written by the methods shown here.
     */
    public static String statusText = "";
    /**
     * True in levelMode 0 after reset, and after leaving state 7. While it is true, render skips
     * drawStatusBar for level 1.
     */
    public static boolean practiceMode = false;
    /**
     * Set at the end of every handleMenuKey call and never cleared here.
     */
    public static boolean tickDone = false;
    TileMap tileMap;
    public ImageHolder panelA, panelB, iconStrip, footerImage;
    public ImageHolder menuTextO, menuTextP, menuTextQ, menuTextR, menuTextS, menuTextT, menuTextU;
    public ImageHolder menuTextV, menuTextW, menuTextX;
    private ImageHolder hudIconA, hudIconB, hudIconC, hudBarA, hudBarB;
    /**
     * Tile layer of the level: collision queries (checkCollision, getHitType), the hit rectangles
     * tileHit, downHit and leftHit, and tile drawing.
     */
    public TileWorld camera;
    public EnemyController enemies;
    /**
     * Input latch. A key press is passed to world.onKeyPressed only while inputReady is true, and
     * that press closes the latch again.
     */
    public boolean inputPending, inputReady, inputTriggered;
    public ViewConfig menuView, titleView, dialogView;
    /**
     * Result of camera.checkCollision for the current frame. Bit 1 is ground, bit 2 is a wall
     * while facing right, bit 4 marks a downward hit, and bit 8 is a wall while facing left.
     */
    public int collisionFlags;
    /**
     * Health and damage per player mode, indexed by PlayerController.mode.
     */
    public SpriteAgents hud;
    public ImageHolder footerAlt;
    public boolean regionsActive;
    /**
     * Level layers, pickups and effects. Despite its type name it holds per-level data, not the
     * screen.
     */
    public LevelScene player;
    public ImageHolder pauseImage, cursorImage, stageImage, titleImage, emblemImage;
    public ImageHolder menuTextA, menuTextB, menuTextC, menuTextD, menuTextE, menuTextF;
    public ImageHolder menuTextG, menuTextH, menuTextI, menuTextJ, menuTextK, menuTextL, menuTextM, menuTextN;
    /**
     * Start and end points of the current camera tween, in camera coordinates, copied from
     * srcX/srcY and dstX/dstY.
     */
    int startX, startY, endX, endY;
    /**
     * Cell column and row in TileWorld.world.collisionB of the switched tile, found by dividing
     * pixel values by 23.
     */
    int tileCol, tileRow;
    boolean blinkOn;
    public boolean playStarted;
    /**
     * Screen-space limits for followPlayer, set by initPositions. scrollTargetY is the
     * player-bottom line the camera tries to hold and moves away from baseScrollY while in action
     * 20.
     */
    short rightThreshold, leftThreshold, upperThreshold, scrollTargetY;
    public boolean quitRequested;
    public boolean levelWon, scoreBeaten, retryPending;
    /**
     * How far the end banner has slid open, in pixels. It changes by 24 per drawDialog call.
     */
    short textOffset;
    boolean textScrollIn, textScrollOut, playerReset;
    /**
     * Milliseconds left before the level-end checks react. reset and resumeGame set it to 100, or
     * to 200 on level 3, and update counts it down.
     */
    long levelTimer;
    boolean firstFrame;
    public short baseScrollY;
    AnimationController playerActor, menuActor, startActor, cursorActor;
    /**
     * Tween phase flags used by tweenCamera; resetFlags clears all three.
     */
    boolean cameraTweening, tweenInit, tweenDone;
    short tileIndex;
    int srcX, srcY, dstX, dstY;
    /**
     * Current tween position (cameraX, cameraY) and the y and x distances between the tween's
     * start and end points.
     */
    int cameraX, cameraY, spanY, spanX;
    /**
     * Text index of the banner that is closing, saved before choiceA is set to 10, so the close
     * handler in drawDialog knows which banner it was.
     */
    byte pendingDialog;
    /**
     * Holds the wrapped banner text's height in pixels (line count times line height plus top
     * padding), not a width.
     */
    int textWidth;
    boolean newHighScore, placeRequested, introPending, introShown;
    public short scoreX;
    public int scrollOffset;
    public int animTimer = 0;
    public long lastTickTime = 0L;
    public short flashCounter = 0;
    /**
     * Indices into MenuScreen.texts for the three score rows; levelScores is sized to match.
     */
    public byte[] statLabels = {60, 61, 62};
    /**
     * Pixels added to cameraX per tween step: -10 when the tween moves left and +10 when it moves
     * right.
     */
    int cameraStep = 10;
    boolean cameraMoving = true;
    public int stage = 1;
    /**
     * Largest textOffset the banner reaches when it slides fully open before closing.
     */
    int textLimit = 115;
    public int savedCameraX = 0;
    public int savedCameraY = 0;
    boolean skipPending = false;
    /**
     * Set when the field initialises, from the scene's context cast to MenuScreen. Every drawing,
     * sound and save call goes through it.
     */
    MenuScreen renderer = (MenuScreen) getContext();
    /**
     * Per-category scores shown by drawScores: index 0 is pickup kinds 0 and 1, index 1 is kinds 2
     * and 3, index 2 is the rest of the score.
     */
    public short[] levelScores;
    GameTimer timer;

    public GameScreen3() {
        settings.repeating = true;
        // Starting in state 2 makes the first update run the level-start path.
        state = 2;
        subState = 0;
        // levelMode 0 uses timer limits and TimingTable lives; levelMode 1 gives 2 lives and shows
        // story screens.
        MenuScreen.levelMode = 1;
        levelScores = new short[statLabels.length];
        timer = new GameTimer();
        // Capacity 11 matches the eleven addKeyRegion calls that follow.
        settings.regionCapacity = 11;

        // Touch regions in registration order. Each call's last value is one of the key codes that
        // onKeyEvent and onTick switch on. update enables only region 0 and the last region (code
        // 23) while a dialog or story screen is shown, and render disables region 0 during play.
        addKeyRegion(GameMain.screenWidth - 120, 252, 120, 64, 27);
        addKeyRegion(0, 219, 82, 51, 20);
        addKeyRegion(90, 219, 96, 51, 22);
        addKeyRegion(2, 163, 56, 56, 17);
        addKeyRegion(113, 163, 56, 56, 19);
        addKeyRegion(58, 136, 55, 83, 18);
        addKeyRegion(57, 270, 57, 50, 24);
        addKeyRegion(GameMain.screenWidth - 70, 242, 52, 52, 21);
        addKeyRegion(MenuScreen.screenWidth - 41, 0, 41, 39, 27);
        addKeyRegion(0, MenuScreen.screenHeight - 50, 80, 50, 16);
        addKeyRegion(50, 252, 120, 64, 23);
    }

    public static void setLevel(byte level) {
        GameScreen3.level = level;
    }

    public static void setLives(byte lives) {
        GameScreen3.lives = lives;
    }

    public static void setCameraX(int x) {
        // Stores the camera x negated and then clamps. Example: mapPixelWidth 1000, screenWidth
        // 480, x 600 gives scrollX -600; since 600 > 520 it becomes -520. An x below 0 gives a
        // positive scrollX, which becomes 0. Either clamp resets scrollAccel to 10, so
        // followPlayer starts again slowly after hitting an edge.
        scrollX = -x;
        if (Math.abs(scrollX) > TileWorld.mapPixelWidth - MenuScreen.screenWidth) {
            scrollX = -(TileWorld.mapPixelWidth - MenuScreen.screenWidth);
            scrollAccel = 10;
        }
        if (scrollX > 0) {
            scrollX = 0;
            scrollAccel = 10;
        }
    }

    public static void setCameraY(int y) {
        // No clamp here, unlike setCameraX; followPlayer and updateScroll work out the map-bottom
        // limit before calling.
        scrollY = -y;
    }

    public static byte getLives() {
        return lives;
    }

    public static int getCameraX() {
        return -scrollX;
    }

    public static int getCameraY() {
        return -scrollY;
    }

    public void loadLevel(byte b) {
        // Clears the HUD agents and gives the active mode full health before any level data is
        // loaded.
        hud.resetAgents();
        hud.agents[PlayerController.mode].health = hud.maxHealth;
        // Tells the canvas helper and the sound controller which level is starting, before the
        // per-level loads below.
        renderer.canvasHelper.setLevel(b);
        renderer.sounds.setDrumKit(b);
        // Each case sets stage, the first story-panel index drawMenu shows for that level, and
        // loads the background, tiles, layers and enemies from that level's resource numbers. A
        // value outside 1 to 7 loads nothing.
        switch (b) {
            case 1:
                stageImage = new ImageHolder();
                // Screen widths 427, 533 and 569 each pick their own variant of the image; any
                // other width uses the default.
                if (GameMain.screenWidth == 427) {
                    stageImage.loadImage(32776, null);
                } else if (GameMain.screenWidth == 533) {
                    stageImage.loadImage(32777, null);
                } else if (GameMain.screenWidth == 569) {
                    stageImage.loadImage(32778, null);
                } else {
                    stageImage.loadImage(32775, null);
                }
                stage = 1;
                // Loaded only while null, so releaseLevel and disposeResources destroy it and set
                // it to null; otherwise the next level would keep this level's image.
                if (pauseImage == null) {
                    pauseImage = new ImageHolder();
                    if (GameMain.screenWidth == 427) {
                        pauseImage.loadImage(28673, null);
                    } else if (GameMain.screenWidth == 533) {
                        pauseImage.loadImage(28674, null);
                    } else if (GameMain.screenWidth == 569) {
                        pauseImage.loadImage(28675, null);
                    } else {
                        pauseImage.loadImage(29696, null);
                    }
                }

                background.loadImage(36865, null);
                camera.loadLevel(32769);
                tileMap.loadLevel(27648);
                player.loadLevel(32779);
                enemies.loadLevel(32770);

                // Level 1 only: every enemy starts in state 0 after loading.
                for (byte b2 = (byte) (enemies.entityCount - 1); b2 >= 0; b2--) {
                    enemies.entities[b2].state = 0;
                }

                // Reads the static level, not b, for the TimingTable index, so callers set level
                // first, as nextLevel and loadResources do. Example: level 2 reads timingBytes[1].
                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(100);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    // Outside levelMode 0 every level starts with 2 lives.
                    setLives((byte) 2);
                }
                break;
            case 2:
                stage = 2;
                // Only levels 1, 2 and 7 load pauseImage, and only those levels call
                // drawPauseScreen in render.
                if (pauseImage == null) {
                    pauseImage = new ImageHolder();
                    if (GameMain.screenWidth == 427) {
                        pauseImage.loadImage(27649, null);
                    } else if (GameMain.screenWidth == 533) {
                        pauseImage.loadImage(27650, null);
                    } else if (GameMain.screenWidth == 569) {
                        pauseImage.loadImage(27651, null);
                    } else {
                        pauseImage.loadImage(28672, null);
                    }
                }
                background.loadImage(36865, null);
                camera.loadLevel(33792);
                tileMap.loadLevel(27648);
                player.loadLevel(33801);
                enemies.loadLevel(33793);

                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(150);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    setLives((byte) 2);
                }
                break;

            case 3:
                // Levels 3 to 7 start at story index 6, 10, 13, 16 and 17; onTick and key 23 move
                // stage on from there.
                stage = 6;
                background.loadImage(37888, null);
                camera.loadLevel(34817);
                tileMap.loadLevel(27648);
                player.loadLevel(34825);
                enemies.loadLevel(34818);

                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(175);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    setLives((byte) 2);
                }
                break;

            case 4:
                stage = 10;
                background.loadImage(37888, null);
                camera.loadLevel(35841);
                tileMap.loadLevel(27648);
                player.loadLevel(35851);
                enemies.loadLevel(35842);
                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(190);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    setLives((byte) 2);
                }
                break;

            case 5:
                stage = 13;

                // Loaded only for level 5. drawTimerBar uses hudBarA for the boss bar and
                // updateMinimap uses hudBarB for the edge arrows, both only on level 5.
                if (hudBarA == null) {
                    hudBarA = new ImageHolder();
                    hudBarA.loadImage(25603, null);
                }

                if (hudBarB == null) {
                    hudBarB = new ImageHolder();
                    hudBarB.loadImage(39940, null);
                }

                background.loadImage(37888, null);
                camera.loadLevel(39937);
                tileMap.loadLevel(27648);
                player.loadLevel(39948);
                enemies.loadLevel(39938);
                // Cleared before the level-5 run starts.
                EnemyController.spareFlagH = false;

                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(120);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    setLives((byte) 2);
                }
                break;

            case 6:
                stage = 16;
                background.loadImage(37888, null);
                camera.loadLevel(40962);
                tileMap.loadLevel(27648);
                player.loadLevel(40986);
                enemies.loadLevel(40963);
                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(240);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    setLives((byte) 2);
                }
                break;

            case 7:
                stage = 17;

                if (pauseImage == null) {
                    pauseImage = new ImageHolder();
                    if (GameMain.screenWidth == 427) {
                        pauseImage.loadImage(31745, null);
                    } else if (GameMain.screenWidth == 533) {
                        pauseImage.loadImage(31746, null);
                    } else if (GameMain.screenWidth == 569) {
                        pauseImage.loadImage(31747, null);
                    } else {
                        pauseImage.loadImage(31744, null);
                    }
                }

                background.loadImage(38912, null);
                camera.loadLevel(41984);
                tileMap.loadLevel(27648);
                player.loadLevel(40987);
                enemies.loadLevel(41985);
                if (MenuScreen.levelMode == 0) {
                    timer.setLimit(120);
                    setLives(TimingTable.timingBytes[level - 1]);
                } else {
                    setLives((byte) 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns 1 when rect overlaps the screen-sized view whose top-left corner is (|x|, |y|), else
     * 0. Taking the absolute value lets callers pass camera coordinates or negated scroll values
     * alike.
     */
    byte isInView(Rect3 rect, int x, int y) {
        boolean overlapX, overlapY;
        int viewLeft, viewRight, rectLeft, rectRight, viewTop, viewBottom;

        viewLeft = Math.abs(x);
        viewRight = viewLeft + MenuScreen.screenWidth;
        rectLeft = rect.x;
        rectRight = rect.x + rect.width;
        viewTop = Math.abs(y);
        viewBottom = viewTop + MenuScreen.screenHeight;

        // On each axis the two overlap when either rect edge lies inside the view, or when the
        // rect spans the view's near edge; touching edges count. Example: view 0 to 480 and rect
        // 470 to 500 overlap because rectLeft lies inside.
        overlapX = (viewLeft <= rectLeft && viewRight >= rectLeft) || (viewLeft <= rectRight && viewRight >= rectRight)
                || (rectLeft <= viewLeft && rectRight >= viewLeft);

        overlapY = (viewTop <= rect.y && viewBottom >= rect.y)
                || (viewTop <= rect.y + rect.height && viewBottom >= rect.y + rect.height)
                || (rect.y <= viewTop && rect.y + rect.height >= viewTop);

        return overlapX && overlapY ? (byte) 1 : (byte) 0;
    }

    /**
     * Stores the tween's start and end points and the layer tile to switch. tweenCamera copies
     * these when it starts a tween, and onTick key 16 snaps straight to one end.
     */
    public void setTarget(int x1, int y1, int x2, int y2, short s) {
        srcX = x1;
        srcY = y1;
        dstX = x2;
        dstY = y2;
        tileIndex = s;
        // Levels 3 and 4 read the tile entry's startTime and endTime as pixel positions and divide
        // by 23, the same divisor updatePlayerPosition uses to turn hit pixels into collisionB
        // indices.
        if (level == 3 || level == 4) {
            tileCol = player.layers[0][tileIndex].startTime / 23;
            tileRow = player.layers[0][tileIndex].endTime / 23;
        }
    }

    /**
     * b false means a fresh entry, so resources are loaded; b true resumes, and what happens then
     * depends on state.
     */
    @Override
    protected void onFocus(boolean b) {
        renderer.subScreen.reset();
        renderer.startTime = 0L;
        // onKeyEvent and onTick ignore input until 600 ms after this time.
        lastTickTime = System.currentTimeMillis();

        if (!b) {
            loadResources();
            timer.reset();
            renderer.lastTime = 0L;
        } else if (state == 6) {
            if (Config.paused) {
                renderer.canvasHelper.setSpeed((byte) 0);
            }
        } else if (state != 2 && state != 3) {
            if (state == 0) {
                // In state 0 with no pause menu, story screen, banner or game over open, a resume
                // opens the pause menu instead of going straight back into play.
                if (!paused && !skipActive && !levelEnding && !gameOver) {
                    if (!renderer.drawn && levelActive) {
                        // The soft keys are saved into savedLeftKey and savedRightKey before being replaced;
                        // handleMenuKey entry 0 copies them back.
                        if (!transitioning) {
                            MenuScreen.savedLeftKey = MenuScreen.leftSoftKey;
                            MenuScreen.savedRightKey = MenuScreen.rightSoftKey;
                            MenuScreen.leftSoftKey = 10;
                            MenuScreen.rightSoftKey = 10;
                            renderer.initButtons((byte) 10, (byte) 10);
                        }

                        // Entry 0 of the pause menu is preselected; items 32 to 36 are its
                        // entries, and onKeyEvent wraps the selection between 0 and 4.
                        MenuScreen.selectedIndex = 0;
                        transitioning = true;
                        paused = true;
                        MenuScreen.firstItem = 32;
                        MenuScreen.lastItem = 36;
                        renderer.layoutMenuButtons();
                        if (Config.paused) {
                            renderer.canvasHelper.update();
                        }
                    }
                } else if (level == 7 && subState != 1 || level < 7) {
                    checkLevelEnd();
                }
            } else {
                renderer.canvasHelper.update();
            }
        } else if (Config.paused && introShown && !exiting) {
            System.out.println("Intro screen");
            if (Config.paused) {
                renderer.canvasHelper.setSpeed((byte) 1);
            }
            renderer.pendingRedraw = true;
        } else {
            // States 2 and 3 with no intro redraw just refresh the canvas helper.
            renderer.canvasHelper.update();
        }
    }

    @Override
    protected void onVisibility(boolean b) {
        // Losing visibility frees everything, then resumeGame puts the flags back to a fresh
        // start. Its resetFlags call checks world for null, which matters because disposeResources
        // has just cleared it.
        if (!b) {
            disposeResources();
            resumeGame();
        }
    }

    @Override
    protected void onCreate() {
    }

    /**
     * Each HUD image is created only when null, so repeated loadResources calls reuse them until
     * disposeResources destroys them.
     */
    public void loadHudIcons() {
        if (hudIconA == null) {
            hudIconA = new ImageHolder();

            if (GameMain.screenWidth == 427) {
                hudIconA.loadImage(18434, null);
            } else if (GameMain.screenWidth == 533) {
                hudIconA.loadImage(18435, null);
            } else if (GameMain.screenWidth == 569) {
                hudIconA.loadImage(18436, null);
            } else {
                hudIconA.loadImage(25601, null);
            }
        }
        if (hudIconB == null) {
            hudIconB = new ImageHolder();
            hudIconB.loadImage(25604, null);
        }
        if (hudIconC == null) {
            hudIconC = new ImageHolder();
            hudIconC.loadImage(25602, null);
        }
    }

    public void spawnMenuItems() {
        // Every row for this level with column 1 equal to 0 and a nonzero column 5 builds
        // playerActor from frame pair column5 - 1 and the level's base resource. A later matching
        // row replaces the actor built for an earlier one.
        for (int row = 0; row < CellTables.rows.length; row++) {
            if (CellTables.rows[row][0] == level && CellTables.rows[row][1] == 0 && CellTables.rows[row][5] != 0) {
                playerActor = new AnimationController((byte) 2);
                // Level 2 has no case here, so a matching level-2 row leaves the actor without
                // frames.
                switch (level) {
                    case 1:
                        playerActor.loadFramesDirect(CellTables.pairs[CellTables.rows[row][5] - 1], 32768);
                        break;
                    case 3:
                        playerActor.loadFramesDirect(CellTables.pairs[CellTables.rows[row][5] - 1], 34816);
                        break;
                    case 4:
                        playerActor.loadFramesDirect(CellTables.pairs[CellTables.rows[row][5] - 1], 35840);
                        break;
                    case 5:
                        playerActor.loadFramesDirect(CellTables.pairs[CellTables.rows[row][5] - 1], 39936);
                        break;
                    case 6:
                        playerActor.loadFramesDirect(CellTables.pairs[CellTables.rows[row][5] - 1], 40960);
                        break;
                    case 7:
                        playerActor.loadFramesDirect(CellTables.pairs[CellTables.rows[row][5] - 1], 40961);
                        break;
                    default:
                        break;
                }

                // The title view takes the size of frame 0 and is centred horizontally, 25 pixels
                // from the top. Example: screen 480, frame 200 wide gives offsetX 240 - 100 = 140.
                titleView.viewWidth = playerActor.frameSet.getFrameWidth(0);
                titleView.viewHeight = playerActor.frameSet.getFrameHeight(0);
                titleView.offsetX = (MenuScreen.screenWidth >> 1) - (titleView.viewWidth >> 1);
                titleView.offsetY = 25;
                int screenHeight = MenuScreen.screenHeight;
                int viewTop = titleView.offsetY;
                int viewHeight = titleView.viewHeight;

                renderer.fontRenderer.getLineHeight(0);

                // The dialog box rectangle comes from CellTables.bounds as x, y, width and height.
                dialogView.offsetX = CellTables.bounds[0];
                dialogView.offsetY = CellTables.bounds[1];
                dialogView.viewWidth = CellTables.bounds[2];
                dialogView.viewHeight = CellTables.bounds[3];
                dialogView.alignment = 0;

                // The actor is placed in level coordinates by adding the camera position, so it
                // appears at the title view's screen spot.
                playerActor.state.position.x = titleView.offsetX + getCameraX();
                playerActor.state.position.y = titleView.offsetY + getCameraY();
                playerActor.setX(playerActor.state.position.x, playerActor.state);
                playerActor.setY(playerActor.state.position.y, playerActor.state);
                playerActor.state.animState = 0;
                playerActor.state.frameIndex = 0;
                // In levelMode 0, level 7 starts its title animation at animation state 1 instead
                // of 0.
                if (level == 7 && MenuScreen.levelMode == 0) {
                    playerActor.state.animState = 1;
                }
            }
        }
    }

    /**
     * Remembers where the camera was before updateScroll moves it, so the camera can return there.
     */
    public void saveCamera() {
        savedCameraX = getCameraX();
        savedCameraY = getCameraY();
        scrollOffset = 0;
    }

    /**
     * Scrolls the view down while the key that sets world.flagIo is held, then brings it back to
     * savedCameraY. saveCamera must be called first so savedCameraY and scrollOffset are set.
     */
    public void updateScroll() {
        // Once flagIo is false (the key was released), debugFlag switches the method to the return
        // branch.
        if (!PlayerController.debugFlag && !world.flagIo) {
            PlayerController.debugFlag = true;
        }

        if (!PlayerController.debugFlag) {
            // Scrolling down stops where the view's bottom meets the map's bottom. Example: saved
            // y 400, screen 320, map 760 gives scrollOffset 40 at most.
            if (savedCameraY + MenuScreen.screenHeight + scrollOffset >= TileWorld.mapPixelHeight) {
                scrollOffset = TileWorld.mapPixelHeight - savedCameraY - MenuScreen.screenHeight;
                setCameraY(savedCameraY + scrollOffset);
            } else {
                setCameraY(savedCameraY + scrollOffset);
                // Going down moves 8 pixels per frame.
                scrollOffset += 8;
            }
        } else {
            // Back at or above the saved position: the lock and the flag are released and the step
            // resets, so followPlayer takes over again.
            if (scrollOffset <= 0) {
                scrollOffset = 0;
                PlayerController.actionLocked = false;
                PlayerController.debugFlag = false;
                scrollStep = 0;
                setCameraY(savedCameraY);
            } else {
                setCameraY(savedCameraY + scrollOffset);
                // The return speeds up by 1 each frame from 8 up to 32 pixels per frame. Example
                // from offset 40: 40, 32, 23, 13, 2, then -10, which ends the return on the next
                // call.
                scrollOffset -= (scrollStep + 8);
                scrollStep++;
                if (scrollStep > 24) {
                    scrollStep = 24;
                }
            }
        }
    }

    /**
     * Moves the camera toward the player in three parts: horizontal dead zones that depend on
     * facing, an upper limit, and a lower follow line (scrollTargetY) that shifts while the player
     * is in action 20.
     */
    public void followPlayer() {
        int currentX = getCameraX();
        int currentY = getCameraY();
        int screenX = world.getScreenX(PlayerController.player);
        int screenY = world.getScreenY(PlayerController.player);
        int width = world.getWidth(PlayerController.player);
        int height = world.getHeight(PlayerController.player);
        int accelStep;
        int maxSpeed;

        // Actions 28, 29, 37 and 31 let the camera speed up by 4 per frame to 20; all other
        // actions use steps of 1 up to 10.
        if (PlayerController.player.animState != 28 && PlayerController.player.animState != 29
                && PlayerController.player.animState != 37 && PlayerController.player.animState != 31) {
            maxSpeed = 10;
            accelStep = 1;
        } else {
            accelStep = 4;
            maxSpeed = 20;
        }

        // Slows by one step per frame, then clamps to the cap, so leaving a fast action brings the
        // speed down at once.
        if (scrollAccel > maxSpeed) {
            scrollAccel--;
        }
        if (scrollAccel > maxSpeed) {
            scrollAccel = (short) maxSpeed;
        }

        // Facing right, the camera follows when the player is right of rightThreshold or less than
        // 23 pixels from the left edge.
        if (!PlayerController.player.flipped) {
            if (screenX > rightThreshold || screenX < 23) {
                int distance;
                if (screenX < 23) {
                    distance = Math.abs(screenX);
                } else if (screenX > rightThreshold) {
                    distance = Math.abs(screenX - rightThreshold);
                } else {
                    distance = 0;
                }

                // Large gaps move at scrollAccel instead of the full gap, and the speed only grows
                // when the gap exceeds the cap by more than 5. Example: screenX 210, threshold
                // 184, cap 10 gives gap 26; 26 - 10 > 5, so scrollAccel rises by 1 and the camera
                // moves by scrollAccel.
                if (distance >= maxSpeed) {
                    if (distance - maxSpeed > 5) {
                        scrollAccel += accelStep;
                    }
                    distance = scrollAccel;
                }

                if (screenX > rightThreshold) {
                    setCameraX(currentX + distance);
                } else if (screenX < 23) {
                    // On the left edge the camera moves an extra 23 pixels so the player ends up
                    // clear of the edge.
                    setCameraX(currentX - distance - 23);
                }
            }
        } else {
            // Facing left, the player's right edge is compared with leftThreshold (screenWidth -
            // 184) and with the right screen edge.
            int right = screenX + width;

            if (right < leftThreshold || right > MenuScreen.screenWidth - width - 23) {
                int distance;
                if (right > MenuScreen.screenWidth - 23) {
                    distance = Math.abs(right - MenuScreen.screenWidth);
                } else if (right < leftThreshold) {
                    distance = Math.abs(right - leftThreshold);
                } else {
                    distance = 0;
                }

                if (distance >= maxSpeed) {
                    if (distance - maxSpeed > 5) {
                        scrollAccel += accelStep;
                    }
                    distance = scrollAccel;
                }

                if (right < leftThreshold) {
                    setCameraX(currentX - distance);
                } else if (right > MenuScreen.screenWidth - 23) {
                    setCameraX(currentX + distance + 23);
                }
            }
        }

        // distance here is negative (screenY minus 184), so the speed branch cannot run and the
        // camera moves up by the full gap. Example: screenY 150 gives -34, so the camera rises 34
        // pixels when currentY + (-34) is still at least 0.
        if (screenY < upperThreshold) {
            int distance = screenY - upperThreshold;
            if (currentY > 0) {
                if (distance >= maxSpeed) {
                    if (distance - maxSpeed > 5) {
                        scrollAccel += accelStep;
                    }
                    distance = scrollAccel;
                }
                if (currentY + distance >= 0) {
                    setCameraY(distance + currentY);
                }
            }
        }

        int cameraTop = getCameraY();
        int playerTop = world.getScreenY(PlayerController.player);
        // In action 20 the follow line moves up by the cap each frame while above 100. Otherwise
        // it moves back down toward baseScrollY in cap-sized steps and snaps to it once within one
        // step.
        if (PlayerController.player.animState == 20) {
            if (scrollTargetY > 100) {
                scrollTargetY -= maxSpeed;
            }
        } else if (Math.abs(scrollTargetY - baseScrollY) >= maxSpeed) {
            scrollTargetY += maxSpeed;
        } else {
            scrollTargetY = baseScrollY;
        }

        // Player bottom below the line: the camera moves down by the overshoot, but no further
        // than where the view's bottom meets the map's bottom.
        if (playerTop + height > scrollTargetY) {
            int distance = playerTop + height - scrollTargetY;
            setCameraY(cameraTop + (MenuScreen.screenHeight + cameraTop + distance >= TileWorld.mapPixelHeight
                    ? TileWorld.mapPixelHeight - cameraTop - MenuScreen.screenHeight : distance));
        } else if (playerTop + height < scrollTargetY && PlayerController.player.animState == 6) {
            int distance = scrollTargetY - (playerTop + height);
            int limit = maxSpeed >> 1;
            if (distance >= limit) {
                distance = limit;
            }
            if (cameraTop > 0) {
                setCameraY(cameraTop - distance);
            }
        }
    }

    /**
     * Applies this frame's hits for the active player mode. Modes 0 and 3 test the three team
     * slots; modes 1 and 2 test the player against every enemy. Once hud reports defeat, the input
     * latch opens and some actions settle.
     */
    public void handleActions() {
        // world.tick is skipped once the level is finished, so the player stops advancing while
        // the end screens run.
        if (!PlayerController.levelFinished) {
            world.tick();
        }

        if (PlayerController.mode == 0 || PlayerController.mode == 3) {
            // Team slots are checked from 2 down to 0. snapToPlatform returns the index of a
            // touched enemy, or a negative value for none.
            for (byte b2 = 2; b2 >= 0; b2--) {
                if (world.team.entities[b2].visible) {
                    world.team.advanceAnimation(b2);
                    byte hit = world.team.snapToPlatform(b2);

                    if (hit >= 0) {
                        // Level 7 enemies of kind 7 take no damage here. One in state 5 that is
                        // short of its last frame is forced into state 4 at frame 0, with
                        // timers[1] set to 10000.
                        if (level == 7 && enemies.entities[hit].kind == 7) {
                            if (enemies.entities[hit].state == 5 && enemies.entities[hit].frame < enemies.animSets[enemies.entities[0].kind].levels[enemies.entities[0].state].frameCount - 1) {
                                enemies.entities[hit].state = 4;
                                enemies.entities[hit].frame = 0;
                                enemies.entities[hit].nextState = 4;
                                enemies.entities[hit].timers[1] = 10000L;
                            }
                        } else if ((!PlayerController.player.flipped && PlayerController.player.position.x < enemies.entities[hit].bounds.x + (enemies.entities[hit].bounds.width >> 1))
                                || (PlayerController.player.flipped && PlayerController.player.position.x + PlayerController.player.position.width > enemies.entities[hit].bounds.x + (enemies.entities[hit].bounds.width >> 1))) {
                            // Damage kind is enemy kind + 4. Team hits pass 1 as the fourth
                            // argument; modes 1 and 2 pass 0.
                            hud.applyDamage(PlayerController.mode, (byte) (enemies.entities[hit].kind + 4), (short) 1, hit);
                        }
                    }
                }
            }

            if (PlayerController.mode == 0 && world.partner.state.visible) {
                world.partner.advanceSequence();
            }
        } else if (PlayerController.mode == 1) {
            for (byte b2 = (byte) (enemies.entityCount - 1); b2 >= 0; b2--) {
                // Mode 1 tests enemies only on fixed frames: frame 4 of actions 1 or 24, or frame
                // 1 of action 26.
                if ((PlayerController.player.animState == 1 || PlayerController.player.animState == 24) && PlayerController.player.frameIndex == 4
                        || PlayerController.player.animState == 26 && PlayerController.player.frameIndex == 1) {
                    byte hit = enemies.hitIndex(b2);

                    if (hit >= 0 && ((!PlayerController.player.flipped && PlayerController.player.position.x < enemies.entities[hit].bounds.x + (enemies.entities[hit].bounds.width >> 1))
                            || (PlayerController.player.flipped && PlayerController.player.position.x + PlayerController.player.position.width > enemies.entities[hit].bounds.x + (enemies.entities[hit].bounds.width >> 1)))) {
                        hud.applyDamage(PlayerController.mode, (byte) (enemies.entities[hit].kind + 4), (short) 0, hit);
                    }
                }
            }
        } else if (PlayerController.mode == 2) {
            for (byte b2 = (byte) (enemies.entityCount - 1); b2 >= 0; b2--) {
                // Mode 2 tests during actions 1, 24 and 26 on any frame, and during action 28
                // while hurt.
                if (PlayerController.player.animState == 1 || PlayerController.player.animState == 24
                        || PlayerController.player.animState == 26 || (PlayerController.player.hurt && PlayerController.player.animState == 28)) {
                    byte hit = enemies.hitIndex(b2);
                    if (hit >= 0) {
                        if (enemies.entities[b2].kind == 6) {
                            // Kind-6 enemies count only in state 15. They then go to state 14 at
                            // frame 0, award score and raise the alarm counter. Facing is not
                            // tested for them.
                            if (enemies.entities[b2].state == 15) {
                                hud.applyDamage(PlayerController.mode, (byte) (enemies.entities[hit].kind + 4), (short) 0, hit);
                                enemies.entities[b2].state = 14;
                                enemies.entities[b2].frame = 0;
                                enemies.awardScore((byte) 0);
                                EnemyController.alarmCounter++;
                            }
                        } else if ((!PlayerController.player.flipped && PlayerController.player.position.x < enemies.entities[hit].bounds.x + (enemies.entities[hit].bounds.width >> 1))
                                || (PlayerController.player.flipped && PlayerController.player.position.x + PlayerController.player.position.width > enemies.entities[hit].bounds.x + (enemies.entities[hit].bounds.width >> 1))) {
                            hud.applyDamage(PlayerController.mode, (byte) (enemies.entities[hit].kind + 4), (short) 0, hit);
                        }
                    }
                }
            }
        }

        // Once hud reports defeat, inputReady opens again so onKeyEvent forwards the next key.
        if (hud.isDefeated(PlayerController.mode)) {
            inputTriggered = false;
            inputPending = false;
            inputReady = true;
            // A defeat during actions 7, 18, 28 or 37 past frame 0 drops the player into action 20
            // at frame 1.
            if ((PlayerController.player.animState == 7 && PlayerController.player.frameIndex > 0) || (PlayerController.player.animState == 18 && PlayerController.player.frameIndex > 0)
                    || (PlayerController.player.animState == 28 && PlayerController.player.frameIndex > 0) || (PlayerController.player.animState == 37
                    && PlayerController.player.frameIndex > 0)) {
                PlayerController.player.animState = 20;
                PlayerController.player.frameIndex = 1;
            }
            // A defeat in action 6 at frame 0 switches to action 4 and plays note 16 or sets
            // canvas speed 6, depending on the two flags.
            if (PlayerController.player.animState == 6 && PlayerController.player.frameIndex == 0) {
                PlayerController.player.animState = 4;
                if (SoundController.enabled) {
                    flashing = false;
                    renderer.sounds.playNote((byte) 16);
                }
                if (Config.paused) {
                    flashing = false;
                    renderer.canvasHelper.setSpeed((byte) 6);
                }
            }
        }
    }

    // Keeps the touch cursor under the last touch point.
    public void updateCursor() {
        // Moved only at frame 0, so an animation already running stays where it began. The
        // cursor's bottom-right corner sits on the touch point: position = touch - frame size.
        if (cursorActor.state.frameIndex == 0) {
            cursorActor.state.position.x = GameMain.touchX - cursorActor.getFrameWidth(cursorActor.state.animState, cursorActor.state.frameIndex);
            cursorActor.state.position.y = GameMain.touchY - cursorActor.getFrameHeight(cursorActor.state.animState, cursorActor.state.frameIndex);
        }
        cursorActor.setX(cursorActor.state.position.x, cursorActor.state);
        cursorActor.setY(cursorActor.state.position.y, cursorActor.state);
        cursorActor.update();

        // Called after update, so the cursor steps two frames each call.
        cursorActor.stepFrameAgain();
    }

    /**
     * Places the player for the level's opening, or finds the next pending title, story or end row
     * in CellTables.rows and opens it. update calls it every frame in state 0, and it also runs at
     * level start and on some resumes.
     */
    public void checkLevelEnd() {
        // Levels 1 and 3 ask for the opening placement at once; levels 5 and 7 ask for it at the
        // end of this method, once their story row has been shown.
        if (level == 1 || level == 3) {
            placeRequested = true;
        }

        // Runs once per level because playerReset is then set. The player goes to action 0 frame 0
        // and y moves down by the action-6 frame height minus the new height. Example: heights 60
        // and 48 give y + 12, keeping the bottom edge in place.
        if (placeRequested && !playerReset && (level == 1 || level == 3 || level == 5 || level == 7)) {
            playerReset = true;
            PlayerController.player.animState = 0;
            PlayerController.player.frameIndex = 0;
            PlayerController.player.position.width = world.frameSet.levels[0].frames[0].width;
            PlayerController.player.position.height = world.frameSet.levels[0].frames[0].height;
            PlayerController.player.position.y += world.frameSet.levels[6].frames[0].height - PlayerController.player.position.height;
            world.setWidth(PlayerController.player.position.width, PlayerController.player);
            world.setHeight(PlayerController.player.position.height, PlayerController.player);
            world.setY(PlayerController.player.position.y, PlayerController.player);
        } else {
            // Column meanings as used here: 0 level, 1 row kind (0 title animation, 1 story
            // panel), 2 subState, 3 text index, 4 pending flag, 5 actor pose, 6 next scene.
            for (int j = 0; j < CellTables.rows.length; j++) {
                if (CellTables.rows[j][0] == level && CellTables.rows[j][1] == 0 && CellTables.rows[j][4] == 1 && CellTables.rows[j][2] == subState) {
                    // A pending title row switches to state 3 only when spawnMenuItems built an
                    // actor. The row is cleared, and break stops at the first such row.
                    if (playerActor != null) {
                        state = 3;
                        titleView.offsetX = (MenuScreen.screenWidth >> 1) - (titleView.viewWidth >> 1);
                        titleView.offsetY = 25;
                        // The dialog box sits 25 pixels below the title view.
                        dialogView.offsetY = titleView.offsetY + titleView.viewHeight + 25;
                        playerActor.state.position.x = titleView.offsetX;
                        playerActor.state.position.y = titleView.offsetY;
                        playerActor.setX(titleView.offsetX, playerActor.state);
                        playerActor.setY(titleView.offsetY, playerActor.state);
                        playerActor.state.frameIndex = 0;
                        CellTables.rows[j][4] = 0;
                        MenuScreen.titleIndex = 10;
                        MenuScreen.choiceA = CellTables.rows[j][3];
                        nextScene = CellTables.rows[j][6];
                        renderer.initButtons((byte) 10, (byte) 9);
                        playerActor.state.visible = true;
                        transitioning = false;
                        break;
                    }
                } else {
                    // A pending story row opens only after the player has left action 0 and while
                    // no story panel is open, so one panel shows at a time.
                    if (CellTables.rows[j][0] == level && CellTables.rows[j][1] == 1 && CellTables.rows[j][4] == 1 && subState == CellTables.rows[j][2]
                            && PlayerController.player.animState != 0 && !skipActive) {
                        CellTables.rows[j][4] = 0;
                        skipActive = true;
                        paused = true;
                        MenuScreen.rightSoftKey = 9;

                        // The skip button (leftSoftKey 6) is offered only when the next row is another
                        // pending story screen for the same level and subState. skipPending then
                        // tells drawMenu to draw the button and key 23 to act on it.
                        if (j < CellTables.rows.length - 1) {
                            if (CellTables.rows[j + 1][1] == 1 && CellTables.rows[j + 1][4] == 1 && CellTables.rows[j + 1][0] == level && CellTables.rows[j + 1][2] == subState) {
                                MenuScreen.leftSoftKey = 6;
                                System.out.println("Skipactivate");
                                skipPending = true;
                            } else {
                                MenuScreen.leftSoftKey = 10;
                                System.out.println("Skip deactivate");
                                skipPending = false;
                            }
                        }
                        // For the last row of the table the skip button is always hidden; this may
                        // overwrite the value chosen just above.
                        if (j == CellTables.rows.length - 1) {
                            MenuScreen.leftSoftKey = 10;
                        }
                        renderer.initButtons(MenuScreen.leftSoftKey, MenuScreen.rightSoftKey);
                        MenuScreen.titleIndex = 10;
                        MenuScreen.choiceA = CellTables.rows[j][3];

                        // Column 5 equal to 0 puts the portrait actor at the left edge, with the
                        // text starting after it. Other values put it at the right edge, sized by
                        // animation 2 when the value is 2 and animation 1 otherwise.
                        if (CellTables.rows[j][5] == 0) {
                            menuActor.state.position.x = 0;
                            menuActor.state.animState = 0;
                            menuView.offsetX = menuActor.frameSet.getFrameWidth(0);
                        } else {
                            menuActor.state.position.x = MenuScreen.screenWidth - menuActor.frameSet.getFrameWidth(CellTables.rows[j][5] == 2 ? 2 : 1);
                            menuActor.state.animState = CellTables.rows[j][5];
                            menuView.offsetX = 0;
                        }

                        menuActor.state.position.y = menuView.offsetY;
                        menuActor.setX(menuActor.state.position.x, menuActor.state);
                        menuActor.setY(menuActor.state.position.y, menuActor.state);
                        menuActor.state.frameIndex = 0;
                        nextScene = CellTables.rows[j][6];
                        if (SoundController.enabled) {
                            renderer.sounds.playNote((byte) 1);
                        }
                        break;
                    }
                    // The level ends when the scan reaches a row of a later level after a win, or
                    // at once when retryPending is set.
                    if ((CellTables.rows[j][0] > level && levelWon) || retryPending) {
                        if (SoundController.enabled) {
                            renderer.sounds.playNote((byte) 3);
                        }
                        // In levelMode 0 a retry shows banner text 77 with buttons 9 and 10; every
                        // other ending sets gameOver, which render shows as the score table.
                        if (MenuScreen.levelMode == 0) {
                            if (retryPending) {
                                MenuScreen.choiceA = 77;
                                renderer.initButtons((byte) 9, (byte) 10);
                                levelEnding = true;
                            } else {
                                gameOver = true;
                            }
                        } else {
                            gameOver = true;
                        }
                        retryPending = false;
                        levelWon = false;
                        // Only level 7 saves through saveScore here; the lines below store the
                        // best score for every level.
                        if (level == 7) {
                            saveScore();
                        }

                        // Each pickup total is count times value: pickupCounts[b][2] = [b][0] *
                        // [b][1].
                        for (byte b4 = 0; b4 < 4; b4++) {
                            player.pickupCounts[b4][2] = (short) (player.pickupCounts[b4][0] * player.pickupCounts[b4][1]);
                        }
                        // Save errors are caught and ignored, so play goes on when the save fails.
                        try {
                            if (renderer.saveData.scores[level - 1] < LevelScene.score) {
                                renderer.saveData.scores[level - 1] = LevelScene.score;
                            }

                            renderer.saveData.save(true);
                        } catch (Exception e) {
                        }

                        break;
                    }
                    // Once the level is won (subState 1) and the last row has been shown, plus row
                    // 30 in levelMode 0, a retry is queued and difficulty is set to 7 before
                    // saving.
                    if (subState == 1 && CellTables.rows[CellTables.rows.length - 1][4] == 0
                            && (MenuScreen.levelMode == 1 || (MenuScreen.levelMode == 0 && CellTables.rows[30][4] == 0))) {
                        retryPending = true;
                        renderer.saveData.difficulty = 7;

                        try {
                            renderer.saveData.save(true);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // Levels 7 and 5 ask for the opening placement only after row 25 or row 16 has been shown.
        if ((level == 7 && CellTables.rows[25][4] == 0) || (level == 5 && CellTables.rows[16][4] == 0)) {
            placeRequested = true;
        }
    }

    /**
     * When the bounds test holds (or in action 28), and the player is in none of the listed
     * actions, moving or falling actions switch to action 22. The player is then pinned to the top
     * of camera.tileHit, on a side that depends on terrainType and facing.
     */
    public void keepPlayerOnScreen() {
        // The test holds when the ground lies less than one sprite height below tileHit's top.
        if ((world.groundY - camera.tileHit.y < world.spriteHeight || PlayerController.player.animState == 28)
                && PlayerController.player.animState != 22 && PlayerController.player.animState != 3 && PlayerController.player.animState != 21
                && PlayerController.player.animState != 17 && PlayerController.player.animState != 16 && PlayerController.player.animState != 6
                && PlayerController.player.animState != 29 && PlayerController.player.animState != 26 && PlayerController.player.animState != 19) {
            // On terrains 5 and 3, facing right, the player's right edge is pinned to tileHit's
            // right edge; on terrains 6 and 4, facing left, the player's x is pinned to tileHit's
            // x.
            if (world.terrainType != 5 && world.terrainType != 3 || PlayerController.player.flipped) {
                if ((world.terrainType == 6 || world.terrainType == 4) && PlayerController.player.flipped
                        && (PlayerController.player.animState == 18 || PlayerController.player.animState == 7 || PlayerController.player.animState == 30
                        || PlayerController.player.animState == 20 || PlayerController.player.animState == 8)) {
                    PlayerController.player.animState = 22;
                    PlayerController.player.frameIndex = 0;
                    PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
                    PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                    PlayerController.player.position.y = camera.tileHit.y;
                    world.setY(PlayerController.player.position.y, PlayerController.player);
                    PlayerController.player.position.x = camera.tileHit.x;
                    world.setX(PlayerController.player.position.x, PlayerController.player);
                }
            } else if (PlayerController.player.animState == 18 || PlayerController.player.animState == 7 || PlayerController.player.animState == 30
                    || PlayerController.player.animState == 20 || PlayerController.player.animState == 8) {
                PlayerController.player.animState = 22;
                PlayerController.player.frameIndex = 0;
                PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
                PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                PlayerController.player.position.y = camera.tileHit.y;
                world.setY(PlayerController.player.position.y, PlayerController.player);
                PlayerController.player.position.x = camera.tileHit.x + camera.tileHit.width - PlayerController.player.position.width;
                world.setX(PlayerController.player.position.x, PlayerController.player);
            }

            // Terrain 10 facing right and terrain 11 facing left also catch action 28; x moves
            // only when the player has slipped past the tile on the side being checked.
            if (world.terrainType == 10 && !PlayerController.player.flipped) {
                if (PlayerController.player.animState == 28) {
                    PlayerController.player.animState = 22;
                    PlayerController.player.frameIndex = 0;
                    PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
                    PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                    PlayerController.player.position.y = camera.tileHit.y;
                    world.setY(PlayerController.player.position.y, PlayerController.player);
                    if (PlayerController.player.position.x < camera.tileHit.x) {
                        PlayerController.player.position.x = camera.tileHit.x + camera.tileHit.width - PlayerController.player.position.width;
                        world.setX(PlayerController.player.position.x, PlayerController.player);
                    }
                }
            } else if (world.terrainType == 11 && PlayerController.player.flipped && PlayerController.player.animState == 28) {
                PlayerController.player.animState = 22;
                PlayerController.player.frameIndex = 0;
                PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
                PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                PlayerController.player.position.y = camera.tileHit.y;
                world.setY(PlayerController.player.position.y, PlayerController.player);
                if (PlayerController.player.position.x + PlayerController.player.position.width > camera.tileHit.x + 23) {
                    PlayerController.player.position.x = camera.tileHit.x;
                    world.setX(PlayerController.player.position.x, PlayerController.player);
                }
            }
        }
    }

    /**
     * Disposes the actor, clears its links and drops it; the null check makes a repeat call do
     * nothing.
     */
    public void releasePlayerActor() {
        if (playerActor != null) {
            playerActor.dispose();
            playerActor.clearLinks(playerActor.state);
            playerActor = null;
        }
    }

    public void releaseMenuActor() {
        if (menuActor != null) {
            menuActor.dispose();
            menuActor.clearLinks(menuActor.state);
            menuActor = null;
        }
    }

    /**
     * Frees only per-level data and keeps the shared objects, so loadLevel can fill them again for
     * the next level.
     */
    public void releaseLevel() {
        camera.releaseTiles();
        player.releaseLayers();
        world.updateEntities();

        if (world.partner != null) {
            world.partner.reset();
        }

        if (world.team != null) {
            world.team.dispose();
        }

        if (enemies != null) {
            enemies.releaseAnimations();
        }
        // pauseImage is destroyed here so loadLevel's null check loads the next level's image
        // variant.
        if (pauseImage != null) {
            pauseImage.destroy();
            pauseImage = null;
        }
        enemies.clearEntities();

        if (enemies.projectiles != null) {
            enemies.projectiles.dispose();
            enemies.projectiles = null;
        }
    }

    /**
     * Releases every object first and then drops the references, so a later onFocus(false) and
     * loadResources create them all again. Called from onVisibility when the screen is hidden.
     */
    public void disposeResources() {
        world.release();
        enemies.dispose();
        camera.release();
        player.release();
        hud.release();
        releasePlayerActor();
        releaseMenuActor();

        if (background != null) {
            background.destroy();
            background = null;
        }
        if (camera != null) {
            camera = null;
        }
        if (world != null) {
            world = null;
        }
        if (enemies != null) {
            enemies = null;
        }
        if (player != null) {
            player = null;
        }
        if (menuView != null) {
            menuView = null;
        }
        if (hud != null) {
            hud = null;
        }
        if (pauseImage != null) {
            pauseImage.destroy();
            pauseImage = null;
        }
        if (hudIconA != null) {
            hudIconA.destroy();
            hudIconA = null;
        }
        if (hudIconB != null) {
            hudIconB.destroy();
            hudIconB = null;
        }
        if (hudBarA != null) {
            hudBarA.destroy();
            hudBarA = null;
        }
        if (hudBarB != null) {
            hudBarB.destroy();
            hudBarB = null;
        }
    }

    // Draws an arrow at the screen edge pointing to the first enemy when it is off screen.
    public void updateMinimap() {
        // Only enemy 0 is tracked, and its top-left corner is compared with the view.
        short viewX = (short) getCameraX();
        short viewY = (short) getCameraY();
        short targetX = (short) enemies.entities[0].bounds.x;
        short targetY = (short) enemies.entities[0].bounds.y;
        // Horizontal offsets of 19-pixel arrow cells in hudBarB; unset entries (0, 1 and 5) stay
        // 0. Index 1 to 9 follows the direction: 1 up-left, 2 up, 3 up-right, 4 left, 6 right, 7
        // down-left, 8 down, 9 down-right.
        short[] arrowOffsets = new short[10];
        arrowOffsets[2] = 19;
        arrowOffsets[3] = 38;
        arrowOffsets[4] = 57;
        arrowOffsets[6] = 76;
        arrowOffsets[7] = 95;
        arrowOffsets[8] = 114;
        arrowOffsets[9] = 133;
        short arrowY;
        int arrowIndex;
        short arrowX;

        if (isInView(enemies.entities[0].bounds, viewX, viewY) == 0) {
            if (targetX - viewX > MenuScreen.screenWidth) {
                if (targetY - viewY > MenuScreen.screenHeight) {
                    arrowX = (short) (MenuScreen.screenWidth - 19);
                    arrowY = (short) (MenuScreen.screenHeight - 19);
                    arrowIndex = 9;
                } else if (targetY - viewY < 0) {
                    arrowX = (short) (MenuScreen.screenWidth - 19);
                    arrowY = 0;
                    arrowIndex = 3;
                } else {
                    arrowX = (short) (MenuScreen.screenWidth - 19);
                    // Shift binds after the subtraction, so this is (screenHeight - 19) / 2, which
                    // centres the 19-pixel arrow. Example: 320 gives 150.
                    arrowY = (short) (MenuScreen.screenHeight - 19 >> 1);
                    arrowIndex = 6;
                }
            } else if (targetX - viewX < 0) {
                if (targetY - viewY > MenuScreen.screenHeight) {
                    arrowY = (short) (MenuScreen.screenHeight - 19);
                    arrowX = 0;
                    arrowIndex = 7;
                } else if (targetY - viewY < 0) {
                    arrowY = 0;
                    arrowX = 0;
                    arrowIndex = 1;
                } else {
                    arrowY = (short) (MenuScreen.screenHeight - 19 >> 1);
                    arrowX = 0;
                    arrowIndex = 4;
                }
            } else if (targetX - viewX < MenuScreen.screenWidth && targetX - viewX > 0) {
                if (targetY - viewY > MenuScreen.screenHeight) {
                    arrowX = (short) (MenuScreen.screenWidth - 19 >> 1);
                    arrowY = (short) (MenuScreen.screenHeight - 19);
                    arrowIndex = 8;
                } else if (targetY - viewY < 0) {
                    arrowX = (short) (MenuScreen.screenWidth - 19 >> 1);
                    arrowY = 0;
                    arrowIndex = 2;
                } else {
                    arrowY = 0;
                    arrowX = 0;
                    arrowIndex = 5;
                }
            } else {
                arrowY = 0;
                arrowX = 0;
                arrowIndex = 0;
            }
        } else {
            arrowY = 0;
            arrowX = 0;
            arrowIndex = 0;
        }

        // Drawn straight to the offscreen buffer and skipped while the pause menu is open.
        if (!transitioning) {
            renderer.offscreenBuffer.drawImageRegion(hudBarB, arrowX, arrowY, arrowOffsets[arrowIndex], 0, 19, 19, 0, 1);
        }
    }

    /**
     * Returns the per-level state to a fresh start. world, enemies and player must already exist,
     * since reset writes through them; loadResources, nextLevel and the restart paths call it
     * before loadLevel.
     */
    public void reset() {
        practiceMode = false;
        levelActive = false;
        introPending = false;
        introShown = false;
        PlayerController.player.inputReceived = false;
        PlayerController.levelFinished = false;
        exiting = false;
        newHighScore = false;
        flashing = false;
        flashCounter = 0;
        animTimer = 0;
        skipActive = false;
        skipPending = false;
        quitRequested = false;
        retryPending = false;
        levelWon = false;
        firstFrame = false;

        // Level 3 waits 200 ms before its level-end checks react; every other level waits 100 ms.
        if (level != 3) {
            levelTimer = 100L;
        } else {
            levelTimer = 200L;
        }

        timeUp = false;
        quitRequested = false;
        LevelScene.resetPending = false;
        playerReset = false;
        placeRequested = false;
        gameOver = false;

        renderer.fontRenderer.reset();
        subState = 0;

        // levelMode 0 clears every row's pending flag and leaves only row 30 pending; levelMode 1
        // marks this level's story rows (kind 1) pending again.
        if (MenuScreen.levelMode == 0) {
            practiceMode = true;
            timer.reset();
            for (byte b2 = (byte) (CellTables.rows.length - 1); b2 >= 0; b2--) {
                CellTables.rows[b2][4] = 0;
            }
            CellTables.rows[30][4] = 1;
        } else {
            for (byte b2 = (byte) (CellTables.rows.length - 1); b2 >= 0; b2--) {
                if (CellTables.rows[b2][0] == level && CellTables.rows[b2][1] == 1) {
                    CellTables.rows[b2][4] = 1;
                }
            }
        }

        // Counts and totals are zeroed, but column 1 (the value per pickup) is kept.
        for (byte b2 = 3; b2 >= 0; b2--) {
            player.pickupCounts[b2][2] = 0;
            player.pickupCounts[b2][0] = 0;
        }

        for (int b = levelScores.length - 1; b >= 0; b--) {
            levelScores[b] = 0;
        }

        for (int b2 = 0; b2 < 3; b2++) {
            if (world.team != null && world.team.entities[b2] != null) {
                world.team.entities[b2].visible = false;
            }
        }
        if (enemies != null) {
            // Projectiles are indexed by enemy number, so projectiles.entities needs at least
            // entityCount slots.
            for (int b2 = 0; b2 < enemies.entityCount; b2++) {
                if (enemies.projectiles != null && enemies.projectiles.entities[b2] != null) {
                    enemies.projectiles.entities[b2].visible = false;
                }
            }
        }

        textOffset = 0;
        LevelScene.score = 0;
        scoreBeaten = false;
        levelEnding = false;
        // resetFlags also ends any camera tween and reopens input before the enemies reset.
        resetFlags();
        enemies.reset();
    }

    public void resetCamera() {
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Puts the screen back to a fresh start (state 2) and marks every row of CellTables pending,
     * for every level.
     */
    public void resumeGame() {
        renderer.pendingRedraw = false;
        introShown = false;
        practiceMode = false;
        playStarted = false;
        levelActive = false;
        exiting = false;
        newHighScore = false;
        flashing = false;
        flashCounter = 0;
        quitRequested = false;
        retryPending = false;
        // Makes render draw one black frame before play resumes.
        firstFrame = true;
        state = 2;
        subState = 0;
        blinkOn = false;
        resetFlags();
        transitioning = false;
        inputPending = false;
        inputReady = false;
        inputTriggered = false;
        hintVisible = false;
        paused = false;
        skipActive = false;
        skipPending = false;
        gameOver = false;
        quitRequested = false;
        scoreBeaten = false;
        levelEnding = false;
        playerReset = false;

        if (level != 3) {
            levelTimer = 100L;
        } else {
            levelTimer = 200L;
        }
        timeUp = false;
        if (MenuScreen.levelMode == 0) {
            practiceMode = true;
            timer.expired = false;
        }
        for (byte b2 = (byte) (CellTables.rows.length - 1); b2 >= 0; b2--) {
            CellTables.rows[b2][4] = 1;
        }
    }

    /**
     * Loads the level chosen on the stage-select screen: level = selectedIndex + 1, so
     * selectedIndex 3 loads level 4.
     */
    public void nextLevel() {
        playStarted = false;
        // Releases before reset, and reset runs before loadLevel, because reset writes through
        // world.team and enemies, which releaseLevel keeps.
        releaseLevel();
        PlayerController.levelFinished = false;
        reset();
        renderer.drawLoadingText(renderer.offscreenBuffer);
        // level is set before loadLevel because loadLevel reads the static level for TimingTable.
        setLevel((byte) (MenuScreen.selectedIndex + 1));
        loadLevel((byte) (MenuScreen.selectedIndex + 1));
        world.setStage((byte) (MenuScreen.selectedIndex + 1));
        world.placeAtCheckpoint((byte) (MenuScreen.selectedIndex + 1));
        enemies.createProjectiles((byte) (MenuScreen.selectedIndex + 1));
        enemies.loadAnimations((byte) (MenuScreen.selectedIndex + 1));
        spawnMenuItems();
        timer.reset();
        renderer.startTime = 0L;
        renderer.lastTime = 0L;
        if (MenuScreen.levelMode == 0) {
            // The intro banner text is level + 65, so level 1 uses text 66.
            MenuScreen.choiceA = (byte) (level - 1 + 66);
            MenuScreen.rightSoftKey = 9;
            MenuScreen.leftSoftKey = 10;
            levelEnding = true;
            state = 0;
            subState = 0;
            levelActive = true;
        }
        renderer.canvasHelper.setLevel((byte) (MenuScreen.selectedIndex + 1));
        renderer.sounds.setDrumKit(MenuScreen.selectedIndex + 1);
    }

    /* loading images for the story screens shown during a level */
    public void loadMenuImages() {
        titleImage = new ImageHolder();
        titleImage.loadImage(15361, null);

        emblemImage = new ImageHolder();
        emblemImage.loadImage(16385, null);

        menuTextA = new ImageHolder();
        // On 427-pixel screens some texts have their own image variant.
        if (GameMain.screenWidth == 427) {
            menuTextA.loadImage(32774, null);
        } else {
            menuTextA.loadImage(32773, null);
        }

        menuTextB = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextB.loadImage(33797, null);
        } else {
            menuTextB.loadImage(33796, null);
        }

        menuTextC = new ImageHolder();
        menuTextC.loadImage(33798, null);

        menuTextD = new ImageHolder();
        menuTextD.loadImage(33799, null);

        menuTextE = new ImageHolder();
        menuTextE.loadImage(33800, null);

        menuTextF = new ImageHolder();
        menuTextF.loadImage(34821, null);

        menuTextG = new ImageHolder();
        menuTextG.loadImage(34822, null);

        menuTextH = new ImageHolder();
        menuTextH.loadImage(34823, null);

        menuTextI = new ImageHolder();
        menuTextI.loadImage(34824, null);

        menuTextJ = new ImageHolder();
        menuTextJ.loadImage(35848, null);

        menuTextK = new ImageHolder();
        menuTextK.loadImage(35849, null);

        menuTextL = new ImageHolder();
        menuTextL.loadImage(35850, null);

        menuTextM = new ImageHolder();
        menuTextM.loadImage(39944, null);

        menuTextN = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextN.loadImage(39946, null);
        } else {
            menuTextN.loadImage(39945, null);
        }

        menuTextO = new ImageHolder();
        menuTextO.loadImage(39947, null);

        menuTextP = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextP.loadImage(40971, null);
        } else {
            menuTextP.loadImage(40970, null);
        }

        menuTextQ = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextQ.loadImage(40973, null);
        } else {
            menuTextQ.loadImage(40972, null);
        }

        menuTextR = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextR.loadImage(40975, null);
        } else {
            menuTextR.loadImage(40974, null);
        }

        menuTextS = new ImageHolder();
        menuTextS.loadImage(40976, null);

        menuTextT = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextT.loadImage(40978, null);
        } else {
            menuTextT.loadImage(40977, null);
        }

        menuTextU = new ImageHolder();
        menuTextU.loadImage(40979, null);

        menuTextV = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextV.loadImage(40981, null);
        } else {
            menuTextV.loadImage(40980, null);
        }

        menuTextW = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextW.loadImage(40983, null);
        } else {
            menuTextW.loadImage(40982, null);
        }

        menuTextX = new ImageHolder();
        if (GameMain.screenWidth == 427) {
            menuTextX.loadImage(40985, null);
        } else {
            menuTextX.loadImage(40984, null);
        }

        // The story-panel portrait actor is built from two images; drawMenu resets menuView to the
        // same 327 by 151 box at (118, 83) each time it draws.
        menuActor = new AnimationController((byte) 3);
        int[] image = {15361, 16384};
        menuActor.loadFramesDirect(image, 15360);

        menuActor.state.visible = true;
        menuView.alignment = 0;

        menuView.viewWidth = 327;
        menuView.viewHeight = 151;

        menuView.offsetX = 118;
        menuView.offsetY = 83;
    }

    public void loadStartActor() {
        // The cursor image loads once; both actors below build their frames from the same resource
        // pair.
        if (cursorImage == null) {
            cursorImage = new ImageHolder();
            cursorImage.loadImage(11270, null);
        }

        startActor = new AnimationController((byte) 0);
        startActor.loadFrameCount(11270, 11264);
        startActor.state.animState = 0;
        startActor.state.frameIndex = 0;
        startActor.state.visible = true;
    }

    public void loadCursorActor() {
        cursorActor = new AnimationController((byte) 0);
        cursorActor.loadFrameCount(11270, 11264);
        cursorActor.state.animState = 0;
        cursorActor.state.frameIndex = 0;
        cursorActor.state.visible = true;
    }

    /**
     * Builds any missing objects, then resets and loads the current level. The order matters:
     * reset needs world, enemies and player; loadLevel also needs camera, tileMap and background;
     * spawnMenuItems needs titleView and dialogView; loadMenuImages needs menuView.
     */
    public void loadResources() {
        playStarted = false;
        loadHudIcons();

        if (background == null) {
            background = new ImageHolder();
        }

        if (camera == null) {
            camera = new TileWorld(this);
        }
        if (world == null) {
            world = new PlayerController(this, renderer);
        }
        if (enemies == null) {
            enemies = new EnemyController(this, renderer);
        }

        if (tileMap == null) {
            tileMap = new TileMap(renderer);
        }

        if (player == null) {
            player = new LevelScene(this, renderer, tileMap);
        }

        if (player != null) {
            int[] tileImgs = {27652};
            player.loadTileImages(tileImgs);
        }

        if (menuView == null) {
            menuView = new ViewConfig();
        }
        if (titleView == null) {
            titleView = new ViewConfig();
        }
        if (dialogView == null) {
            dialogView = new ViewConfig();
        }

        if (hud == null) {
            hud = new SpriteAgents(this);
        }
        // hud.configureLevel runs after reset and before loadLevel, whose first step clears the
        // HUD agents.
        reset();
        hud.configureLevel();

        initPositions();
        loadLevel(level);
        world.setStage(level);
        world.placeAtCheckpoint(level);

        enemies.createProjectiles(level);
        enemies.loadAnimations(level);

        spawnMenuItems();
        loadMenuImages();

        loadStartActor();
        loadCursorActor();
        transitioning = false;

        renderer.canvasHelper.setLevel(level);
        renderer.sounds.setDrumKit(level);

        // The panel images are created and loaded again on every call, unlike the lazily loaded
        // HUD icons.
        panelA = new ImageHolder();
        panelB = new ImageHolder();
        iconStrip = new ImageHolder();
        footerImage = new ImageHolder();
        footerAlt = new ImageHolder();
        panelA.loadImage(11266, null);
        panelB.loadImage(11265, null);
        iconStrip.loadImage(11269, null);
        footerImage.loadImage(11267, null);
        footerAlt.loadImage(11268, null);
    }

    public void initPositions() {
        // Dead zones 184 pixels from each side. Example: screen 480 gives leftThreshold 296.
        rightThreshold = 184;
        leftThreshold = (short) (MenuScreen.screenWidth - 184);
        upperThreshold = 184;
        // The follow line sits 115 pixels above the bottom. Example: 320 gives 205, which
        // baseScrollY keeps as the rest value.
        scrollTargetY = (short) (MenuScreen.screenHeight - 115);
        baseScrollY = scrollTargetY;
    }

    public void resetFlags() {
        cameraMoving = true;
        tweenInit = false;
        cameraActive = false;
        cameraTweening = false;
        tweenDone = false;

        if (world != null) {
            world.upPressed = false;
            world.downPressed = false;
        }
        // -1 matches no case in drawHudIcons, so no button icon is highlighted.
        GameMain.selectedIndex = -1;
        inputReady = true;
    }

    // Linear interpolation of the camera y along the tween line.
    public void updateCameraTween() {
        // Points on the line from (startX, startY) to (endX, endY). Example: start (0, 0), end
        // (100, 50), cameraX 40 gives 50 * 40 / 100 = 20. spanX is the divisor, so the start and
        // end x must differ.
        cameraY = (short) (spanY * cameraX / spanX - spanY * startX / spanX + startY);
    }

    /**
     * Moves the camera 10 pixels per call along x from the stored start point toward the end
     * point, with y taken from the line. On reaching the end, levels 3 and 4 switch the stored
     * tile and clear its collision cells.
     */
    public void tweenCamera() {
        if (!tweenInit && cameraMoving) {
            startX = srcX;
            startY = srcY;
            endX = dstX;
            endY = dstY;
            spanY = (short) (endY - startY);
            spanX = (short) (endX - startX);

            // The sign of the step follows the direction of the tween.
            if (endX - startX < 0) {
                cameraStep = -10;
            } else {
                cameraStep = 10;
            }
            cameraX = startX;
            cameraY = startY;
            tweenInit = true;
        }

        cameraX += cameraStep;

        if (!cameraTweening && cameraMoving) {
            // The end counts as reached once cameraX passes endX in the direction of travel.
            if (cameraStep < 0 && cameraX < endX || cameraStep > 0 && cameraX > endX) {
                cameraMoving = false;
                cameraTweening = true;
                tweenDone = true;

                if (level == 3) {
                    player.layers[0][tileIndex].flags = 27;
                    player.layers[0][tileIndex].delay = 0;
                    for (int s = 0; s < 6; s++) {
                        // Keeps each cell's high byte and clears its low byte, which lowByte reads
                        // in updatePlayerPosition. Level 3 clears six cells down one column; level
                        // 4 clears six cells along one row.
                        TileWorld.world.collisionB[tileRow + s][tileCol] &= 0xff00;
                    }
                } else if (level == 4) {
                    player.layers[0][tileIndex].flags = 29;
                    player.layers[0][tileIndex].delay = 0;
                    for (int s = 0; s < 6; s++) {
                        TileWorld.world.collisionB[tileRow][tileCol + s] &= 0xff00;
                    }
                }
            }
        } else if (!cameraMoving && !tweenDone && cameraTweening) {
            // A second leg runs from the old end toward a view centred on the player, using the
            // same 10-pixel steps.
            cameraTweening = false;
            tweenInit = false;
            startX = endX;
            startY = endY;
            endX = world.getX(PlayerController.player) - (MenuScreen.screenWidth - world.getWidth(PlayerController.player) >> 1);
            endY = world.getY(PlayerController.player) - (MenuScreen.screenHeight - world.getHeight(PlayerController.player) >> 1);
            spanY = (short) (endY - startY);
            spanX = (short) (endX - startX);
            if (endX - startX < 0) {
                cameraStep = -10;
            } else {
                cameraStep = 10;
            }
            cameraX = startX;
            cameraY = startY;
        } else if (!cameraMoving && !tweenDone && !cameraTweening
                && (cameraStep < 0 && cameraX < endX || cameraStep > 0 && cameraX > endX)) {
            // Past the second leg's end, resetFlags stops the tween and reopens input.
            resetFlags();
        }
        updateCameraTween();
        // While cameraTweening is set, the camera stays where it last was.
        if (!cameraTweening) {
            setCameraX(cameraX);
            setCameraY(cameraY);
        }
    }

    /**
     * Fills levelScores from the pickup totals and saves the best score and level progress.
     * Example: score 500 with totals 100, 50, 30 and 20 gives 150, 50 and 300.
     */
    public void saveScore() {
        for (byte b = 0; b < 4; b++) {
            player.pickupCounts[b][2] = (short) (player.pickupCounts[b][0] * player.pickupCounts[b][1]);
        }
        levelScores[1] = (short) (player.pickupCounts[2][2] + player.pickupCounts[3][2]);
        levelScores[0] = (short) (player.pickupCounts[0][2] + player.pickupCounts[1][2]);
        levelScores[2] = (short) (LevelScene.score - (levelScores[1] + levelScores[0]));
        try {
            // Saves only a higher score and flags scoreBeaten, which onTick checks to show banner
            // 52.
            if (renderer.saveData.scores[level - 1] < LevelScene.score) {
                renderer.saveData.scores[level - 1] = LevelScene.score;
                scoreBeaten = true;
            }
            // Finishing level n below 7 stores n + 1 in saveData.lives, and continues is raised to
            // match when it is lower.
            if (level < 7) {
                renderer.saveData.lives = (byte) (level + 1);
            }
            byte b = renderer.saveData.continues;
            if (renderer.saveData.lives > b) {
                renderer.saveData.continues = renderer.saveData.lives;
            }
            renderer.saveData.save(true);
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the player against the map after movement. In collisionFlags, bit 1 is ground, bit
     * 2 is a wall hit while facing right and bit 8 while facing left. Bit 4 pushes actions 7, 28
     * and 18 down to camera.downHit.y. On slope terrains the player may be forced into a slide
     * in action 20 instead.
     */
    public void updatePlayerPosition() {
        collisionFlags = 0;
        // The result uses the bit meanings listed in the comment on collisionFlags.
        collisionFlags = camera.checkCollision(PlayerController.player.position, PlayerController.player.hitbox, PlayerController.player.flipped, (byte) 0);

        // enabled is true only for exactly 3 (ground and right wall) or 9 (ground and left wall).
        if (collisionFlags != 3 && collisionFlags != 9) {
            TileWorld.enabled = false;
        } else {
            TileWorld.enabled = true;
        }
        // The terrain type of the tile hit drives the slope tests below and keepPlayerOnScreen.
        world.terrainType = camera.getHitType();
        world.updateLinks(PlayerController.player);

        // canSlide is 0 in the listed actions, and in actions 1, 2, 24, 25 and 26 outside mode 2,
        // so those actions never take the slope slide.
        int canSlide;
        if (PlayerController.player.animState != 7 && PlayerController.player.animState != 16 && PlayerController.player.animState != 18
                && PlayerController.player.animState != 19 && PlayerController.player.animState != 28 && PlayerController.player.animState != 29
                && PlayerController.player.animState != 22 && PlayerController.player.animState != 4 && PlayerController.player.animState != 3
                && PlayerController.player.animState != 20) {
            canSlide = 1;
        } else {
            canSlide = 0;
        }

        if ((PlayerController.player.animState == 1 || PlayerController.player.animState == 2 || PlayerController.player.animState == 24
                || PlayerController.player.animState == 25 || PlayerController.player.animState == 26) && PlayerController.mode != 2) {
            canSlide = 0;
        }

        // The slide on terrain 5, 10 or 3 (3 only while resetPending) happens when canSlide is 1
        // and tileHit's top lies below the player's top three quarters. Example: y 100, height 40
        // needs tileHit.y above 130. tileHit must also reach right past x plus a quarter of the
        // frame width.
        if (world.terrainType != 5 && world.terrainType != 10 && (world.terrainType != 3 || !LevelScene.resetPending) || canSlide == 0
                || camera.tileHit.y <= PlayerController.player.position.y + PlayerController.player.position.height - (PlayerController.player.position.height >> 2)
                || (PlayerController.mode != 3 && PlayerController.mode != 0 && PlayerController.mode != 2
                || camera.tileHit.x + camera.tileHit.width <= PlayerController.player.position.x + (world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex) >> 2))
                && (PlayerController.mode != 1
                || camera.tileHit.x + camera.tileHit.width <= PlayerController.player.position.x + (world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex) >> 2))) {
            // Mirror test for terrains 6, 11 and 4: tileHit.x must start left of the player's
            // right edge minus a quarter frame width.
            if (world.terrainType != 6 && world.terrainType != 11 && (world.terrainType != 4 || !LevelScene.resetPending) || canSlide == 0
                    || camera.tileHit.y <= PlayerController.player.position.y + PlayerController.player.position.height - (PlayerController.player.position.height >> 2)
                    || (PlayerController.mode != 3 && PlayerController.mode != 0 && PlayerController.mode != 2
                    || camera.tileHit.x >= PlayerController.player.position.x + PlayerController.player.position.width - (world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex) >> 2))
                    && (PlayerController.mode != 1
                    || camera.tileHit.x >= PlayerController.player.position.x + PlayerController.player.position.width - (world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex) >> 2))) {
                // Landing from action 20, 8, 19 or 29 switches to frame 1 of action 17 or 21.
                if ((collisionFlags & 1) == 1) {
                    if (PlayerController.player.animState == 20 || PlayerController.player.animState == 8
                            || PlayerController.player.animState == 19 || PlayerController.player.animState == 29) {
                        if (PlayerController.player.animState == 8) {
                            // Landing from action 8 while facing right moves x so the landing
                            // frame keeps the same right edge.
                            PlayerController.player.position.x = !PlayerController.player.flipped
                                    ? PlayerController.player.position.x + PlayerController.player.hitbox.width - world.frameSet.levels[6].frames[0].width
                                    : PlayerController.player.position.x;
                        } else if (PlayerController.player.animState == 19 || PlayerController.player.animState == 29) {
                            // Actions 19 and 29 step through their remaining frames so the links
                            // update for each frame before the switch.
                            for (int f = PlayerController.player.frameIndex + 1; f < world.frameSet.levels[PlayerController.player.animState].frameCount; f++) {
                                PlayerController.player.frameIndex++;
                                PlayerController.player.inputReceived = false;
                                world.updateLinks(PlayerController.player);
                            }
                        }
                        PlayerController.player.frameIndex = 1;

                        if (PlayerController.mode == 1) {
                            if (PlayerController.player.animState != 19 && PlayerController.player.animState != 29) {
                                PlayerController.player.animState = 17;
                            } else {
                                PlayerController.player.frameIndex = 0;
                                PlayerController.player.animState = 21;
                            }
                        } else if (PlayerController.player.animState == 19) {
                            PlayerController.player.animState = 21;
                        } else {
                            PlayerController.player.animState = 17;
                        }

                        world.refreshFrameRect();
                        PlayerController.player.inputReceived = false;
                        world.updateLinks(PlayerController.player);

                        // Levels 5 and 7 look up startOffset from the landing height in their own
                        // CellTables lists.
                        if (level == 5 && PlayerController.player.animState != 28 && PlayerController.player.animState != 29) {
                            world.startOffset = enemies.indexOf(camera.downHit.y, CellTables.offsets);
                        }
                        if (level == 7) {
                            world.startOffset = enemies.indexOf(camera.downHit.y, CellTables.rates);
                        }

                        // Puts the feet on the ground: the top is downHit.y minus the new
                        // frame's height.
                        PlayerController.player.position.y = camera.downHit.y - world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                    }
                    if (level == 5 && PlayerController.player.animState != 28 && PlayerController.player.animState != 29) {
                        world.startOffset = enemies.indexOf(camera.downHit.y, CellTables.offsets);
                    }
                } else if ((collisionFlags & 1) != 1) {
                    // With no ground, actions 17 and 6 start falling as action 20 at frame 1; in
                    // mode 3 only action 6 does.
                    if (PlayerController.mode == 3) {
                        if (PlayerController.player.animState == 6) {
                            PlayerController.player.animState = 20;
                            PlayerController.player.frameIndex = 1;
                        }
                    } else if (PlayerController.player.animState == 17 || PlayerController.player.animState == 6) {
                        PlayerController.player.animState = 20;
                        PlayerController.player.frameIndex = 1;
                    }
                }

                // With bit 4, actions 7, 28 and 18 are pushed down to downHit.y when above it.
                if ((collisionFlags & 4) == 4 && (PlayerController.player.animState == 7 || PlayerController.player.animState == 28
                        || PlayerController.player.animState == 18) && PlayerController.player.position.y < camera.downHit.y) {
                    PlayerController.player.position.y = camera.downHit.y;
                }
            } else {
                // Slide on terrains 6, 11 or 4: action 20 at frame 0 on top of tileHit, with x
                // kept at or right of tileHit.x.
                PlayerController.player.animState = 20;
                PlayerController.player.frameIndex = 0;
                world.refreshFrameRect();
                PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
                PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                PlayerController.player.position.y = camera.tileHit.y;
                if (PlayerController.player.position.x < camera.tileHit.x) {
                    PlayerController.player.position.x = camera.tileHit.x;
                }
            }
        } else {
            // Slide on terrains 5, 10 or 3: same as above, with the right edge kept at or left of
            // tileHit's right edge.
            PlayerController.player.animState = 20;
            PlayerController.player.frameIndex = 0;
            world.refreshFrameRect();
            PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
            PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
            PlayerController.player.position.y = camera.tileHit.y;
            if (PlayerController.player.position.x + PlayerController.player.position.width > camera.tileHit.x + camera.tileHit.width) {
                PlayerController.player.position.x = camera.tileHit.x + camera.tileHit.width - PlayerController.player.position.width;
            }
        }

        if ((collisionFlags & 2) == 2 && !PlayerController.player.flipped) {
            // Action 22 is exempt only in mode 3, and action 26 only outside mode 2.
            if (PlayerController.player.animState != 16 && PlayerController.player.animState != 18 && PlayerController.player.animState != 19
                    && (PlayerController.player.animState != 22 && PlayerController.mode == 3 || PlayerController.mode != 3)
                    && (PlayerController.player.animState != 26 && PlayerController.mode != 2 || PlayerController.mode == 2)) {
                int tileY = camera.leftHit.y / 23;
                int tileX = camera.leftHit.x / 23;
                // Reads the collision cell one row below the hit point and pushes back only when
                // it is below 15 and has bit 2 set, or when the player's top is within one cell of
                // the hit. Example: leftHit.x 460, hitbox 30, x 440 gives 470 > 460, so x becomes
                // 430.
                byte cell = TileWorld.lowByte(TileWorld.world.collisionB[tileY + 1][tileX]);
                if (cell < 15 && ((cell & 2) == 2 || PlayerController.player.position.y < camera.leftHit.y + 23)
                        && PlayerController.player.position.x + PlayerController.player.hitbox.width > camera.leftHit.x) {
                    PlayerController.player.position.x = camera.leftHit.x - PlayerController.player.hitbox.width;
                }
            }

            // Any right-wall hit in mode 0 hides the partner, even when no push-back happened.
            if (PlayerController.mode == 0) {
                world.partner.state.visible = false;
            }
        }

        if ((collisionFlags & 8) == 8 && PlayerController.player.flipped) {
            if (PlayerController.player.animState != 16 && PlayerController.player.animState != 18 && PlayerController.player.animState != 19
                    && (PlayerController.player.animState != 22 && PlayerController.mode == 3 || PlayerController.mode != 3)
                    && (PlayerController.player.animState != 26 && PlayerController.mode != 2 || PlayerController.mode == 2)) {
                int tileY = camera.leftHit.y / 23;
                int tileX = camera.leftHit.x / 23;
                byte cell = TileWorld.lowByte(TileWorld.world.collisionB[tileY + 1][tileX]);
                // Facing left, a cell with bit 8 or a close top keeps the player's x from going
                // left of leftHit.x.
                if (cell < 15 && ((cell & 8) == 8 || PlayerController.player.position.y < camera.leftHit.y + 23)
                        && PlayerController.player.position.x < camera.leftHit.x) {
                    PlayerController.player.position.x = camera.leftHit.x;
                }
            }
            if (PlayerController.mode == 0) {
                world.partner.state.visible = false;
            }
        }
    }

    /**
     * Sends the player back to the checkpoint for another try and takes a life. At 0 lives it
     * stores -1, and drawTimerBar then draws no life icons.
     */
    public void restartLevel() {
        flashing = false;
        flashCounter = 0;
        PlayerController.levelFinished = false;
        PlayerController.player.flipped = false;
        levelActive = false;
        world.placeAtCheckpoint(level);
        setLives((byte) (getLives() - 1));
        hud.agents[PlayerController.mode].health = hud.maxHealth;
    }

    /**
     * Acts on the pause-menu entry in selectedIndex (0 to 4).
     */
    public void handleMenuKey() {
        switch (MenuScreen.selectedIndex) {
            case 0:
                // Entry 0 closes the menu. The soft keys saved in onFocus come back only while a
                // story screen is open, and the game stays paused while a story screen or banner
                // remains.
                if (skipActive) {
                    MenuScreen.leftSoftKey = MenuScreen.savedLeftKey;
                    MenuScreen.rightSoftKey = MenuScreen.savedRightKey;
                }
                transitioning = false;
                if (!skipActive && !levelEnding) {
                    paused = false;
                }
                if (SoundController.enabled) {
                    renderer.sounds.playNote((byte) 5);
                    renderer.sounds.playNote((byte) 1);
                }
                break;

            // Entries 1 and 4 open text page 64 or 16 in state 5. choiceB keeps the open banner's
            // text so leaving state 5 can restore it.
            case 1:
                if (SoundController.enabled) {
                    renderer.sounds.playNote((byte) 5);
                }
                if (skipActive || levelEnding) {
                    MenuScreen.choiceB = MenuScreen.choiceA;
                }
                state = 5;
                MenuScreen.choiceA = 64;
                renderer.initButtons((byte) 3, (byte) 2);
                break;

            // Entry 2 flips both flags; the second write to wasEnabled wins, so it ends equal to
            // the new sound flag.
            case 2:
                Config.paused = !Config.paused;
                renderer.wasEnabled = Config.paused;
                SoundController.enabled = !SoundController.enabled;
                renderer.wasEnabled = SoundController.enabled;
                if (SoundController.enabled) {
                    renderer.sounds.playNote((byte) 5);
                } else {
                    renderer.sounds.silence();
                }
                break;

            // Entry 3 shows the framed scroll panel (state 1) with text 30.
            case 3:
                if (SoundController.enabled) {
                    renderer.sounds.playNote((byte) 5);
                }
                if (skipActive || levelEnding) {
                    MenuScreen.choiceB = MenuScreen.choiceA;
                }
                state = 1;
                MenuScreen.titleIndex = 23;
                MenuScreen.choiceA = 30;
                renderer.initButtons((byte) 1, (byte) 10);
                renderer.fontRenderer.reset();
                renderer.screenState = 4;
                renderer.layoutButtons();
                break;

            case 4:
                if (SoundController.enabled) {
                    renderer.sounds.playNote((byte) 5);
                }
                if (skipActive || levelEnding) {
                    MenuScreen.choiceB = MenuScreen.choiceA;
                }
                state = 5;
                MenuScreen.choiceA = 16;
                renderer.initButtons((byte) 3, (byte) 2);
                break;

            default:
                break;
        }
        tickDone = true;
    }

    public void render(Painter g) {
        // introShown becomes true at the end of every render, so this block can run only from the
        // second render on, while renderer.drawn is false and exiting is unset.
        if (introShown && !renderer.drawn && !exiting) {
            Config.paused = renderer.wasEnabled;
            if (Config.paused) {
                renderer.canvasHelper.setSpeed((byte) 1);
            }
            if (MenuScreen.levelMode == 1 && SoundController.enabled && !skipActive) {
                renderer.sounds.playNote((byte) 2);
            }
            if (MenuScreen.levelMode == 0 && SoundController.enabled) {
                renderer.sounds.playNote((byte) 1);
            }
            renderer.pendingRedraw = true;
        }

        // State 0 draws the level; other states draw a full-screen page.
        switch (state) {
            case 0:
                // Per level: background (levels 1, 2 and 7 only), tiles, then, unless a banner or
                // game over is shown, layers, flash, characters and enemies. Levels 4 to 6 also
                // start and draw layer effects while play is running.
                switch (level) {
                    case 1:
                        drawPauseScreen(g);
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (!practiceMode) {
                                // Sets state 7, so the next frames show the stage image until a
                                // key returns to play and sets practiceMode, which stops this
                                // call.
                                drawStatusBar(g);
                            }
                            // The flash border runs for 5 frames, then clears itself.
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            if (world.partner.state.visible) {
                                world.partner.paint(g, 1, world.partner.state);
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            world.paint(g, 1, PlayerController.player);
                            for (int i = 0; i < 3; i++) {
                                if (world.team.entities[i].visible) {
                                    world.team.paint(g, 1, world.team.entities[i]);
                                }
                            }
                        }
                        break;

                    case 2:
                        drawPauseScreen(g);
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            if (world.partner.state.visible) {
                                world.partner.paint(g, 1, world.partner.state);
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            world.paint(g, 1, PlayerController.player);
                            for (int i = 0; i < 3; i++) {
                                if (world.team.entities[i].visible) {
                                    world.team.paint(g, 1, world.team.entities[i]);
                                }
                            }
                        }
                        break;

                    case 3:
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            world.paint(g, 1, PlayerController.player);
                        }
                        break;

                    case 4:
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            world.paint(g, 1, PlayerController.player);
                            if (!paused && !transitioning) {
                                player.activateEffects();
                                player.drawEffects(g, (short) getCameraX(), (short) getCameraY());
                            }
                        }
                        break;

                    case 5:
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            // Levels 5 and 7 draw the player only once checkLevelEnd has placed
                            // it.
                            if (playerReset) {
                                world.paint(g, 1, PlayerController.player);
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            if (!paused && !transitioning) {
                                player.activateEffects();
                                player.drawEffects(g, (short) getCameraX(), (short) getCameraY());
                            }
                            updateMinimap();
                        }
                        break;

                    case 6:
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            world.paint(g, 1, PlayerController.player);
                            if (!paused && !transitioning) {
                                player.activateEffects();
                                player.drawEffects(g, (short) getCameraX(), (short) getCameraY());
                            }
                        }
                        break;

                    case 7:
                        drawPauseScreen(g);
                        camera.drawTiles(g);
                        if (!gameOver && !levelEnding) {
                            player.drawLayers(g, getCameraX(), getCameraY(), MenuScreen.screenWidth, MenuScreen.screenHeight);
                            if (flashing) {
                                drawFlash(g);
                                flashCounter++;
                                if (flashCounter >= 5) {
                                    flashCounter = 0;
                                    flashing = false;
                                }
                            }
                            if (playerReset) {
                                world.paint(g, 1, PlayerController.player);
                            }
                            enemies.draw(g, (short) getCameraX(), (short) getCameraY());
                            for (int i = 0; i < 3; i++) {
                                if (world.team.entities[i].visible) {
                                    world.team.paint(g, 1, world.team.entities[i]);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Fills the whole screen with colour 65280 on the second-to-last frame of action
                // 0.
                if (PlayerController.player.animState == 0) {
                    byte flashFrame = (byte) (world.frameSet.levels[PlayerController.player.animState].frameCount - 2);
                    if (PlayerController.player.frameIndex == flashFrame) {
                        g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 65280, true);
                    }
                }

                if (!gameOver && !levelEnding && !gameOver && !levelEnding && !transitioning && !skipActive) {
                    // Outside camera mode, region 0 is off and the others are on during play, and
                    // the button icons are drawn.
                    if (!cameraActive) {
                        disableRegion(0);
                        for (int i = 1; i < keyRegions.length; i++) {
                            enableRegion(i);
                        }
                        drawHudIcons(g);
                    }
                    drawTimerBar(g);
                }

                // A story panel keeps levelActive set; level 7 at subState 1 draws it over a black
                // screen.
                if (skipActive) {
                    levelActive = true;
                    if (level == 7 && subState == 1) {
                        g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0, true);
                    }
                    drawMenu(g);
                }
                if (levelEnding) {
                    drawDialog(g);
                }
                if (gameOver) {
                    drawDialog(g);
                }

                if (!levelEnding && !gameOver && !transitioning && !skipActive && !cameraActive && !levelWon) {
                    boolean retry = retryPending;
                }

                // The pause menu's items (32 to 36) are laid out again every frame it is open.
                if (transitioning) {
                    MenuScreen.firstItem = 32;
                    MenuScreen.lastItem = 36;
                    renderer.layoutMenuButtons();
                    renderer.drawDialog(g);
                }

                // Camera mode shows only soft keys 6 and 10.
                if (cameraActive && !transitioning) {
                    renderer.initButtons((byte) 6, (byte) 10);
                    renderer.drawSoftKeys(renderer.offscreenBuffer, 6, 10);
                }

                // One black frame after resumeGame or the start of a level.
                if (firstFrame) {
                    firstFrame = false;
                    g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0, true);
                }
                break;

            case 1:
                renderer.drawFramedScrollPanel(g);
                renderer.drawSoftKeys(g, MenuScreen.leftSoftKey, MenuScreen.rightSoftKey);
                break;

            // Title animation page: black screen, actor, borders from CellTables.spans, and title
            // text.
            case 3:
                g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0, true);
                if (playerActor.state.visible) {
                    // A frame 1 pixel wide stands for a solid fill of the title view; levels 6 and
                    // 5 fill a band on their last frames.
                    if (playerActor.getFrameWidth(playerActor.state.animState, playerActor.state.frameIndex) == 1) {
                        g.fillOrDrawRect(playerActor.state.position.x, playerActor.state.position.y, titleView.viewWidth, titleView.viewHeight, 4906529, true);
                    } else if (level == 6 && (playerActor.state.frameIndex == playerActor.frameSet.levels[playerActor.state.animState].frameCount - 1
                            || playerActor.state.frameIndex == playerActor.frameSet.levels[playerActor.state.animState].frameCount - 2)) {
                        g.fillOrDrawRect(0, playerActor.state.position.y, titleView.viewWidth, titleView.viewHeight, 3881795, true);
                    } else if (level == 5 && playerActor.state.animState == 1
                            && playerActor.state.frameIndex == playerActor.frameSet.levels[playerActor.state.animState].frameCount - 1) {
                        g.fillOrDrawRect(0, playerActor.state.position.y, titleView.viewWidth, titleView.viewHeight, 3881795, true);
                    }

                    // Level 1 animation 0, level 7 animation 1 and level 4 animation 0 pass 2 to
                    // paintAt; the rest pass 1.
                    if ((level == 1 && playerActor.state.animState == 0)
                            || (level == 7 && playerActor.state.animState == 1)
                            || (level == 4 && playerActor.state.animState == 0)) {
                        playerActor.paintAt(g, 2, playerActor.state, true);
                    } else {
                        playerActor.paintAt(g, 1, playerActor.state, true);
                    }
                    g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, CellTables.spans[0][1], 0, true);
                    g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, CellTables.spans[0][1], 0, true);
                    g.drawImageRegion(renderer.bottomBorder, CellTables.spans[0][0], CellTables.spans[0][1], 0, 0, renderer.topBorder.getWidth(), renderer.topBorder.getHeight(), 0, 2);
                    g.drawImageRegion(renderer.topBorder, CellTables.spans[1][0], CellTables.spans[1][1], 0, 0, renderer.bottomBorder.getWidth(), renderer.bottomBorder.getHeight(), 0, 2);
                    renderer.drawTitleBar(g, MenuScreen.titleIndex, MenuScreen.choiceA, dialogView, MenuScreen.leftSoftKey, MenuScreen.rightSoftKey, 4);

                    // actionPending picks which region of panelImage draws the button; the same
                    // pair of choices appears in drawMenu and drawDialog.
                    if (GameMain.actionPending) {
                        g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 65, 259, 179, 0, 69, 72, 0, 1);
                        g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 48, 289, 265, 99, 38, 12, 0, 0);
                    } else {
                        g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 65, 259, 248, 0, 64, 62, 0, 0);
                        g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 48, 289, 0, 99, 38, 12, 0, 0);
                    }
                }
                // Reaching the title page closes any open pause menu.
                transitioning = false;
                break;

            case 5:
                g.drawImageRegion(renderer.spriteLoading, 0, 0, 0, 0, renderer.spriteLoading.getWidth(), renderer.spriteLoading.getHeight(), 0, 1);
                renderer.drawCenteredText(g, MenuScreen.choiceA, MenuScreen.leftSoftKey, MenuScreen.rightSoftKey, (byte) 1);
                break;

            case 6:
                renderer.drawStageSelect(g, (byte) 7);
                break;

            case 7:
                g.drawImageRegion(stageImage, 0, 0, 0, 0, stageImage.getWidth(), stageImage.getHeight(), 0, 0);
                if (GameMain.actionPending) {
                    g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 130, 239, 179, 0, 69, 72, 0, 1);
                    g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 113, 269, 265, 99, 38, 12, 0, 0);
                    break;
                }
                g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 130, 239, 248, 0, 64, 62, 0, 0);
                g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 113, 269, 0, 99, 38, 12, 0, 0);
                break;

            default:
                break;
        }
        renderer.drawn = false;
        // Marks that one render has completed, which the check at the top of render uses.
        introShown = true;
    }

    // Draws the parallax background scrolled in proportion to the camera.
    public void drawPauseScreen(Painter g) {
        // The background scrolls at (map travel / image travel) times slower than the camera.
        // Example: map 2000, screen 480, image 860 gives 1520 / 380 = 4, so camera x 400 shows
        // image x 100. A zero span is replaced by 1 before dividing.
        int rx = getCameraX() / ((TileWorld.mapPixelWidth - MenuScreen.screenWidth == 0 ? 1 : TileWorld.mapPixelWidth - MenuScreen.screenWidth)
                / (pauseImage.getWidth() - MenuScreen.screenWidth == 0 ? 1 : pauseImage.getWidth() - MenuScreen.screenWidth));
        int ry = getCameraY() / ((TileWorld.mapPixelHeight - MenuScreen.screenHeight == 0 ? 1 : TileWorld.mapPixelHeight - MenuScreen.screenHeight)
                / (pauseImage.getHeight() - MenuScreen.screenHeight == 0 ? 1 : pauseImage.getHeight() - MenuScreen.screenHeight));
        g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 0, true);
        g.drawImageRegion(pauseImage, 0, 0, rx, ry, MenuScreen.screenWidth, MenuScreen.screenHeight, 0, 0);
    }

    /**
     * Draws nothing itself: it switches to state 7 and sets buttons 10 and 9.
     */
    public void drawStatusBar(Painter g) {
        state = 7;
        renderer.initButtons((byte) 10, (byte) 9);
    }

    public void drawHudIcons(Painter g) {
        g.drawImageRegion(panelA, 23, MenuScreen.screenHeight - panelA.getHeight() - 22, 0, 0, panelA.getWidth(), panelA.getHeight(), 0, 2);
        g.drawImageRegion(footerImage, GameMain.screenWidth - 74, 247, 0, 0, footerImage.getWidth(), footerImage.getHeight(), 0, 2);
        // iconStrip holds six equal cells, and GameMain.selectedIndex picks which cell to draw
        // over panelA.
        int iconWidth = iconStrip.getWidth() / 6;
        switch (GameMain.selectedIndex) {
            // Codes 17 and 19 light up only in the listed actions, or in action 6 when
            // animSubState is one of them.
            case 17:
                if (PlayerController.player.animState == 16 || PlayerController.player.animState == 8 || PlayerController.player.animState == 7
                        || PlayerController.player.animState == 17 || PlayerController.player.animState == 28 || PlayerController.player.animState == 29
                        || PlayerController.player.animState == 6 && (PlayerController.player.animSubState == 16 || PlayerController.player.animSubState == 8
                        || PlayerController.player.animSubState == 7 || PlayerController.player.animSubState == 17
                        || PlayerController.player.animSubState == 28 || PlayerController.player.animSubState == 29)) {
                    g.drawImageRegion(iconStrip, 22, MenuScreen.screenHeight - iconStrip.getHeight() - 22, iconWidth * 1, 0, iconWidth, iconStrip.getHeight(), 0, 2);
                }
                break;

            case 18:
                if (PlayerController.player.animState == 16 || PlayerController.player.animState == 21 || PlayerController.player.animState == 18
                        || PlayerController.player.animState == 19
                        || PlayerController.player.animState == 6 && (PlayerController.player.animSubState == 16 || PlayerController.player.animSubState == 21
                        || PlayerController.player.animSubState == 18 || PlayerController.player.animSubState == 19)) {
                    g.drawImageRegion(iconStrip, 22, MenuScreen.screenHeight - iconStrip.getHeight() - 22, iconWidth * 2, 0, iconWidth, iconStrip.getHeight(), 0, 2);
                }
                break;

            case 19:
                if (PlayerController.player.animState == 16 || PlayerController.player.animState == 8 || PlayerController.player.animState == 7
                        || PlayerController.player.animState == 17 || PlayerController.player.animState == 28 || PlayerController.player.animState == 29
                        || PlayerController.player.animState == 6 && (PlayerController.player.animSubState == 16 || PlayerController.player.animSubState == 8
                        || PlayerController.player.animSubState == 7 || PlayerController.player.animSubState == 17
                        || PlayerController.player.animSubState == 28 || PlayerController.player.animSubState == 29)) {
                    g.drawImageRegion(iconStrip, 23, MenuScreen.screenHeight - iconStrip.getHeight() - 22, iconWidth * 3, 0, iconWidth, iconStrip.getHeight(), 0, 2);
                }
                break;

            // Codes 20, 22 and 24 draw their cells in every action.
            case 20:
                g.drawImageRegion(iconStrip, 22, MenuScreen.screenHeight - iconStrip.getHeight() - 22, 0, 0, iconWidth, iconStrip.getHeight(), 0, 2);
                break;

            // Code 21 swaps in the other footer image during actions 1, 2, 24, 25 and 26.
            case 21:
                if (PlayerController.player.animState == 1 || PlayerController.player.animState == 2 || PlayerController.player.animState == 24
                        || PlayerController.player.animState == 25 || PlayerController.player.animState == 26
                        || PlayerController.player.animState == 6 && (PlayerController.player.animSubState == 1 || PlayerController.player.animSubState == 2
                        || PlayerController.player.animSubState == 24 || PlayerController.player.animSubState == 25
                        || PlayerController.player.animSubState == 26)) {
                    g.drawImageRegion(footerAlt, GameMain.screenWidth - 74, 247, 0, 0, footerAlt.getWidth(), footerAlt.getHeight(), 0, 2);
                }
                break;

            case 22:
                g.drawImageRegion(iconStrip, 23, MenuScreen.screenHeight - iconStrip.getHeight() - 22, iconWidth * 4, 0, iconWidth, iconStrip.getHeight(), 0, 2);
                break;

            case 24:
                g.drawImageRegion(iconStrip, 22, MenuScreen.screenHeight - iconStrip.getHeight() - 22, iconWidth * 5, 0, iconWidth, iconStrip.getHeight(), 0, 2);
                break;

            default:
                break;
        }

        // panelB is drawn last, over the icons, at the y used for panelA.
        g.drawImageRegion(panelB, 23, MenuScreen.screenHeight - panelA.getHeight() - 22, 0, 0, panelB.getWidth(), panelB.getHeight(), 0, 2);
    }

    /* Draws the story screen shown between parts of a level */
    public void drawMenu(Painter g) {
        // The clip is reset to the full screen, then a black band from y 65 to 270 is drawn
        // between the two borders.
        g.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        g.fillOrDrawRect(0, 65, GameMain.screenWidth, 205, 0, true);
        g.drawImageRegion(renderer.topBorder, 0, 42, 0, 0, GameMain.screenWidth, renderer.topBorder.getHeight(), 0, 1);
        g.drawImageRegion(renderer.topBorder, 0, 262, 0, 0, GameMain.screenWidth, renderer.topBorder.getHeight(), 3, 1);
        // Stages 1, 2, 13, 18 and 23 put a titleImage portrait on the left and stages 15 and 17
        // the emblem, with the text at x 118. Every other stage puts the portrait on the right,
        // with the text at x 8. A stage above 24 draws only the frame.
        switch (stage) {
            case 1:
                g.drawImageRegion(titleImage, 9, 104, 126, 0, 95, 171, 0, 0);
                g.drawImageRegion(menuTextA, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 2:
                g.drawImageRegion(titleImage, 9, 104, 126, 0, 95, 171, 0, 0);
                g.drawImageRegion(menuTextB, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 3:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 127, 99, 0, 0, 126, 165, 0, 0);
                g.drawImageRegion(menuTextC, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 4:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextD, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 5:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextE, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 6:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 127, 99, 0, 0, 126, 165, 0, 0);
                g.drawImageRegion(menuTextF, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 7:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextG, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 8:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextH, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 9:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 127, 99, 0, 0, 126, 165, 0, 0);
                g.drawImageRegion(menuTextI, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 10:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 127, 99, 0, 0, 126, 165, 0, 0);
                g.drawImageRegion(menuTextJ, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 11:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextK, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 12:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 127, 99, 0, 0, 126, 165, 0, 0);
                g.drawImageRegion(menuTextL, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 13:
                g.drawImageRegion(titleImage, 9, 104, 126, 0, 95, 171, 0, 0);
                g.drawImageRegion(menuTextM, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 14:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextN, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 15:
                g.drawImageRegion(emblemImage, 9, 104, 0, 0, 110, 139, 0, 0);
                g.drawImageRegion(menuTextO, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 16:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextP, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 17:
                g.drawImageRegion(emblemImage, 9, 104, 0, 0, 110, 139, 0, 0);
                g.drawImageRegion(menuTextQ, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 18:
                g.drawImageRegion(titleImage, 9, 104, 126, 0, 95, 171, 0, 0);
                g.drawImageRegion(menuTextR, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 19:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextS, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 20:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextT, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 21:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextU, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 22:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 122, 119, 221, 0, 122, 139, 0, 0);
                g.drawImageRegion(menuTextV, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 23:
                g.drawImageRegion(titleImage, 9, 104, 126, 0, 95, 171, 0, 0);
                g.drawImageRegion(menuTextW, 118, 83, 0, 0, 353, 153, 0, 0);
                break;

            case 24:
                g.drawImageRegion(titleImage, GameMain.screenWidth - 127, 99, 0, 0, 126, 165, 0, 0);
                g.drawImageRegion(menuTextX, 8, 83, 0, 0, 353, 153, 0, 0);
                break;

            default:
                break;
        }

        if (GameMain.actionPending) {
            g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 130, 239, 179, 0, 69, 72, 0, 1);
            g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 113, 269, 265, 99, 38, 12, 0, 0);
        } else {
            g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 130, 239, 248, 0, 64, 62, 0, 0);
            g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 113, 269, 0, 99, 38, 12, 0, 0);
        }

        // The extra button shows only while checkLevelEnd has found another story row waiting.
        if (skipPending) {
            g.drawImageRegion(renderer.panelImage, 50, 239, 248, 0, 64, 62, 0, 0);
            g.drawImageRegion(renderer.panelImage, 69, 269, 0, 87, 33, 12, 0, 0);
        }
        // The box is written back each draw so it stays at the size loadMenuImages set.
        menuView.viewWidth = 327;
        menuView.viewHeight = 151;
        menuView.offsetX = 118;
        menuView.offsetY = 83;
    }

    public void drawScores(Painter g) {
        // Block height is 4 lines plus one line per score row plus one.
        int blockHeight = (renderer.fontRenderer.getLineHeight(1) << 2) + renderer.fontRenderer.getLineHeight(1) * (statLabels.length + 1);
        // The label column width is taken from text 62 alone.
        int labelWidth = renderer.fontRenderer.measureWidth(MenuScreen.texts[62].toCharArray(), 1);
        int equalsWidth = renderer.fontRenderer.measureWidth(" = ".toCharArray(), 1);
        // The box is as wide as label, " = ", the score digits, two "W" widths and 6 pixels.
        int boxWidth = renderer.fontRenderer.measureWidth(("" + LevelScene.score).toCharArray(), 1) + (labelWidth + equalsWidth) + 6
                + (renderer.fontRenderer.measureWidth("W".toCharArray(), 1) << 1);
        int top = (MenuScreen.screenHeight - blockHeight >> 1) + (renderer.fontRenderer.getLineHeight(0) << 1);
        int bottom = (MenuScreen.screenHeight - blockHeight >> 1)
                + (MenuScreen.screenHeight - (MenuScreen.screenHeight - blockHeight >> 1 << 1)) - (renderer.fontRenderer.getLineHeight(1) << 1);
        g.fillOrDrawRect((MenuScreen.screenWidth - boxWidth >> 1) + 3, bottom, boxWidth + 4 - 6, 1, 4847876, true);
        renderer.fontRenderer.drawString("", MenuScreen.screenWidth, MenuScreen.screenHeight, 1, 4, renderer.fontRenderer.layoutParams, g, (byte) 0);
        renderer.fontRenderer.drawString(MenuScreen.texts[28], 0, (MenuScreen.screenHeight - blockHeight >> 1) + (renderer.fontRenderer.getLineHeight(1) >> 1),
                1, 4, renderer.fontRenderer.layoutParams, g, (byte) 0);
        // Rows are centred between top and bottom, one line plus padding apart.
        for (int i = 0; i < statLabels.length; i++, i = (byte) i) {
            TextRenderer font = renderer.fontRenderer;
            String label = MenuScreen.texts[statLabels[i]];
            int left = (MenuScreen.screenWidth - boxWidth >> 1) + 2 + 1;
            font.drawString(label, renderer.fontRenderer.measureWidth("W".toCharArray(), 1) + left,
                    top + ((bottom - top - statLabels.length * (renderer.fontRenderer.getLineHeight(1) + renderer.fontRenderer.getTopPadding()) >> 1)
                            + (renderer.fontRenderer.getLineHeight(1) + renderer.fontRenderer.getTopPadding()) * i), 1, 1,
                    renderer.fontRenderer.layoutParams, g, (byte) 0);
            renderer.fontRenderer.drawString(" = ", (MenuScreen.screenWidth - boxWidth >> 1) + 2 + 1 + renderer.fontRenderer.measureWidth("W".toCharArray(), 1) + labelWidth,
                    top + ((bottom - top - statLabels.length * (renderer.fontRenderer.getLineHeight(1) + renderer.fontRenderer.getTopPadding()) >> 1)
                            + (renderer.fontRenderer.getLineHeight(1) + renderer.fontRenderer.getTopPadding()) * i), 1, 1,
                    renderer.fontRenderer.layoutParams, g, (byte) 0);
            renderer.fontRenderer.drawString("" + (int) levelScores[i], (MenuScreen.screenWidth - boxWidth >> 1) + 2 + 1 + renderer.fontRenderer.measureWidth("W".toCharArray(), 1) + labelWidth + equalsWidth,
                    top + ((bottom - top - statLabels.length * (renderer.fontRenderer.getLineHeight(1) + renderer.fontRenderer.getTopPadding()) >> 1)
                            + (renderer.fontRenderer.getLineHeight(1) + renderer.fontRenderer.getTopPadding()) * i), 1, 1,
                    renderer.fontRenderer.layoutParams, g, (byte) 0);
        }

        g.fillOrDrawRect(spanY, spanY, spanY, spanY, cameraX, paused);

        renderer.fontRenderer.drawString(" = ", (MenuScreen.screenWidth - boxWidth >> 1) + 2 + 1 + renderer.fontRenderer.measureWidth("W".toCharArray(), 1) + labelWidth,
                (MenuScreen.screenHeight - blockHeight >> 1) + (MenuScreen.screenHeight - (MenuScreen.screenHeight - blockHeight >> 1 << 1))
                        - renderer.fontRenderer.getLineHeight(1) - (renderer.fontRenderer.getLineHeight(1) >> 1), 1, 1, renderer.fontRenderer.layoutParams, g,
                (byte) 0);
        // The final line shows the total score after " = " in the same columns.
        renderer.fontRenderer.drawString("" + LevelScene.score, (MenuScreen.screenWidth - boxWidth >> 1) + 2 + 1 + renderer.fontRenderer.measureWidth("W".toCharArray(), 1) + labelWidth + equalsWidth,
                (MenuScreen.screenHeight - blockHeight >> 1) + (MenuScreen.screenHeight - (MenuScreen.screenHeight - blockHeight >> 1 << 1))
                        - renderer.fontRenderer.getLineHeight(1) - (renderer.fontRenderer.getLineHeight(1) >> 1), 1, 1, renderer.fontRenderer.layoutParams, g,
                (byte) 0);
    }

    // Slides the message banner in and out and handles what follows once it is closed.
    public void drawDialog(Painter g) {
        // Text 63 also shows lives + 1.
        String str = MenuScreen.choiceA == 63
                ? MenuScreen.texts[MenuScreen.choiceA] + " " + (getLives() + 1)
                : MenuScreen.texts[MenuScreen.choiceA];
        // Text 59 gets extra text: in levelMode 1 when a new best was set, in levelMode 0 when the
        // level equals saveData.difficulty.
        if (MenuScreen.choiceA == 59) {
            if (MenuScreen.levelMode == 1) {
                if (newHighScore) {
                    str = MenuScreen.texts[MenuScreen.choiceA] + MenuScreen.texts[79] + " "
                            + MenuScreen.texts[level - 1 + 81] + " " + MenuScreen.texts[80];
                }
            } else if (MenuScreen.levelMode == 0 && level == renderer.saveData.difficulty) {
                str = MenuScreen.texts[MenuScreen.choiceA] + MenuScreen.texts[88];
            }
        }

        textWidth = renderer.fontRenderer.wrapText(str, renderer.fontRenderer.layoutParams) * renderer.fontRenderer.getLineHeight(0) + renderer.fontRenderer.getTopPadding();

        // Nothing moves while paused. textScrollIn is set by a key once the banner is fully open;
        // otherwise the banner keeps opening.
        if (!paused) {
            if (textScrollIn && !textScrollOut) {
                textOffset += 24;
                // Fully closed on the in-slide: the banner text is saved in pendingDialog, choiceA
                // becomes 10, and the out-slide starts.
                if (textOffset >= textLimit) {
                    pendingDialog = MenuScreen.choiceA;
                    MenuScreen.choiceA = 10;
                    textScrollOut = true;
                    textScrollIn = false;
                    textOffset = (short) textLimit;
                }
            } else if (textScrollOut && !textScrollIn) {
                textOffset -= 24;
                // Once below 0, the banner is gone and pendingDialog decides what follows.
                if (textOffset < 0) {
                    levelEnding = false;
                    textOffset = 0;
                    textScrollOut = false;
                    if (MenuScreen.choiceA == 10) {
                        if (MenuScreen.levelMode == 1) {
                            if (level < 7) {
                                if (subState != 1) {
                                    // Text 59 (a win) sets subState 1 and levelWon, which
                                    // checkLevelEnd then turns into the end of the level.
                                    if (pendingDialog == 59) {
                                        subState = 1;
                                        levelWon = true;
                                    } else if (pendingDialog == 50) {
                                        quitRequested = false;
                                        if (skipActive || levelEnding) {
                                            MenuScreen.choiceB = MenuScreen.choiceA;
                                        }
                                        state = 5;
                                        MenuScreen.choiceA = 14;
                                        renderer.initButtons((byte) 3, (byte) 2);
                                        if (SoundController.enabled) {
                                            renderer.sounds.silence();
                                        }
                                    } else {
                                        renderer.initButtons((byte) 10, (byte) 10);
                                    }
                                } else if (subState == 1) {
                                    // In levelMode 1, a banner closed after a win opens stage
                                    // select (state 6) with the next level chosen, because
                                    // selectedIndex = level.
                                    state = 6;
                                    MenuScreen.selectedIndex = level;
                                    renderer.screenState = 8;
                                    renderer.layoutButtons();
                                    renderer.initButtons((byte) 49, (byte) 10);
                                    if (Config.paused) {
                                        renderer.canvasHelper.setSpeed((byte) 0);
                                    }
                                    if (SoundController.enabled) {
                                        renderer.sounds.silence();
                                        renderer.sounds.playNote((byte) 5);
                                    }
                                }
                            } else if (pendingDialog == 50) {
                                quitRequested = false;
                                if (skipActive || levelEnding) {
                                    MenuScreen.choiceB = MenuScreen.choiceA;
                                }
                                state = 5;
                                MenuScreen.choiceA = 14;
                                renderer.initButtons((byte) 3, (byte) 2);
                                if (SoundController.enabled) {
                                    renderer.sounds.silence();
                                }
                            } else if (pendingDialog == 51) {
                                // Banner 51 on level 7 returns to the outer menu through
                                // notifyEvent(6, true) after a full reset.
                                reset();
                                resetCamera();
                                notifyEvent(6, true);
                                renderer.screenState = 1;
                                MenuScreen.selectedIndex = 0;
                                renderer.initButtons((byte) 49, (byte) 10);
                                renderer.canvasHelper.update();
                                renderer.layoutButtons();
                            } else if (subState == 1) {
                                // Any other banner closed on a won level 7 shows banner 51.
                                MenuScreen.choiceA = 51;
                                renderer.initButtons((byte) 10, (byte) 9);
                                levelEnding = true;
                            }
                        } else if (MenuScreen.levelMode == 0) {
                            // In levelMode 0 a time-out (quitRequested) opens text page 14.
                            if (quitRequested) {
                                quitRequested = false;
                                if (skipActive || levelEnding) {
                                    MenuScreen.choiceB = MenuScreen.choiceA;
                                }
                                state = 5;
                                MenuScreen.choiceA = 14;
                                renderer.initButtons((byte) 3, (byte) 2);
                                if (SoundController.enabled) {
                                    renderer.sounds.silence();
                                }
                            } else if (pendingDialog == 59) {
                                // A win in levelMode 0 unlocks the next level when it is below
                                // saveData.difficulty and goes to stage select with that level
                                // selected; level 7 selects entry 6.
                                subState = 1;
                                levelWon = true;
                                if (level < 7) {
                                    // unlocks the next level
                                    if (renderer.saveData.lives < renderer.saveData.difficulty) {
                                        renderer.saveData.lives = (byte) (level + 1);
                                        MenuScreen.selectedIndex = (byte) (renderer.saveData.lives - 1);
                                        try {
                                            renderer.saveData.save(false);
                                        } catch (Exception e) {
                                        }
                                    } else if (renderer.saveData.lives == renderer.saveData.difficulty) {
                                        MenuScreen.selectedIndex = (byte) (renderer.saveData.lives - 1);
                                    }
                                } else {
                                    MenuScreen.selectedIndex = 6;
                                }
                                state = 6;
                                renderer.screenState = 8;
                                renderer.layoutButtons();
                                renderer.initButtons((byte) 49, (byte) 10);
                                if (Config.paused) {
                                    renderer.canvasHelper.setSpeed((byte) 0);
                                }
                                if (SoundController.enabled) {
                                    renderer.sounds.silence();
                                    renderer.sounds.playNote((byte) 5);
                                }
                            } else if (pendingDialog == 77) {
                                // Banner 77 returns to the outer menu.
                                paused = false;
                                state = 0;
                                resetCamera();
                                notifyEvent(6, true);
                                renderer.screenState = 0;
                                MenuScreen.firstItem = 17;
                                MenuScreen.lastItem = 22;
                                renderer.initButtons((byte) 10, (byte) 10);
                                MenuScreen.selectedIndex = 0;
                                if (Config.paused) {
                                    renderer.canvasHelper.setSpeed((byte) 0);
                                }
                                boolean soundOn = SoundController.enabled;
                            } else if (SoundController.enabled) {
                                renderer.sounds.playNote((byte) 1);
                            }
                        }
                    }
                }
            } else {
                // Opening slide: 24 pixels per frame up to textLimit - half text height - one
                // line. Example: 115 - 20 - 12 = 83, reached as 24, 48, 72, 83.
                textOffset += 24;
                if (textOffset > textLimit - (textWidth >> 1) - renderer.fontRenderer.getLineHeight(0)) {
                    textOffset = (short) (textLimit - (textWidth >> 1) - renderer.fontRenderer.getLineHeight(0));
                }
            }
        }

        // The borders move apart as textOffset grows (top at 133 - offset, bottom at 160 +
        // offset), with a black band between them.
        int y = renderer.bottomBorder.getHeight() + 133 - textOffset;
        short offset = textOffset;
        if (textOffset >= (short) (textLimit - (textWidth >> 1) - renderer.fontRenderer.getLineHeight(0))) {
            g.fillOrDrawRect(0, y, MenuScreen.screenWidth, offset * 2, 0, true);
        }
        // textShown goes true once the banner is fully open; onTick waits for it before starting
        // the close.
        if (textOffset >= textLimit - (textWidth >> 1) - renderer.fontRenderer.getLineHeight(0)) {
            textShown = true;
        } else {
            textShown = false;
        }

        g.drawImageRegion(renderer.topBorder, 0, 133 - textOffset, 0, 0, renderer.topBorder.getWidth(), renderer.topBorder.getHeight(), 0, 1);
        g.drawImageRegion(renderer.bottomBorder, 0, textOffset + 160, 0, 0, renderer.bottomBorder.getWidth(), renderer.bottomBorder.getHeight(), 0, 1);
        g.fillOrDrawRect(0, y, MenuScreen.screenWidth, offset * 2, 0, true);

        // A game-over banner shows the score table instead of its text.
        if (gameOver && textShown) {
            drawScores(g);
            str = " ";
        }

        renderer.fontRenderer.drawString(str, 0, (MenuScreen.screenHeight >> 1) - (textWidth >> 1), 1, 4, renderer.fontRenderer.layoutParams, g, (byte) 1);

        if (textShown) {
            if (GameMain.actionPending) {
                g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 130, 239, 179, 0, 69, 72, 0, 1);
                g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 113, 269, 265, 99, 38, 12, 0, 0);
            } else {
                g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 130, 239, 248, 0, 64, 62, 0, 0);
                g.drawImageRegion(renderer.panelImage, GameMain.screenWidth - 113, 269, 0, 99, 38, 12, 0, 0);
            }
        }
    }

    public void drawTimerBar(Painter g) {
        // The score x comes from the screen width; another width keeps the previous value.
        if (GameMain.screenWidth == 427) {
            scoreX = 322;
        } else if (GameMain.screenWidth == 480) {
            scoreX = 371;
        } else if (GameMain.screenWidth == 533) {
            scoreX = 388;
        } else if (GameMain.screenWidth == 569) {
            scoreX = 422;
        }

        // Minutes and seconds of the remaining time. Example: 125000 ms gives 2 and 5, drawn as
        // "2:05".
        byte m = (byte) (int) (renderer.currentTime / 1000L / 60L);
        byte s = (byte) (int) (renderer.currentTime / 1000L % 60L);

        short healthBarWidth = hud.clampHealth();
        // A small nonzero health that would draw as 0 pixels is raised to healthScale. Example:
        // maxHealth 1000 and health 5 give 755 / 1000 = 0.
        if (healthBarWidth > 0 && healthBarWidth * 151 / hud.maxHealth == 0) {
            healthBarWidth = hud.healthScale;
            hud.agents[PlayerController.mode].health = hud.healthScale;
        }
        short barLength = (short) (healthBarWidth * 151 / hud.maxHealth);
        // Action 4 shows an empty bar.
        if (PlayerController.player.animState == 4) {
            barLength = 0;
        }
        g.drawImageRegion(hudIconA, 0, 0, 0, 0, CellTables.barWidth, 41, 0, 1);
        // Life icons are 11 pixels apart from x 47.
        for (byte b = 0; b <= getLives(); b++) {
            g.drawImageRegion(hudIconA, b * 11 + 47, 15, CellTables.lifeIconX, 0, 10, 10, 0, 1);
        }

        // The bar is three 2-pixel stripes, up to 151 pixels wide.
        g.fillOrDrawRect(106, 6, barLength, 2, 16733525, true);
        g.fillOrDrawRect(106, 8, barLength, 2, 16711680, true);
        g.fillOrDrawRect(106, 10, barLength, 2, 15599881, true);
        renderer.fontRenderer.drawString("" + LevelScene.score, scoreX, 2, 0, 1, renderer.fontRenderer.layoutParams, g, (byte) 0);

        // health bar of the boss enemy
        if (level == 5 && !skipActive) {
            g.drawImageRegion(hudBarA, 0, hudIconA.getHeight(), 0, 0, hudBarA.getWidth(), hudBarA.getHeight(), 0, 1);
            // The boss bar is 126 pixels at full health, using enemy 0's health over
            // hud.maxHealth.
            short healthValue = (short) (enemies.entities[0].health * 126 / hud.maxHealth);
            int originAlt = hudIconA.getHeight() + 26;
            g.fillOrDrawRect(43, originAlt, healthValue, 2, 15599881, true);
            g.fillOrDrawRect(43, originAlt + 2, healthValue, 2, 16711680, true);
            g.fillOrDrawRect(43, originAlt + 4, healthValue, 2, 16733525, true);
        }

        // The countdown shows in levelMode 0 except on levels 5 and 7, where update does not run
        // the timer either.
        if (MenuScreen.levelMode == 0 && level != 5 && level != 7) {
            g.drawImageRegion(hudIconC, 84, 17, 0, 0, hudIconC.getWidth(), hudIconC.getHeight(), 0, 1);
            renderer.fontRenderer.drawString(MenuScreen.texts[75] + "-", 105, 14, 1, 1, renderer.fontRenderer.layoutParams, g, (byte) 1);
            String secondsText = s < 10 ? "0" + (int) s : "" + (int) s;
            renderer.fontRenderer.drawString((int) m + ":" + secondsText,
                    renderer.fontRenderer.measureWidth((MenuScreen.texts[75] + "-").toCharArray(), 1) + 105,
                    14, 1, 1, renderer.fontRenderer.layoutParams, g, (byte) 0);
        }
    }

    public void drawFlash(Painter g) {
        // Flips on each call, so the red border shows every other call; render calls it five times
        // per flash.
        if (blinkOn) {
            blinkOn = false;
        } else if (!blinkOn) {
            blinkOn = true;
        }
        if (blinkOn) {
            g.fillOrDrawRect(0, 0, MenuScreen.screenWidth, 2, 16711680, true);
            g.fillOrDrawRect(0, MenuScreen.screenHeight - 2, MenuScreen.screenWidth, MenuScreen.screenHeight, 16711680, true);
            g.fillOrDrawRect(0, 0, 2, MenuScreen.screenHeight, 16711680, true);
            g.fillOrDrawRect(MenuScreen.screenWidth - 2, 0, MenuScreen.screenWidth, MenuScreen.screenHeight, 16711680, true);
        }
    }

    /**
     * Sets both axes with no clamp, unlike setCameraX.
     */
    public void setCamera(int x, int y) {
        scrollX = -x;
        scrollY = -y;
    }

    // Key release handling; ignored for 600 ms after the screen gained focus.
    @Override
    protected void onTick(int i) {
        if (System.currentTimeMillis() - lastTickTime >= 600L) {
            // A release reopens the input latch, but only after play has started.
            if (playStarted) {
                inputTriggered = false;
                inputPending = false;
                inputReady = true;
            }

            // Releases clear the held direction flags; clearing flagIo starts updateScroll's
            // return.
            switch (i) {
                case 2:
                case 20:
                    world.upPressed = false;
                    break;
                case 5:
                case 22:
                    world.downPressed = false;
                    break;
                case 6:
                case 24:
                    world.flagIo = false;
                    break;
                default:
                    break;
            }

            // Codes 8, 16, 21 and 27 act on the current page; what they do depends on state.
            switch (i) {
                case 8:
                case 16:
                case 21:
                case 27:
                    // While a banner is open, the key plays note 5; banner 63 first silences and
                    // plays note 1.
                    if (levelEnding && SoundController.enabled) {
                        if (MenuScreen.choiceA == 63) {
                            renderer.sounds.silence();
                            renderer.sounds.playNote((byte) 1);
                        }
                        renderer.sounds.playNote((byte) 5);
                    }
                    switch (state) {
                        case 0:
                            // Camera mode: 16 ends it, 27 opens the pause menu, 21 and 8 do
                            // nothing.
                            if (cameraActive && !transitioning) {
                                if (i != 21 && i != 8) {
                                    if (i == 16) {
                                        world.upPressed = false;
                                        world.downPressed = false;
                                        GameMain.selectedIndex = -1;
                                        resetFlags();
                                        if (SoundController.enabled) {
                                            renderer.sounds.playNote((byte) 5);
                                        }
                                        // The camera snaps to the tween start or end, depending on
                                        // the tile's reversed flag, and the player is moved by its
                                        // distance from that point.
                                        if (player.layers[0][tileIndex].reversed) {
                                            setCamera(startX, startY);
                                            int offsetX = world.getX(PlayerController.player) - startX;
                                            int offsetY = world.getY(PlayerController.player) - startY;
                                            world.setX(offsetX + world.getX(PlayerController.player), PlayerController.player);
                                            world.setY(offsetY + world.getY(PlayerController.player), PlayerController.player);
                                        } else {
                                            setCamera(endX, endY);
                                            int offsetX = world.getX(PlayerController.player) - endX;
                                            int offsetY = world.getY(PlayerController.player) - endY;
                                            world.setX(offsetX + world.getX(PlayerController.player), PlayerController.player);
                                            world.setY(offsetY + world.getY(PlayerController.player), PlayerController.player);
                                        }
                                        // Switches the tile and clears its collision cells as
                                        // tweenCamera does at the tween's end.
                                        if (level == 3) {
                                            player.layers[0][tileIndex].flags = 27;
                                            player.layers[0][tileIndex].delay = 0;
                                            for (int b = 0; b < 6; b++) {
                                                TileWorld.world.collisionB[tileRow + b][tileCol] &= 0xff00;
                                            }
                                        } else if (level == 4) {
                                            player.layers[0][tileIndex].flags = 29;
                                            player.layers[0][tileIndex].delay = 0;
                                            for (int b = 0; b < 6; b++) {
                                                TileWorld.world.collisionB[tileRow][tileCol + b] &= 0xff00;
                                            }
                                        }
                                    } else if (i == 27) {
                                        paused = true;
                                        renderer.screenState = 11;
                                        MenuScreen.firstItem = 32;
                                        MenuScreen.lastItem = 36;
                                        renderer.layoutMenuButtons();
                                        MenuScreen.selectedIndex = 0;
                                        renderer.initButtons((byte) 10, (byte) 10);
                                        transitioning = true;
                                        if (Config.paused) {
                                            renderer.canvasHelper.update();
                                        }
                                        if (SoundController.enabled) {
                                            System.out.println("stopSound");
                                            renderer.sounds.silence();
                                            renderer.sounds.playNote((byte) 5);
                                        }
                                    }
                                }
                                break;
                            }
                            // Closing a story panel moves stage to the next panel and resumes
                            // play. The 200 ms sleep blocks the thread running this handler.
                            if (skipActive && !transitioning) {
                                renderer.fontRenderer.reset();
                                stage++;
                                skipActive = false;
                                skipPending = false;
                                paused = false;
                                levelActive = true;
                                renderer.canvasHelper.update();
                                if (SoundController.enabled) {
                                    renderer.sounds.playNote((byte) 5);
                                    try {
                                        Thread.sleep(200L);
                                    } catch (Exception e) {
                                    }
                                }
                                // In levelMode 1, stages 2, 5, 8, 9, 12, 14, 15, 17, 20, 21 and 22
                                // play note 1, and stage 25 plays note 3.
                                if (MenuScreen.levelMode == 1) {
                                    switch (stage) {
                                        case 2:
                                        case 5:
                                        case 8:
                                        case 9:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                        case 20:
                                        case 21:
                                        case 22:
                                            if (SoundController.enabled) {
                                                renderer.sounds.playNote((byte) 1);
                                            }
                                            break;
                                        case 25:
                                            if (SoundController.enabled) {
                                                renderer.sounds.playNote((byte) 3);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            // Closing the score table: a beaten score shows banner 52 first;
                            // otherwise below level 7 it goes to stage select with the next level
                            // chosen, and level 7 shows banner 51.
                            if (gameOver) {
                                gameOver = false;
                                if (SoundController.enabled) {
                                    renderer.sounds.playNote((byte) 5);
                                }
                                if (scoreBeaten) {
                                    scoreBeaten = false;
                                    levelEnding = true;
                                    MenuScreen.choiceA = 52;
                                    renderer.initButtons((byte) 10, (byte) 9);
                                    break;
                                }
                                if (level < 7) {
                                    // Stage select and nextLevel add 1 to selectedIndex, so level
                                    // 3 leads to level 4.
                                    MenuScreen.selectedIndex = level;
                                    state = 6;
                                    renderer.screenState = 8;
                                    renderer.layoutButtons();
                                    renderer.initButtons((byte) 49, (byte) 10);
                                    if (Config.paused) {
                                        renderer.canvasHelper.setSpeed((byte) 0);
                                    }
                                    if (SoundController.enabled) {
                                        renderer.sounds.silence();
                                        renderer.sounds.playNote((byte) 5);
                                    }
                                    break;
                                }
                                levelEnding = true;
                                MenuScreen.choiceA = 51;
                                renderer.initButtons((byte) 10, (byte) 9);
                                break;
                            }
                            // After banner 52 the same split applies: stage select below level 7,
                            // banner 51 on level 7.
                            if (levelEnding && MenuScreen.choiceA == 52) {
                                if (level < 7) {
                                    MenuScreen.selectedIndex = level;
                                    state = 6;
                                    renderer.screenState = 8;
                                    renderer.layoutButtons();
                                    renderer.initButtons((byte) 49, (byte) 10);
                                    if (Config.paused) {
                                        renderer.canvasHelper.setSpeed((byte) 0);
                                    }
                                    if (SoundController.enabled) {
                                        renderer.sounds.silence();
                                        renderer.sounds.playNote((byte) 5);
                                    }
                                    break;
                                }
                                levelEnding = true;
                                MenuScreen.choiceA = 51;
                                renderer.initButtons((byte) 10, (byte) 9);
                                break;
                            }
                            // Banner 51 leaves to the outer menu through notifyEvent(6, true).
                            if (levelEnding && MenuScreen.choiceA == 51) {
                                notifyEvent(6, true);
                                renderer.screenState = 1;
                                MenuScreen.selectedIndex = 0;
                                renderer.initButtons((byte) 49, (byte) 10);
                                renderer.canvasHelper.update();
                                renderer.layoutButtons();
                                break;
                            }
                            // Other banners start closing only once they are fully open.
                            if (levelEnding && !transitioning && !textScrollOut && textShown) {
                                textScrollIn = true;
                                renderer.canvasHelper.update();
                                break;
                            }
                            // During play, 27 opens the pause menu; 21, 8 and 16 do nothing.
                            if (!transitioning && !levelEnding && !paused && !cameraActive && !timeUp) {
                                if (i != 21 && i != 8 && i != 16) {
                                    paused = true;
                                    renderer.screenState = 11;
                                    MenuScreen.firstItem = 32;
                                    MenuScreen.lastItem = 36;
                                    renderer.layoutMenuButtons();
                                    MenuScreen.selectedIndex = 0;
                                    renderer.initButtons((byte) 10, (byte) 10);
                                    transitioning = true;
                                    if (Config.paused) {
                                        renderer.canvasHelper.update();
                                    }
                                    if (SoundController.enabled) {
                                        renderer.sounds.silence();
                                        renderer.sounds.playNote((byte) 5);
                                    }
                                }
                                break;
                            }
                            // With the pause menu open, the key picks the selected entry.
                            if (transitioning) {
                                handleMenuKey();
                            }
                            break;

                        case 1:
                            // Leaving the scroll panel returns to the pause menu and restores the
                            // saved banner text.
                            if (skipActive || levelEnding) {
                                MenuScreen.choiceA = MenuScreen.choiceB;
                            }
                            state = 0;
                            renderer.screenState = 11;
                            MenuScreen.firstItem = 32;
                            MenuScreen.lastItem = 36;
                            renderer.layoutMenuButtons();
                            MenuScreen.titleIndex = 10;
                            renderer.fontRenderer.reset();
                            if (SoundController.enabled) {
                                renderer.sounds.playNote((byte) 5);
                            }
                            break;

                        // Scans rows in table order and acts on the first that applies: a pending
                        // title row for this level and subState shows its next part; a title row
                        // of this level for another subState advances the animation and resumes
                        // play while parts remain; any other row, once the last part is reached,
                        // resumes play and releases the actor.
                        case 3:
                            renderer.fontRenderer.reset();
                            for (int j = 0; j < CellTables.rows.length; j++) {
                                if (CellTables.rows[j][2] == subState && CellTables.rows[j][0] == level
                                        && CellTables.rows[j][1] == 0) {
                                    if (CellTables.rows[j][4] == 1) {
                                        playerActor.state.animState++;
                                        playerActor.state.frameIndex = 0;
                                        CellTables.rows[j][4] = 0;
                                        nextScene = CellTables.rows[j][6];
                                        MenuScreen.titleIndex = 10;
                                        MenuScreen.choiceA = CellTables.rows[j][3];
                                        renderer.initButtons((byte) 1, (byte) 9);
                                        break;
                                    }
                                } else if (j <= CellTables.rows.length - 1) {
                                    if (CellTables.rows[j][0] == level && CellTables.rows[j][2] != subState
                                            && CellTables.rows[j][1] == 0) {
                                        if (playerActor.state.animState < playerActor.frameSet.levelCount - 1) {
                                            playerActor.state.animState++;
                                            state = 0;
                                            paused = false;
                                            if (Config.paused) {
                                                renderer.canvasHelper.update();
                                            }
                                            if (SoundController.enabled) {
                                                renderer.sounds.playNote((byte) 5);
                                            }
                                            break;
                                        }
                                    } else if (playerActor.state.animState >= playerActor.frameSet.levelCount - 1) {
                                        state = 0;
                                        paused = false;
                                        if (Config.paused) {
                                            renderer.canvasHelper.update();
                                        }
                                        if (SoundController.enabled) {
                                            renderer.sounds.playNote((byte) 5);
                                        }
                                        releasePlayerActor();
                                        break;
                                    }
                                }
                            }
                            // Runs after the scan whichever branch broke out of it.
                            transitioning = false;
                            levelActive = true;
                            break;

                        case 5:
                            if (i != 21 && i != 8 && i != 16) {
                                if (SoundController.enabled) {
                                    renderer.sounds.playNote((byte) 5);
                                }
                                // Text page 14 leaves to the outer menu; any other page returns to
                                // the level and restores the saved banner text.
                                if (MenuScreen.choiceA == 14) {
                                    MenuScreen.titleIndex = 10;
                                    paused = false;
                                    state = 0;
                                    resetCamera();
                                    notifyEvent(6, true);
                                    renderer.screenState = 0;
                                    MenuScreen.firstItem = 17;
                                    MenuScreen.lastItem = 22;
                                    renderer.initButtons((byte) 10, (byte) 10);
                                    MenuScreen.selectedIndex = 0;
                                    if (Config.paused) {
                                        renderer.canvasHelper.setSpeed((byte) 0);
                                    }
                                    if (SoundController.enabled) {
                                        renderer.sounds.playNote((byte) 5);
                                    }
                                } else {
                                    if (skipActive || levelEnding) {
                                        MenuScreen.choiceA = MenuScreen.choiceB;
                                    }
                                    state = 0;
                                }
                            }
                            break;

                        case 6:
                            // On stage select, 27 leaves to the outer menu and, in levelMode 1,
                            // marks every row pending; 21, 8 and 16 set loadingFlag and play note
                            // 6.
                            if (i != 21 && i != 8 && i != 16) {
                                paused = false;
                                state = 0;
                                resetCamera();
                                notifyEvent(6, true);
                                renderer.screenState = 0;
                                MenuScreen.firstItem = 17;
                                MenuScreen.lastItem = 22;
                                renderer.initButtons((byte) 10, (byte) 10);
                                MenuScreen.selectedIndex = 0;
                                if (Config.paused) {
                                    renderer.canvasHelper.setSpeed((byte) 0);
                                }
                                if (SoundController.enabled) {
                                    renderer.sounds.playNote((byte) 5);
                                }
                                if (MenuScreen.levelMode == 1) {
                                    for (byte ii = (byte) (CellTables.rows.length - 1); ii >= 0; ii--) {
                                        CellTables.rows[ii][4] = 1;
                                    }
                                }
                                break;
                            }
                            MenuScreen.loadingFlag = true;
                            if (SoundController.enabled) {
                                renderer.sounds.playNote((byte) 6);
                            }
                            break;

                        case 7:
                            state = 0;
                            // Leaving the stage image sets practiceMode, so render stops calling
                            // drawStatusBar.
                            practiceMode = true;
                            if (SoundController.enabled) {
                                renderer.sounds.playNote((byte) 5);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 23:
                    // Key 23 skips all story panels for this subState. stage rises once for each
                    // matching row, pending or not, and row 0 is never checked.
                    if (skipActive && skipPending && !transitioning && state == 0) {
                        skipActive = false;
                        paused = false;
                        for (int j = CellTables.rows.length - 1; j > 0; j--) {
                            if (CellTables.rows[j][0] == level && CellTables.rows[j][2] == subState
                                    && CellTables.rows[j][1] == 1) {
                                CellTables.rows[j][4] = 0;
                                stage++;
                            }
                        }
                        if (MenuScreen.levelMode == 1) {
                            switch (stage) {
                                case 2:
                                case 5:
                                case 8:
                                case 9:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                case 20:
                                case 21:
                                case 22:
                                    if (SoundController.enabled) {
                                        renderer.sounds.playNote((byte) 1);
                                    }
                                    break;
                                case 25:
                                    if (SoundController.enabled) {
                                        renderer.sounds.playNote((byte) 3);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (SoundController.enabled) {
                            renderer.sounds.playNote((byte) 5);
                        }
                    }
                    break;

                case 29:
                    // In the pause menu, entry 4 leaves to scene 6 and every other entry restarts
                    // the level. Outside the pause menu, key 29 restarts as well. loadLevel sets the
                    // level's starting lives again, so the life restartLevel takes is given back.
                    if (transitioning) {
                        // Entry 1 restarts and, in levelMode 0, shows the level's intro banner
                        // again.
                        if (MenuScreen.selectedIndex == 1) {
                            transitioning = false;
                            paused = false;
                            restartLevel();
                            reset();
                            loadLevel(level);
                            timer.reset();
                            renderer.startTime = 0L;
                            renderer.lastTime = 0L;
                            if (MenuScreen.levelMode == 1) {
                                for (byte b = (byte) (CellTables.rows.length - 1); b >= 0; b--) {
                                    if (CellTables.rows[b][0] == level && CellTables.rows[b][1] == 1) {
                                        CellTables.rows[b][4] = 1;
                                    }
                                }
                            }
                            if (MenuScreen.levelMode == 0) {
                                timer.reset();
                                MenuScreen.choiceA = (byte) (level - 1 + 66);
                                MenuScreen.rightSoftKey = 9;
                                MenuScreen.leftSoftKey = 10;
                                levelEnding = true;
                                subState = 0;
                                levelActive = true;
                            }
                            state = 0;
                            if (SoundController.enabled) {
                                renderer.sounds.playNote((byte) 5);
                            }
                            break;
                        }
                        // Entry 4 leaves to the outer menu.
                        if (MenuScreen.selectedIndex == 4) {
                            paused = false;
                            state = 0;
                            resetCamera();
                            notifyEvent(6, true);
                            renderer.screenState = 0;
                            MenuScreen.firstItem = 17;
                            MenuScreen.lastItem = 22;
                            renderer.initButtons((byte) 10, (byte) 10);
                            MenuScreen.selectedIndex = 0;
                            if (Config.paused) {
                                renderer.canvasHelper.setSpeed((byte) 0);
                            }
                            if (SoundController.enabled) {
                                renderer.sounds.playNote((byte) 5);
                            }
                            break;
                        }
                        renderer.fontRenderer.reset();
                        paused = false;
                        restartLevel();
                        reset();
                        loadLevel(level);
                        state = 0;
                        levelActive = true;
                        timer.reset();
                        renderer.startTime = 0L;
                        renderer.lastTime = 0L;
                        if (SoundController.enabled) {
                            renderer.sounds.playNote((byte) 5);
                        }
                        break;
                    }
                    // Outside the pause menu key 29 restarts in the same way.
                    paused = false;
                    restartLevel();
                    reset();
                    loadLevel(level);
                    state = 0;
                    if (SoundController.enabled) {
                        renderer.sounds.playNote((byte) 5);
                    }
                    if (MenuScreen.levelMode == 0) {
                        timer.reset();
                        MenuScreen.choiceA = (byte) (level - 1 + 66);
                        MenuScreen.rightSoftKey = 9;
                        MenuScreen.leftSoftKey = 10;
                        levelEnding = true;
                        subState = 0;
                        levelActive = true;
                    }
                    timer.reset();
                    renderer.startTime = 0L;
                    renderer.lastTime = 0L;
                    break;

                default:
                    break;
            }
        }
    }

    // Key press handling; ignored for 600 ms after the screen gained focus.
    @Override
    protected void onKeyEvent(int cc) {
        if (System.currentTimeMillis() - lastTickTime >= 600L) {
            switch (cc) {
                case 2:
                case 20:
                    // Up and down are ignored while the camera scroll holds actionLocked.
                    if (!PlayerController.actionLocked) {
                        world.upPressed = true;
                    }
                    break;
                case 5:
                case 22:
                    if (!PlayerController.actionLocked) {
                        world.downPressed = true;
                    }
                    break;
                case 6:
                case 24:
                    // Sets flagIo, which keeps updateScroll moving down until release.
                    world.flagIo = true;
                    break;
                default:
                    break;
            }
            if (playStarted) {
                // One key is forwarded per ready cycle. inputReady goes false here and comes back
                // when hud reports defeat (handleActions), on a key release while playStarted is set, or in
                // resetFlags. No key is forwarded at 0 health or on terrain 9.
                if (state == 0 && inputReady && !paused && !levelEnding && !skipActive && !transitioning && !gameOver
                        && hud.clampHealth() > 0 && world.terrainType != 9) {
                    // The press is passed to the player once, and the latch closes until it is
                    // reopened.
                    inputTriggered = true;
                    inputReady = false;
                    world.onKeyPressed(cc);
                }

                // Codes 1 and 18 scroll text down, and 6 and 24 scroll it up, on a story panel,
                // the scroll panel or the title page.
                switch (cc) {
                    case 1:
                    case 18:
                        if (state == 0) {
                            if (skipActive && !transitioning) {
                                renderer.fontRenderer.requestScrollDown();
                            }
                            break;
                        }
                        if (state != 1 && state != 3) {
                            break;
                        }
                        renderer.fontRenderer.requestScrollDown();
                        break;

                    case 6:
                    case 24:
                        if (state == 0) {
                            // With the pause menu open, 6 and 24 also step through its five
                            // entries and wrap from 4 back to 0.
                            if (paused && transitioning) {
                                MenuScreen.selectedIndex++;
                                if (4 < MenuScreen.selectedIndex) {
                                    MenuScreen.selectedIndex = 0;
                                }
                            }
                            if (skipActive && !transitioning) {
                                renderer.fontRenderer.requestScrollUp();
                            }
                            break;
                        }
                        if (state != 1 && state != 3) {
                            break;
                        }
                        renderer.fontRenderer.requestScrollUp();
                        break;

                    // Key 25 ends the level at once. In levelMode 0 it sets the score to the
                    // level's target so the win path passes; in levelMode 1 it sets timeUp and
                    // subState 1.
                    case 25:
                        if (state == 0 && !paused) {
                            if (MenuScreen.levelMode == 0) {
                                if (level <= 7) {
                                    LevelScene.score = TimingTable.timingShorts[level - 1];
                                    timeUp = true;
                                }
                                break;
                            }
                            if (level <= 7) {
                                timeUp = true;
                                subState = 1;
                                subState = 1;
                            }
                        }
                        break;

                    case 27:
                        if (state == 0) {
                            // Closes the story screen only when it has rightSoftKey 6, outside camera
                            // mode and the pause menu. It marks this subState's story rows used
                            // without advancing stage.
                            if (cameraActive && !transitioning || !skipActive || MenuScreen.rightSoftKey != 6 || transitioning) {
                                break;
                            }
                            skipPending = false;
                            skipActive = false;
                            paused = false;
                            for (int j = CellTables.rows.length - 1; j > 0; j--) {
                                if (CellTables.rows[j][0] == level && CellTables.rows[j][2] == subState
                                        && CellTables.rows[j][1] == 1) {
                                    CellTables.rows[j][4] = 0;
                                }
                            }
                            break;
                        }
                        // Leaving the scroll panel goes back to the pause menu.
                        if (state == 1) {
                            if (skipActive || levelEnding) {
                                MenuScreen.choiceA = MenuScreen.choiceB;
                            }
                            state = 0;
                            renderer.screenState = 11;
                            MenuScreen.firstItem = 32;
                            MenuScreen.lastItem = 36;
                            renderer.layoutMenuButtons();
                            MenuScreen.titleIndex = 10;
                            renderer.fontRenderer.reset();
                            break;
                        }
                        // Leaving text page 14 goes to the outer menu; any other page returns to
                        // the level and restores the saved banner text.
                        if (state == 5) {
                            if (MenuScreen.choiceA == 14) {
                                MenuScreen.titleIndex = 10;
                                paused = false;
                                state = 0;
                                resetCamera();
                                notifyEvent(6, true);
                                renderer.screenState = 0;
                                MenuScreen.firstItem = 17;
                                MenuScreen.lastItem = 22;
                                renderer.initButtons((byte) 10, (byte) 10);
                                MenuScreen.selectedIndex = 0;
                                if (Config.paused) {
                                    renderer.canvasHelper.setSpeed((byte) 0);
                                }
                                break;
                            }
                            if (skipActive || levelEnding) {
                                MenuScreen.choiceA = MenuScreen.choiceB;
                            }
                            state = 0;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void update() {
        // With a story panel, banner, game over or full page shown, only region 0 and the last
        // region stay on.
        if (skipActive || levelEnding || gameOver || state == 5 || state == 7 || state == 3) {
            enableRegion(0);
            for (int i = 1; i < keyRegions.length; i++) {
                disableRegion(i);
            }
            enableRegion(keyRegions.length - 1);
            regionsActive = false;
        } else if (!transitioning && !paused && playStarted) {
            disableRegion(0);
            for (int i = 1; i < keyRegions.length; i++) {
                enableRegion(i);
            }
        } else {
            regionsActive = false;
        }

        switch (state) {
            case 0:
                // The cursor follows the touch point every frame in state 0, even while paused.
                updateCursor();
                if (playStarted && !paused) {
                    if (level == 7) {
                        // Level 7 alarms count down by the frame time and fire once when 500 ms or
                        // less remain: subState becomes 3 or 4 unless it is 1 or 2, and the timer
                        // is zeroed. Example: 600 ms with 150 ms elapsed leaves 450, which fires.
                        if (EnemyController.alarmTimer1 > 0L) {
                            EnemyController.alarmTimer1 -= (long) renderer.subScreen.getElapsed();
                        }
                        if (EnemyController.alarmTimer1 <= 500L && EnemyController.alarmTimer1 > 0L) {
                            if (subState != 1 && subState != 2) {
                                subState = 3;
                            }
                            EnemyController.alarmTimer1 = 0L;
                        }

                        if (EnemyController.alarmTimer2 > 0L) {
                            EnemyController.alarmTimer2 -= (long) renderer.subScreen.getElapsed();
                        }
                        if (EnemyController.alarmTimer2 <= 500L && EnemyController.alarmTimer2 > 0L) {
                            if (subState != 1 && subState != 2) {
                                subState = 4;
                            }
                            EnemyController.alarmTimer2 = 0L;
                        }
                    }

                    if (!gameOver && !levelEnding && !cameraActive) {
                        if (MenuScreen.levelMode == 0) {
                            // The timer runs in levelMode 0 except on levels 5 and 7 and on
                            // terrain 9. Remaining ms = timer seconds * 1000 - lastTime, where
                            // lastTime grows by startTime each frame.
                            if (level != 5 && level != 7 && world.terrainType != 9) {
                                timer.update();
                                renderer.lastTime += renderer.startTime;
                                renderer.currentTime = timer.getSeconds() * 1000L - renderer.lastTime;
                                if (renderer.currentTime <= 0L) {
                                    timer.expired = true;
                                    renderer.currentTime = 0L;
                                }
                            }

                            // An expired timer shows banner 65 and sets quitRequested, which
                            // drawDialog turns into text page 14 once the banner closes.
                            if (timer.expired && !gameOver && !levelEnding) {
                                quitRequested = true;
                                levelEnding = true;
                                MenuScreen.choiceA = 65;
                                renderer.initButtons((byte) 10, (byte) 9);
                                if (SoundController.enabled) {
                                    renderer.sounds.silence();
                                    renderer.sounds.playNote((byte) 4);
                                }
                            }
                        }

                        // Hits first, then collision against the map, then the level-end checks.
                        handleActions();
                        player.setPlayerRect(PlayerController.player.position);
                        updatePlayerPosition();

                        // Terrain 9 counts down levelTimer. Level 6 reacts at once when the player
                        // is above the map top, and levels 5, 6 and 7 do not wait for the timer.
                        if (!levelWon && world.terrainType == 9) {
                            levelTimer -= (long) renderer.subScreen.getElapsed();
                            if (level == 6 && PlayerController.player.position.y < 0) {
                                levelTimer = -1L;
                            }

                            if (levelTimer < 0L || level == 5 || level == 6 || level == 7) {
                                if (MenuScreen.levelMode == 0) {
                                    // In levelMode 0, a level's target of -1 skips this check;
                                    // otherwise the score decides between starting the win
                                    // (timeUp, subState 2) and banner 65.
                                    if (TimingTable.timingShorts[level - 1] != -1) {
                                        if (LevelScene.score >= TimingTable.timingShorts[level - 1]) {
                                            timeUp = true;
                                            subState = 2;
                                        } else {
                                            quitRequested = true;
                                            levelEnding = true;
                                            MenuScreen.choiceA = 65;
                                            renderer.initButtons((byte) 10, (byte) 9);
                                            if (SoundController.enabled) {
                                                renderer.sounds.silence();
                                                renderer.sounds.playNote((byte) 4);
                                            }
                                        }
                                    }
                                } else {
                                    subState = 2;
                                    timeUp = true;
                                }
                            }
                        }

                        // Visible team members update; hidden ones copy the player's facing.
                        if (PlayerController.mode == 0 || PlayerController.mode == 3) {
                            for (int i = 0; i < 3; i++) {
                                if (world.team.entities[i].visible) {
                                    world.team.updateEntity(i);
                                } else {
                                    world.team.entities[i].flipped = PlayerController.player.flipped;
                                }
                            }
                            // The partner shows only during actions 7 and 8.
                            if (PlayerController.mode == 0) {
                                if (PlayerController.player.animState != 7 && PlayerController.player.animState != 8) {
                                    world.partner.state.visible = false;
                                }
                                if (world.partner.state.visible) {
                                    world.partner.update();
                                }
                            }
                        }

                        // Gates and triggers run only once row 1 is no longer pending.
                        if (CellTables.rows[1][4] == 0) {
                            player.updateGates();
                            player.updateTriggers();
                        }

                        if (PlayerController.player.animState != 0) {
                            player.updateTiles();
                        }

                        keepPlayerOnScreen();
                        enemies.update();

                        // Copies the current frame's size and position to the world so the next
                        // frame's collision uses them.
                        if (!PlayerController.levelFinished) {
                            PlayerController.player.position.width = world.getFrameWidth(PlayerController.player.animState, PlayerController.player.frameIndex);
                            PlayerController.player.position.height = world.getFrameHeight(PlayerController.player.animState, PlayerController.player.frameIndex);
                            world.setX(PlayerController.player.position.x, PlayerController.player);
                            world.setY(PlayerController.player.position.y, PlayerController.player);
                            world.setWidth(PlayerController.player.position.width, PlayerController.player);
                            world.setHeight(PlayerController.player.position.height, PlayerController.player);
                            PlayerController.player.inputReceived = false;
                        }

                        // While the scroll lock is set, updateScroll moves the camera; otherwise
                        // followPlayer does, unless the level is finished, camera mode is on, or
                        // the player is in action 0.
                        if (PlayerController.actionLocked) {
                            updateScroll();
                        } else if (!PlayerController.levelFinished && !cameraActive && PlayerController.player.animState != 0) {
                            followPlayer();
                        }

                        checkLevelEnd();

                        // After timeUp, levelTimer counts down again before the win banner opens;
                        // levels 5, 6 and 7 open it at once.
                        if (state == 0 && timeUp && !skipActive && !paused) {
                            levelTimer -= (long) renderer.subScreen.getElapsed();
                            if (levelTimer < 0L || level == 5 || level == 6 || level == 7) {
                                if (Config.paused) {
                                    renderer.canvasHelper.setSpeed((byte) 1);
                                }

                                if (SoundController.enabled) {
                                    renderer.sounds.stopSound(1);
                                    renderer.sounds.playNote((byte) 3);
                                }
                                // In levelMode 0 the score must reach the target, with -1 meaning
                                // no target; otherwise banner 65 opens.
                                if (MenuScreen.levelMode == 0) {
                                    if (TimingTable.timingShorts[level - 1] != -1) {
                                        if (LevelScene.score >= TimingTable.timingShorts[level - 1]) {
                                            timeUp = false;
                                            MenuScreen.choiceA = 59;
                                            renderer.initButtons((byte) 10, (byte) 9);
                                            levelEnding = true;
                                        } else {
                                            quitRequested = true;
                                            levelEnding = true;
                                            MenuScreen.choiceA = 65;
                                            renderer.initButtons((byte) 10, (byte) 9);
                                            if (SoundController.enabled) {
                                                renderer.sounds.silence();
                                                renderer.sounds.playNote((byte) 4);
                                            }
                                        }
                                    } else {
                                        timeUp = false;
                                        MenuScreen.choiceA = 59;
                                        renderer.initButtons((byte) 10, (byte) 9);
                                        levelEnding = true;
                                    }
                                } else {
                                    // In levelMode 1 a win always opens banner 59 and saves.
                                    // newHighScore is set when level is above saveData.difficulty,
                                    // and difficulty then takes continues before saveScore updates
                                    // continues.
                                    timeUp = false;
                                    MenuScreen.choiceA = 59;
                                    renderer.initButtons((byte) 10, (byte) 9);
                                    levelEnding = true;
                                    renderer.saveData.musicOn = true;
                                    if (level > renderer.saveData.difficulty) {
                                        newHighScore = true;
                                        renderer.saveData.difficulty = renderer.saveData.continues;
                                    }
                                    saveScore();
                                    try {
                                        renderer.saveData.save(false);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                    // Camera mode runs the tween instead of the player follow.
                    if (!gameOver && !levelEnding && cameraActive) {
                        tweenCamera();
                    }
                } else if (paused && skipActive && !transitioning) {
                    // A story panel animates its portrait while the game is paused.
                    menuActor.advanceCycle();
                    menuActor.update();
                }

                // In levelMode 0, while play is halted or the level-end delay is still running,
                // the timer's own elapsed value is fed back to it every frame.
                if (MenuScreen.levelMode == 0
                        && (firstFrame || levelEnding || cameraActive || tweenDone || paused || levelTimer > 0L)) {
                    timer.setElapsed(timer.elapsed());
                }
                break;

            case 2:
                // Starting a level: a level already won loads the next one first.
                if (subState == 1) {
                    nextLevel();
                }
                firstFrame = true;
                paused = false;
                // checkLevelEnd may switch to state 3 for a title animation, which the state check
                // below keeps.
                checkLevelEnd();
                // levelMode 0 starts with the level's intro banner, text level + 65.
                if (MenuScreen.levelMode == 0) {
                    MenuScreen.choiceA = (byte) (level - 1 + 66);
                    renderer.initButtons((byte) 10, (byte) 9);
                    levelEnding = true;
                    state = 0;
                    subState = 0;
                    levelActive = true;
                } else if (state != 3) {
                    state = 0;
                    subState = 0;
                }
                // Input is passed to the player from here on.
                playStarted = true;
                break;

            case 3:
                // The title animation steps once every 80 ms of elapsed frame time.
                animTimer += renderer.subScreen.getElapsed();
                if (animTimer >= 80) {
                    animTimer = 0;
                    playerActor.advanceCycle();
                    playerActor.update();
                }
                break;

            case 6:
                // Stage select waits for loadedFlag, then goes back to state 2, which loads the
                // level.
                if (MenuScreen.loadedFlag) {
                    state = 2;
                    MenuScreen.loadedFlag = false;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onDraw() {
        // update runs before render so each drawn frame shows that frame's state, drawn into the
        // offscreen buffer.
        update();
        render(renderer.offscreenBuffer);
    }
}
