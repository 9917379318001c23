/*
 * Frame sizes come from frameSet.levels, indexed by animState and then frameIndex. paint shifts
 * the entity's world position by the GameScreen3 camera, while paintAt draws at the raw x and y.
 * updateLinks moves and resizes the position rectangle using the hitbox, only once per
 * inputReceived cycle. clearLinks drops both rectangle references, and dispose frees frameSet and
 * unloads it.
 */
package unnamed;

/**
 * Draws and positions EntityState through frameSet, using its x, y, width and height.
 */
public class SpriteController {
	public LevelData frameSet;

	public int getFrameWidth(byte level, int frames) {
		return frameSet.levels[level].frames[frames].width;
	}

	public void setX(int num, EntityState controller) {
		controller.x = num;
	}

	public void clearLinks(EntityState controller) {
		if (controller.position != null) {
			controller.position = null;
		}
		if (controller.hitbox != null) {
			controller.hitbox = null;
		}
	}

	/**
	 * Draws at screen coordinates from getScreenX and getScreenY.
	 */
	public void paint(Painter context, int frame, EntityState controller) {
		int scrx = getScreenX(controller), scry = getScreenY(controller);
		boolean f = controller.flipped;
		byte level = controller.animState;
		int frames = controller.frameIndex;
		frameSet.drawLevel(context, f, level, frames, scrx, scry, frame);
	}

	/**
	 * No camera offset is applied here.
	 */
	public void paintAt(Painter context, int frame, EntityState controller,
			boolean pipe) {
		int scrx = controller.x;
		int scry = controller.y;
		boolean f = controller.flipped;
		byte level = controller.animState;
		int frames = controller.frameIndex;
		frameSet.drawLevel(context, f, level, frames, scrx, scry, frame);
	}

	/**
	 * A second call does nothing, because frameSet is set to null.
	 */
	public void dispose() {
		if (frameSet != null) {
			frameSet.releaseImages();
			frameSet.unload();
			frameSet = null;
		}
	}

	public int getFrameHeight(byte level, int frames) {
		return frameSet.levels[level].frames[frames].height;
	}

	public void setY(int num, EntityState controller) {
		controller.y = num;
	}

	/**
	 * A negative camera x counts as 0. With the camera at -5, an entity at 100 draws at 100; with
	 * the camera at 40, it draws at 60.
	 */
	public int getScreenX(EntityState controller) {
		int sx = GameScreen3.getCameraX();
		sx = sx < 0 ? 0 : sx;
		return controller.x - sx;
	}

	public int getScreenY(EntityState controller) {
		int sy = GameScreen3.getCameraY();
		sy = sy < 0 ? 0 : sy;
		return controller.y - sy;
	}

	public void setWidth(int num, EntityState controller) {
		controller.width = num;
	}

	public void setHeight(int num, EntityState controller) {
		controller.height = num;
	}

	public int getX(EntityState controller) {
		return controller.x;
	}

	public int getY(EntityState controller) {
		return controller.y;
	}

	public int getWidth(EntityState controller) {
		return controller.width;
	}

	public int getHeight(EntityState controller) {
		return controller.height;
	}

	/**
	 * Applies the hitbox offset to the position rectangle once (mirrored when
	 * the sprite is flipped) and sizes it to the current frame.
	 */
	public void updateLinks(EntityState controller) {
		// Needs non-null position and hitbox, which clearLinks sets to null. The flag keeps the
		// offset from being added again on later calls.
		if (!controller.inputReceived) {
			if (controller.animState == 10) {
				int frame = controller.frameIndex;
			}

			if (controller.animState == 9) {
				int frame = controller.frameIndex;
			}

			controller.inputReceived = true;

			if (controller.flipped) {
				int wid = frameSet.levels[controller.animState]
						.frames[controller.frameIndex].width;
				// Mirrors the offset across the frame. With frame width 30, position width 20 and
				// hitbox x 4, x decreases by (30 - 20) - 4 = 6.
				controller.position.x -= (wid - controller.position.width)
						- controller.hitbox.x;
			} else {
				controller.position.x += controller.hitbox.x;
			}

			controller.position.y += controller.hitbox.y;

			/* must synchronize vertical and horizontal extents */
			controller.position.width = frameSet.levels[controller.animState].frames[controller.frameIndex].width;
			controller.position.height = frameSet.levels[controller.animState].frames[controller.frameIndex].height;
		}
	}

}
