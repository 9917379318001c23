package unnamed;

/**
 * This class provides public access to touch events on devices that support
 * touch API on MIDP2 or touch API
 */
public final class PointerInput {

	// time when the class was loaded; event times are stored relative to it
	private static final long startMillis = System.currentTimeMillis();

	/**
	 * This class is utility class so there is no choice to make it's instance.
	 */
	
	private PointerInput() {
	} // Defeats instantiation.

	/** lock guarding the event queue */
	private static final Object queueLock = new Object();

	/** queued pointer events (x, y, type, id, time) */
	private static Record[] slots;

	/** true if events are captured */
	private static boolean enabled;

	/**
	 * data of the last polled event
	 */
	private static int eventX; 
	private static int eventY; 
	private static byte eventType; 
	private static long eventTimeValue; 
	private static byte eventId; 

	/** Number of events available in the queue */
	private static int count; 
	/** If this flag is true events will not be polled from the buffer */
	private static boolean paused;
	/** If this flag is true incoming events are ignored */
	private static boolean locked;

	/** lock guarding the viewport */
	private static final Object viewLock = new Object();

	/** loc of display */
	private static int viewX, viewY;
	/** area of display */
	private static int viewWidth, viewHeight;
	/** requested viewport size, negative to use the canvas size */
	private static int fixedWidth, fixedHeight; 
	/** offset of point */
	private static int offsetX, offsetY; 

	private static long[] pressTimes;
	/** whether each pointer is currently pressed or dragged */
	private static boolean[] pressedFlags;

	private static boolean[] flags;

	/** last locations of each pointer */
	private static int[] pressX, pressY;

	/** time of the last event of each pointer */
	private static long[] pressTime;

	/**
	 * Checks if internal events dequeuing mechanism is enabled.
	 * 
	 * @return <code>true</code> if internal events dequeuing mechanism is
	 *         enabled; <code>false</code> otherwise.
	 * @see #setEnabled(boolean)
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Retrieves the next pointer event so that the getters return its data.
	 * 
	 * @return <code>true</code> in case an event was polled successfully. In
	 *         other case <code>false</code> is returned
	 */
	public static boolean pollEvent() {
		boolean retFlg = false;
		// count is read without the lock, so it and enabled (slots is null while disabled) are
		// checked again inside.
		if (count > 0 && !paused) {
			synchronized (queueLock) {
				if (enabled && count > 0) {
					retFlg = true;
					final Record record = slots[readIndex];
					eventX = record.x;
					eventY = record.y;
					eventType = record.type;
					eventTimeValue = startMillis + record.time;
					eventId = record.id;

					count--;
					// Circular buffer: with 20 slots, index 19 wraps to 0.
					readIndex = (readIndex + 1) % slots.length;
				}
			}
		}
		return retFlg;
	}

	public static void postPointer(byte id, int inputX, int inputY, byte type, long timeVal) {

		if (locked) {
			return;
		} else if (id != 0) {
			return;
		}

		int x = inputX - offsetX;
		int y = inputY - offsetY;
		// events may arrive outside the viewport

		// first check that event is in bounds to the view port area or not
		boolean eventSignal;
		synchronized (viewLock) {
			eventSignal = x >= viewX && y >= viewY
					&& x < (viewX + viewWidth)
					&& y < (viewY + viewHeight);
			// A tracked pointer leaving the viewport is clamped to its edge and turned into a
			// release, so it never stays pressed.
			if (!eventSignal && PointerInput.pressedFlags[id]) {

				// if our pointer is being tracked
				// clip it to the viewport area
				if (x < viewX)
					x = viewX;
				else if (x >= (viewX + viewWidth))
					x = (viewX + viewWidth) - 1;

				if (y < viewY)
					y = viewY;
				else if (y >= (viewY + viewHeight))
					y = (viewY + viewHeight) - 1;

				// this is our fake RELEASE
				type = 3;
				eventSignal = true;
			}
		}

		if (eventSignal) {
			// a drag of an untracked pointer
			// is promoted to a press

			if (!pressedFlags[id]) {
				// Untracked pointers: a release is dropped and a drag becomes a press.
				if (type == 3) {
					// release of an untracked pointer
					// don't pass it along
					return;
				} else if (type == 2) {
					type = 1;
				}
			}

			// press followed by press
			// inject release in between

			if (type == 1 && pressedFlags[id]) {
				enqueue(id,
						PointerInput.pressX[id],
						PointerInput.pressY[id],
						(byte) 3,
						PointerInput.pressTime[id]);
			}

			enqueue(id, x, y, type, timeVal);
		}
	}

	/**
	 * Clears out any pending touch events.
	 */
	public static void clearEvents() {
		synchronized (queueLock) {
			count = 0;
			// Starts one before slot 0, so the first advanceQueue() writes slot 0: (19 + 1) % 20 =
			// 0.
			writeIndex = 19;
			readIndex = 0;
			eventX = 0;
			eventY = 0;
			eventType = 0;
			eventTimeValue = -1;
		}
	}

	/**
	 * Gets the X coordinate of the last successfully polled event.
	 * 
	 * @return X coordinate
	 */
	public static int getEventX() {
		return eventX;
	}

	/**
	 * Gets the Y coordinate of the last successfully polled event.
	 * 
	 * @return Y coordinate
	 */
	public static int getEventY() {
		return eventY;
	}

	/**
	 * Gets the type of the last successfully polled event.
	 * 
	 * @return type of the last successfully polled event (1 press, 2 drag,
	 *         3 release, 0 if no event has been successfully polled)
	 */
	public static byte getEventType() {
		return eventType;
	}

	/**
	 * Gets the id of the last successfully polled event.
	 * 
	 * @return id of th element of last successfully polled event
	 */
	public static byte getEventId() {
		return eventId;
	}


	/**
	 * Queues a release for every pointer that is currently pressed.
	 */
	public static void refreshPressed() {
		final long now = System.currentTimeMillis();
		for (int i = 0; i < PointerInput.pressedFlags.length; ++i) { 
			if (PointerInput.pressedFlags[i]) { // inject a release
				enqueue((byte) i,
						PointerInput.pressX[i],
						PointerInput.pressY[i],
						(byte) 3,
						now); // now
			}
		}
	}

	/**
	 * Runs before each write. The queue is full when the advanced writeIndex meets readIndex.
	 */
	private static void advanceQueue() {
		writeIndex = (writeIndex + 1) % slots.length;

		if (count > 0 && writeIndex == readIndex) {
			// the queue is full: drop the oldest events
			int index = readIndex;
			boolean remove;

			// When full, the oldest entry is discarded. A leading release is kept and the entry
			// after it dropped.
			byte type = slots[index].type;

			if (type == 3) {
				// skip the leading release
				index = (index + 1) % slots.length;
				type = slots[index].type;
				remove = true;
			} else {
				remove = false;
			}

			int lookAhead;

			// A press followed by a release is dropped as a pair. Otherwise the press swaps with
			// its successor, so the successor is dropped and the press survives.
			if (type == 1) {
				int next = (index + 1) % slots.length;
				if (slots[next].type == 3) {
					// press directly followed by release:
					// drop both
					lookAhead = 2;
				} else {
					swapSlots(index, next);
					lookAhead = 1;
				}
			} else {
				lookAhead = 1;
			}

			// keep the leading release
			if (remove) {
				// Moves the kept leading release past the dropped entries, so the consumed range
				// starts with them.
				int target = lookAhead == 2 ? (index + 1) % slots.length : index;
				swapSlots(readIndex, target);
			}

			readIndex = (readIndex + lookAhead) % slots.length; // consume the events
			count -= lookAhead; // consume the events
		}

	}

	private static int writeIndex;

	private static int readIndex;

	/**
	 * Enqueue the events found such that it is injected into the queue
	 *
	 * @param id
	 * @param inputX
	 * @param inputY
	 * @param pressState
	 * @param timeVal
	 */
	private static void enqueue(final byte id, final int inputX, final int inputY,
			final byte pressState, final long timeVal) {

		synchronized (queueLock) {
			if (enabled) {

				advanceQueue();

				count++;

				final Record record = slots[writeIndex];

				// Coordinates are stored as shorts and truncated outside -32768 to 32767.
				record.x = (short) inputX;

				record.y = (short) inputY;

				record.type = pressState;

				record.id = id;

				// Time is stored as an int offset from class load and restored in pollEvent().
				record.time = (int) (timeVal - startMillis);

			}
		}

		// Pointer tracking is updated even while capture is disabled and nothing is queued.
		pressedFlags[id] = pressState == 1 || pressState == 2;
		pressX[id] = inputX;
		pressY[id] = inputY;
		pressTime[id] = timeVal;
	}

	/**
	 * Set the viewport into which pointer events applied.
	 * Events that occur outside of the viewport will be ignored unless the
	 * pointer is tracked. A negative width or height uses the canvas size.
	 * 
	 * @param _viewX
	 *            to the x location of the displayed portion of screen.
	 * @param _viewY
	 *            to the y location of the displayed portion of screen.
	 * @param _width
	 *            to the width of the displayed portion of screen.
	 * @param _height
	 *            to the height of the displayed portion of screen.
	 */
	public static boolean setViewport(int _viewX, int _viewY, int _width, int _height) {

		boolean retValue = false;
		synchronized (viewLock) {

			fixedWidth = _width;
			fixedHeight = _height;
			viewX = _viewX;
			viewY = _viewY;

			// A negative size follows the canvas size; updateViewport() refreshes it.
			if (_width < 0) {
				viewWidth = BaseCanvas.activeCanvas.getCanvasWidth();
			} else {
				viewWidth = _width;
			}

			if (_height < 0) {
				viewHeight = BaseCanvas.activeCanvas.getCanvasHeight();
			} else {
				viewHeight = _height;
			}
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Offset the zero point for incoming events relative to current viewport.
	 * 
	 * @param newOffsetX
	 *            Set offset of display portion of x
	 * @param newOffsetY
	 *            Set offset of display portion of y
	 */
	public static void setOffset(final int newOffsetX,
			final int newOffsetY) {
		offsetX = newOffsetX;
		offsetY = newOffsetY;
	}

	public static boolean setEnabled(final boolean _enabled) {
		synchronized (queueLock) {
			if (enabled != _enabled) {
				enabled = _enabled;

				if (_enabled) {
					// Enabling allocates 20 fresh slots and resets the indices; disabling drops
					// the buffer and the pending count.
					slots = new Record[20];
					for (int i = slots.length - 1; i >= 0; i--) {
						slots[i] = new Record();
					}
					clearEvents();
				} else { // dispose up storage of event record meemory
					slots = null;
					count = 0;
				}
			}
		}// synchronized queueLock
		return true;
	}

	public static boolean invert(boolean v1) {
		return !v1;
	}

	/**
	 * Swap two slots in place
	 * 
	 * @param a
	 * @param b
	 */
	private static void swapSlots(final int a, final int b) {

		final Record temp = slots[a];
		slots[a] = slots[b];
		slots[b] = temp;
	}

	public static void setPaused(boolean v1) {
		paused = v1;
	}

	public static void setLocked(boolean v1) {
		locked = v1;
	}

	/**
	 * The size is refreshed only for a viewport that follows the canvas; the offset always tracks
	 * the canvas position.
	 */
	public static void updateViewport() {
		// refresh a viewport that follows the canvas size
		if (fixedWidth < 0 || fixedHeight < 0)
			setViewport(viewX, viewY, fixedWidth, fixedHeight);
		setOffset(BaseCanvas.activeCanvas.getCanvasX(), BaseCanvas.activeCanvas.getCanvasY());
	}

	/**
	 * Must run before postPointer or refreshPressed, which index these arrays. One element each
	 * supports only pointer id 0.
	 */
	public static void initBuffers() {
		fixedWidth = -1;
		fixedHeight = -1;
		viewWidth = BaseCanvas.activeCanvas.getCanvasWidth();
		viewHeight = BaseCanvas.activeCanvas.getCanvasHeight();

		pressTimes = new long[1];
		pressX = new int[1];
		pressY = new int[1];
		pressTime = new long[1];
		flags = new boolean[1];
		pressedFlags = new boolean[1];
	}

}
