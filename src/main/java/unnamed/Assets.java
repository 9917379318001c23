/*
 * Thin static entry points that turn either an open stream with a type string or a named source
 * into a Player through MediaManager.
 */
package unnamed;

import java.io.InputStream;

public class Assets {

    private Assets() {
    }
    public static Player openFont(InputStream stream, String type){
        return MediaManager.createFromStream(stream, type);
    }
    public static Player loadFont(String name){
        return MediaManager.createSource(name);
    }
}
