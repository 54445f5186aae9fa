package de.ixdara.questshock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;

// -----------------------------------------------------------------------------
// Shared plumbing for overlay panels: lays out a view tree off-screen, feeds it
// synthetic touches, and renders it plus a cursor into RGBA pixels that the
// native side polls for.
// -----------------------------------------------------------------------------
abstract class OverlayPanel {

    private static final float CURSOR_RADIUS = 10f;

    // Presses the view on DOWN, clicks it on UP and releases it on CANCEL,
    // consuming every event.
    protected static final View.OnTouchListener CLICK_ON_TOUCH_UP = (v, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                v.performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                break;
        }
        // Returning true claims the gesture, so the matching UP is delivered to this same view.
        return true;
    };

    protected final Activity activity;
    private final int width;
    private final int height;

    private final View root;

    private final Bitmap contentBitmap;
    private final Canvas contentCanvas;

    private final Bitmap bitmap;
    private final Canvas canvas;

    private final Paint cursorPaint;
    private final Paint contentAlphaPaint;

    private final Object pixelLock = new Object();
    /**
     * Null means no unread frame. It is read and written only under pixelLock.
     */
    private byte[] pendingPixels;

    // Cursor state, updated on the UI thread.
    private boolean cursorVisible = false;
    private float cursorX = 0f;
    private float cursorY = 0f;

    protected OverlayPanel(Activity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;

        // EXACTLY specs make the tree fill precisely width × height. That matches the bitmaps, so
        // touch coordinates scaled from u/v land on the drawn views.
        root = buildContent();
        root.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);

        contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        contentCanvas = new Canvas(contentBitmap);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        cursorPaint = new Paint();
        cursorPaint.setColor(0xFFFFFFFF);
        cursorPaint.setAntiAlias(true);

        contentAlphaPaint = new Paint();
        contentAlphaPaint.setAlpha(contentAlpha());

        // Runs compositeAndPublish, so both Paints and the bitmaps must already exist at this
        // point.
        redrawContent(); // publish the first frame
    }

    // Alpha applied to the whole content as one composited layer (via
    // contentAlphaPaint above). 255 (opaque) by default.
    protected int contentAlpha() {
        return 255;
    }

    // Returns the latest published RGBA snapshot and clears it in one step
    // (under the same lock compositeAndPublish() takes), or null if nothing
    // has been published since the last call.
    protected final byte[] takePixelsIfDirty() {
        synchronized (pixelLock) {
            byte[] result = pendingPixels;
            pendingPixels = null;
            return result;
        }
    }

    // Callable from any thread; replays the touch on the UI thread.
    protected final void dispatchTouch(final float u, final float v, final boolean down) {
        activity.runOnUiThread(() -> handleTouch(u, v, down));
    }

    // Callable from any thread; moves or hides the cursor on the UI thread.
    protected final void dispatchUpdateCursor(final float u, final float v, final boolean visible) {
        activity.runOnUiThread(() -> updateCursor(u, v, visible));
    }

    // -- Run on the UI thread --

    private void updateCursor(float u, float v, boolean visible) {
        // u and v are fractions of the panel. For example, u = 0.5 on a 1024-wide panel gives x =
        // 512.
        float px = u * width;
        float py = v * height;
        // Skips work when nothing changed, since each publish allocates and copies width × height
        // × 4 bytes (3,145,728 for 1024 × 768).
        if (visible == cursorVisible && px == cursorX && py == cursorY) {
            return;
        }
        cursorVisible = visible;
        cursorX = px;
        cursorY = py;
        compositeAndPublish();
    }

    private void handleTouch(float u, float v, boolean down) {
        float px = u * width;
        float py = v * height;
        long time = SystemClock.uptimeMillis();
        // Each call is a lone DOWN or UP with no MOVE events in between, so a press cannot slide
        // onto another view.
        int action = down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
        MotionEvent event = MotionEvent.obtain(time, time, action, px, py, 0);
        try {
            root.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
        // Redrawn after every touch so that pressed states and any label changes reach the next
        // frame.
        redrawContent();
    }

    protected final void redrawContent() {
        contentCanvas.drawColor(0xFF202020); // opaque base - alpha is applied as one layer when composited below
        root.draw(contentCanvas);
        compositeAndPublish();
    }

    // Draws the content bitmap with contentAlpha, then the cursor (unaffected
    // by contentAlpha), and publishes the resulting RGBA pixels.
    private void compositeAndPublish() {
        // Drawing with partial alpha blends onto whatever is already in the bitmap. Clearing first
        // keeps frames from accumulating on top of each other.
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas.drawBitmap(contentBitmap, 0, 0, contentAlphaPaint);
        if (cursorVisible) {
            canvas.drawCircle(cursorX, cursorY, CURSOR_RADIUS, cursorPaint);
        }

        // A fresh array each time, so an array already handed out by takePixelsIfDirty is never
        // overwritten.
        byte[] result = new byte[width * height * 4];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(result));
        synchronized (pixelLock) {
            // Replaces any unread frame. Only the latest frame is kept.
            pendingPixels = result;
        }
    }

    // Builds the panel's view tree. Called once from OverlayPanel's constructor,
    // before the subclass's own field initializers have run.
    protected abstract View buildContent();
}
