/*
 * Drives a live game session from a text script and saves chosen frames as PNG files. run() reads
 * the script path and output folder from system properties, starts a GameHost and waits for its
 * first frame, then feeds each parsed line to the host as a wait, touch, key, lifecycle or
 * screenshot step. Screenshots read the last frame the ShadowBitmapSurfaceView holder posted. A
 * restart swaps in a fresh host, so later commands and the final stop act on the newest one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game on GameHost and plays the script named by -Dscript (frames go to -Dout, default
 * target/frames), from the first frame on. One command a line, # starts a comment:
 * wait MS | tap X Y | drag X1 Y1 X2 Y2 | press X Y | release X Y | key back|up|down|left|right|fire|CODE |
 * background | foreground | restart | shot NAME
 * Run through surefire with -Dtest=ScriptRunner, or through main().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.QUALIFIERS, shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptRunner {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("give the script file with -Dscript=FILE");
        }
        // Every shot file is written into this folder, which is created first along with any
        // missing parent folders.
        File out = new File(System.getProperty("out", "target/frames"));
        out.mkdirs();
        GameHost host = start();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(script));
            String line;
            while ((line = reader.readLine()) != null) {
                // Strips a trailing # comment, then splits on runs of whitespace, so "tap 10 20 #
                // hi" becomes [tap, 10, 20]; a blank or comment-only line splits to one empty word
                // and is skipped below.
                String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
                if (w[0].isEmpty()) {
                    continue;
                }
                // A command given too few words throws ArrayIndexOutOfBoundsException, and a
                // non-numeric argument throws NumberFormatException, ending the run with the host
                // stopped by the finally block.
                switch (w[0]) {
                    case "wait": host.waitMs(Long.parseLong(w[1])); break;
                    case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "drag": host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                            Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
                    case "press": host.touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "release": host.touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                    case "key": host.key(keyCode(w[1])); break;
                    case "background": host.background(); break;
                    case "foreground": host.foreground(); break;
                    // The old host is stopped before the new one starts, and the reassignment
                    // makes the finally block stop the replacement.
                    case "restart": host.stop(); host = start(); break;
                    case "shot": shot(host, new File(out, w[1] + ".png")); break;
                    default: throw new IllegalArgumentException("unknown command: " + line);
                }
            }
            reader.close();
        } finally {
            host.stop();
        }
    }

    /** Starts the launcher activity and waits for its first frame. */
    private static GameHost start() {
        GameHost host = GameHost.start();
        // The holder's frame count rising above zero marks the first posted frame; the wait allows
        // up to 60 seconds.
        host.waitUntil(() -> host.holder.getFrameCount() > 0, 60000);
        return host;
    }

    private static int keyCode(String name) {
        switch (name) {
            case "back": return KeyEvent.KEYCODE_BACK;
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
            // Any other name is read as a raw Android key code, so "66" sends code 66 and an
            // unknown word throws NumberFormatException.
            default: return Integer.parseInt(name);
        }
    }

    private static void shot(GameHost host, File file) throws Exception {
        Bitmap frame = host.holder.getFrame();
        if (frame == null) {
            throw new IllegalStateException("no frame has reached the surface yet");
        }
        OutputStream stream = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 does not change the output.
        frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("saved " + file);
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("script", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("out", args[1]);
        }
        // Running through JUnitCore keeps the Robolectric runner in charge of the Android
        // environment; each failure trace is printed, and the exit code is 0 only when every test
        // passed.
        Result result = new JUnitCore().run(ScriptRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
