// Stand-in for SDL's Android Java class: where SDL would start the game's main loop on a
// surface change, this writes that start, with the size, to the log, on every change.
package org.libsdl.app;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SDL";

    public SDLSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "SDL main loop started on a " + width + "x" + height + " surface");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
