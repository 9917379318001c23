/*
 * Drives the player sprite through a frame-by-frame animation state machine. onKeyPressed queues
 * actions by setting animSubState and the grounded flag, and tick starts a queued action the next
 * time the player is idle at frame 0. Each state indexes frameSet.levels; tick steps its
 * frameIndex and, once that level's frameCount is reached, moves to a follow-on state, and most
 * chains end in the idle state 6. Some states also launch a team member or the partner next to the
 * player, stand the player on a start row, or end the level. setStage must run first because it
 * picks mode and loads frameSet, team and partner; placeAtCheckpoint then positions player and
 * camera, and release tears the sprites down.
 */
package unnamed;

/**
 * Inherits frameSet, the setX, setY, setWidth and setHeight setters, their getters, getFrameWidth,
 * clearLinks and dispose from SpriteController, and applies them to the static player state.
 */
public class PlayerController extends SpriteController {
  
  /**
   * Keeps the screen and world references and replaces the static player with a new EntityState
   * bound to this controller, so the most recently built controller owns the shared player.
   */
  public PlayerController(GameScreen3 world, MenuScreen context) {
    this.context = context;
    this.world = world;
    player = new EntityState(this);
  }

  /**
   * Unlinks the player. In mode 0 only, it also refreshes the team with updateAll and unlinks the
   * partner, then drops both references; in mode 3 the team reference is kept.
   */
  public void unload() {
    clearLinks(player);
    if(mode == 0) {
      if(team != null) {
          team.updateAll();
          team = null;
      }
      if(partner != null) {
          partner.clearLinks(partner.state);
          partner = null;
      }
    }
}

  /**
   * Set once state 4 reaches its end; from then on tick skips input and animation, so the player
   * stays on that state's last frame.
   */
  public static boolean levelFinished;
  /**
   * Value 0 to 3, chosen from the stage number by setStage; modes 0 and 3 have a team, only mode 0
   * has a partner, and modes 1 and 2 use the taller sprite height of 115.
   */
  public static byte mode;
  /**
   * Shared by every instance; each constructor call replaces it.
   */
  public static EntityState player;
  /**
   * Cap for hitCount: presses of keys 8 or 21 stop adding once the count reaches 3.
   */
  public static byte maxHitCount = 3;
  /**
   * State 1 chains into state 24 when hitCount exceeds this, that is with 2 or 3 presses counted.
   */
  public static byte hitThreshold = 1;
  /**
   * State 24 chains into state 26 only when hitCount exceeds this, so it needs all 3 presses.
   */
  public static byte hitThresholdHigh = 2;
  /**
   * Set by keys 6 or 24 when the terrain test fails; while set, keys 1, 18, 8, 21, 17 and 19 do
   * nothing. Nothing in this class clears it.
   */
  public static boolean actionLocked;
  public static boolean debugFlag;

  /**
   * Frame of level 7 whose width and height offset the partner when state 16 launches it.
   */
  public static byte partnerIndex = 1;
  /**
   * Created only in mode 0; state 16 launches its state, and keys 17 and 19 turn it with the
   * player.
   */
  AnimationController partner;
  MenuScreen context;
  /**
   * Attack presses counted since the last combo ended; reset to 0 when states 2, 25 or 26 finish.
   */
  public byte hitCount;
  /**
   * Set in modes 1 and 2 by a direction press during state 28; each state 28 tick then moves the
   * player 12 units. tick clears it in any state other than 28, 1, 24 and 26.
   */
  boolean jumpPending;
  /**
   * Compared with 1, 5, 6, 10 and 11 by keys 6 and 24 to decide whether their action may start.
   */
  public byte terrainType;

  /**
   * Holds the three team members in entities; created for modes 0 and 3.
   */
  CharacterController team;
  /**
   * Must be true for state 24 to chain into state 26.
   */
  public boolean canAttack = true;
  /**
   * Reset to 0 only when placing the player at sublevel 5.
   */
  public int startOffset;
  /**
   * x of the last team member launched from state 1; compared with prevX in mode 0 to gate the
   * chain from 24 to 26.
   */
  public short lastX;
  public short prevX;
  /**
   * Player y recorded whenever an action starts, either from the queue or from a held direction.
   */
  public int groundY;
  /**
   * 92 in modes 0 and 3, 115 in modes 1 and 2.
   */
  public byte spriteHeight;
  /**
   * While true, each tick subtracts the sub-screen's elapsed time from timer and switches this off
   * once timer is 0 or below.
   */
  public boolean timerActive;
  public long timer;
  /**
   * While held, the first tick turns the player to face that way (up means flipped, down means
   * unflipped); later ticks start state 11 from idle or set inputPending during states 9 to 15.
   */
  public boolean upPressed;
  public boolean downPressed;
  public boolean flagIo;
  
  GameScreen3 world;

  /**
   * Disposes this controller's sprite and, in mode 0, advances the team's physics and disposes the
   * partner; unlike unload it leaves both references set.
   */
  public void updateEntities() {
    dispose();
    if(mode == 0) {
        if(team != null) {
          team.updatePhysics();
        }

        if(partner != null) {
          partner.dispose();
        }
    }
  }

  /**
   * The order matters: updateEntities needs team and partner, which unload sets to null in mode 0,
   * so swapping the calls would skip their updatePhysics and dispose.
   */
  public void release() {
    updateEntities();
    unload();
  }

  /**
   * Runs once per update. Unless the level has finished, it applies held directions, starts any
   * queued action, counts down the timer, advances the current state by one frame and follows its
   * transition, refreshes the hitbox, and turns a pending inputTriggered into inputPending.
   */
  public void tick() {
    if(!levelFinished) {
        // Up while already flipped: from idle it starts state 11 at frame 0 and marks input
        // pending, and in states 9 to 15 it only marks input pending. Up while unflipped only
        // turns the player this tick.
        if(this.upPressed) {
            if(this.player.flipped) {
                if(this.player.animState == 6) {
                  this.player.grounded = false;
                  this.player.animSubState = 11;
                  this.player.animState = this.player.animSubState;
                  this.groundY = this.player.position.y;
                  this.world.inputPending = true;
                  this.player.frameIndex = 0;
                }
                else if((this.player.animState == 11 || this.player.animState == 13 || this.player.animState == 12 || this.player.animState == 9 || this.player.animState == 10 || this.player.animState == 14)
                        || this.player.animState == 15) {
                    if(this.player.flipped) {
                        this.world.inputPending = true;
                    }
                }
            }
            else {
              this.player.flipped = true;

                // Team members not yet on screen turn with the player, so they face the same way
                // when launched; modes 1 and 2 have no team.
                if(mode == 0 || mode == 3) {
                    for(int i = 0; i < 3; i++) {
                        if(!this.team.entities[i].visible) {
                            this.team.entities[i].flipped = true;
                        }
                    }
                }
            }
        }
        else if(this.downPressed) {
            if(!this.player.flipped) {
                if(this.player.animState == 6) {
                  this.player.grounded = false;
                  this.player.animSubState = 11;
                  this.player.animState = this.player.animSubState;
                  this.groundY = this.player.position.y;
                  this.world.inputPending = true;
                  this.player.frameIndex = 0;
                }
                else if((this.player.animState == 11 || this.player.animState == 13 || this.player.animState == 12 || this.player.animState == 9 || this.player.animState == 10 || this.player.animState == 14)
                        || this.player.animState == 15) {
                    if(!this.player.flipped) {
                        this.world.inputPending = true;
                    }
                }
            }
            else {
              this.player.flipped = false;

                if(mode == 0 || mode == 3) {
                    for(int i = 0; i < 3; i++) {
                        if(!this.team.entities[i].visible) {
                            this.team.entities[i].flipped = false;
                        }
                    }
                }
            }
        }
        // Releasing both directions drops states 9 to 15 straight back to idle, except in mode 1.
        if(!this.downPressed && (!this.upPressed && (mode != 1 && (this.player.animState >= 9 && this.player.animState <= 15)))) {
          this.player.animState = 6;
          this.player.frameIndex = 0;
        }
        // A direction held during state 28 in modes 1 and 2 keeps the forward push of case 28
        // active.
        if((this.downPressed || this.upPressed) && ((mode == 2 || mode == 1) && this.player.animState == 28)) {
            this.jumpPending = true;
        }
        // Starts the action queued by onKeyPressed, for which grounded is the pending flag. It
        // fires only when idle at frame 0, which recurs each time the idle loop wraps, so key 8
        // pressed mid-loop sets animSubState 1 and the player switches to state 1 on the next
        // wrap.
        if(this.player.grounded && this.player.animState == 6 && this.player.frameIndex == 0) {
            this.player.grounded = false;
          this.player.animState = this.player.animSubState;
            this.groundY = this.player.position.y;
        }
        // Counts down independently of the animation; only timerActive reports the result.
        if(this.timerActive) {
            this.timer -= (long)this.context.subScreen.getElapsed();
            if(this.timer <= 0) {
                this.timerActive = false;
            }
        }
        // Each case advances frameIndex by one. When it reaches the frame count of frameSet.levels
        // for the current state, the state moves on, usually at frame 1, or at frame 0 when
        // returning to idle state 6.
        switch(this.player.animState) {
            case 0: {
                if(this.context.levelMode == 0) {
                    this.world.timer.setElapsed(this.world.timer.elapsed());
                }
                // Sound cue on the third frame, when sound is enabled.
                if(this.player.frameIndex == 2) {
                  if(SoundController.enabled) {
                    this.context.sounds.playNote((byte)15);
                  }
                }
                this.player.frameIndex++;
                // At the end of state 0 the player goes idle and is stood on the level's start
                // row. animState is changed first, so the height read is that of idle frame 0;
                // level 1 with a 40-unit frame gives 39 × 23 − 40 = 857.
                if(this.player.frameIndex >= frameSet.levels[this.player.animState].frameCount) {
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                    int row;
                    // Levels 1, 3, 5 and 7 have start rows; any other level uses row 0, which puts
                    // y at minus the frame height.
                    switch(GameScreen3.level) {
                        case 1: {
                          this.world.player.unlocked[0] = true;
                            row = 39;
                            break;
                        }
                        case 3: {
                            row = 19;
                            break;
                        }
                        case 5: {
                            row = 29;
                            break;
                        }
                        case 7: {
                          // Level 7 also moves the first enemy to state 1 and, in levelMode 1,
                          // sets its alarm to 30000.
                          this.world.enemies.entities[0].state = 1;
                            if(this.context.levelMode == 1) {
                                EnemyController.alarmTimer1 = 30000;
                            }
                            row = 10;
                            break;
                        }
                        default: {
                            row = 0;
                        }
                    }
                  player.position.y = row * 23 - frameSet.levels[this.player.animState].frames[0].height;
                }
                break;
            }
            case 1: {
                // hurt stays true through states 1, 24 and 26 because the check at the end of tick
                // clears it in every other state.
                this.player.hurt = true;
                if(mode == 0 || mode == 3) {
                    if(this.player.frameIndex == 3) {
                        // launch the first team member that is not yet on screen
                        for(int j = 0; j < 3; j++) {
                            if(!this.team.entities[j].visible) {
                              if(Config.paused) {
                                context.canvasHelper.setSpeed((byte)7);
                              }
                              if(SoundController.enabled) {
                                this.context.sounds.playNote((byte)17);
                              }
                                // The new member is placed from the last part of frame 3 of this
                                // state. Facing unflipped, its x is the player x plus that part's
                                // x; facing flipped, it is the player x plus the right edge of the
                                // frameData entry picked by the part's kind and z, minus the
                                // member's width.
                                int frameIndex = frameSet.levels[1].frames[3].parts[frameSet.levels[1].frames[3].partCount - 1].z;
                                byte imageIndex = frameSet.levels[1].frames[3].parts[frameSet.levels[1].frames[3].partCount - 1].kind;
                                this.team.entities[j].animState = 0;
                                this.team.entities[j].frameIndex = 0;
                                this.team.entities[j].position.width = this.getFrameWidth(this.team.entities[j].animState, this.team.entities[j].frameIndex);
                                Rect3 teamRect = this.team.entities[j].position;
                                int x = this.player.position.x;
                                teamRect.x = (this.player.flipped ? frameSet.frameData[imageIndex][frameIndex].right - this.team.entities[j].position.width :
                                        frameSet.levels[1].frames[3].parts[frameSet.levels[1].frames[3].partCount - 1].x) + x;
                                // y is the player y plus the same part's y offset.
                                this.team.entities[j].position.y = this.player.position.y + frameSet.levels[1].frames[3].parts[frameSet.levels[1].frames[3].partCount - 1].y;
                                this.setX(this.team.entities[j].position.x, this.player);
                                this.setY(this.team.entities[j].position.y, this.player);
                                // Recorded for the distance check that gates the chain from 24 to
                                // 26 in mode 0.
                                this.lastX = (short) team.entities[j].position.x;
                                this.team.entities[j].visible = true;
                                // At most one member launches per pass, and frameIndex moves past
                                // 3 right after, so it happens once each time this state plays;
                                // with all three on screen nothing launches.
                                break;
                            }
                        }
                    }
                }
                this.player.frameIndex++;
                // With hitThreshold 1, a hitCount of 2 or 3 continues into state 24 outside mode
                // 2; otherwise the combo ends through state 2.
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    if(this.hitCount > hitThreshold && mode != 2) {
                      if(mode == 1) {
                        if(Config.paused) {
                          this.context.canvasHelper.setSpeed((byte)7);
                        }
                        if(SoundController.enabled) {
                          this.context.sounds.playNote((byte)17);
                        }
                      }
                      this.player.animState = 24;
                      this.player.frameIndex = 1;
                        // Leaves the switch at once, so the state 2 assignment below is skipped.
                        break;
                    }
                  this.player.animState = 2;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 2: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    // End of the short combo: the press count starts over.
                    this.hitCount = 0;
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                }
                break;
            }
            case 3: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                    // Undoes the pause and switch flag that state 22 set before handing over to
                    // this state.
                    this.world.player.switchPressed = false;
                    LevelScene.paused = false;
                }
                break;
            }
            case 4: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  // Holds the last frame; with levelFinished set, later ticks skip the state
                  // machine, so the sprite stays on it.
                  this.player.frameIndex = frameSet.levels[(byte)this.player.animState].frameCount - 1;
                    levelFinished = true;
                    // With lives left the level restarts and state 6 is queued as the next action;
                    // otherwise the world is asked to quit, and the end choice depends on
                    // levelMode.
                    if(GameScreen3.getLives() > 0) {
                        this.world.restartLevel();
                        this.player.animSubState = 6;
                        GameScreen3.levelEnding = true;
                        MenuScreen.choiceA = 63;
                        this.context.initButtons((byte)9, (byte)10);
                        if(SoundController.enabled) {
                          this.context.sounds.silence();
                          this.context.sounds.playNote((byte)4);
                        }
                    }
                    else {
                        this.world.quitRequested = true;
                        GameScreen3.levelEnding = true;
                        if(this.context.levelMode == 0) {
                            MenuScreen.choiceA = 65;
                        }
                        else {
                            MenuScreen.choiceA = 50;
                        }
                        MenuScreen.leftSoftKey = 9;
                        MenuScreen.rightSoftKey = 10;
                        if(SoundController.enabled) {
                          this.context.sounds.silence();
                          this.context.sounds.playNote((byte)4);
                        }
                    }
                }
                break;
            }
            case 5:
            // State 5 has no follow-on of its own and ends in the idle loop; state 6 is that loop,
            // wrapping back to frame 0.
            case 6: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
            case 7: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // Chain 7, 8, then 17, or 20 in mode 3.
                this.player.animState = 8;
                this.player.frameIndex = 1;
              }
              break;
            }
            case 8: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  this.player.animState = 17;
                  if(mode == 3) {
                    this.player.animState = 20;
                  }
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 9: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // States 9 and 10 alternate while nothing chains out of them, each starting the
                // other at frame 1.
                this.player.animState = 10;
                this.player.frameIndex = 1;
                // hintVisible is used up here. A chain blocked this tick waits. In mode 2 a
                // chain goes to state 34 instead of 14 or 15.
                if(this.world.hintVisible && !this.world.inputTriggered) {
                    if(mode == 2) {
                      this.player.animState = 34;
                    }
                    else {
                      this.player.animState = 14;
                    }
                  this.player.frameIndex = 1;
                  this.world.hintVisible = false;
                }
              }
              break;
            }
            case 10: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 9;
                this.player.frameIndex = 1;
                if(this.world.hintVisible && !this.world.inputTriggered) {
                    if(mode == 2) {
                      this.player.animState = 34;
                    }
                    else {
                      this.player.animState = 15;
                    }
                  this.player.frameIndex = 1;
                  this.world.hintVisible = false;
                }
              }
              break;
            }
            case 11: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // Without pending input, state 11 ends in 13 and then idle; with it, the player
                // passes through 12 into the 9 and 10 loop.
                this.player.animState = 13;
                this.player.frameIndex = 1;
                // inputPending picks state 12 (32 in mode 2) but is not cleared here.
                if(this.world.inputPending) {
                    if(mode != 2) {
                      this.player.animState = 12;
                    }
                    else {
                      this.player.animState = 32;
                    }
                  this.player.frameIndex = 1;
                }
              }
              break;
            }
            case 12: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // State 12 feeds the 9 and 10 loop.
                this.player.animState = 9;
                this.player.frameIndex = 1;
              }
              break;
            }
            case 13: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
            case 14: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
            case 15: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
            case 16: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // direction holds the follow-on chosen by the key that queued state 16: 18 for
                // keys 1 and 18, 7 for keys 17 and 19.
                this.player.animState = this.player.direction;
                this.player.frameIndex = 1;
                if(SoundController.enabled) {
                  this.context.sounds.playNote((byte)18);
                }
                if(mode == 0) {
                  // In mode 0 the partner appears on entry to state 7 if not already shown,
                  // starting at state 0, frame −1 and width 0. Its x is the player x plus the rect
                  // x of state 7 frame 1 minus 8, or when flipped minus (rect x − partner width −
                  // 8); its y is the player y plus rect y plus the partner frame height minus 5.
                  if(this.player.direction == 7) {
                    if(!partner.state.visible) {
                      partner.state.frameIndex = -1;
                      partner.state.position.width = 0;
                      partner.state.animState = 0;
                      partner.state.position.x = this.player.position.x+ (player.flipped ? -(frameSet.getFrameRect(player.animState, (short)player.frameIndex).x - frameSet.levels[7].frames[partnerIndex].width - 8) :
                              frameSet.getFrameRect(player.animState, (short)player.frameIndex).x - 8);
                      partner.state.position.y = this.player.position.y + frameSet.getFrameRect(player.animState, (short)player.frameIndex).y  + frameSet.levels[7].frames[partnerIndex].height - 5;
                      partner.setX(partner.state.position.x, partner.state);
                      partner.setY(partner.state.position.y, partner.state);
                      partner.state.visible = true;
                    }
                  }
                }
              }
              break;
            }
            case 17: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
            case 18: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // Chain 18, 19, 21, then idle; keys 1 and 18 start it through state 16.
                this.player.animState = 19;
                this.player.frameIndex = 1;
              }
              break;
            }
            case 19: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 21;
                this.player.frameIndex = 1;
              }
              break;
            }
            case 20: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                // State 20 only repeats itself here, and states 8, 23 and 37 lead into it, so this
                // switch never moves the player out of it.
                this.player.animState = 20;
                this.player.frameIndex = 1;
              }
              break;
            }
            case 21: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
            case 22: {
                this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    // Pauses the scene and sets switchPressed; state 3 clears both when it
                    // finishes.
                    this.world.player.switchPressed = true;
                    LevelScene.paused = true;
                    this.player.animState = 3;
                    this.player.frameIndex = 1;
                }
                break;
            }
            case 23: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 20;
                this.player.frameIndex = 1;
              }
              break;
            }
            case 24: {
                this.player.hurt = true;
                // Same launch as state 1, but at frame 2 and from the last part of this state's
                // frame 2; unlike state 1 it leaves lastX unchanged.
                if((mode == 0 || mode == 3) && this.player.frameIndex == 2) {
                    for(int j = 0; j < 3; j++) {
                        if(!this.team.entities[j].visible) {
                          if(Config.paused) {
                            context.canvasHelper.setSpeed((byte)7);
                          }
                          if(SoundController.enabled) {
                            this.context.sounds.playNote((byte)17);
                          }
                            int frameIndex = frameSet.levels[24].frames[2].parts[frameSet.levels[24].frames[2].partCount - 1].z;
                            byte imageIndex = frameSet.levels[24].frames[2].parts[frameSet.levels[24].frames[2].partCount - 1].kind;
                            this.team.entities[j].animState = 0;
                            this.team.entities[j].frameIndex = 0;
                            this.team.entities[j].position.width = this.getFrameWidth(this.team.entities[j].animState, this.team.entities[j].frameIndex);
                            Rect3 teamRect = this.team.entities[j].position;
                            int x = this.player.position.x;
                            teamRect.x = (this.player.flipped ? frameSet.frameData[imageIndex][frameIndex].right - this.team.entities[j].position.width :
                                    frameSet.levels[24].frames[2].parts[frameSet.levels[24].frames[2].partCount - 1].x) + x;
                            this.team.entities[j].position.y = this.player.position.y + frameSet.levels[24].frames[2].parts[frameSet.levels[24].frames[2].partCount - 1].y;
                            this.setX(this.team.entities[j].position.x, this.player);
                            this.setY(this.team.entities[j].position.y, this.player);
                            this.team.entities[j].visible = true;
                            break;
                        }
                    }
                }
                this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    // With hitThresholdHigh 2, only a hitCount of 3 qualifies, and canAttack must
                    // be set. In mode 0 the player must also have moved: |prevX − lastX| must
                    // exceed frameSet.getFrameWidth(26) minus getFrameWidth(26, 0), so widths of
                    // 60 and 40 need a gap over 20.
                    if(this.hitCount > hitThresholdHigh && this.canAttack &&
                            (((Math.abs(this.prevX - this.lastX) > frameSet.getFrameWidth(26) - this.getFrameWidth((byte)26, 0)) && mode == 0) ||
                                    mode != 0)) {
                        if(mode == 1) {
                          if(Config.paused) {
                            context.canvasHelper.setSpeed((byte)7);
                          }
                          if(SoundController.enabled) {
                            this.context.sounds.playNote((byte)17);
                          }
                        }
                      this.player.animState = 26;
                      this.player.frameIndex = 1;
                        break;
                    }
                  // Otherwise the combo ends through state 25, which resets hitCount.
                  this.player.animState = 25;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 25: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    this.hitCount = 0;
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                }
                break;
            }
            case 26: {
                this.player.hurt = true;
                // Launches the member in animState 2 rather than 0, again at frame 2.
                if((mode == 0 || mode == 3) && this.player.frameIndex == 2) {
                    for(int j = 0; j < 3; j++) {
                        if(!this.team.entities[j].visible) {
                          if(Config.paused) {
                            context.canvasHelper.setSpeed((byte)7);
                          }
                          if(SoundController.enabled) {
                            this.context.sounds.playNote((byte)17);
                          }
                            int frameIndex = frameSet.levels[26].frames[2].parts[frameSet.levels[26].frames[2].partCount - 1].z;
                            byte imageIndex = frameSet.levels[26].frames[2].parts[frameSet.levels[26].frames[2].partCount - 1].kind;
                            this.team.entities[j].animState = 2;
                            this.team.entities[j].frameIndex = 0;
                            this.team.entities[j].position.width = this.getFrameWidth(this.team.entities[j].animState, this.team.entities[j].frameIndex);
                            Rect3 teamRect = this.team.entities[j].position;
                            int x = this.player.position.x;
                            teamRect.x = (this.player.flipped ? frameSet.frameData[imageIndex][frameIndex].right - this.team.entities[j].position.width :
                                    frameSet.levels[26].frames[2].parts[frameSet.levels[26].frames[2].partCount - 1].x) + x;
                            this.team.entities[j].position.y = this.player.position.y + frameSet.levels[26].frames[2].parts[frameSet.levels[26].frames[2].partCount - 1].y;
                            this.setX(this.team.entities[j].position.x, this.player);
                            this.setY(this.team.entities[j].position.y, this.player);
                            this.team.entities[j].visible = true;
                            break;
                        }
                    }
                }
                this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    this.hitCount = 0;
                    // Mode 1 ends this combo through state 25; other modes go straight to idle.
                    if(mode == 1) {
                      this.player.animState = 25;
                      this.player.frameIndex = 1;
                        break;
                    }
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                }
                break;
            }
            case 27: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                }
                break;
            }
            case 28: {
              this.player.frameIndex++;
                // Forward push while jumpPending: x grows by 12 per tick when unflipped and
                // shrinks by 12 when flipped.
                if(this.jumpPending) {
                    if(!this.player.flipped) {
                        this.player.position.x += 12;
                    }
                    else {
                        this.player.position.x -= 12;
                    }
                }
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                    // hurt ends with state 28, so state 29 runs without it.
                    this.player.hurt = false;
                  this.player.animState = 29;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 29: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  // State 29 never exits here: on reaching the end it rewinds to frameCount − 3,
                  // and the next ticks step through the last two frames before rewinding again;
                  // with 8 frames it shows 5, 6, 7, 5, 6, 7 and so on.
                  this.player.frameIndex = frameSet.levels[(byte)this.player.animState].frameCount - 3;
                }
                break;
            }
            case 30: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  this.player.animState = 6;
                  this.player.frameIndex = 0;
                }
                break;
            }
            case 31: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  // State 31 leads into 28.
                  this.player.animState = 28;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 32: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  // Chain 32, 33, 36, then back into the loop at state 10; in mode 2 state 11
                  // enters it where other modes use 12.
                  this.player.animState = 33;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 33: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  this.player.animState = 36;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 34: {
              this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  // Chain 34, 35, then idle; mode 2 uses it to leave the 9 and 10 loop.
                  this.player.animState = 35;
                  this.player.frameIndex = 1;
                }
                break;
            }
            case 35: {
              this.player.frameIndex++;
              if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                this.player.animState = 6;
                this.player.frameIndex = 0;
              }
              break;
            }
              case 36: {
                  this.player.frameIndex++;
                  if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                      this.player.animState = 10;
                      this.player.frameIndex = 1;
                  }
                  break;
              }
              case 37: {
                  this.player.frameIndex++;
                if(this.player.frameIndex >= frameSet.levels[(byte)this.player.animState].frameCount) {
                  this.player.animState = 20;
                  // Enters state 20 at frame 0, while states 8 and 23 enter it at frame 1.
                  this.player.frameIndex = 0;
                }
                break;
            }
        }
      // The hitbox follows the state and frame just chosen.
      refreshFrameRect();
        // inputTriggered is turned into inputPending and then cleared, so it lasts one tick;
        // because the chains out of 9 and 10 require it to be false, a trigger and a chain in the
        // same tick leave the chain waiting.
        if(this.world.inputTriggered) {
          this.world.inputPending = true;
        }
        if(this.world.inputTriggered) {
          this.world.inputTriggered = false;
        }
    }
    // Runs even after the level has finished: outside states 28, 1, 24 and 26 the forward push and
    // the hurt flag are dropped.
    if(this.player.animState != 28 && (this.player.animState != 1 && (this.player.animState != 24 && this.player.animState != 26))) {
        this.jumpPending = false;
        this.player.hurt = false;
    }
  }

  /**
   * Takes the rect for the current state and frame from frameSet and mirrors its x offset when the
   * player is flipped, so an x of 10 becomes −10.
   */
  public void refreshFrameRect() {
    this.player.hitbox = frameSet.getFrameRect(this.player.animState, (short)this.player.frameIndex);
    if(this.player.flipped) {
      this.player.hitbox.x = -this.player.hitbox.x;
    }
  }

  /**
   * Handles one key code. Actions are queued only from idle state 6, by setting animSubState and
   * grounded for tick to start; in states 14 and 15 while flipped, the same keys instead set
   * hintVisible and clear inputTriggered, which cases 9 and 10 of tick read.
   */
  public void onKeyPressed(int key) {
    // Presses are ignored while an action queued by an earlier press has not yet started (see the
    // frame 0 idle check in tick).
    if(!player.grounded) {
            switch(key) {
                case 1:
                // Keys 1 and 18 queue state 16, which leads into 18.
                case 18: {
                    if(!actionLocked) {
                        // A pending tickDone uses up this press and is cleared.
                        if(this.world.tickDone) {
                          this.world.tickDone = false;
                          break;
                        }
                        if(this.player.animState == 6) {
                            this.player.animSubState = 16;
                            this.player.direction = 18;
                            this.player.grounded = true;
                        }
                        else {
                            // Outside idle, only states 14 and 15 with the player flipped react.
                            if(this.player.animState != 14 && this.player.animState != 15 || !this.player.flipped) {
                                break;
                            }
                          this.world.hintVisible = true;
                          this.world.inputTriggered = false;
                        }
                    }
                    break;
                }
                case 8:
                // Keys 8 and 21: each press in states 6, 1 or 24 adds to hitCount up to
                // maxHitCount. From idle the press also queues state 1, so further presses during
                // states 1 and 24 decide how far the combo chains.
                case 21: {
                    if(!actionLocked) {
                      if((this.player.animState == 6 || this.player.animState == 1) || this.player.animState == 24) {
                          if(this.hitCount < maxHitCount) {
                              this.hitCount++;
                          }
                      }
                      if(this.player.animState == 6) {
                        if(mode == 1 || mode == 2) {
                          if(Config.paused) {
                            context.canvasHelper.setSpeed((byte)7);
                          }
                          if(SoundController.enabled) {
                            this.context.sounds.playNote((byte)17);
                          }
                        }
                        this.player.animSubState = 1;
                        this.player.grounded = true;
                      }
                      else {
                          if(this.player.animState != 14 && this.player.animState != 15 || !this.player.flipped) {
                              break;
                          }
                        this.world.hintVisible = true;
                        this.world.inputTriggered = false;
                      }
                    }
                    break;
                }
                // Key 17 turns the player flipped together with unlaunched team members and, in
                // mode 0, the partner, then queues state 16, which leads into 7.
                case 17: {
                    if(!actionLocked) {
                        if(this.player.animState == 6) {
                            this.player.flipped = true;
                            if(mode == 0 || mode == 3) {
                                for(int j = 0; j < 3; j++) {
                                    if(!this.team.entities[j].visible) {
                                        this.team.entities[j].flipped = true;
                                    }
                                }
                            }
                            if(mode == 0) {
                                this.partner.state.flipped = true;
                            }
                            this.player.animSubState = 16;
                            this.player.direction = 7;
                            this.player.grounded = true;
                        }
                        else {
                            if(this.player.animState == 14 || this.player.animState == 15) {
                                if(this.player.flipped) {
                                  this.world.hintVisible = true;
                                  this.world.inputTriggered = false;
                                }
                            }
                        }
                        // During state 28 in modes 1 and 2 the key also turns the player and
                        // starts the forward push, even though the player is not idle.
                        if((mode == 2 || mode == 1) && this.player.animState == 28) {
                            this.jumpPending = true;
                            this.player.flipped = true;
                        }
                    }
                    break;
                }
                // Mirror of key 17 that turns everything unflipped; it also leads into state 7.
                case 19: {
                    if(!actionLocked) {
                        if(this.player.animState == 6) {
                          this.player.flipped = false;
                            if(mode == 0 || mode == 3) {
                                for(int j = 0; j < 3; j++) {
                                    if(!this.team.entities[j].visible) {
                                        this.team.entities[j].flipped = false;
                                    }
                                }
                            }
                            if(mode == 0) {
                                this.partner.state.flipped = false;
                            }
                            this.player.animSubState = 16;
                          this.player.direction = 7;
                          this.player.grounded = true;
                        }
                        else {
                            if(this.player.animState == 14 || this.player.animState == 15) {
                                if(this.player.flipped) {
                                  this.world.hintVisible = true;
                                  this.world.inputTriggered = false;
                                }
                            }
                        }
                        if((mode == 2 || mode == 1) && this.player.animState == 28) {
                            this.jumpPending = true;
                            this.player.flipped = false;
                        }
                    }
                    break;
                }
                case 6:
                // Keys 6 and 24 act only from idle and do not check actionLocked.
                case 24: {
                    if(this.player.animState == 6) {
                        // Tile indices in 23-unit cells from the bottom-right corner: ix from the
                        // bottom edge and iy from the right edge, so a bottom edge at 897 gives
                        // 39.
                        int ix = (this.player.position.y + this.player.position.height) / 23;
                        int iy = (this.player.position.x + this.player.position.width) / 23;
                        // only usable while standing on the matching terrain tile
                        if(this.terrainType != 1 && (this.terrainType != 5 && this.terrainType != 10 || TileWorld.highByte(TileWorld.world.collisionB[ix][iy + 1]) != 1)
                                && (this.terrainType != 6 && this.terrainType != 11 || TileWorld.highByte(TileWorld.world.collisionB[ix][iy - 2]) != 1)) {
                            // Reached when the terrain test fails. Type 1 always passes, 5 and 10
                            // need the tile one column right with high byte 1, 6 and 11 need the
                            // tile two columns left with high byte 1, and any other type fails.
                            // The first failure locks actions and saves the camera.
                            if(!actionLocked) {
                              actionLocked = true;
                              world.saveCamera();
                            }
                            break;
                        }
                        // On level 2 the right edge is clamped to 2461 before the action starts.
                        if(GameScreen3.level == 2 && this.player.position.x + this.player.position.width > 2461) {
                          this.player.position.x = 2461 - this.player.position.width;
                        }

                      // Queues state 23, which leads into the looping state 20.
                      this.player.animSubState = 23;
                      this.player.grounded = true;
                    }
                    break;
                }
            }
    }
  }

  /**
   * Maps stages 1–2 to mode 0, 3–4 to 1, 5–6 to 2 and 7 to 3, creating the team and partner that
   * mode needs, then loads a fresh frameSet plus team and partner data. Any other stage leaves
   * mode unchanged, so the second switch reloads data for the previous mode.
   */
  public void setStage(byte stageLevel) {
    switch(stageLevel) {
      case 1:
      case 2: {
        this.mode = 0;
        this.team = new CharacterController(this);
        this.partner = new AnimationController((byte)0);
        this.spriteHeight = 92;
        break;
      }
      case 3:
      case 4: {
        this.mode = 1;
        this.spriteHeight = 115;
        break;
      }
      case 5:
      case 6: {
        this.mode = 2;
        this.spriteHeight = 115;
        break;
      }
      case 7: {
        this.mode = 3;
        this.spriteHeight = 92;
        this.team = new CharacterController(this);
        break;
      }
    }
    // Chooses the asset set by mode rather than stage, so each pair of stages shares one load.
    switch(this.mode) {
      case 0: {
        this.frameSet = new LevelData();
        this.frameSet.setImages(new int[]{19457, 24580});
        this.frameSet.load(24577);
        this.team.init(24579, 24576);
        this.partner.loadFrameCount(24581, 24578);
        break;
      }
      case 1: {
        this.frameSet = new LevelData();
        this.frameSet.setImages(new int[]{19457,
                50176,
                13313,
                13314});
        this.frameSet.load(13312);
        break;
      }
      case 2: {
        this.frameSet = new LevelData();
        this.frameSet.setImages(new int[]{19457,
                47104,
                12289});
        this.frameSet.load(12288);
        break;
      }
      case 3: {
        this.frameSet = new LevelData();
        this.frameSet.setImages(new int[]{19457, 21506});
        this.frameSet.load(21504);
        this.team.init(21507, 21505);
        break;
      }
    }
  }

  /**
   * Resets the player to idle, unflipped, at frame 0, sizes it from idle frame 0, and stands it on
   * the sublevel's start row: start y is row × 23 minus the character height, so sublevel 1 gives
   * 39 × 23 = 897 minus that height, with its feet on row 39.
   */
  public void placeAtCheckpoint(byte sublevel) {
    this.player.animState = 6;
    this.player.flipped = false;
    this.player.frameIndex = 0;
    int startX = 0;
    int startY = 0;

    // Taken before the switch because every case subtracts the height from its start y.
    int charWidth = this.frameSet.levels[this.player.animState].frames[0].width;
    int charHeight = this.frameSet.levels[this.player.animState].frames[0].height;
    System.out.println(" ht vCharacterHeight=" + charHeight);
    this.setWidth(charWidth, this.player);
    this.setHeight(charHeight, this.player);

    int row;
    switch(sublevel) {
      case 1: {
        startX = 184;
        startY = 897;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 39;
        break;
      }
      case 2: {
        startX = 184;
        startY = 667;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 29;
        break;
      }
      case 3: {
        startX = 138;
        startY = 437;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 19;
        break;
      }
      case 4: {
        startX = 184;
        startY = 1357;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 59;
        break;
      }
      case 5: {
        startX = 184;
        startY = 667;
        // Only sublevel 5 resets startOffset.
        startOffset = 0;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 29;
        break;
      }
      case 6: {
        startX = 161;
        startY = 2208;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 96;
        break;
      }
      case 7: {
        startX = 437;
        startY = 230;
        startY -= charHeight;
        this.setX(startX, this.player);
        this.setY(startY, this.player);
        row = 10;
        break;
      }
      // No position change here; the camera uses row 0, so its y is clamped to 0.
      default: {
        row = 0;
      }
    }
    // Camera x trails the player by rightThreshold and is clamped at 0. Camera y puts the start
    // row's top edge at the bottom of the screen; row 39 with a screenHeight of 320 gives 577.
    int cameraX = this.getX(this.player) - this.world.rightThreshold <= 0 ? 0 : this.getX(this.player) - this.world.rightThreshold;
    int cameraY = row * 23 - context.screenHeight <= 0 ? 0 : row * 23 - context.screenHeight;
    this.world.setCamera(cameraX, cameraY);
    this.world.followPlayer();
    // The position rect is filled from the getters last, so it reflects the setX, setY, setWidth
    // and setHeight calls above.
    this.player.position.x = this.getX(this.player);
    this.player.position.y = this.getY(this.player);
    this.player.position.width = this.getWidth(this.player);
    this.player.position.height = this.getHeight(this.player);
    System.out.println("dddd struct_Player.CurrentAnimFrameRect.y=" + this.player.position.y);
  }
}
