/*
 * Loads a tile layout from a resource stream and draws one frame of a layer by copying image
 * regions. loadLevel fills two tables: frames, source rectangles grouped into sets, and layers,
 * sequences of frames whose tiles point into those sets by kind and index z. drawTileLayer looks
 * each tile up through both tables and culls against a view rectangle, so it must follow
 * loadLevel; before that layers is null and nothing is drawn. All values are read through
 * context.sceneRecord of the MenuScreen passed in.
 */
package unnamed;

import java.io.DataInputStream;

public class TileMap implements Loadable {
	short layerCount;
	Sequence[] layers;
	/**
	 * frames[set][index] is a source rectangle in images[set]; a tile's kind picks the set and its
	 * z the index.
	 */
	TileFrame[][] frames;
	byte frameSetCount;
	
	MenuScreen context;
	
	public TileMap(MenuScreen context) {
		this.context = context;
	}
	
	/**
	 * Draws the frame with its top-left at (x, y), shifted by (viewX, viewY) so the view corner
	 * lands at painter (0,0).
	 */
	public void drawTileLayer(Painter painter, boolean mirrored, int layer, int frame, int x,
			int y, int viewX, int viewY, int viewWidth,
			int viewHeight, ImageHolder[] images) {
			
		// Nothing is drawn before loadLevel, for a negative layer, or for a frame index at or past
		// the layer's frameCount.
		if (layers != null && layer >= 0 && frame < layers[layer].frameCount) {
			short tileCount = layers[layer].frames[frame].tileCount;
			for (int j = 0; j < tileCount; ++j) {
				short frameWidth = layers[layer].frames[frame].width;
				short frameHeight = layers[layer].frames[frame].height;
				// skip frames lying completely outside the view
				if (x + frameWidth > viewX && x < viewX + viewWidth
						&& frameHeight + y > viewY && y < viewY + viewHeight) {
					short tileX = layers[layer].frames[frame].children[j].x;
					short tileY = layers[layer].frames[frame].children[j].y;
					short tileIndex = layers[layer].frames[frame].children[j].z;
					byte imageIndex = layers[layer].frames[frame].children[j].kind;
					short width = frames[imageIndex][tileIndex].width;
					short height = frames[imageIndex][tileIndex].height;
					short srcY = frames[imageIndex][tileIndex].srcY;
					short srcX = frames[imageIndex][tileIndex].srcX;
					int drawY = tileY + y;
					int drawX;
					if (mirrored) {
						// Mirroring reflects the tile inside the frame box: frameWidth 100, tileX
						// 10, width 20 give drawX = 70 + x, so the tile spans 70..90 instead of
						// 10..30.
						drawX = frameWidth - tileX - width + x;
					} else {
						drawX = tileX + x;
					}
					// A tile's solid flag inverts the mirror, so a solid tile in a mirrored frame
					// is drawn unflipped; flipped tiles pass 2 instead of 0 as the transform
					// argument.
					boolean flipped = layers[layer].frames[frame].children[j].solid ? !mirrored
							: mirrored;
					
					// Second cull on the tile's own rectangle, since a frame overlapping the view
					// can still hold tiles outside it.
					if (drawX + width > viewX && drawX < viewX + viewWidth
							&& drawY + height > viewY && drawY < viewY + viewHeight) {
						if (!flipped) {
							painter.drawImageRegion(images[imageIndex],
									drawX - viewX, drawY - viewY, srcX, srcY,
									width, height, 0, 1);
						} else {
							painter.drawImageRegion(images[imageIndex],
									drawX - viewX, drawY - viewY, srcX, srcY,
									width, height, 2, 1);
						}
					}
				}
			}
		}
	}

	public void loadLevel(int resourceId) {
		DataInputStream stream = ResourceManager.openStream(resourceId);
		// The set count is a byte; each set then gives a short rectangle count followed by srcX,
		// srcY, width and height shorts per rectangle.
		frameSetCount = context.sceneRecord.readSafeByte(stream);
		// A negative count makes array creation throw NegativeArraySizeException.
		frames = new TileFrame[frameSetCount][];

		for (int set = 0; set < frameSetCount; ++set) {
			short frameCount = context.sceneRecord.readSafeShort(stream);
			frames[set] = new TileFrame[frameCount];

			for (int index = 0; index < frameCount; ++index) {
				frames[set][index] = new TileFrame();
				frames[set][index].srcX = context.sceneRecord.readSafeShort(stream);
				frames[set][index].srcY = context.sceneRecord.readSafeShort(stream);
				frames[set][index].width = context.sceneRecord.readSafeShort(stream);
				frames[set][index].height = context.sceneRecord.readSafeShort(stream);
			}
		}

		// Layers follow the sets: three shorts per layer (frame count, width, height), five per
		// frame (tile count, width, height, bottom, flags), and per tile x, y, z shorts, a solid
		// boolean and a kind byte; reordering any read shifts everything after it.
		layerCount = context.sceneRecord.readSafeShort(stream);
		layers = new Sequence[layerCount];

		for (int layer = 0; layer < layerCount; ++layer) {
			short sequenceLength = context.sceneRecord.readSafeShort(stream);
			short width = context.sceneRecord.readSafeShort(stream);
			short height = context.sceneRecord.readSafeShort(stream);
			layers[layer] = new Sequence();
			layers[layer].frameCount = sequenceLength;
			layers[layer].width = width;
			layers[layer].height = height;
			layers[layer].frames = new FrameData[sequenceLength];

			for (int frame = 0; frame < sequenceLength; ++frame) {
				short tileCount = context.sceneRecord.readSafeShort(stream);
				short frameWidth = context.sceneRecord.readSafeShort(stream);
				short frameHeight = context.sceneRecord.readSafeShort(stream);
				short bottom = context.sceneRecord.readSafeShort(stream);
				short flags = context.sceneRecord.readSafeShort(stream);
				layers[layer].frames[frame] = new FrameData();
				layers[layer].frames[frame].width = frameWidth;
				layers[layer].frames[frame].height = frameHeight;
				layers[layer].frames[frame].bottom = bottom;
				layers[layer].frames[frame].flags = flags;
				layers[layer].frames[frame].tileCount = tileCount;
				layers[layer].frames[frame].children = new TileInfo[tileCount];

				for (int tile = 0; tile < tileCount; ++tile) {
					layers[layer].frames[frame].children[tile] = new TileInfo();
					layers[layer].frames[frame].children[tile].x = context.sceneRecord
							.readSafeShort(stream);
					layers[layer].frames[frame].children[tile].y = context.sceneRecord
							.readSafeShort(stream);
					layers[layer].frames[frame].children[tile].z = context.sceneRecord
							.readSafeShort(stream);
					layers[layer].frames[frame].children[tile].solid = context.sceneRecord
							.readSafeBoolean(stream);
					layers[layer].frames[frame].children[tile].kind = context.sceneRecord
							.readSafeByte(stream);
				}
			}
		}

	}
}
