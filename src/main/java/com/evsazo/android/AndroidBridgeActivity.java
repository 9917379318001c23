/*
 * Runs a MIDlet-style game inside an Android activity. The constructor registers the activity with
 * AndroidDisplay. onCreate builds the AndroidBridgeView, merges the descriptor properties from two
 * asset files, creates the class named in MIDlet-1 by reflection and hands it those properties.
 * onPause, onResume and onDestroy forward to pauseApp, startApp and destroyApp on that instance.
 * The view reads the canvas that setCanvas stores, and release clears the static state held in
 * AndroidDisplay.
 */
package com.evsazo.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.AndroidDisplay;
import unnamed.GameCanvas;
import unnamed.MediaManager;
import unnamed.MidletApplication;
import unnamed.ScreenManager;

public abstract class AndroidBridgeActivity extends Activity {

    protected GameCanvas canvas;
    protected MidletApplication midlet;
    protected View view;

    public AndroidBridgeActivity() {
        AndroidDisplay.attach(this);
    }

    /**
     * Reads MANIFEST.MF first and javaDistrib.jad second, so for a key found in both files the
     * value from javaDistrib.jad wins. A missing file ends in a RuntimeException.
     */
    public static Map readDescriptor() {
        Map map = readProperties("MANIFEST.MF");
        map.putAll(readProperties("javaDistrib.jad"));
        return map;
    }

    /**
     * Parses each line as key and value split at the first colon. "MIDlet-1: Game, /i.png, a.Main"
     * gives key "MIDlet-1" and value "Game, /i.png, a.Main". Lines with no colon are skipped, and
     * a later duplicate key replaces an earlier one.
     */
    private static Map readProperties(String file) {
        Map map = new HashMap();
        InputStream inputstream = null;
        byte bytes[] = null;
        try {
            // Assets are reached through AndroidDisplay.getActivity(), so setActivity must have
            // run before this.
            inputstream = AndroidDisplay.getActivity().getAssets().open(file);
            bytes = readAll(inputstream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to open file " + file);
        }
        // A failure while closing is ignored, because the bytes have already been read.
        try {
            inputstream.close();
        } catch (IOException _ex) {
        }
        // trim also strips the '\r' that is left at the end of each line when a file uses CRLF
        // line endings.
        for (String line : new String(bytes).split("\n")) {
            int i = line.indexOf(':');
            if (i != -1) {
                String key = line.substring(0, i).trim();
                String value = line.substring(i + 1).trim();
                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * Copies the stream one byte at a time until read returns -1, and leaves the stream open. Any
     * exception makes it return null. available() only sizes the buffer; when it reports 0 or
     * less, the buffer starts at 1024.
     */
    public static byte[] readAll(InputStream inputstream) {
        try {
            if (!(inputstream instanceof ByteArrayInputStream)) {
                // Buffering keeps the per-byte reads from reaching the underlying stream one call
                // at a time; a ByteArrayInputStream is already in memory.
                inputstream = new BufferedInputStream(inputstream);
            }
            int i = inputstream.available();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(i <= 0 ? 1024 : i);
            int j;
            while ((j = inputstream.read()) != -1) {
                bytearrayoutputstream.write(j);
            }
            return bytearrayoutputstream.toByteArray();
        } catch (Exception _ex) {
            return null;
        }
    }

    /**
     * The order matters here: the view's callback is removed through the holder still stored in
     * AndroidDisplay, before setSurfaceHolder(null) clears it.
     */
    protected void release() {
        MediaManager.clearCache();
        ScreenManager.getInstance(midlet).setHost(null);
        if (view != null) {
            ((AndroidBridgeView) view).setCanvas(null);
            ((AndroidBridgeView) view).setActivity(null);
            SurfaceHolder surfaceholder = AndroidDisplay.getSurfaceHolder();
            if (surfaceholder != null) {
                surfaceholder.removeCallback((android.view.SurfaceHolder.Callback) view);
            }
        }
        midlet = null;
        canvas = null;
        view = null;
        AndroidDisplay.setActivity(null);
        AndroidDisplay.setView(null);
        AndroidDisplay.setSurfaceHolder(null);
        AndroidDisplay.release();
    }

    /**
     * Called from onDestroy after destroyApp(true) and before release.
     */
    protected abstract void shutdownGame();

    public void setCanvas(GameCanvas gamecanvas) {
        canvas = gamecanvas;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before readDescriptor, because readProperties opens assets through
        // AndroidDisplay.getActivity().
        AndroidDisplay.setActivity(this);
        view = new AndroidBridgeView(this);
        AndroidDisplay.setView(view);
        Map map = readDescriptor();
        String s = (String) map.get("MIDlet-1");
        // Takes the third comma-separated field, trimmed, as the class name;
        // "Game, /i.png, a.Main" gives "a.Main". A missing MIDlet-1 entry throws
        // NullPointerException.
        s = s.substring(s.indexOf(":") + 1);
        s = s.split(",")[2].trim();
        try {
            // The class needs an accessible no-argument constructor. Any failure, including a
            // failed cast, becomes a RuntimeException that names the class.
            midlet = (MidletApplication) Class.forName(s).newInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new RuntimeException("Unable to create an instance of MIDlet class " + s);
        }
        midlet.setProperties(map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // midlet is still null when onCreate threw before creating it, and in that case no
        // teardown runs.
        if (midlet != null) {
            midlet.destroyApp(true);
            shutdownGame();
            release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        midlet.pauseApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        midlet.startApp();
    }

    public GameCanvas getCanvas() {
        return canvas;
    }

    public void requestFullScreen() {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
