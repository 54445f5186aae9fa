// Stand-in for SDL's Android Java class: the native SDL library it drives does not run here.
// It shows the game's surface and writes each key event that would reach the engine to the log.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class SDLActivity extends Activity {
    private static final String TAG = "SDL";

    public static boolean mBrokenLibraries;

    // The stand-in loads none of these; the game's own "main" is loaded by the subclass.
    protected String[] getLibraries() {
        return new String[0];
    }

    protected SDLSurface createSDLSurface(Context context) {
        return new SDLSurface(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No library failed to load.
        mBrokenLibraries = false;
        setContentView(createSDLSurface(this));
    }

    public static void onNativeKeyDown(int keycode) {
        Log.i(TAG, "key down " + keycode);
    }

    public static void onNativeKeyUp(int keycode) {
        Log.i(TAG, "key up " + keycode);
    }
}
