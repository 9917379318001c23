/*
 * Loads a level's tile grid and collision grid from a resource stream, draws the visible part of
 * the tile grid from a tileset image, and tests sprite moves against the collision grid. Both
 * grids live in the static MapState world, which the constructor replaces and loadLevel fills, so
 * loadLevel must run before drawTiles or checkCollision. Tiles are 23 pixels square throughout.
 * Collision cells pack wall bits in the low byte and a hit type in the high byte, which
 * checkCollision splits with lowByte and highByte.
 */
package unnamed;

import java.io.DataInputStream;

public class TileWorld implements Drawable
{   
	/**
	 * Map size in pixels, set by loadLevel as the tile count times 23; 40 columns give 920.
	 */
	static short mapPixelWidth;
	static short mapPixelHeight;
	
	int tileCols;
	int tileRows;
	int levelMode;
	/**
	 * Type of the first accepted special cell found by the last checkCollision call, or 0 if none
	 * was found.
	 */
	private byte hitType;
	public static boolean enabled = false;
	GameScreen3 gameState;
	
	private DataReader reader;
	/**
	 * Written by checkCollision: leftHit holds the side wall touched, downHit the ceiling or
	 * floor, and tileHit the cell that gave hitType.
	 */
	Rect3 leftHit;
	Rect3 downHit;
	Rect3 tileHit;
	short viewCols;
	short viewRows;
	
	public static MapState world;
	
	public TileWorld(GameScreen3 game)
	{
		this.gameState = game;		
		this.reader = new DataReader();
		this.leftHit = new Rect3(0, 0, 0, 0);
		this.downHit = new Rect3(0, 0, 0, 0);
		this.tileHit = new Rect3(0, 0, 0, 0);
		// Replaces the shared static world, so every TileWorld sees the grids of the one built
		// last.
		world = new MapState(this.gameState);
		// Tile counts that cover the screen plus one for a partly shown tile: a width of 240 gives
		// 240/23 + 1 = 11.
		this.viewCols = (short)((MenuScreen.screenWidth / 23) + 1);
		this.viewRows = (short)((MenuScreen.screenHeight / 23) + 1);
	}

	/**
	 * Bits 8-15 of w as a signed byte; this is the hit type of a collision cell.
	 */
	public static byte highByte(short w)
	{
		return ((byte)(w >> 8));
	}
	
	/**
	 * Bits 0-7 of w as a signed byte: the int shifts give back w and the cast keeps the low byte,
	 * so 0x0305 gives 5.
	 */
	public static byte lowByte(short w)
	{
		return (byte)((w << 8) >> 8);
	}
	
	public byte getHitType()
	{
		return this.hitType;
	}
	
	/**
	 * Drops the hit rectangles, the reader and both grids, then clears the static world; a new
	 * TileWorld must be built before loadLevel can run again.
	 */
	public void release()
	{
		if (this.leftHit != null)
		{
			this.leftHit = null;
		}
		
		if (this.downHit != null)
		{
			this.downHit = null;
		}
		
		if (this.tileHit != null)
		{
			this.tileHit = null;
		}
		
		if (this.reader != null)
		{
			this.reader = null;
		}
		
		if (world.tileIndices != null)
		{
			world.tileIndices = null;
		}
		
		if (world.collisionB != null)
		{
			world.collisionB = null;
		}
		
		if (world != null)
		{
			world = null;
		}
	}
	
	/**
	 * Drops only the two grids and keeps world and the reader, so loadLevel on this instance can
	 * fill them again.
	 */
	public void releaseTiles()
	{
		if (world.tileIndices != null)
		{
			world.tileIndices = null;
		}
		
		if (world.collisionB != null)
		{
			world.collisionB = null;
		}
	}
	
	/**
	 * Tests a move of the sprite box spriteHit by newCoords against the collision grid and returns
	 * wall bits: 0x01 floor, 0x02 right wall, 0x04 ceiling, 0x08 left wall. addX picks which
	 * horizontal edge is scanned, and mode picks which hit types count; the first accepted type
	 * goes to hitType and its cell to tileHit.
	 */
	public byte checkCollision(Rect3 spriteHit, Rect3 newCoords, boolean addX, byte mode)
	{
		short i = 0;
		short j = 0;
		short tx = 0;
		short ty = 0;
		byte spanCols;
		short heightRows;
		byte spanRows;
		final short TILE_SIZE = 23;
		short tableEntry = 0;
		short sideToCheck = 0;
		short upDownY = 0;
		spanCols = (byte) 0;
		heightRows = (short) 0;
		spanRows = (byte) 0;
		boolean checkLeft = false;
		boolean checkDown = false;
		
		// Horizontal distance to scan: the size of the x move plus the new width, or plus the
		// sprite width when addX is set.
		if (addX == false)
		{							
			sideToCheck = (short)(Math.abs(newCoords.x) + newCoords.width);
			}
		else
		{
			sideToCheck = (short)(Math.abs(newCoords.x) + spriteHit.width);
			}
		
		// With d = newCoords.y + newCoords.height - spriteHit.height, a positive d is the vertical
		// distance; otherwise it is newCoords.y if the new bottom lies above spriteHit.y, else
		// newCoords.height. Example: a sprite height of 30, newCoords.y 5 and a new height of 30
		// give d = 5.
		if (spriteHit.y + newCoords.y + newCoords.height - (spriteHit.y + spriteHit.height) > 0)
		{
			upDownY = (short)((spriteHit.y + newCoords.y + newCoords.height) - (spriteHit.y + spriteHit.height));
			}
		else if ((spriteHit.y + newCoords.y + newCoords.height) - (spriteHit.y + spriteHit.height) <= 0)
		{
			if ((spriteHit.y + newCoords.y + newCoords.height) < spriteHit.y)
			{
				upDownY = (short)(newCoords.y);
			}
			else
			{
				upDownY = (short)(newCoords.height);
			}
		}
		
		// Whole tiles in each distance; the remainder tests below round each one up. Example:
		// sideToCheck 30 gives 30/23 = 1 with remainder 7, so spanCols is 2.
		short tlMX = (short)Math.abs(sideToCheck / TILE_SIZE);
		short tlMY = (short)Math.abs(upDownY / TILE_SIZE);
		short tlMYH = (short)(newCoords.height / TILE_SIZE);
		short tlMXW = (short)(newCoords.width / TILE_SIZE);
		
		byte sideHit = 0;
		// Reset on each call so that a type from an earlier call never carries over.
		this.hitType = 0;
		if ((Math.abs(sideToCheck % TILE_SIZE) > 0? true: false) == true)
		{
			spanCols = (byte)(tlMX + 1);
		}
		else
		{
			spanCols = (byte)(tlMX + 0);
			}
				
		if ((Math.abs(upDownY % TILE_SIZE) > 0))
		{
			spanRows = (byte)(tlMY + 1);
		}
		else
		{
			spanRows = (byte)(tlMY + 0);
			}
				
		if ((newCoords.height % TILE_SIZE != 0? true: false) == true)
		{
			heightRows = (short)(tlMYH + 1);
		}
		else
		{
			heightRows = (short)(tlMYH + 0);
			}
		
		if ((newCoords.width % TILE_SIZE != 0? true: false) == true)
		{
			tlMXW = (short)(tlMXW  + 1);
		}
		
		// Scans columns leftward from the sprite's right edge, one per i, and rows upward from the
		// new bottom, one per j.
		if (addX == true)
		{
			int sideXToCheck = spriteHit.x + spriteHit.width;
			boolean checkColY = false;

			for (i = 1; i <= spanCols; ++i)
			{
				tx = (short)((sideXToCheck - TILE_SIZE * i)/TILE_SIZE);
				
				for (j = 0; j < heightRows; ++j)
				{
					ty = (short)((spriteHit.y + newCoords.y + newCoords.height - TILE_SIZE - TILE_SIZE * j)/TILE_SIZE);
										
					// A cell outside the grid reads nothing, so tableEntry keeps the previous
					// cell's value, or 0 before any read.
					if (tx < world.tileCols && ty < world.tileRows && tx >= 0 && ty >= 0)
					{
						tableEntry = world.collisionB[ty][tx];
					}
					
					byte usedByte = lowByte(tableEntry);
					
					// Low bytes of 15 or more are not tested for wall bits.
					if (usedByte < 15)
					{
						if (checkColY == false && ((usedByte & 0x08) == 0x08))
						{
							//touching a left wall
							checkColY = true;
							// leftHit.x is the right edge of the wall cell: column 4 gives 4*23 +
							// 23 = 115.
							this.leftHit.x = TILE_SIZE * tx + TILE_SIZE;
							this.leftHit.y = TILE_SIZE * ty;
							sideHit |= 0x08;
							}
					}
					
					// Only the first accepted hit type of the call is kept, because hitType must
					// still be 0 here.
					if (checkLeft == false && this.hitType == 0)
					{
						byte impactType = highByte(tableEntry);
						if (impactType > 0)
						{
							// Mode 0 accepts types 1 to 11 except 2 and 7; mode 1 accepts any
							// positive type on level 5 and only 2 or 7 on other levels; other
							// modes accept none.
							if ((mode == 0 && 
									!(impactType == 7)  &&
									!(impactType == 2)  &&  
									impactType <= 11 
									|| (mode == 1 && (GameScreen3.level == 5 ||
															 (GameScreen3.level != 5 &&
															(impactType == 7  ||
															 impactType == 2))))))
							{
								this.hitType = impactType;
							}
							
							// hitType is positive here only if it was set just above, so tileHit
							// marks that same cell.
							if (this.hitType > 0)
							{
								this.tileHit.x = TILE_SIZE * tx;
								this.tileHit.y = TILE_SIZE * ty;
								this.tileHit.width = TILE_SIZE;
								this.tileHit.height = TILE_SIZE;
								checkLeft = true;
								}
						}
					}

					// Setting i and j to their limits ends both loops once both a wall and a hit
					// type are found.
					if (checkColY == true && checkLeft == true)
					{
						i = spanCols;
						j = heightRows;
					}
				}
				}
			}
		
		// Mirror of the scan above: columns run rightward from the sprite's left edge.
		if (addX == false)
		{
			int sideXToCheck = spriteHit.x;
			boolean checkColY = false;
			
			for (i = 1; i <= spanCols; ++i)
			{
				tx = (short)((sideXToCheck + TILE_SIZE * i)/TILE_SIZE);
				
				for (j = 0; j < heightRows; ++j)
				{
					ty = (short)((spriteHit.y + newCoords.y + newCoords.height - TILE_SIZE - TILE_SIZE * j)/TILE_SIZE);
					
					if (tx < world.tileCols && ty < world.tileRows && tx >= 0 && ty >= 0)
					{
						tableEntry = world.collisionB[ty][tx];
					}
					
					if (lowByte(tableEntry) < 15)
					{
						// Tests bit 0x02 on the whole entry, which is the same bit as in the low
						// byte.
						if (checkColY == false && ((tableEntry & 0x02) == 0x02))
						{
							//touching a right wall
							checkColY = true;
							// Here leftHit.x is the left edge of the wall cell.
							this.leftHit.x = TILE_SIZE * tx;
							this.leftHit.y = TILE_SIZE * ty;
							sideHit |= 0x02;
							}
						}
					
					if (checkLeft == false && this.hitType == 0)
					{
						byte newtype = highByte(tableEntry);
						if (newtype > 0 && 
						((mode == 0 && (!(newtype == 7)  &&
								!(newtype == 2)   && 
								newtype <= 11)) 
							|| (mode == 1 && (GameScreen3.level == 5 || 
												   (GameScreen3.level != 5 && 
												   (newtype == 7 ||
													newtype == 2)))) ))
						{
							this.hitType = newtype;
						}

						if (this.hitType  > 0)
						{
							this.tileHit.x = TILE_SIZE * tx;
							this.tileHit.y = TILE_SIZE * ty;
							this.tileHit.width = TILE_SIZE;
							this.tileHit.height = TILE_SIZE;
							checkLeft = true;
							}
						}
					
					if (checkColY == true && checkLeft == true)
					{
						i = spanCols;
						j = heightRows;
					}
				}
				}
			}

		// A new bottom above the current one means the box moves up: rows are scanned upward from
		// spriteHit.y, and columns across the new width from spriteHit.x, looking for ceilings.
		if (spriteHit.y + newCoords.y + newCoords.height - 
				(spriteHit.y + spriteHit.height) < 0)
		{
			int sideYToCheck = spriteHit.y;
			boolean checkColY = false;
			
			for (i = 0; i <= spanRows; ++i)
			{
				ty = (short)((sideYToCheck - TILE_SIZE * i)/TILE_SIZE);
				
				for (j = 0; j < tlMXW; ++j)
				{
					tx = (short)((spriteHit.x + TILE_SIZE * j)/TILE_SIZE);
					
					if (tx < world.tileCols && ty < world.tileRows && tx >= 0 && ty >= 0)
					{
						tableEntry = world.collisionB[ty][tx];
					}
										
					if (lowByte(tableEntry) < 15)
					{
						if (checkColY == false && ((lowByte(tableEntry) & 0x04) == 0x04))
						{
							//touching a ceiling
							checkColY = true;
							this.downHit.x = TILE_SIZE * tx;
							// downHit.y is the bottom edge of the ceiling cell.
							this.downHit.y = TILE_SIZE * ty + TILE_SIZE;
							sideHit |= 0x04;
							}
						}
					
					// checkDown is kept apart from checkLeft, but the hitType test still keeps any
					// type found by the side scans.
					if (checkDown == false && this.hitType == 0)
					{
						byte newtype = highByte(tableEntry);
						if (newtype > 0 && 
						((mode == 0 && (!(newtype == 7)  &&
								!(newtype == 2)  && 
								newtype <= 11)) 
							|| (mode == 1 && (GameScreen3.level == 5 || 
												   (GameScreen3.level != 5 && 
												   (newtype == 7 ||
													newtype == 2)))) ))
						{
							this.hitType = newtype;
						}

						if (this.hitType > 0)
						{
							this.tileHit.x = TILE_SIZE * tx;
							this.tileHit.y = TILE_SIZE * ty;
							this.tileHit.width = TILE_SIZE;
							this.tileHit.height = TILE_SIZE;
							checkDown = true;
							}
					}

					if (checkColY == true && checkDown == true)
					{
						i = spanRows;
						j = tlMXW;
					}
				}
				}
			}
		
		// Otherwise rows are scanned upward from the new bottom for floors; the call returns as
		// soon as this scan has found both a floor and a hit type.
		if (spriteHit.y + newCoords.y + newCoords.height - 
				(spriteHit.y + spriteHit.height) >= 0)
		{
			int sideYToCheck = spriteHit.y + newCoords.y + newCoords.height;
			boolean checkColY = false;
			
			for (i = 0; i <= spanRows; ++i)
			{
				ty = (short)((sideYToCheck - TILE_SIZE * i)/TILE_SIZE);
				
				for (j = 0; j < tlMXW; ++j)
				{
					tx = (short)((spriteHit.x + TILE_SIZE * j)/TILE_SIZE);
					
					if (tx < world.tileCols && ty < world.tileRows && tx >= 0 && ty >= 0)
					{
						tableEntry = world.collisionB[ty][tx];
					}
							
					byte usedByte = lowByte(tableEntry); 
					if (usedByte < 15)
					{
						if (checkColY == false && ((usedByte & 0x01) == 0x01))
						{
							//touching floor
							checkColY = true;
							this.downHit.x = TILE_SIZE * tx;
							// downHit holds the top-left corner of the floor cell.
							this.downHit.y = TILE_SIZE * ty;
							sideHit |= 0x01;
							}
					}
					
					if (checkDown == false && this.hitType == 0)
					{
						byte newtype = highByte(tableEntry);
						if (newtype > 0 && 
						((mode == 0 && (!(newtype == 7)   &&
								!(newtype == 2)   && 
								newtype <= 11)) 
							|| (mode == 1 && (GameScreen3.level == 5 || 
												   (GameScreen3.level != 5 && 
												   (newtype == 7 ||
													newtype == 2)))) ))
						{
							this.hitType = newtype;
						}

						if (this.hitType > 0)
						{
							this.tileHit.x = TILE_SIZE * tx;
							this.tileHit.y = TILE_SIZE * ty;
							this.tileHit.width = TILE_SIZE;
							this.tileHit.height = TILE_SIZE;
							checkDown = true;
						}
					}
					
					if (checkColY == true && checkDown == true)
					{
						return sideHit;
					}
				}
				}
			
			
			}

		// Reached when the scans end without finding a floor and type pair; holds whatever wall
		// bits were set.
		return sideHit;
	}
	
	/**
	 * Draws the tiles in view, shifted by the scroll position; a positive scroll value counts as
	 * 0.
	 */
	public void drawTiles(Painter painter)
	{
		int sx = 0;
		int sy = 0;
		int u = 0; 
		int v = 0;
		
		final short TILE_SIZE = 23;
		int x = GameScreen3.scrollX;
        int y = GameScreen3.scrollY;
        
        int xOffset;
        if (x > 0)
        {
            xOffset = 0;
            x = 0;
        }
        else
        {
            xOffset = x;
        }
        
        int yOffset;
        if (y > 0)
        {
            yOffset = 0;
            y = 0;
        }
        else
        {
            yOffset = y;
        }
		
	        // Visible cell range with one spare cell on each side, clamped at 0 here and at the
	        // grid size in the loops. Example: scroll x -50 and a screen width of 240 give columns
	        // 50/23 - 1 = 1 to 290/23 + 1 = 13.
	        int xl = Math.abs(x)/TILE_SIZE - 1;
	        int yl = Math.abs(y)/TILE_SIZE - 1;
	        
	        int maxX = (Math.abs(x) + MenuScreen.screenWidth)/TILE_SIZE + 1;
	        int maxY = (Math.abs(y) + MenuScreen.screenHeight)/TILE_SIZE + 1;
	        
	        if (yl < 0)
	        {
	        	yl = 0;
	        	}
	        
	        if (xl < 0)
	        {
	        	xl = 0;
	        	}
	        
			// drawing starts only once a tile has been found
			boolean loaded = false;
			
			final int imgW = GameScreen3.background.getWidth();
			// Tiles per tileset row; index 13 with 10 per row gives source 69, 23.
			final int tilesW = imgW/TILE_SIZE;
			
			for (int i = xl; i <= maxX && i < world.tileCols; ++i)
			{
				for (int j = yl; j <= maxY && j < world.tileRows; ++j)
				{
					// tileIndices holds 1-based tileset indices, and 0 marks an empty cell.
					int tableIdx = (world.tileIndices[j][i] - 1);
					
					// Empty cells leave sx, sy, u and v as they were, so once loaded is set they
					// draw the region and position of the last non-empty cell.
					if (tableIdx >= 0)
					{
						sx = (tableIdx % tilesW)*TILE_SIZE;
						sy = (tableIdx / tilesW)*TILE_SIZE;
						u = (i*TILE_SIZE) + xOffset;
						v = (j*TILE_SIZE) + yOffset;
						}
					
					loaded = (tableIdx >= 0 && loaded == false ? true : loaded);
					if (loaded)
					{
						// Levels 3 and 4 pass 0 instead of 1 as the last argument of
						// drawImageRegion.
						if (GameScreen3.level != 3 
							&& GameScreen3.level != 4)
						{
							painter.drawImageRegion(GameScreen3.background, u, v, sx, sy, TILE_SIZE, TILE_SIZE, 0, 1);
						}
						else
						{
							painter.drawImageRegion(GameScreen3.background, u, v, sx, sy, TILE_SIZE, TILE_SIZE, 0, 0);
							} 
						}
					}
				}	
		}
	
	/**
	 * Fills world from the resource for levelID and sets the map size; both grids are created
	 * fresh at the dimensions read.
	 */
	public void loadLevel(int levelID)
	{	
		// Stream layout: short columns, short rows, int mode, then rows*columns shorts for
		// tileIndices and the same count for collisionB. Both grids are row-major.
		DataInputStream input = ResourceManager.openStream(levelID);
		this.tileCols = (int)this.reader.readSafeShort(input);
		this.tileRows = (int)this.reader.readSafeShort(input);
		this.levelMode = this.reader.readSafeInt(input);
		
		// drawTiles and checkCollision bound their cells by world's copies of these counts.
		world.tileCols = this.tileCols;
		world.tileRows = this.tileRows;
		TileWorld.mapPixelWidth = (short)(world.tileCols * 23);
		TileWorld.mapPixelHeight = (short)(world.tileRows * 23);
		
		world.tileIndices = 
        		new short[tileRows][tileCols];
		
		world.collisionB = 
        		new short[tileRows][tileCols];

		int m = 0;
		int n = 0;
		int length = (this.tileRows * this.tileCols);

		short hi = 0;
		
			// m and n walk the grid row by row: with 3 columns, the fourth value lands at row 1,
			// column 0.
			for (int i = 0; i < length; ++i)
			{
				world.tileIndices[m][n] = this.reader.readSafeShort(input);
				if (world.tileIndices[m][n] > hi)
				{
					hi = world.tileIndices[m][n];
					}
		
				++n;
				if (n >= this.tileCols)
				{
					++m;
					n = 0;
				}
			}
			
			m = 0;
			n = 0;
			
			// The collision grid follows directly in the stream and is read in the same order.
			for (int i = 0; i < length; ++i)
			{
				world.collisionB[m][n] = this.reader.readSafeShort(input);
				++n;
				if (n >= this.tileCols)
				{
					++m;
					n = 0;
				}
			}
		
	}
}
