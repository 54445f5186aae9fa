/*
 * Renders a 1024x768 on-screen keyboard through OverlayPanel and turns taps on its keys into SDL
 * key events or printable characters for the native side. Native code calls nativeInit once, then
 * polls nativeTakePixelsIfDirty for frames and forwards pointer input through nativeDispatchTouch
 * and nativeUpdateCursor. Each click goes to handleCharKeyPress or handleKeyPress, which read the
 * shared Shift, Ctrl and Alt state and echo the press in the typed-text line. Ctrl and Alt stay
 * held on the SDL side from their arming tap until the next key press or a second tap.
 */
package de.ixdara.questshock;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.libsdl.app.SDLActivity;

// On-screen keyboard panel: a title bar with a Close button, a line showing
// what has been typed, and rows of keys forwarded to SDL or the native side.
public class KeyboardOverlay extends OverlayPanel {

    /**
     * Single panel behind the static entry points; until nativeInit runs, the other entry points
     * return null or do nothing.
     */
    private static KeyboardOverlay instance;

    /**
     * Panel size in pixels; OverlayPanel publishes width*height*4 RGBA bytes per frame, so
     * 1024x768 gives 3,145,728 bytes.
     */
    private static final int WIDTH = 1024;
    private static final int HEIGHT = 768;
    /**
     * Fixed heights of the title bar and typed-text line; the six key rows share what remains,
     * (768 - 90 - 100) / 6, about 96 px each.
     */
    private static final int TITLE_BAR_HEIGHT = 90;
    private static final int TYPED_TEXT_HEIGHT = 100;
    /**
     * The title label takes the remaining 1024 - 160 = 864 px through its weight of 1.
     */
    private static final int CLOSE_BUTTON_WIDTH = 160;

    /**
     * Control keys add a bracketed label such as [Tab] and Back trims one character. Its
     * initializer runs after buildContent, which never reads it.
     */
    private final StringBuilder typedText = new StringBuilder();
    /**
     * Assigned inside buildContent, so this field, the three buttons and charKeys must keep no
     * initializer: one would run after the superclass constructor and overwrite what buildContent
     * stored.
     */
    private TextView typedTextView;
    private Button shiftButton;
    private Button ctrlButton;
    private Button altButton;
    private List<CharKey> charKeys;

    // Modifier state - Shift toggles the key labels; Ctrl/Alt are armed with one
    // tap and released by a second tap or by the next key press.
    private boolean shiftActive = false;
    private boolean ctrlArmed = false;
    private boolean altArmed = false;

    private KeyboardOverlay(Activity activity) {
        super(activity, WIDTH, HEIGHT);
    }

    @Override
    protected int contentAlpha() {
        // Called from the superclass constructor, so it must not read this class's fields; 180 of
        // 255 is about 0.706.
        return 180; // roughly 70% opacity
    }

    // A typable key: its unshifted and shifted characters, plus the Android key
    // code sent instead of the character while Ctrl or Alt is armed.
    private static final class CharKey {
        final char base;
        final char shifted;
        final int androidKeyCode;
        /**
         * Set by addRow when the key is placed, so updateShiftVisual can relabel it.
         */
        Button button;

        CharKey(char base, char shifted, int androidKeyCode) {
            this.base = base;
            this.shifted = shifted;
            this.androidKeyCode = androidKeyCode;
        }
    }

    private static CharKey charKey(char base, char shifted, int androidKeyCode) {
        return new CharKey(base, shifted, androidKeyCode);
    }

    /**
     * The space key shows "Space" whatever the shift state; any other key shows one character,
     * e.g. '1' or '!' for the digit key.
     */
    private static String charKeyLabel(CharKey key, boolean shift) {
        if (key.base == ' ') {
            return "Space";
        }
        return String.valueOf(shift ? key.shifted : key.base);
    }

    @Override
    protected View buildContent() {
        charKeys = new ArrayList<>();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF202020);

        root.addView(buildTitleBar(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, TITLE_BAR_HEIGHT));

        typedTextView = new TextView(activity);
        typedTextView.setTextColor(0xFFFFFFFF);
        typedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        typedTextView.setBackgroundColor(0xFF303030);
        typedTextView.setPadding(20, 20, 20, 20);
        root.addView(typedTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, TYPED_TEXT_HEIGHT));

        // -- Function-key row --
        addRow(root, "Esc", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9",
                "F10", "F11", "F12", "Back");

        // -- Number row --
        addRow(root,
                charKey('`', '~', KeyEvent.KEYCODE_GRAVE),
                charKey('1', '!', KeyEvent.KEYCODE_1),
                charKey('2', '@', KeyEvent.KEYCODE_2),
                charKey('3', '#', KeyEvent.KEYCODE_3),
                charKey('4', '$', KeyEvent.KEYCODE_4),
                charKey('5', '%', KeyEvent.KEYCODE_5),
                charKey('6', '^', KeyEvent.KEYCODE_6),
                charKey('7', '&', KeyEvent.KEYCODE_7),
                charKey('8', '*', KeyEvent.KEYCODE_8),
                charKey('9', '(', KeyEvent.KEYCODE_9),
                charKey('0', ')', KeyEvent.KEYCODE_0),
                charKey('-', '_', KeyEvent.KEYCODE_MINUS),
                charKey('=', '+', KeyEvent.KEYCODE_EQUALS));

        // -- QWERTY row --
        addRow(root, "Tab",
                charKey('q', 'Q', KeyEvent.KEYCODE_Q),
                charKey('w', 'W', KeyEvent.KEYCODE_W),
                charKey('e', 'E', KeyEvent.KEYCODE_E),
                charKey('r', 'R', KeyEvent.KEYCODE_R),
                charKey('t', 'T', KeyEvent.KEYCODE_T),
                charKey('y', 'Y', KeyEvent.KEYCODE_Y),
                charKey('u', 'U', KeyEvent.KEYCODE_U),
                charKey('i', 'I', KeyEvent.KEYCODE_I),
                charKey('o', 'O', KeyEvent.KEYCODE_O),
                charKey('p', 'P', KeyEvent.KEYCODE_P),
                charKey('[', '{', KeyEvent.KEYCODE_LEFT_BRACKET),
                charKey(']', '}', KeyEvent.KEYCODE_RIGHT_BRACKET),
                charKey('\\', '|', KeyEvent.KEYCODE_BACKSLASH));

        // -- Home row (Ctrl takes the CapsLock slot) --
        addRow(root, "Ctrl",
                charKey('a', 'A', KeyEvent.KEYCODE_A),
                charKey('s', 'S', KeyEvent.KEYCODE_S),
                charKey('d', 'D', KeyEvent.KEYCODE_D),
                charKey('f', 'F', KeyEvent.KEYCODE_F),
                charKey('g', 'G', KeyEvent.KEYCODE_G),
                charKey('h', 'H', KeyEvent.KEYCODE_H),
                charKey('j', 'J', KeyEvent.KEYCODE_J),
                charKey('k', 'K', KeyEvent.KEYCODE_K),
                charKey('l', 'L', KeyEvent.KEYCODE_L),
                charKey(';', ':', KeyEvent.KEYCODE_SEMICOLON),
                charKey('\'', '"', KeyEvent.KEYCODE_APOSTROPHE),
                "Enter");

        // -- Bottom letter row, ending with the Up arrow --
        addRow(root, "Shift",
                charKey('z', 'Z', KeyEvent.KEYCODE_Z),
                charKey('x', 'X', KeyEvent.KEYCODE_X),
                charKey('c', 'C', KeyEvent.KEYCODE_C),
                charKey('v', 'V', KeyEvent.KEYCODE_V),
                charKey('b', 'B', KeyEvent.KEYCODE_B),
                charKey('n', 'N', KeyEvent.KEYCODE_N),
                charKey('m', 'M', KeyEvent.KEYCODE_M),
                charKey(',', '<', KeyEvent.KEYCODE_COMMA),
                charKey('.', '>', KeyEvent.KEYCODE_PERIOD),
                charKey('/', '?', KeyEvent.KEYCODE_SLASH),
                "Up");

        // -- Bottom row: Alt, space bar and the remaining arrows --
        addRow(root, "Alt",
                charKey(' ', ' ', KeyEvent.KEYCODE_SPACE),
                "Left",
                "Down",
                "Right");

        return root;
    }

    private LinearLayout buildTitleBar() {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFF3A3A3A);

        TextView label = new TextView(activity);
        label.setText("Keyboard  -  drag here to move");
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(24, 0, 0, 0);
        bar.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> handleKeyPress("Close"));
        // Synthetic touches from dispatchTouch arrive as DOWN and UP events; this listener turns
        // the UP into performClick, which runs the click listener set just above.
        close.setOnTouchListener(CLICK_ON_TOUCH_UP);
        bar.addView(close, new LinearLayout.LayoutParams(CLOSE_BUTTON_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT));

        return bar;
    }

    // Adds a horizontal row of keys weighted by keyWeight(). Each item is either a
    // CharKey (a real typable key) or a plain String label (a modifier or a
    // special control key - handleKeyPress dispatches on it).
    private void addRow(LinearLayout root, Object... keys) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);

        // Items must be CharKey or String; anything else fails the String cast below.
        for (Object item : keys) {
            float weight = 1f;
            Button button = new Button(activity);
            button.setOnTouchListener(CLICK_ON_TOUCH_UP);

            if (item instanceof CharKey) {
                CharKey key = (CharKey) item;
                key.button = button;
                button.setText(charKeyLabel(key, shiftActive));
                button.setOnClickListener(v -> handleCharKeyPress(key));
                charKeys.add(key);
                // In the bottom row Alt 1.5 + space 4 + three arrows 3 = 8.5 units, so the space
                // bar gets about 4/8.5 x 1024 = 482 px.
                if (key.base == ' ') {
                    weight = 4f; // spacebar spans several key-widths, like a real keyboard
                }
            } else {
                String label = (String) item;
                button.setText(label);
                button.setOnClickListener(v -> handleKeyPress(label));
                weight = keyWeight(label);
                // Modifier buttons are kept so their labels can show the active state.
                if (label.equals("Shift")) {
                    shiftButton = button;
                } else if (label.equals("Ctrl")) {
                    ctrlButton = button;
                } else if (label.equals("Alt")) {
                    altButton = button;
                }
            }

            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
        }

        // Height 0 with weight 1 gives each row an equal share of the height left under the title
        // bar and typed-text line.
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    // Utility keys (Back, Esc, Enter, Tab, Shift, Ctrl, Alt) are a little wider
    // than a plain letter/digit key.
    private static float keyWeight(String label) {
        switch (label) {
            case "Back":
            case "Esc":
            case "Enter":
            case "Tab":
            case "Shift":
            case "Ctrl":
            case "Alt":
                return 1.5f;
            default:
                return 1f;
        }
    }

    /**
     * Every label handleKeyPress passes here, once Close, Shift, Ctrl and Alt are filtered out, is
     * a named case or F1..F12; any other label throws.
     */
    private static int controlKeyCode(String label) {
        switch (label) {
            case "Back":
                return KeyEvent.KEYCODE_DEL; // Backspace
            case "Esc":
                return KeyEvent.KEYCODE_ESCAPE;
            case "Enter":
                return KeyEvent.KEYCODE_ENTER;
            case "Tab":
                return KeyEvent.KEYCODE_TAB;
            case "Up":
                return KeyEvent.KEYCODE_DPAD_UP;
            case "Down":
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case "Left":
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case "Right":
                return KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        if (label.charAt(0) == 'F') {
            int n = Integer.parseInt(label.substring(1));
            // Example: "F10" gives KEYCODE_F1 + 9, which is KEYCODE_F10.
            return KeyEvent.KEYCODE_F1 + (n - 1); // KEYCODE_F1 through KEYCODE_F12, contiguous in the SDK
        }
        throw new IllegalArgumentException("no keycode for " + label);
    }

    /**
     * Close goes to the native side, Shift, Ctrl and Alt only change modifier state, and every
     * other label is sent to SDL as an immediate down/up pair and echoed.
     */
    private void handleKeyPress(String label) {
        if (label.equals("Close")) {
            nativeRequestClose();
        } else if (label.equals("Shift")) {
            shiftActive = !shiftActive;
            updateShiftVisual();
        } else if (label.equals("Ctrl") || label.equals("Alt")) {
            toggleModifier(label);
        } else {
            int keyCode = controlKeyCode(label);
            SDLActivity.onNativeKeyDown(keyCode);
            SDLActivity.onNativeKeyUp(keyCode);
            // Released after the key's down/up, so Ctrl then Esc arrives as Ctrl down, Esc down,
            // Esc up, Ctrl up.
            releaseArmedModifiers();
            // Back trims the echo by one character, not one key: after "ab[Tab]" it leaves
            // "ab[Tab".
            if (label.equals("Back")) {
                if (typedText.length() > 0) {
                    typedText.setLength(typedText.length() - 1);
                }
            } else {
                typedText.append('[').append(label).append(']');
            }
            typedTextView.setText(typedText.toString());
        }
    }

    /**
     * Shift only picks which character is used; no Shift key event is sent, and Shift stays on
     * after the press.
     */
    private void handleCharKeyPress(CharKey key) {
        char c = shiftActive ? key.shifted : key.base;
        // With a modifier armed the key goes to SDL by key code so it combines with the held Ctrl
        // or Alt; otherwise the character goes to the native side.
        if (ctrlArmed || altArmed) {
            SDLActivity.onNativeKeyDown(key.androidKeyCode);
            SDLActivity.onNativeKeyUp(key.androidKeyCode);
            releaseArmedModifiers();
        } else {
            commitPrintableChar(c);
        }
        // The echo gets the character in both branches, so Ctrl+c still shows as c.
        typedText.append(c);
        typedTextView.setText(typedText.toString());
    }

    /**
     * The arming tap sends key-down and shows [Ctrl] or [Alt]; the second tap sends key-up and
     * restores the label. Any label other than "Ctrl" is treated as Alt.
     */
    private void toggleModifier(String label) {
        boolean isCtrl = label.equals("Ctrl");
        Button button = isCtrl ? ctrlButton : altButton;
        int keyCode = isCtrl ? KeyEvent.KEYCODE_CTRL_LEFT : KeyEvent.KEYCODE_ALT_LEFT;
        boolean nowActive = !(isCtrl ? ctrlArmed : altArmed);
        if (isCtrl) {
            ctrlArmed = nowActive;
        } else {
            altArmed = nowActive;
        }
        if (nowActive) {
            SDLActivity.onNativeKeyDown(keyCode);
        } else {
            SDLActivity.onNativeKeyUp(keyCode);
        }
        button.setText(nowActive ? "[" + label + "]" : label);
    }

    /**
     * Sends key-up only for armed modifiers, so with none armed it sends nothing; if both are
     * armed both are released.
     */
    private void releaseArmedModifiers() {
        if (ctrlArmed) {
            SDLActivity.onNativeKeyUp(KeyEvent.KEYCODE_CTRL_LEFT);
            ctrlArmed = false;
            ctrlButton.setText("Ctrl");
        }
        if (altArmed) {
            SDLActivity.onNativeKeyUp(KeyEvent.KEYCODE_ALT_LEFT);
            altArmed = false;
            altButton.setText("Alt");
        }
    }

    /**
     * Relabels Shift and every key in charKeys to match shiftActive; the space key keeps its fixed
     * label.
     */
    private void updateShiftVisual() {
        shiftButton.setText(shiftActive ? "[Shift]" : "Shift");
        for (CharKey key : charKeys) {
            key.button.setText(charKeyLabel(key, shiftActive));
        }
    }

    private static void commitPrintableChar(char c) {
        nativeSendPrintableChar(c);
    }

    // -- JNI entry points --

    public static void nativeInit(Activity activity) {
        // Later calls keep the existing instance, even when given another activity.
        if (instance == null) {
            instance = new KeyboardOverlay(activity);
        }
    }

    /**
     * Null before nativeInit and whenever nothing was published since the last call.
     */
    public static byte[] nativeTakePixelsIfDirty() {
        return instance == null ? null : instance.takePixelsIfDirty();
    }

    /**
     * u and v are fractions of the panel; OverlayPanel scales them, so (0.5, 0.5) lands at pixel
     * (512, 384), later, on the UI thread.
     */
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

    private static native void nativeSendPrintableChar(char c);

    private static native void nativeRequestClose();
}
