/*
 * Renders a 512x256 panel holding one centred Keyboard button, whose tap asks the native side to
 * show the keyboard. Native code calls nativeInit once, then polls frames and forwards touches and
 * cursor moves through the static entry points, as KeyboardOverlay does.
 */
package de.ixdara.questshock;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class MenuOverlay extends OverlayPanel {

    private static MenuOverlay instance;

    private static final int WIDTH = 512;
    private static final int HEIGHT = 256;

    private MenuOverlay(Activity activity) {
        super(activity, WIDTH, HEIGHT);
    }

    @Override
    protected View buildContent() {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xFF202020);

        Button keyboardButton = new Button(activity);
        keyboardButton.setText("Keyboard");
        keyboardButton.setOnClickListener(v -> nativeShowKeyboard());
        keyboardButton.setOnTouchListener(CLICK_ON_TOUCH_UP);
        // 300x100 centred in 512x256 leaves 106 px on each side and 78 px above and below.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 100);
        lp.gravity = Gravity.CENTER;
        root.addView(keyboardButton, lp);

        return root;
    }

    /**
     * Later calls keep the first instance, whatever activity they pass.
     */
    public static void nativeInit(Activity activity) {
        if (instance == null) {
            instance = new MenuOverlay(activity);
        }
    }

    public static byte[] nativeTakePixelsIfDirty() {
        return instance == null ? null : instance.takePixelsIfDirty();
    }

    public static void nativeDispatchTouch(float u, float v, boolean down) {
        if (instance != null) {
            instance.dispatchTouch(u, v, down);
        }
    }

    public static void nativeUpdateCursor(float u, float v, boolean visible) {
        if (instance != null) {
            instance.dispatchUpdateCursor(u, v, visible);
        }
    }

    /**
     * Triggered only by the Keyboard button's click.
     */
    private static native void nativeShowKeyboard();
}
