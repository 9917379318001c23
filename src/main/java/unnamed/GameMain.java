package unnamed;

/**
* class for main game panel. it controls the gameflow, rendering, updating
*/
public class GameMain extends BaseCanvas {
	
	static MenuScreen game;
	static boolean running;
	
	/**
	 * buttons for screen
	 */
	public static TouchArea[] buttons;
	/**
	 * Size of the buttons array allocated in changeState(0); processFrame writes slots 0, 1 and
	 * 21.
	 */
	public final int buttonCount = 26;
	
	/**
	 * defines the avaiable canvas height and canvas width
	 */
	public static int screenWidth, screenHeight;
	public static ScreenManager sound = null;
	 /**
	  * set while a tracked touch area is pressed
	  */
	public static boolean actionPending;
	public static int pointerX, pointerY;
	public static int dragCount;
	public static int lastPointerX, lastPointerY;
	
	public static int selectedIndex;
	public static int stateCounter=0;
	public static int touchX;
	public static int touchY;
	/**
	 * object for main game panel
	 */
	public static GameMain instance = null;
	
	public static boolean soundOn=false;
	public static boolean redrawNeeded=false;
		GameEngine engine;
	long lastUpdateTime;
	
	/**
	 * input interaction state variables
	 */
	private boolean pressTracked;
	private byte pressId; 
	private int pressOffset;
	/**  identifier of the last polled pointer
	 */
	byte lastPointerId;
	
	Font font = Font.getFont(0, 1, 16);
	 /**
     * set when the engine has to be resumed on the next update
     */
	 public boolean resumePending = false;
	 
	 int speed=10;
	 int idleTicks = 0;
	 long startTime=0;
	 int tickCount = 0;
	 /**
	  * true while the application is paused
	  */
	 boolean paused = false;
		/**
		 * Stores itself in the static instance, so only the latest GameMain is returned by
		 * getInstance().
		 */
		public GameMain(MidletApplication app) {
			super(app);
			running = true;
			instance = this;
			setOption(82);
		}

		public static GameMain getInstance() {
			return instance;
		}

		/*
		 * * Called when application is destroyed. This method is used to release the
		 * resources held by application.
		 */
		public static void destroy() {
			if (running)
				running = false;
			// Saving always happens here, even when running was already false.
			game.saveData.save(true);
			if (Config.paused) {
				game.canvasHelper.update();
			}
		}

		/* handles one pointer event and updates the engine's event flags */
		public void handlePointer(){
		if (PointerInput.pollEvent()){
			lastPointerId = PointerInput.getEventId();
			switch (PointerInput.getEventType()){
			// press
			case 1:
				// initialize x and y co-ordinate
				pointerX = PointerInput.getEventX();
				pointerY = PointerInput.getEventY();
				
				int hit = engine.hitTest(pointerX, pointerY);
				
				// if hit test happen at a place
				if(hit != -1){
					selectedIndex = hit;
					// add the event at selected index
					engine.addEventFlag(selectedIndex);
				}
				dragCount = 0;
			break;
			// drag
			case 2:
				hit = engine.hitTest(PointerInput.getEventX(), PointerInput.getEventY());
				// Leaving the selected area while dragging clears its flag before the new area, if
				// any, is flagged.
				if (selectedIndex != hit){
					engine.removeEventFlag(selectedIndex);
					selectedIndex=-1;
				}
				if(hit!=-1){
					engine.addEventFlag(hit);
					selectedIndex = hit;
				}
				dragCount++;
				lastPointerX = pointerX;
				lastPointerY = pointerY;
				pointerX = PointerInput.getEventX();
				pointerY = PointerInput.getEventY();
			break;
			// release
			case 3:
				pointerX = PointerInput.getEventX();
				pointerY = PointerInput.getEventY();
				// A release also clears flags 20 and 22, whatever area was selected.
				engine.removeEventFlag(selectedIndex);
				engine.removeEventFlag(20);
				engine.removeEventFlag(22);
				selectedIndex = -1;
				dragCount=0;
			break;
		}
		}
	}
		
		
		public void updateTime(){
			game.startTime = getTime();
		}
		
		/* processes the touch input of the current frame */
		public void processFrame() {
			//check program exit
			if(!running)
				return;
			
			beginFrame();
			int state=engine.getCurrentIndex();
			// checking the current running state
			if (state==5 ||state==0 || state==1){
				// Removed before being re-added so the full-screen area 21 is registered once per
				// frame, not stacked.
				ButtonRegistry.removeById((byte)21);
				buttons[0] = TouchArea.createArea((byte)21, 0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
				ButtonRegistry.addArea(buttons[0]);
				checkButtons();
				pressButton();
			}
			else if(6 == state
			|| (7 == state && GameScreen3.transitioning )
			|| (7 == state && (GameScreen3.state == 6 || GameScreen3.state==5 ) ) ){
				// Areas 30 and 31 are rebuilt each frame over the whole screen; 16 exists only
				// while screenState is 0.
				ButtonRegistry.removeById((byte)30);
				ButtonRegistry.removeById((byte)31);
				// full screen areas
				buttons[0] = TouchArea.createShapedButton((byte)30, 0, 0, screenWidth, screenHeight, (byte)0, 8);
				ButtonRegistry.addArea(buttons[0]);
				buttons[1] = TouchArea.createShapedButton((byte)31, 0, 0, screenWidth, screenHeight, (byte)1, 8);
				ButtonRegistry.addArea(buttons[1]);
				ButtonRegistry.removeById((byte)16);
				if(game.screenState==0){
					buttons[21] = TouchArea.createButton((byte)16,202,272,271,39);
					ButtonRegistry.addArea(buttons[21]);
				}
				// State 3 drops the full-screen areas that were just added this frame.
				if (GameScreen3.state == 3) {
				ButtonRegistry.removeById((byte)21);
				ButtonRegistry.removeById((byte)30);
				ButtonRegistry.removeById((byte)31);

				}

				int eventCount = 0;

				// Unlike handlePointer, this drains every queued event in one frame.
				while (PointerInput.pollEvent()) 
				{
					if(PointerInput.getEventType()==1)  
					{
						touchX = PointerInput.getEventX();
						touchY = PointerInput.getEventY();
						game.selectAt(touchX, touchY);
						// Only the first press is tracked; later presses while tracked only call
						// selectAt.
						if(!pressTracked ) 
						{
							pressTracked= true;
							pressId = PointerInput.getEventId();
							// The offset keeps the content under the finger: scrollY 100 with a
							// press at y 300 gives -200, and a move to y 250 sets scrollY to 50.
							pressOffset = game.scrollY - PointerInput.getEventY();					
						}
						
					}
					 else if(PointerInput.getEventType()==3) 
					 {
						// Only events from the pointer that started the press move scrollY; a
						// release ends the tracking.
						if (pressTracked && PointerInput.getEventId() == pressId) 
						{							
							game.scrollY = PointerInput.getEventY() + pressOffset;
							pressTracked = false;
						}
					} 
					else 
					{
						if (pressTracked && PointerInput.getEventId() == pressId) 
						{
							game.scrollY = PointerInput.getEventY() + pressOffset;
						}
					}
					eventCount++;
				}
				checkButtons();
				pressButton();
			}
			else if(GameScreen3.state == 0 || GameScreen3.state == 7 || GameScreen3.state == 3) {
				handlePointer();
			}
			redrawNeeded = false;
		}//end of  processFrame() method.

		/**
		 * Does nothing while paused; areas 15, 27 and 29 set actionPending, and the long chain
		 * stops at the first area reported pressed.
		 */
		public void checkButtons() {
			if (paused)
				return;
			if (isAreaPressed((byte) 15))
				actionPending = true;

			if (isAreaPressed((byte) 27))
				actionPending = true;
			else if (isAreaPressed((byte) 29))
				actionPending = true;
			else if (!isAreaPressed((byte) 1)
					&& !isAreaPressed((byte) 6)
					&& !isAreaPressed((byte) 2)
					&& !isAreaPressed((byte) 5)
					&& !isAreaPressed((byte) 16)
					&& !isAreaPressed((byte) 17)
					&& !isAreaPressed((byte) 18)
					&& !isAreaPressed((byte) 19)
					&& !isAreaPressed((byte) 20)
					&& !isAreaPressed((byte) 22)
					&& !isAreaPressed((byte) 23)
					&& !isAreaPressed((byte) 24)
					&& !isAreaPressed((byte) 25)
					&& !isAreaPressed((byte) 30)){
				isAreaPressed((byte) 31);
			}	
		}// end of the check button method

		/**
		 * Passes the first released touch area to the engine, or resumes after a
		 * pause.
		 */
		public void pressButton() {
			// The first call after a pause only schedules a resume and handles no release.
			if (paused) {
				resumePending = true;
				paused = false;
				return;
			}
			// Zero means no release; only the first released area in this order is handled per
			// call.
			int index = 0;
			if (isAreaReleased((byte) 15)) {
				index = 15;
				actionPending = false;
			} else if (isAreaReleased((byte) 27)) {
				index = 27;
				actionPending = false;
			} else if (isAreaReleased((byte) 29)) {
				index = 29;
				actionPending = false;
			} else if (isAreaReleased((byte) 8)) {
				index = 8;
			} else if (isAreaReleased((byte) 1)) {
				index = 1;
			} else if (isAreaReleased((byte) 6)) {
				index = 6;
			} else if (isAreaReleased((byte) 2)) {
				index = 2;
			} else if (isAreaReleased((byte) 5)) {
				index = 5;
			} else if (isAreaReleased((byte) 16)) {
				index = 16;
			} else if (isAreaReleased((byte) 17)) {
				index = 17;
			} else if (isAreaReleased((byte) 18)) {
				index = 18;
			} else if (isAreaReleased((byte) 19)) {
				index = 19;
			} else if (isAreaReleased((byte) 20)) {
				index = 20;
			} else if (isAreaReleased((byte) 21)) {
				game.hasSelection = false;
				index = 21;
			} else if (isAreaReleased((byte) 22)) {
				index = 22;
			} else if (isAreaReleased((byte) 23)) {
				index = 23;
			} else if (isAreaReleased((byte) 24)) {
				index = 24;
			} else if (isAreaReleased((byte) 25)) {
				index = 25;
			}

			// Areas 8 and 21 get a one-shot flag, set and cleared in the same call; others only
			// have their flag cleared.
			if (index == 8
					|| index == 21) {
				engine.addEventFlag(index);
				engine.removeEventFlag(index);
			} 
				 else if (index != 0) {
				engine.removeEventFlag(index);
			}
		}
		/**
		 * This method is called once for every frame
		 * 
		 * @param g the Graphics object to be used for rendering the canvas.
		 */
		@Override
		public void paintFrame(GraphicsContext g) {
			long now = System.currentTimeMillis();

			// At level 7 updates are throttled to at most one per 80 ms, about 12 per second;
			// other levels update on every paint.
			if (GameScreen3.level == 7) {
				if (now - lastUpdateTime > 80) {
					game.subScreen.update();
					processFrame();
					// Render
					updateEngine(g);
					lastUpdateTime = now;
				}
			}
			else {
				game.subScreen.update();
				processFrame();
				// Render
				updateEngine(g);
				lastUpdateTime = now;
			}
			if (running && game.pendingRedraw) {
				game.pendingRedraw = false;
				GameScreen3.exiting = true;
			}

		}

		public void updateEngine(GraphicsContext g) {
			if (!running)
				return;
			// The graphics context is attached only for the duration of engine.update() and
			// detached afterwards.
			game.offscreenBuffer.graphics = g;

			// A resume requested by pressButton or changeState(2) is applied before the next
			// update.
			if (resumePending) {
				engine.resume();
				resumePending = false;
			}
			engine.update();
			game.offscreenBuffer.graphics = null;
		}

		 /*This method contains code that needs to be initialized.
		*   This method is called initially When application is launched.*/
		public void init() {
			 		 	
			game = new MenuScreen();
			engine = new GameEngine();	
			screenWidth = getCanvasWidth();
			screenHeight = getCanvasHeight();
			 // Width is forced to be the larger side: a 240x320 canvas is stored as 320x240.
			 if(screenWidth<screenHeight) {
				 screenWidth=getCanvasHeight();
				 screenHeight=getCanvasWidth();
			 }
			MenuScreen.screenWidth=screenWidth;
			System.out.println("screen_Width :"+MenuScreen.screenWidth);
			MenuScreen.screenHeight=screenHeight;
			System.out.println("screen_Height :"+MenuScreen.screenHeight);
			game.initScreen();			
			game.appName = midlet.getProperty("MIDlet-Name");
			game.appVendor = midlet.getProperty("MIDlet-Vendor");
			game.appVersion = midlet.getProperty("MIDlet-Version");
			// Ten track slots; indices 4, 8 and 9 are given no screen here.
			engine.initTracks(10, game);
			engine.setTrack(0, new GameScreen(), null);
			engine.setTrack(1, new SplashScreen(), null);
			engine.setTrack(2, new LanguageMenu(), null);
			engine.setTrack(3, new GameScreen2(), null);
			engine.setTrack(7, new GameScreen3(), null);
			engine.setTrack(5, new SplashScreen2(), null);
			engine.setTrack(6, new GameMenu(), null);
  
			// Track 1, the SplashScreen, is the first one queued.
			engine.queueIndex(1, true);		
			// Created last; destroy() depends on saveData existing.
			game.saveData = new SaveSlot(this); // handler used to save the game state
		}

		 /* This method is called when the object state will get changed.*/
		public void changeState(int state) {
			// State 0 starts the game: init() runs, then pointer capture is enabled and buttons is
			// allocated before any frame uses it.
			if (state == 0) {
				setMode(2);
				screenWidth=getCanvasWidth();
				screenHeight=getCanvasHeight();	
				if(screenWidth<screenHeight) {
					 screenWidth=getCanvasHeight();
					 screenHeight=getCanvasWidth();
				 }
					lastUpdateTime = System.currentTimeMillis();
				init();
				PointerInput.setEnabled(true);
				PointerInput.invert(false);
				buttons = new TouchArea[buttonCount];
			/* Pause the game when the midlet is moved from the foreground to the background.*/
			}
			else if (state == 1) {
				// Pausing is skipped once the game has stopped running.
				if (running) {
					game.canvasHelper.update();
					game.sounds.silence();
					paused = true;
					engine.suspend();
				}
			} /* Resume the game when the midlet is moved from the background to the foreground.*/
			else if (state == 2) {
				paused = false;
				resumePending = true;
				// When GameScreen3.state is 0, the current level is reloaded into both helpers.
				if(GameScreen3.state == 0) {
					GameScreen3.levelActive = true;
					game.screenState = 11;
					game.canvasHelper.update();
					game.canvasHelper.setLevel(GameScreen3.level);
					game.sounds.silence();
					game.sounds.setDrumKit(GameScreen3.level);
			   }
			}
			    /* Restarts canvasHelper and sounds for the current screen. */
			else if (state == 5) {
				// State 5 restarts the helpers. Outside track 7 only canvasHelper is touched; in
				// track 7 the tune played by sounds depends on the level, sub-state and text index.
				if(engine.getCurrentIndex() != 7){
					if (Config.paused) {
						if (game.screenState == 0 || game.screenState == 8) {
							game.canvasHelper.setSpeed((byte) 0);
						}
					} else {
						game.canvasHelper.update();

					}
				}
				else{
					System.out.println("game state ="+engine.getCurrentIndex());
					System.out.println("mIsAlertOn="+GameScreen3.levelEnding);
					System.out.println("mIsScoreBoardDisplayed"+GameScreen3.gameOver);
					System.out.println("mAlertMessageBoxClosing"+GameScreen3.textShown);
					System.out.println("StateCommonData.mTextIndex="+MenuScreen.choiceA );
					if (SoundController.enabled) {
						if (!GameScreen3.practiceMode && GameScreen3.level == 1) {
							game.sounds.playNote((byte) 2);
						} else if (GameScreen3.state == 3) {
							System.out.println("Game.BenGame.mStatusOfLevel="
									+ GameScreen3.subState);
							if (GameScreen3.subState == 0) {
								game.sounds.playNote((byte) 2);
							} else if (GameScreen3.subState == 1) {
								game.sounds.playNote((byte) 3);
							}
						} else if (GameScreen3.skipActive) {
							game.sounds.playNote((byte) 1);
						} else if (GameScreen3.levelEnding) {
							// Text indices 51, 52 and 59 select track 3, 66 to 72 select track 1,
							// and 50, 63 and 65 select track 4.
							if (MenuScreen.choiceA == 59
									|| MenuScreen.choiceA == 52
									|| MenuScreen.choiceA == 51) {
								game.sounds.playNote((byte) 3);
							} else if (MenuScreen.choiceA >= 66
									&& MenuScreen.choiceA < 73) {
								game.sounds.playNote((byte) 1);
							} else if (MenuScreen.choiceA == 50
									|| MenuScreen.choiceA == 65
									|| MenuScreen.choiceA == 63) {
								System.out.println(" fail");
								game.sounds.playNote((byte) 4);

							}

						}
						 else if (GameScreen3.gameOver) {
							game.sounds.playNote((byte) 3);
						}
					}

					if (GameScreen3.state == 3) {
						System.out.println("CUTSCENE_SCREEN");
						if (Config.paused) {
							if (GameScreen3.subState== 0) {
								game.canvasHelper.setSpeed((byte) 1);
							} 
							else if (GameScreen3.subState== 1) {
								game.canvasHelper.setSpeed((byte) 1);
							}
						} else{
							game.canvasHelper.update();
						}
					} 

				}

			}

			// The base class sees every state change, including unhandled ones.
			super.changeState(state);
		}
	}//end of gameMain class
