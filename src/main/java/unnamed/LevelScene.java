/*
 * Loads one level's placed entries from a binary resource, animates and draws them, and reacts
 * when the player, enemies or team members overlap them. loadLevel reads the map header and every
 * layer's entries, then sets level-specific visibility and, on levels 4 to 6, the beam effects.
 * loadTileImages must run before drawLayers, which looks up images by layer. On each tick
 * updateTiles tests every shown entry's rectangle, probe building it in one shared scratch
 * rectangle. A hit switches the entry's type, restarts its animation and may edit TileWorld
 * collision cells or call onTileEvent. drawCell plays those animations, while startEffects,
 * activateEffects and drawEffects run the beam cycle.
 */
package unnamed;

import java.io.DataInputStream;

public class LevelScene implements Drawable {
    /**
     * Running score, static and so shared with other code; onTileEvent adds every pickup's points
     * here.
     */
    public static int score;
    /**
     * Reset request raised by the level 4 and level 5 switches in updateTiles. On level 5,
     * activateEffects runs a sweep of the beams and then clears it. resetLeft and resetRight
     * record which switch asked, so the matching gate can be closed again, and resetLeft also sets
     * the order fillOrder returns.
     */
    public static boolean resetPending;
    public static boolean resetLeft;
    public static boolean resetRight;
    public static boolean paused = false;
    /**
     * Parallel copies of entry x, y and type, filled by buildTileArrays.
     */
    private int[] tileX;
    private int[] tileY;
    private int[] tileType;
    int mapWidth;
    int mapHeight;
    /**
     * Read from the resource header; the loops in drawLayers, updateTiles and buildTileArrays run
     * over this many layers.
     */
    byte layerCount;
    /**
     * Only keeps the entry count of the layer read last; other methods use layers[i].length
     * instead.
     */
    short layerSize;
    /**
     * One image per layer, indexed by layer number in drawLayers and also passed on to
     * tilemap.drawTileLayer.
     */
    ImageHolder[] tileImages;
    /**
     * layers[layer][entry]: index picks a fixed image frame when positive; flags is the entry's
     * type; startTime and endTime are its x and y; delay is its animation frame counter; reversed
     * true means the entry is drawn and tested.
     */
    Frame[][] layers;
    /**
     * Beam records from loadEffects. frameIndex and timer are the start point, state is the
     * direction (1, 2 or 8) and offsetX the length. offsetY is the countdown and type the step
     * counter that drawEffects advances.
     */
    ObjectInfo[] effects;
    public short effectCount;
    /**
     * Sprite sheet holding the beam tip frames and the 7 × 7 warning marker.
     */
    ImageHolder effectImage;
    /**
     * Temporary order of effect indexes; startEffects fills it through fillOrder and drops it
     * again before returning.
     */
    int[] effectOrder;
    /**
     * Set by the switch press on level 1; updateTriggers and updateGates read it and clear it when
     * they act on it.
     */
    public boolean switchPressed;
    /**
     * Same length as the countdown of 40 ticks that startEffects and drawEffects use as a literal.
     */
    public final short effectTicks = (short) 40;
    /**
     * Phase of the level 5 reset in activateEffects: 0 means no sweep has been started yet, and 1
     * means the sweep is running and waits for every beam to go idle.
     */
    short resetCounter = 0;
    /**
     * Level 1 gate bookkeeping, one slot per gate step. unlocked lets updateGates show a gate, and
     * triggered marks a step as done, which keeps that gate hidden for good.
     */
    public boolean[] unlocked = new boolean[5];
    public boolean[] triggered = new boolean[5];
    MenuScreen host;
    TileMap tilemap;
    public GameScreen3 game;
    DataReader reader;
    /**
     * [kind][0] counts the pickups collected that turned into points, and [kind][1] is the points
     * one such pickup adds. loadLevel resets both columns.
     */
    public short[][] pickupCounts;
    /**
     * The only rectangle probe returns; every call overwrites it.
     */
    Rect3 scratchRect;
    /**
     * Player bounds used by the touch tests, triggers and beam damage; setPlayerRect can swap in
     * the caller's own object.
     */
    Rect3 playerRect;
    /**
     * After the first probe in updateTiles this refers to scratchRect itself, so every later probe
     * changes it too.
     */
    Rect3 hitRect;

    /**
     * Takes the owning game, the menu host (which gives sounds and canvasHelper) and the tile map
     * that supplies frame sizes and animations. Layers and images stay null until loadLevel and
     * loadTileImages run.
     */
    public LevelScene(GameScreen3 game, MenuScreen host, TileMap tilemap) {
        this.host = host;
        this.tilemap = tilemap;
        this.game = game;
        this.reader = new DataReader();
        this.pickupCounts = new short[4][3];
        this.scratchRect = new Rect3(0, 0, 0, 0);
        this.playerRect = new Rect3(0, 0, 0, 0);
        this.hitRect = new Rect3();
    }

    public void loadLevel(int resourceId) {
        DataInputStream stream = ResourceManager.openStream(resourceId);
        // Stream order: map width and height as shorts and a byte layer count. Then, per layer, a
        // short entry count, followed by that many entries of short image index, byte type, int x
        // and int y. drawLayers uses startTime and endTime as x and y.
        this.mapWidth = this.reader.readSafeShort(stream);
        this.mapHeight = this.reader.readSafeShort(stream);
        this.layerCount = this.reader.readSafeByte(stream);
        this.layers = new Frame[this.layerCount][];
        for (int i = 0; i < this.layerCount; i++) {
            this.layerSize = this.reader.readSafeShort(stream);
            this.layers[i] = new Frame[this.layerSize];
            for (int j = 0; j < this.layerSize; j++) {
                this.layers[i][j] = new Frame();
                this.layers[i][j].index = this.reader.readSafeShort(stream);
                this.layers[i][j].flags = this.reader.readSafeByte(stream);
                this.layers[i][j].startTime = this.reader.readSafeInt(stream);
                this.layers[i][j].endTime = this.reader.readSafeInt(stream);
                // Every entry starts shown: drawCell draws only entries whose reversed is true,
                // and updateTiles only tests those.
                this.layers[i][j].reversed = true;
            }
        }
        // Level-specific entries of layer 0 start hidden: on level 1 entries 0–6, which
        // updateGates can show again, and 90; on level 2 entry 103; on level 7 entry 12, which
        // drawCell shows again. These fixed indexes need the resource to supply that many entries.
        if (GameScreen3.level == 1) {
            this.layers[0][0].reversed = false;
            this.layers[0][1].reversed = false;
            this.layers[0][2].reversed = false;
            this.layers[0][3].reversed = false;
            this.layers[0][4].reversed = false;
            this.layers[0][5].reversed = false;
            this.layers[0][6].reversed = false;
        }
        if (GameScreen3.level == 1) {
            this.layers[0][90].reversed = false;
        }
        if (GameScreen3.level == 2) {
            this.layers[0][103].reversed = false;
        }
        if (GameScreen3.level == 7) {
            this.layers[0][12].reversed = false;
        }
        // On level 1, mode 1 clears all gate steps. Mode 0 marks all five steps as triggered,
        // which leaves every gate branch in updateGates idle and all but the unlocked[1] branch in
        // updateTriggers idle.
        if (MenuScreen.levelMode == 1) {
            if (GameScreen3.level == 1) {
                for (int k = 4; k >= 0; k--) {
                    this.triggered[k] = false;
                    this.unlocked[k] = false;
                }
            }
        } else if (MenuScreen.levelMode == 0 && GameScreen3.level == 1) {
            for (int k = 4; k >= 0; k--) {
                this.triggered[k] = true;
            }
        }
        // Must follow the layer reads, since it copies positions and types out of layers.
        buildTileArrays();
        // Only these levels load beams; other levels leave effects and effectCount as they were,
        // which is null and 0 on a new scene.
        if (GameScreen3.level == 4) {
            loadEffects(35843);
        }
        if (GameScreen3.level == 5) {
            loadEffects(39939);
        }
        if (GameScreen3.level == 6) {
            loadEffects(40964);
        }
        // Values match onTileEvent: kind 0 pays 500 (full-health case 7), kind 1 pays 1000
        // (full-health case 8 or case 11 at two lives), kind 2 pays 50 (case 5), kind 3 pays 1000
        // (case 6).
        this.pickupCounts[0][1] = 500;
        this.pickupCounts[0][0] = 0;
        this.pickupCounts[1][1] = 1000;
        this.pickupCounts[1][0] = 0;
        this.pickupCounts[2][1] = 50;
        this.pickupCounts[2][0] = 0;
        this.pickupCounts[3][1] = 1000;
        this.pickupCounts[3][0] = 0;
    }

    /**
     * Applies the effect of a touched entry whose type number arrives as eventId; updateTiles
     * calls it for types 5, 6, 7, 8, 11 and 30, and any other id does nothing. Each event plays
     * its own note, and only when SoundController.enabled is set.
     */
    public void onTileEvent(int eventId) {
        switch (eventId) {
            case 5:
                score += 50;
                this.pickupCounts[2][0]++;
                if (SoundController.enabled) {
                    this.host.sounds.playNote((byte) 10);
                }
                break;
            case 6:
                score += 1000;
                this.pickupCounts[3][0]++;
                if (SoundController.enabled) {
                    this.host.sounds.playNote((byte) 11);
                }
                break;
            // At or above maxHealth the pickup turns into 500 points counted as kind 0. Below it
            // adds 20 health, and this method applies no cap.
            case 7:
                if (this.game.hud.agents[PlayerController.mode].health >= this.game.hud.maxHealth) {
                    this.pickupCounts[0][0]++;
                    score += 500;
                } else {
                    this.game.hud.agents[PlayerController.mode].health += 20;
                }
                if (SoundController.enabled) {
                    this.host.sounds.playNote((byte) 12);
                }
                break;
            // Full health turns into 1000 points counted as kind 1; otherwise health is set
            // straight to maxHealth.
            case 8:
                if (this.game.hud.agents[PlayerController.mode].health >= this.game.hud.maxHealth) {
                    this.pickupCounts[1][0]++;
                    score += 1000;
                } else {
                    this.game.hud.agents[PlayerController.mode].health = this.game.hud.maxHealth;
                }
                if (SoundController.enabled) {
                    this.host.sounds.playNote((byte) 13);
                }
                break;
            // lives only rises while below 2, so this path never takes it past 2. Beyond that it
            // pays 1000 and counts in the same kind 1 slot as case 8.
            case 11:
                if (GameScreen3.lives < 2) {
                    GameScreen3.lives++;
                } else {
                    this.pickupCounts[1][0]++;
                    score += 1000;
                }
                if (SoundController.enabled) {
                    this.host.sounds.playNote((byte) 9);
                }
                break;
            // Removes 20 health with no lower bound here; the touch checks in updateTiles only run
            // while hud.clampHealth() is above 0.
            case 30:
                this.game.hud.agents[PlayerController.mode].health -= 20;
                if (SoundController.enabled) {
                    this.host.sounds.playNote((byte) 14);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces effects with the records of one resource: a short count, then per record an int x,
     * an int y, a byte active flag and a byte step counter. Three shorts follow: direction, length
     * and countdown. drawEffects reads the fields in that sense.
     */
    public void loadEffects(int resourceId) {
        DataInputStream dataIn = ResourceManager.openStream(resourceId);
        this.effectCount = this.reader.readSafeShort(dataIn);
        this.effects = new ObjectInfo[this.effectCount];
        for (int i = 0; i < this.effectCount; i++) {
            this.effects[i] = new ObjectInfo();
            this.effects[i].frameIndex = this.reader.readSafeInt(dataIn);
            this.effects[i].timer = this.reader.readSafeInt(dataIn);
            byte flag = this.reader.readSafeByte(dataIn);
            // Only a byte of exactly 1 starts the beam active.
            this.effects[i].active = flag == (byte) 1;
            this.effects[i].type = this.reader.readSafeByte(dataIn);
            // Narrowed to a byte, so a stored 257 reads as 1. Only the values 1, 2 and 8 have an
            // effect in adjustEffect and drawEffects.
            this.effects[i].state = (byte) this.reader.readSafeShort(dataIn);
            this.effects[i].offsetX = this.reader.readSafeShort(dataIn);
            this.effects[i].offsetY = this.reader.readSafeShort(dataIn);
        }
    }

    /**
     * Draws every layer in order within the view given by the camera position and size. Entries
     * with a fixed image are culled here and drawn straight from tileImages; animated entries are
     * handed to drawCell, which also advances their animation, so this is called once per frame.
     */
    public void drawLayers(Painter canvas, int startX, int startY, int viewWidth, int viewHeight) {
        // A negative camera position is clamped to 0 before all culling and placement.
        int cx = startX < 0 ? 0 : startX;
        int cy = startY < 0 ? 0 : startY;
        for (int layer = 0; layer < this.layerCount; layer++) {
            // Counting i down and reading entry length − i visits entries from 0 upward, so later
            // entries are drawn over earlier ones.
            for (int i = this.layers[layer].length; i > 0; i--) {
                int frameIndex = this.layers[layer][this.layers[layer].length - i].index;
                int flags = this.layers[layer][this.layers[layer].length - i].flags;
                int x1 = this.layers[layer][this.layers[layer].length - i].startTime;
                int y1 = this.layers[layer][this.layers[layer].length - i].endTime;
                // A positive index selects a fixed frame of tilemap.frames for this layer; zero or
                // below means the entry is animated by its type.
                if (frameIndex > 0) {
                    int srcX = this.tilemap.frames[layer][frameIndex].srcX;
                    int srcY = this.tilemap.frames[layer][frameIndex].srcY;
                    int srcW = this.tilemap.frames[layer][frameIndex].width;
                    int srcH = this.tilemap.frames[layer][frameIndex].height;
                    // Skips entries wholly outside the view. Example: x 100 and width 20 with
                    // camera x 110 and view width 240 gives 120 > 110 and 100 < 350, so the entry
                    // is drawn at screen x −10, partly cut off.
                    if (x1 + srcW > cx && x1 < cx + viewWidth && y1 + srcH > cy && y1 < cy + viewHeight) {
                        canvas.drawImageRegion(this.tileImages[layer], x1 - cx, y1 - cy, srcX, srcY, srcW, srcH, 0, 1);
                    }
                } else {
                    // The entry's x and y become drawCell's cx and cy, and the clamped camera
                    // becomes its viewX and viewY.
                    drawCell(canvas, flags, layer, this.layers[layer].length - i, x1, y1, cx, cy, viewWidth, viewHeight);
                }
            }
        }
    }

    /**
     * Advances one animated entry by a tick and draws it. delay is the entry's frame counter
     * within tilemap.layers[type]. It only moves while the game is not paused, over or ending, and
     * it rolls back to 0 once it reaches frameCount. Drawing goes through tilemap.drawTileLayer
     * and happens only while the entry is shown.
     */
    public void drawCell(Painter painter, int type, int layer, int index, int cx, int cy, int viewX, int viewY, int viewW, int viewH) {
        int frameCount = this.tilemap.layers[type].frameCount;
        int frame = this.layers[layer][index].delay;
        // Example with frameCount 4: ticks read 0, 1, 2 and 3 and push the counter to 4. The next
        // tick finds 4 ≥ 4, resets the counter and draws frame 0.
        if (frame >= frameCount) {
            this.layers[layer][index].delay = 0;
            // These types play once: at rollover the entry is hidden, so drawCell stops drawing it
            // and updateTiles stops testing it.
            if (type == 2 || type == 27 || type == 29 || type == 14 || type == 33 || type == 12 || type == 41 || type == 15 || type == 1) {
                this.layers[layer][index].reversed = false;
                // Types 27 and 29 hold `tweenDone` on for as long as they play. Finishing either
                // animation releases it.
                if (type == 27 || type == 29) {
                    this.game.tweenDone = false;
                }
            }
            // On level 7, any rollover finding entries 0–3 of this layer all hidden shows the exit
            // entry [0][12] again.
            if (GameScreen3.level == 7 && !this.layers[layer][0].reversed && !this.layers[layer][1].reversed && !this.layers[layer][2].reversed && !this.layers[layer][3].reversed) {
                this.layers[0][12].reversed = true;
            }
            // Types 25, 35, 37 and 39 are the active forms that updateTiles turns 24, 34, 36 and
            // 38 into. At rollover they go back to the resting type, so the entry can fire again.
            if (type == 25) {
                this.layers[layer][index].flags = 24;
                frame = 0;
            } else if (type == 35) {
                this.layers[layer][index].flags = 34;
                frame = 0;
            } else if (type == 37) {
                this.layers[layer][index].flags = 36;
                frame = 0;
            } else if (type == 39) {
                this.layers[layer][index].flags = 38;
                frame = 0;
            } else {
                frame = 0;
            }
        } else if (!(GameScreen3.paused || GameScreen3.gameOver || GameScreen3.levelEnding)) {
            // The counter moves first. Then the position offsets of the frame it now points at are
            // added to the stored x and y, so movement builds up tick by tick. The increment that
            // reaches frameCount adds nothing.
            this.layers[layer][index].delay++;
            if (this.layers[layer][index].delay < this.tilemap.layers[type].frameCount) {
                this.layers[layer][index].startTime += this.tilemap.layers[type].frames[this.layers[layer][index].delay].bottom;
                this.layers[layer][index].endTime += this.tilemap.layers[type].frames[this.layers[layer][index].delay].flags;
            }
        }
        // frame still holds the counter read before this tick's increment, or 0 after rollover, so
        // the drawn frame lags the counter by one.
        if (this.layers[layer][index].reversed) {
            this.tilemap.drawTileLayer(painter, false, type, frame, cx, cy, viewX, viewY, viewW, viewH, this.tileImages);
        }
    }

    /**
     * Stores the caller's object itself, so later moves the caller makes are seen by the touch
     * tests, triggers and beam checks.
     */
    public void setPlayerRect(Rect3 playerRect) {
        this.playerRect = playerRect;
    }

    /**
     * Shortens a beam rectangle so it stops where it meets a target, according to the beam's
     * direction in state; other directions leave it unchanged. drawEffects calls it for enemy 0
     * and for the player.
     */
    public void adjustEffect(Rect3 effectRect, Rect3 targetRect, byte effectIndex) {
        switch (this.effects[effectIndex].state) {
            // Downward beam: ends at the target's top edge. Example: beam y 100 and target y 160
            // give height 60.
            case (byte) 1:
                effectRect.height = targetRect.y - effectRect.y;
                return;
            // Rightward beam: ends at the target's left edge.
            case (byte) 2:
                effectRect.width = targetRect.x - effectRect.x;
                return;
            // Direction 8: the start moves to playerRect.x plus the width of the target passed in,
            // and the width runs from there up to the value in offsetX.
            case (byte) 8:
                effectRect.x = this.playerRect.x + targetRect.width;
                effectRect.width = this.effects[effectIndex].offsetX - effectRect.x;
                return;
            default:
                return;
        }
    }

    /**
     * Loads one image per layer from the given resource ids, plus the effect sheet. Each part
     * loads only while its field is null, so repeat calls keep the existing images until release
     * clears them.
     */
    public void loadTileImages(int[] imageIds) {
        if (this.tileImages == null) {
            this.tileImages = new ImageHolder[imageIds.length];
            for (int i = 0; i < imageIds.length; i++) {
                this.tileImages[i] = new ImageHolder();
                this.tileImages[i].loadImage(imageIds[i], null);
            }
        }
        // The effect sheet always comes from one fixed resource id, not from imageIds.
        if (this.effectImage == null) {
            this.effectImage = new ImageHolder();
            this.effectImage.loadImage(45056, null);
        }
    }

    /**
     * Overlap test that returns false when either rectangle is null and otherwise defers to
     * Rect3.intersects.
     */
    public boolean intersects(Rect3 other, Rect3 rect) {
        return rect != null && other != null && rect.intersects(other);
    }

    /**
     * Drops each layer array and then the outer one. drawLayers, drawCell and updateTiles need
     * layers again before they can run, from a new loadLevel.
     */
    public void releaseLayers() {
        if (this.layers != null) {
            int length = this.layers.length;
            for (int i = 0; i < length; i++) {
                if (this.layers[i] != null) {
                    this.layers[i] = null;
                }
            }
            this.layers = null;
        }
    }

    /**
     * Destroys each image before dropping it, then clears the reader, the three rectangles and the
     * layers. Afterwards loadLevel, which reads through reader, and probe, which writes
     * scratchRect, would throw NullPointerException.
     */
    public void release() {
        if (this.tileImages != null) {
            for (int i = 0; i < this.tileImages.length; i = (byte) (i + 1)) {
                if (this.tileImages[i] != null) {
                    this.tileImages[i].destroy();
                    this.tileImages[i] = null;
                }
            }
        }
        if (this.tileImages != null) {
            this.tileImages = null;
        }
        if (this.effectImage != null) {
            this.effectImage.destroy();
            this.effectImage = null;
        }
        if (this.reader != null) {
            this.reader = null;
        }
        if (this.hitRect != null) {
            this.hitRect = null;
        }
        if (this.playerRect != null) {
            this.playerRect = null;
        }
        if (this.scratchRect != null) {
            this.scratchRect = null;
        }
        releaseLayers();
    }

    /**
     * Copies each entry's x, y and type into the parallel arrays. The arrays are reallocated for
     * every layer, while the three indexes keep counting across layers, and the guard stops writes
     * at the current array's end. Example with layers of 5 and 8 entries: layer 0 fills slots 0–4.
     * Layer 1 gets fresh arrays of 8, its first three entries fill slots 5–7, and the rest are
     * skipped.
     */
    public void buildTileArrays() {
        int typeIndex = 0;
        int tileIndex = 0;
        int arrayIndex = 0;
        for (int i = 0; i < this.layerCount; i++) {
            int layerLength = this.layers[i].length;
            this.tileX = new int[layerLength];
            this.tileY = new int[layerLength];
            this.tileType = new int[layerLength];
            for (int j = layerLength; j > 0; j--) {
                if (arrayIndex < this.tileY.length) {
                    this.tileX[arrayIndex] = this.layers[i][layerLength - j].startTime;
                    this.tileY[tileIndex] = this.layers[i][layerLength - j].endTime;
                    this.tileType[typeIndex] = this.layers[i][layerLength - j].flags;
                    typeIndex++;
                    tileIndex++;
                    arrayIndex++;
                }
            }
        }
    }

    /**
     * Runs the per-tick entry logic. For every shown entry it builds the current rectangle in
     * hitRect. It then tests it against enemy 0 on level 7, against the player, and against the
     * three team members. A hit changes the entry's type and zeroes delay so drawCell starts the
     * new animation. type is read once per entry, so every check in one pass sees the type the
     * entry started with.
     */
    public void updateTiles() {
        // Level 3: while the player is in animation state 6 and entry 7 is still type 22, being
        // near that entry sets subState 4.
        if (GameScreen3.level == 3 && GameScreen3.world.player.animState == 6 && this.layers[0][7].flags == 22) {
            int gateX = this.layers[0][7].startTime;
            int gateY = this.layers[0][7].endTime;
            // Near means the player's centre is less than twice the player's width from the
            // entry's x, and less than one height from its y. Example: player x 100 and width 20
            // give centre 110, so x values 71–149 match.
            if (Math.abs(gateX - (GameScreen3.world.getX(GameScreen3.world.player) + (GameScreen3.world.getWidth(GameScreen3.world.player) >> 1))) < GameScreen3.world.getWidth(GameScreen3.world.player) << 1 && Math.abs(gateY - (GameScreen3.world.getY(GameScreen3.world.player) + (GameScreen3.world.getHeight(GameScreen3.world.player) >> 1))) < GameScreen3.world.getHeight(GameScreen3.world.player)) {
                GameScreen3.subState = 4;
            }
        }
        for (int i = 0; i < this.layerCount; i++) {
            int length = this.layers[i].length;
            for (int j = length; j > 0; j--) {
                if (this.layers[i][length - j].reversed) {
                    int index = this.layers[i][length - j].index;
                    int type = this.layers[i][length - j].flags;
                    int startTime = this.layers[i][length - j].startTime;
                    int endTime = this.layers[i][length - j].endTime;
                    int frame;
                    // Type −1 takes its size from the fixed image frame. Other types use their
                    // current animation frame, or frame 0 once the counter has run past the end.
                    if (type == -1) {
                        this.hitRect = probe(startTime, endTime, this.tilemap.frames[i][index].width, this.tilemap.frames[i][index].height);
                        frame = 0;
                    } else {
                        if (this.layers[i][length - j].delay >= this.tilemap.layers[type].frameCount) {
                            frame = 0;
                        } else {
                            frame = this.layers[i][length - j].delay;
                        }
                        this.hitRect = probe(startTime, endTime, this.tilemap.layers[type].frames[frame].width, this.tilemap.layers[type].frames[frame].height);
                    }
                    // Fires only when enemy 0 is in state 5, on the last frame of that animation,
                    // and touching this entry.
                    if (GameScreen3.level == 7 && this.game.enemies.entities[0].state == 5 && this.game.enemies.entities[0].frame == this.game.enemies.animSets[this.game.enemies.entities[0].kind].levels[this.game.enemies.entities[0].state].frameCount - 1 && intersects(this.hitRect, this.game.enemies.entities[0].bounds)) {
                        switch (type) {
                            // Enemy 0 hitting a pressed switch (18) resets it to 17, closes
                            // entries 10 and 11 as type 22, and stops enemies 1–4. It also shows
                            // gate entries 4–7 as type 13 with their collision cells written.
                            case 18:
                                this.layers[i][length - j].flags = 17;
                                this.layers[i][10].flags = 22;
                                this.layers[i][11].flags = 22;
                                for (byte slot = (byte) 1; slot <= (byte) 4; slot = (byte) (slot + 1)) {
                                    this.game.enemies.entities[slot].frame = 0;
                                    this.game.enemies.entities[slot].inactive = true;
                                }
                                EnemyController.variantMode = 4;
                                for (byte gate = (byte) 0; gate < (byte) 4; gate = (byte) (gate + 1)) {
                                    this.layers[i][gate + 4].reversed = true;
                                    this.layers[i][gate + 4].flags = 13;
                                    this.layers[i][gate + 4].delay = 0;
                                    // Map cells are 23 pixels square. Example: an entry at x 230
                                    // and y 460 covers column 10, rows 20 to 25.
                                    int col = this.layers[i][gate + 4].startTime / 23;
                                    int row = this.layers[i][gate + 4].endTime / 23;
                                    for (int k = 0; k < 6; k++) {
                                        // The outer gates 4 and 7 get cell value 8, the inner
                                        // gates 5 and 6 get value 2.
                                        if (gate == 0 || gate == (byte) 3) {
                                            TileWorld.world.collisionB[row + k][col] = 8;
                                        } else {
                                            TileWorld.world.collisionB[row + k][col] = 2;
                                        }
                                    }
                                }
                            default:
                                break;
                        }
                    }
                    // Player touches only count while hud.clampHealth() is above 0.
                    if (this.game.hud.clampHealth() > 0 && intersects(this.hitRect, this.playerRect)) {
                        switch (type) {
                            // Types 2 and 12 are play-once types in drawCell, so a collected
                            // pickup animates once and vanishes. Changing the type first also
                            // stops the same pickup firing on the next tick.
                            case 5:
                            case 6:
                                this.layers[i][length - j].flags = 2;
                                this.layers[i][length - j].delay = 0;
                                onTileEvent(type);
                                break;
                            case 7:
                            case 8:
                                this.layers[i][length - j].flags = 2;
                                this.layers[i][length - j].delay = 0;
                                onTileEvent(type);
                                break;
                            case 10:
                                // This ends level 7 once only: `introPending` blocks a second trigger.
                                // The player must be above the tile's top edge and the exit frame
                                // [0][12] must be shown. Energy is raised to at least `healthScale`
                                // on the win.
                                if (GameScreen3.level == 7 && this.playerRect.y < this.hitRect.y && this.layers[0][12].reversed && !this.game.introPending) {
                                    GameScreen3.subState = 1;
                                    this.game.levelWon = true;
                                    this.game.introPending = true;
                                    if (this.game.hud.agents[PlayerController.mode].health < this.game.hud.healthScale) {
                                        this.game.hud.agents[PlayerController.mode].health = this.game.hud.healthScale;
                                    }
                                }
                                break;
                            case 11:
                                onTileEvent(type);
                                this.layers[i][length - j].flags = 12;
                                this.layers[i][length - j].delay = 0;
                                break;
                            // On level 7 the gate entries act as walls: touching one pushes the
                            // player back out to the side the gate faces.
                            case 13:
                                if (GameScreen3.level == 7) {
                                    switch (length - j) {
                                        case 4:
                                        case 7:
                                            // Gates 4 and 7 keep the player to the right of entry
                                            // 4. Example: entry 4 at x 460 and player x 455 moves
                                            // the player to 483.
                                            if (GameScreen3.world.player.position.x <= this.layers[i][4].startTime) {
                                                GameScreen3.world.player.position.x = this.layers[i][4].startTime + 23;
                                                break;
                                            }
                                            break;
                                        case 5:
                                        case 6:
                                            // Gates 5 and 6 keep the player's right edge at entry
                                            // 5's x.
                                            if (GameScreen3.world.player.position.x + GameScreen3.world.player.position.width >= this.layers[i][5].startTime) {
                                                GameScreen3.world.player.position.x = this.layers[i][5].startTime - GameScreen3.world.player.position.width;
                                                break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            // Type 14 turns into 15, keeps the entry centred on the size change,
                            // and starts the world timer.
                            case 14: {
                                if (this.layers[i][length - j].delay >= this.tilemap.layers[type].frameCount) {
                                    this.layers[i][length - j].delay = 0;
                                }
                                // A counter past the end is reset first so the old size comes from
                                // a frame that exists.
                                int oldWidth = this.tilemap.layers[type].frames[this.layers[i][length - j].delay].width;
                                int oldHeight = this.tilemap.layers[type].frames[this.layers[i][length - j].delay].height;
                                this.layers[i][length - j].flags = 15;
                                this.layers[i][length - j].delay = 0;
                                int newWidth = this.tilemap.layers[15].frames[this.layers[i][length - j].delay].width;
                                int newHeight = this.tilemap.layers[15].frames[this.layers[i][length - j].delay].height;
                                // keep the tile centred when its frame size changes
                                this.layers[i][length - j].startTime += (newWidth - oldWidth) >> 1;
                                // Example: heights 40 then 30 give (30 − 40) >> 1 = −5, so y moves
                                // up 5. Odd differences round down.
                                this.layers[i][length - j].endTime += (newHeight - oldHeight) >> 1;
                                // The world's timer is set to 8000 and marked active.
                                GameScreen3.world.timerActive = true;
                                GameScreen3.world.timer = 8000L;
                                break;
                            }
                            case 16:
                            case 17:
                            case 19:
                            case 20:
                            case 22:
                                // Of the types in this group, only 17 and 20 act, and only before
                                // `cameraActive` is set. Both are unpressed switches: 17 becomes 18 and
                                // 20 becomes 21 at the end. Gates set to 23 or 27 open. On level 5
                                // that opening is undone later by activateEffects.
                                if (type == 17) {
                                    if (!GameScreen3.cameraActive) {
                                        // Level 3: opens entries 7 and 8. The type-22 test at the
                                        // top of this method then no longer matches entry 7.
                                        if (GameScreen3.level == 3) {
                                            this.layers[i][7].flags = 23;
                                            this.layers[i][8].flags = 23;
                                        } else if (GameScreen3.level == 4) {
                                            // Level 4 has two switches. Entry 11 opens 12 and 13.
                                            // Entry 1 opens 2 and 3 and starts the type-27
                                            // animation on entry 4.
                                            if (length - j == 11) {
                                                this.layers[i][12].flags = 23;
                                                this.layers[i][13].flags = 23;
                                            } else if (length - j == 1) {
                                                this.layers[i][2].flags = 23;
                                                this.layers[i][3].flags = 23;
                                                this.layers[i][4].flags = 27;
                                                this.layers[i][4].delay = 0;
                                                // The entry's column is cleared for six rows from
                                                // its top cell down.
                                                int col = this.layers[i][4].startTime / 23;
                                                int row = this.layers[i][4].endTime / 23;
                                                // clear the low byte of each covered map cell
                                                for (int k = 0; k < 6; k++) {
                                                    TileWorld.world.collisionB[row + k][col] &= 65280;
                                                }
                                            }
                                        } else if (GameScreen3.level == 5) {
                                            // Level 5 right switch: opens 6 and 7, sets entry 5 to
                                            // 18 and asks for a right-side reset.
                                            resetPending = true;
                                            resetRight = true;
                                            this.layers[i][5].flags = 18;
                                            this.layers[i][6].flags = 23;
                                            this.layers[i][7].flags = 23;
                                        } else if (GameScreen3.level == 7) {
                                            this.layers[i][10].flags = 23;
                                            this.layers[i][11].flags = 23;
                                            // Level 7: enemies 4 down to 1 are copied and woken,
                                            // and the enemy mode and alarm flags are set.
                                            for (byte slot = (byte) 4; slot > (byte) 0; slot = (byte) (slot - 1)) {
                                                this.game.enemies.copyFrom(slot);
                                                this.game.enemies.entities[slot].inactive = false;
                                            }
                                            EnemyController.spareFlagN = true;
                                            EnemyController.variantMode = 1;
                                            // The 60000 alarm timer starts only if it is not
                                            // already running and subState is not 4.
                                            if (EnemyController.alarmTimer2 == 0L && GameScreen3.subState != 4) {
                                                EnemyController.alarmTimer2 = 60000L;
                                            }
                                            // All four gates start the type-27 opening animation
                                            // and lose the low byte of their six-cell columns.
                                            for (int gate = 0; gate < 4; gate++) {
                                                this.layers[i][gate + 4].flags = 27;
                                                this.layers[i][gate + 4].delay = 0;
                                                int col = this.layers[i][gate + 4].startTime / 23;
                                                int row = this.layers[i][gate + 4].endTime / 23;
                                                for (int k = 0; k < 6; k++) {
                                                    TileWorld.world.collisionB[row + k][col] &= 65280;
                                                }
                                            }
                                        }
                                        this.layers[i][length - j].delay = 0;
                                        if (GameScreen3.level == 3) {
                                            GameScreen3.cameraActive = true;
                                            // Level 3 pans the camera from its current position to
                                            // entry 147. Example: screen width 240, entry x 1000
                                            // and a type-13 width of 40 give target x 1000 − 120 +
                                            // 20 = 900. The y places the view's bottom 23 pixels
                                            // below the entry's bottom edge.
                                            this.game.setTarget(GameScreen3.getCameraX(), GameScreen3.getCameraY(), (this.layers[i][147].startTime - (MenuScreen.screenWidth >> 1)) + (this.tilemap.layers[13].width >> 1), ((this.layers[i][147].endTime + this.tilemap.layers[13].height) + 23) - MenuScreen.screenHeight, (short) 147);
                                        } else if (GameScreen3.level == 4) {
                                            // On level 4 only the switch at entry 11 asks for a
                                            // reset and pans, centring entry 14 by type 28's size.
                                            if (length - j == 11) {
                                                resetPending = true;
                                                GameScreen3.cameraActive = true;
                                                this.game.setTarget(GameScreen3.getCameraX(), GameScreen3.getCameraY(), (this.layers[i][14].startTime - (MenuScreen.screenWidth >> 1)) + (this.tilemap.layers[28].width >> 1), (this.layers[i][14].endTime - (MenuScreen.screenHeight >> 1)) + (this.tilemap.layers[28].height >> 1), (short) 14);
                                            }
                                        }
                                        // The switch becomes 18, so this block cannot run for it
                                        // again until it is set back to 17. On level 7 enemy 0
                                        // does that; on level 5 activateEffects resets entry 5.
                                        this.layers[i][length - j].flags = 18;
                                    }
                                } else if (type == 20 && !GameScreen3.cameraActive) {
                                    // The second switch kind: 20 becomes 21 and opens the level's
                                    // other gate pair.
                                    this.layers[i][length - j].flags = 21;
                                    if (GameScreen3.level == 3) {
                                        this.layers[i][10].flags = 23;
                                        this.layers[i][11].flags = 23;
                                    } else if (GameScreen3.level == 4) {
                                        this.layers[i][6].flags = 23;
                                        this.layers[i][7].flags = 23;
                                        // Entry 9 starts the type-27 opening animation, and its
                                        // six-cell column is cleared as above.
                                        this.layers[i][9].flags = 27;
                                        this.layers[i][9].delay = 0;
                                        int col = this.layers[i][9].startTime / 23;
                                        int row = this.layers[i][9].endTime / 23;
                                        for (int k = 0; k < 6; k++) {
                                            TileWorld.world.collisionB[row + k][col] &= 65280;
                                        }
                                    } else if (GameScreen3.level == 5) {
                                        // Level 5 left switch: opens 2 and 3, sets entry 1 to 21
                                        // and asks for a left-side reset. resetLeft also makes
                                        // fillOrder run the beams in ascending order.
                                        resetPending = true;
                                        resetLeft = true;
                                        this.layers[i][2].flags = 23;
                                        this.layers[i][3].flags = 23;
                                        this.layers[i][1].flags = 21;
                                    }
                                    this.layers[i][length - j].delay = 0;
                                    // Level 3 pans to entry 148, centred both ways on a
                                    // type-13-sized tile.
                                    if (GameScreen3.level == 3) {
                                        GameScreen3.cameraActive = true;
                                        this.game.setTarget(GameScreen3.getCameraX(), GameScreen3.getCameraY(), (this.layers[i][148].startTime - (MenuScreen.screenWidth >> 1)) + (this.tilemap.layers[13].width >> 1), (this.layers[i][148].endTime - (MenuScreen.screenHeight >> 1)) + (this.tilemap.layers[13].height >> 1), (short) 148);
                                    }
                                }
                                break;
                            // Type 24 turns into 25, which drawCell turns back to 24 when its
                            // animation ends. It also sets the player's direction and animation.
                            case 24:
                                this.layers[i][length - j].flags = 25;
                                this.layers[i][length - j].delay = 0;
                                // When Config.paused is set, the host's canvas helper is also set
                                // to speed 4.
                                GameScreen3.world.player.direction = (byte) 28;
                                if (Config.paused) {
                                    this.host.canvasHelper.setSpeed((byte) 4);
                                }
                                // Mode 2 takes animation 31, and every other mode takes 16.
                                if (PlayerController.mode == 2) {
                                    GameScreen3.world.player.animState = (byte) 31;
                                    if (GameScreen3.level == 5) {
                                        // On level 5, startOffset is looked up in
                                        // CellTables.offsets from the y one pixel below the
                                        // entry's bottom edge, measured with the height of
                                        // layers[25].
                                        GameScreen3.world.startOffset = this.game.enemies.indexOf(this.layers[i][length - j].endTime + this.tilemap.layers[25].height + 1, CellTables.offsets);
                                    }
                                } else {
                                    GameScreen3.world.player.animState = (byte) 16;
                                }
                                GameScreen3.world.player.frameIndex = (byte) 1;
                                // Modes 1 and 2 are snapped onto the entry: centred on it
                                // horizontally and placed on it vertically.
                                if (PlayerController.mode == 2 || PlayerController.mode == 1) {
                                    new Rect3(0, 0, 0, 0);
                                    // Sized from the next frame of the next type. probe overwrites
                                    // scratchRect, which hitRect refers to, so hitRect holds this
                                    // size for the rest of this entry's checks.
                                    Rect3 target = probe(startTime, endTime, this.tilemap.layers[type + 1].frames[frame + 1].width, this.tilemap.layers[type + 1].frames[frame + 1].height);
                                    int poseWidth = GameScreen3.world.getFrameWidth(GameScreen3.world.player.animState, GameScreen3.world.player.frameIndex);
                                    int poseHeight = GameScreen3.world.getFrameHeight(GameScreen3.world.player.animState, GameScreen3.world.player.frameIndex);
                                    // Example: target x 100, width 40 and pose width 20 give x 100
                                    // + 20 − 10 = 110.
                                    GameScreen3.world.player.position.x = ((target.width >> 1) - (poseWidth >> 1)) + target.x;
                                    // The pose's bottom edge is set to target.y + 36 −
                                    // target.height.
                                    GameScreen3.world.player.position.y = ((target.y + 36) - target.height) - poseHeight;
                                }
                                break;
                            // Hidden before the damage is applied, so each such entry hurts only
                            // once.
                            case 30:
                                this.layers[i][length - j].reversed = false;
                                onTileEvent(type);
                                break;
                            // The result depends on the player's animation state. States 28, 29
                            // and 37 turn the entry into the play-once type 33. States 28 and 37
                            // also clear the collision under it, and any other state does nothing.
                            case 32:
                                if (GameScreen3.world.player.animState == (byte) 28) {
                                    this.layers[i][length - j].flags = 33;
                                    this.layers[i][length - j].delay = 0;
                                    // Entries 232–234 work as one object. Touching any of them
                                    // switches all three, writes two fixed map cells and clears
                                    // the area under each part.
                                    if (length - j == 232 || length - j == 233 || length - j == 234) {
                                        TileWorld.world.collisionB[62][45] = 0;
                                        TileWorld.world.collisionB[64][48] = 1536;
                                        this.layers[i][232].flags = 33;
                                        this.layers[i][232].delay = 0;
                                        this.layers[i][233].flags = 33;
                                        this.layers[i][233].delay = 0;
                                        this.layers[i][234].flags = 33;
                                        this.layers[i][234].delay = 0;
                                        for (int part = 0; part < 3; part++) {
                                            int col = this.layers[i][part + 232].startTime / 23;
                                            int row = this.layers[i][part + 232].endTime / 23;
                                            // Rows run over the type-32 width / 23 and columns
                                            // over its height / 23. Example: a 46 × 69 frame
                                            // clears 2 rows by 3 columns per part.
                                            for (int dy = 0; dy < this.tilemap.layers[32].width / 23; dy++) {
                                                for (int dx = 0; dx < this.tilemap.layers[32].height / 23; dx++) {
                                                    TileWorld.world.collisionB[row + dy][col + dx] &= 65280;
                                                }
                                            }
                                        }
                                    }
                                } else if (GameScreen3.world.player.animState == (byte) 29) {
                                    this.layers[i][length - j].flags = 33;
                                    this.layers[i][length - j].delay = 0;
                                } else if (GameScreen3.world.player.animState == (byte) 37) {
                                    this.layers[i][length - j].flags = 33;
                                    this.layers[i][length - j].delay = 0;
                                    int col = this.layers[i][length - j].startTime / 23;
                                    int row = this.layers[i][length - j].endTime / 23;
                                    for (int dy = 0; dy < this.tilemap.layers[32].width / 23; dy++) {
                                        for (int dx = 0; dx < this.tilemap.layers[32].height / 23; dx++) {
                                            TileWorld.world.collisionB[row + dy][col + dx] &= 65280;
                                        }
                                    }
                                }
                                break;
                            // Type 34 turns into 35, which drawCell turns back to 34. The player
                            // takes animation 29, and in mode 2 is centred on the entry
                            // horizontally.
                            case 34:
                                this.layers[i][length - j].flags = 35;
                                this.layers[i][length - j].delay = 0;
                                GameScreen3.world.player.animState = (byte) 29;
                                GameScreen3.world.player.frameIndex = (byte) 1;
                                if (PlayerController.mode == 2) {
                                    GameScreen3.world.player.position.x = this.hitRect.x + ((this.hitRect.width >> 1) - (GameScreen3.world.player.position.width >> 1));
                                }
                                break;
                            // Level 6 only: 36 faces the player unflipped and becomes 37, 38 flips
                            // the player and becomes 39. Both return to their resting type in
                            // drawCell. In mode 2 the player also takes animation 37 and is
                            // centred on the entry vertically.
                            case 36:
                            case 38:
                                if (GameScreen3.level == 6) {
                                    if (type == 36) {
                                        GameScreen3.world.player.flipped = false;
                                        this.layers[i][length - j].flags = 37;
                                    } else if (type == 38) {
                                        GameScreen3.world.player.flipped = true;
                                        this.layers[i][length - j].flags = 39;
                                    }
                                    this.layers[i][length - j].delay = 0;
                                    if (PlayerController.mode == 2) {
                                        GameScreen3.world.player.animState = (byte) 37;
                                        GameScreen3.world.player.frameIndex = (byte) 1;
                                    }
                                    if (PlayerController.mode == 2) {
                                        GameScreen3.world.player.position.y = this.hitRect.y + ((this.hitRect.height >> 1) - (GameScreen3.world.player.position.height >> 1));
                                    }
                                }
                            default:
                                break;
                        }
                    }
                    // Type-0 entries react to the three team members, not the player. This happens
                    // only in modes 0 or 3 and while the entry is in view.
                    if (type == 0 && (PlayerController.mode == 0 || PlayerController.mode == 3) && this.game.isInView(this.hitRect, GameScreen3.scrollX, GameScreen3.scrollY) > 0) {
                        for (int s = 0; s < 3; s++) {
                            // A member counts once: it must be visible and not yet landed, and it
                            // is marked landed at once.
                            if (intersects(this.hitRect, GameScreen3.world.team.entities[s].position) && !GameScreen3.world.team.entities[s].landed && GameScreen3.world.team.entities[s].visible) {
                                GameScreen3.world.team.entities[s].landed = true;
                                // The entry becomes the play-once type 1, and the low byte of four
                                // cells of its column is cleared. updateTriggers watches entry 78
                                // for this type on level 1.
                                this.layers[i][length - j].flags = 1;
                                this.layers[i][length - j].delay = 0;
                                int col = this.layers[i][length - j].startTime / 23;
                                int row = this.layers[i][length - j].endTime / 23;
                                for (int k = 0; k < 4; k++) {
                                    TileWorld.world.collisionB[row + k][col] &= 65280;
                                }
                                // Animation 0 moves to 1 and 2 moves to 3; other states are left
                                // as they are.
                                if (GameScreen3.world.team.entities[s].animState == 0) {
                                    GameScreen3.world.team.entities[s].animState = 1;
                                } else if (GameScreen3.world.team.entities[s].animState == 2) {
                                    GameScreen3.world.team.entities[s].animState = 3;
                                }
                                GameScreen3.world.team.entities[s].frameIndex = (byte) 1;
                                // The member is placed on the entry's centre: a flipped member
                                // starts there, and an unflipped one ends there. Example: hit x
                                // 100 and width 30 give centre 115, so an unflipped member with
                                // frame width 20 gets x 95.
                                GameScreen3.world.team.entities[s].position.x = (this.hitRect.x + (this.hitRect.width >> 1)) + (GameScreen3.world.team.entities[s].flipped ? 0 : -GameScreen3.world.team.getFrameWidth(GameScreen3.world.team.entities[s].animState, GameScreen3.world.team.entities[s].frameIndex));
                            }
                        }
                    }
                    // Level 7 variant of the landing test on type 40. It is limited to the same
                    // modes and view check.
                    if (type == 40 && GameScreen3.level == 7 && (PlayerController.mode == 0 || PlayerController.mode == 3) && this.game.isInView(this.hitRect, GameScreen3.scrollX, GameScreen3.scrollY) > 0) {
                        for (int s = 0; s < 3; s++) {
                            // Unlike type 0, a member already in state 3 is skipped, and no
                            // collision cells change.
                            if (intersects(this.hitRect, GameScreen3.world.team.entities[s].position) && !GameScreen3.world.team.entities[s].landed && GameScreen3.world.team.entities[s].visible && GameScreen3.world.team.entities[s].animState != 3) {
                                GameScreen3.world.team.entities[s].landed = true;
                                // Type 41 is play-once in drawCell, so the entry disappears after
                                // its animation.
                                this.layers[i][length - j].flags = 41;
                                this.layers[i][length - j].delay = 0;
                                if (GameScreen3.world.team.entities[s].animState == 0) {
                                    GameScreen3.world.team.entities[s].animState = 1;
                                } else if (GameScreen3.world.team.entities[s].animState == 2) {
                                    GameScreen3.world.team.entities[s].animState = 3;
                                }
                                GameScreen3.world.team.entities[s].frameIndex = (byte) 1;
                                GameScreen3.world.team.entities[s].position.x = (this.hitRect.x + (this.hitRect.width >> 1)) + (GameScreen3.world.team.entities[s].flipped ? 0 : -GameScreen3.world.team.getFrameWidth(GameScreen3.world.team.entities[s].animState, GameScreen3.world.team.entities[s].frameIndex));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Arms the beams in the order fillOrder gives, setting each one's countdown.
     */
    public void startEffects() {
        this.effectOrder = new int[this.effectCount];
        fillOrder(this.effectOrder);
        // the first three in order fire at once, the rest are staggered by their countdown
        for (short s = (short) (this.effectOrder.length - 1); s >= 0; s--) {
            // Only the first three positions in the order are made active here; the others get a
            // countdown but stay inactive.
            if (s < 3) {
                this.effects[this.effectOrder[s]].active = true;
            }
            // drawEffects counts offsetY up to 40 before a beam warns. Position 0 gets 40 and
            // warns at once, position 1 gets 17 and waits 23 ticks, and position 2 gets −6 and
            // waits 46 ticks.
            this.effects[this.effectOrder[s]].offsetY = (short) (40 - s * 23);
        }
        this.effectOrder = null;
    }

    /**
     * Decides when beams run. On level 5 they only run as a sweep after a switch asks for a reset,
     * and then the opened gates close again. On every other level all beams are kept active.
     */
    public void activateEffects() {
        switch (GameScreen3.level) {
            case 5:
                // With no reset pending, level 5 beams stay as they are.
                if (resetPending) {
                    boolean idle = true;
                    for (int i = this.effectCount - 1; i >= 0; i--) {
                        if (this.effects[i].active) {
                            idle = false;
                            break;
                        }
                    }
                    // Phase one: every beam is idle and no sweep has run yet, so the sweep starts
                    // and the counter moves to 1.
                    if (idle && this.resetCounter <= 0) {
                        startEffects();
                        this.resetCounter = (short) (this.resetCounter + 1);
                        return;
                    } else if (this.resetCounter > 0 && idle) {
                        // Phase two: the sweep has run and all beams are idle again. The gates
                        // opened by the switch that asked are closed and that switch is set back
                        // to unpressed, then every reset flag is cleared.
                        this.resetCounter = (short) 0;
                        resetPending = false;
                        if (resetLeft) {
                            this.layers[0][2].flags = 22;
                            this.layers[0][3].flags = 22;
                            this.layers[0][1].flags = 20;
                        }
                        if (resetRight) {
                            this.layers[0][6].flags = 22;
                            this.layers[0][7].flags = 22;
                            this.layers[0][5].flags = 17;
                        }
                        resetLeft = false;
                        resetRight = false;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                // All beams are re-armed on each call. With effectCount 0 nothing happens.
                for (int i = this.effectCount - 1; i >= 0; i--) {
                    this.effects[i].active = true;
                }
                return;
        }
    }

    /**
     * Level 1 only: hides gate entries once the player's x passes fixed points or an event
     * happens, and records each step in triggered so it happens once.
     */
    public void updateTriggers() {
        if (GameScreen3.level == 1) {
            // Passing x 138 hides entries 3 and 6 for good.
            if (this.playerRect.x >= 138 && !this.triggered[0]) {
                this.layers[0][3].reversed = false;
                this.layers[0][6].reversed = false;
                this.triggered[0] = true;
            }
            // Passing x 276 lets updateGates show entry 4 until step 1 is triggered.
            if (this.playerRect.x >= 276) {
                this.unlocked[1] = true;
            }
            // Entry 78 turns into type 1 when a team member lands on it in updateTiles. That hides
            // entry 4 and lets entries 1 and 2 show.
            if (this.layers[0][78].flags == 1 && !this.triggered[1]) {
                this.layers[0][4].reversed = false;
                this.triggered[1] = true;
                this.unlocked[2] = true;
            }
            // A switch press while the player faces unflipped hides entries 1 and 2 and uses up
            // the press.
            if (this.switchPressed && !this.triggered[2] && !GameScreen3.world.player.flipped) {
                this.layers[0][1].reversed = false;
                this.layers[0][2].reversed = false;
                this.triggered[2] = true;
                this.switchPressed = false;
            }
            // A press while flipped hides entries 5 and 0 and completes both steps 3 and 4.
            if (this.switchPressed && !this.triggered[4] && GameScreen3.world.player.flipped) {
                this.layers[0][5].reversed = false;
                this.layers[0][0].reversed = false;
                this.triggered[4] = true;
                this.triggered[3] = true;
                this.switchPressed = false;
            }
            // Enemy 7 going inactive also hides entry 5 and completes step 3, clearing any pending
            // press.
            if (!this.triggered[3] && this.game.enemies.entities[7].inactive) {
                this.layers[0][5].reversed = false;
                this.triggered[3] = true;
                this.switchPressed = false;
            }
        }
    }

    /**
     * Level 1 only: shows gate entries again while their step is unlocked but not triggered.
     * Several of them also depend on the player's x or a switch press.
     */
    public void updateGates() {
        if (GameScreen3.level == 1) {
            if (this.unlocked[0] && !this.triggered[0]) {
                this.layers[0][3].reversed = true;
                this.layers[0][6].reversed = true;
            }
            if (this.unlocked[1] && !this.triggered[1]) {
                this.layers[0][4].reversed = true;
            }
            // Entries 1 and 2 show only once the player's x reaches 391.
            if (this.unlocked[2] && !this.triggered[2] && this.playerRect.x >= 391) {
                this.layers[0][1].reversed = true;
                this.layers[0][2].reversed = true;
            }
            // Shows entry 5 when a press arrives with x from 506 to 735 and neither step 3 nor
            // step 4 is done. The press is used up.
            if (!(this.triggered[3] || this.triggered[4] || !this.switchPressed || this.playerRect.x < 506 || this.playerRect.x >= 736)) {
                this.layers[0][5].reversed = true;
                this.switchPressed = false;
            }
            // Entry 0 shows while step 3 is done but step 4 is not, and x is from 805 to 919.
            if (this.triggered[3] && !this.triggered[4] && this.playerRect.x >= 805 && this.playerRect.x < 920) {
                this.layers[0][0].reversed = true;
            }
        }
    }

    /**
     * Runs one tick of every beam and draws it. An active beam first counts offsetY up to 40. It
     * then spends step counter values 0–7 blinking a warning marker. Values 8–22 are the live
     * phase: it trims at enemy 0 and the player, raises the alarm, hurts the player, and draws the
     * fill and tip sprite. At 23 it goes idle and resets. Example from countdown 0: 40 waiting
     * ticks, 8 warning ticks, 15 live ticks.
     */
    public void drawEffects(Painter painter, int offsetX, int offsetY) {
        // Negative camera offsets are clamped to 0, as in drawLayers.
        if (offsetX < 0) {
            offsetX = 0;
        }
        if (offsetY < 0) {
            offsetY = 0;
        }
        Rect3 effectBounds = new Rect3();
        // Source rectangles of four 31 × 29 tip frames in the effect sheet, cycled by the step
        // counter modulo 4.
        int[] imageSx = new int[]{0, 31, 0, 31};
        int[] imageSy = new int[]{0, 29, 29, 0};
        int[] imageSw = new int[]{31, 31, 31, 31};
        int[] imageSh = new int[]{29, 29, 29, 29};
        int drawX = 0;
        int drawY = 0;
        // Indexed by the step counter; its length, 23, is the number of steps. Only bits 64 and
        // 128 of the entries for the live steps are read.
        short[] palette = new short[]{(short) 1, (short) 2, (short) 3, (short) 4, (short) 5, (short) 6, (short) 7, (short) 8, (short) 98, (short) 134, (short) 66, (short) 146, (short) 98, (short) 98, (short) 134, (short) 66, (short) 146, (short) 98, (short) 134, (short) 74, (short) 162, (short) 98, (short) 160};
        // The byte counter walks the beams from last to first.
        for (byte i = (byte) (this.effectCount - 1); i >= 0; i--) {
            // Builds the beam's full rectangle from its start point and length: direction 1 runs
            // down 3 pixels wide, direction 2 runs right, and direction 8 runs left ending at its
            // start x.
            switch (this.effects[i].state) {
                case (byte) 1:
                    effectBounds.x = this.effects[i].frameIndex;
                    effectBounds.y = this.effects[i].timer;
                    effectBounds.width = 3;
                    effectBounds.height = this.effects[i].offsetX;
                    // On level 5, beam 5 is shifted 20 to the right and drawn 160 longer.
                    if (GameScreen3.level == 5 && i == 5) {
                        effectBounds.x = this.effects[i].frameIndex + 20;
                        effectBounds.height = this.effects[i].offsetX + 160;
                    }
                    break;
                case (byte) 2:
                    effectBounds.x = this.effects[i].frameIndex;
                    effectBounds.y = this.effects[i].timer;
                    effectBounds.width = this.effects[i].offsetX;
                    effectBounds.height = 3;
                    break;
                case (byte) 8:
                    effectBounds.x = this.effects[i].frameIndex - this.effects[i].offsetX;
                    effectBounds.y = this.effects[i].timer;
                    effectBounds.width = this.effects[i].offsetX;
                    effectBounds.height = 3;
                    break;
                default:
                    break;
            }
            if (this.effects[i].active) {
                // Countdown phase: nothing is drawn until offsetY reaches 40.
                if (this.effects[i].offsetY < 40) {
                    this.effects[i].offsetY++;
                } else if (this.effects[i].type >= palette.length) {
                    this.effects[i].active = false;
                    this.effects[i].type = (byte) 0;
                    this.effects[i].offsetY = 0;
                } else {
                    // Warning phase for steps 0–7, twice the four tip frames.
                    if (this.effects[i].type < imageSw.length * 2) {
                        // blinking warning marker before the beam fires
                        if (this.effects[i].type % 2 == 1) {
                            int markX;
                            int markY;
                            switch (this.effects[i].state) {
                                case (byte) 1:
                                    markX = (this.effects[i].frameIndex - 2) - offsetX;
                                    markY = (this.effects[i].timer - 19) - offsetY;
                                    break;
                                case (byte) 2:
                                    markX = (this.effects[i].frameIndex - 19) - offsetX;
                                    markY = (this.effects[i].timer - 2) - offsetY;
                                    break;
                                case (byte) 8:
                                    markX = ((this.effects[i].frameIndex + 19) - 3) - offsetX;
                                    markY = (this.effects[i].timer - 2) - offsetY;
                                    break;
                                default:
                                    markX = 0;
                                    markY = 0;
                                    break;
                            }
                            // The marker sits just before the beam's start, offset by the
                            // direction. It is drawn on odd steps only, so it blinks four times.
                            painter.drawImageRegion(this.effectImage, markX, markY, 0, 58, 7, 7, 0, 1);
                        }
                        this.effects[i].type = (byte) (this.effects[i].type + 1);
                    } else {
                        // A beam reaching enemy 0 is cut at it and sets alarmActive. If the cut
                        // beam also meets the player, it is cut there too, and the alarm fires
                        // only if it still meets the enemy. subState 3 is set only the first time,
                        // guarded by spareFlagH.
                        if (effectBounds.intersects(this.game.enemies.entities[0].bounds)) {
                            adjustEffect(effectBounds, this.game.enemies.entities[0].bounds, i);
                            if (effectBounds.intersects(this.playerRect)) {
                                adjustEffect(effectBounds, this.playerRect, i);
                                if (effectBounds.intersects(this.game.enemies.entities[0].bounds)) {
                                    if (!EnemyController.alarmActive) {
                                        EnemyController.alarmActive = true;
                                    }
                                    if (!EnemyController.spareFlagH) {
                                        EnemyController.spareFlagH = true;
                                        GameScreen3.subState = 3;
                                    }
                                }
                            } else {
                                if (!EnemyController.alarmActive) {
                                    EnemyController.alarmActive = true;
                                }
                                if (!EnemyController.spareFlagH) {
                                    EnemyController.spareFlagH = true;
                                    GameScreen3.subState = 3;
                                }
                            }
                        }
                        // Damage is applied every tick of overlap. Each tick removes `healthScale`
                        // energy, so a beam held on the player for 4 ticks costs 4 × `healthScale`.
                        if (effectBounds.intersects(this.playerRect)) {
                            this.game.hud.agents[PlayerController.mode].health -= this.game.hud.healthScale;
                            GameScreen3.flashing = true;
                            adjustEffect(effectBounds, this.playerRect, i);
                        }
                        // Places the tip sprite at the beam's end: the bottom end for direction 1,
                        // the right end for 2 and the start point for 8, with the sprite centred
                        // on it.
                        switch (this.effects[i].state) {
                            case (byte) 1:
                                drawX = effectBounds.x - (imageSh[0] >> 1);
                                drawY = (effectBounds.y + effectBounds.height) - (imageSw[0] >> 1);
                                break;
                            case (byte) 2:
                                drawX = (effectBounds.x + effectBounds.width) - (imageSh[0] >> 1);
                                drawY = effectBounds.y - (imageSw[0] >> 1);
                                break;
                            case (byte) 8:
                                drawX = effectBounds.x - (imageSh[0] >> 1);
                                drawY = effectBounds.y - (imageSw[0] >> 1);
                                break;
                            default:
                                break;
                        }
                        // Bit 64 of the step's entry fills the beam with the first colour value,
                        // otherwise bit 128 fills it with the second; with neither bit set only
                        // the sprite is drawn.
                        if ((palette[this.effects[i].type] & 64) != 0) {
                            painter.fillOrDrawRect(effectBounds.x - offsetX, effectBounds.y - offsetY, effectBounds.width, effectBounds.height, 65280, true);
                        } else if ((palette[this.effects[i].type] & 128) != 0) {
                            painter.fillOrDrawRect(effectBounds.x - offsetX, effectBounds.y - offsetY, effectBounds.width, effectBounds.height, 65535, true);
                        }
                        // The sprite frame follows the step counter modulo 4, so the tip cycles
                        // through the four frames while the beam is live.
                        painter.drawImageRegion(this.effectImage, drawX - offsetX, drawY - offsetY, imageSx[this.effects[i].type % imageSw.length], imageSy[this.effects[i].type % imageSw.length], imageSw[this.effects[i].type % imageSw.length], imageSh[this.effects[i].type % imageSw.length], 0, 1);
                        this.effects[i].type++;
                    }
                }
            }
        }
    }

    /**
     * Fills order with every effect index: ascending when the left switch asked for the reset,
     * otherwise descending.
     */
    public void fillOrder(int[] order) {
        // Example with 5 beams and a right-side reset: order is 4, 3, 2, 1, 0, so beam 4 warns at
        // once, beam 3 after 23 ticks and beam 2 after 46.
        for (int index = 0; index < this.effectCount; index = (byte) (index + 1)) {
            if (resetLeft) {
                order[index] = index;
            } else {
                order[index] = (this.effectCount - 1) - index;
            }
        }
    }

    // fills and returns the shared scratch rectangle
    public Rect3 probe(int x, int y, int width, int height) {
        // Any reference kept from an earlier call, such as hitRect, changes along with this
        // object.
        this.scratchRect.x = x;
        this.scratchRect.y = y;
        this.scratchRect.width = width;
        this.scratchRect.height = height;
        return this.scratchRect;
    }
}
