/*
 * A mutable rectangle with public int fields, all zero until set assigns them.
 */
package unnamed;

public class Rect2 {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect2() {
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.height = 0;
	}
	
	public void set(int x, int y, int width, int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;		
	}

}
