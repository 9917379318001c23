/*
 * Holds a global frame rate, 60 by default, and a pause flag as static fields. Its instance
 * methods have empty bodies.
 */
package unnamed;

public class Config {
    public static int frameRate = 60;
    public static boolean paused = false;
    
    public void setLevel(byte level) {
    }

    public void update() {
    }

    public void setSpeed(int speed) {
    }
}
