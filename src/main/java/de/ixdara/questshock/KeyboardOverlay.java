package de.ixdara.questshock;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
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
     * Single panel shared by the JNI entry points. It is created by the first nativeInit call;
     * until then those entry points do nothing or return null.
     */
    private static KeyboardOverlay instance;

    private static final int WIDTH = 1024;
    private static final int HEIGHT = 768;
    private static final int TITLE_BAR_HEIGHT = 90;
    private static final int TYPED_TEXT_HEIGHT = 100;
    private static final int CLOSE_BUTTON_WIDTH = 160;

    /**
     * This field is initialized only after OverlayPanel's constructor has returned, so
     * buildContent() must not touch it. It holds only the on-panel echo of key presses.
     */
    private final StringBuilder typedText = new StringBuilder();
    /**
     * These fields are assigned inside buildContent(), which runs during the super constructor.
     * They must stay without initializers, because an initializer would run afterwards and
     * overwrite them.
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
        // 180 / 255 ≈ 0.71.
        return 180; // roughly 70% opacity
    }

    // A typable key: its unshifted and shifted characters, plus the Android key
    // code sent instead of the character while Ctrl or Alt is armed.
    private static final class CharKey {
        final char base;
        final char shifted;
        final int androidKeyCode;
        /**
         * Set by addRow. updateShiftVisual relabels through it.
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
     * The space key reads "Space" whether or not Shift is on.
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
                charKey('`', '~', 68),
                charKey('1', '!', 8),
                charKey('2', '@', 9),
                charKey('3', '#', 10),
                charKey('4', '$', 11),
                charKey('5', '%', 12),
                charKey('6', '^', 13),
                charKey('7', '&', 14),
                charKey('8', '*', 15),
                charKey('9', '(', 16),
                charKey('0', ')', 7),
                charKey('-', '_', 69),
                charKey('=', '+', 70));

        // -- QWERTY row --
        addRow(root, "Tab",
                charKey('q', 'Q', 45),
                charKey('w', 'W', 51),
                charKey('e', 'E', 33),
                charKey('r', 'R', 46),
                charKey('t', 'T', 48),
                charKey('y', 'Y', 53),
                charKey('u', 'U', 49),
                charKey('i', 'I', 37),
                charKey('o', 'O', 43),
                charKey('p', 'P', 44),
                charKey('[', '{', 71),
                charKey(']', '}', 72),
                charKey('\\', '|', 73));

        // -- Home row (Ctrl takes the CapsLock slot) --
        addRow(root, "Ctrl",
                charKey('a', 'A', 29),
                charKey('s', 'S', 47),
                charKey('d', 'D', 32),
                charKey('f', 'F', 34),
                charKey('g', 'G', 35),
                charKey('h', 'H', 36),
                charKey('j', 'J', 38),
                charKey('k', 'K', 39),
                charKey('l', 'L', 40),
                charKey(';', ':', 74),
                charKey('\'', '"', 75),
                "Enter");

        // -- Bottom letter row, ending with the Up arrow --
        addRow(root, "Shift",
                charKey('z', 'Z', 54),
                charKey('x', 'X', 52),
                charKey('c', 'C', 31),
                charKey('v', 'V', 50),
                charKey('b', 'B', 30),
                charKey('n', 'N', 42),
                charKey('m', 'M', 41),
                charKey(',', '<', 55),
                charKey('.', '>', 56),
                charKey('/', '?', 76),
                "Up");

        // -- Bottom row: Alt, space bar and the remaining arrows --
        addRow(root, "Alt",
                charKey(' ', ' ', 62), // Space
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
        // Close goes through handleKeyPress so that it reaches nativeRequestClose rather than
        // controlKeyCode, which would throw on it.
        close.setOnClickListener(v -> handleKeyPress("Close"));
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

        for (Object item : keys) {
            float weight = 1f;
            Button button = new Button(activity);
            // Without this listener, a synthetic DOWN/UP pair from OverlayPanel would not reliably
            // produce a click.
            button.setOnTouchListener(CLICK_ON_TOUCH_UP);

            if (item instanceof CharKey) {
                CharKey key = (CharKey) item;
                key.button = button;
                // Built during the super constructor, when shiftActive is still false, so keys
                // start unshifted.
                button.setText(charKeyLabel(key, shiftActive));
                button.setOnClickListener(v -> handleCharKeyPress(key));
                // Registered so that updateShiftVisual can relabel every character key when Shift
                // toggles.
                charKeys.add(key);
                if (key.base == ' ') {
                    weight = 4f; // spacebar spans several key-widths, like a real keyboard
                }
            } else {
                String label = (String) item;
                button.setText(label);
                button.setOnClickListener(v -> handleKeyPress(label));
                weight = keyWeight(label);
                // Modifier buttons are kept so their labels can show the armed state.
                // toggleModifier and releaseArmedModifiers dereference them, so each row of
                // modifiers must be built before use.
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

        // Every row has weight 1, so rows split the height left after the title bar and the echo
        // line. For example, 768 - 90 - 100 = 578 px over 6 rows is about 96 px per row.
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    // Utility keys (Back, Esc, Enter, Tab, Shift, Ctrl, Alt) are a little wider
    // than a plain letter/digit key.
    private static float keyWeight(String label) {
        // Example: the QWERTY row is Tab (1.5) plus 13 keys, a total weight of 14.5. That gives
        // 1024 / 14.5 ≈ 70.6 px per plain key and about 106 px for Tab.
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
     * Only Back, Esc, Enter, Tab, the arrows and "F<n>" are accepted. Shift, Ctrl, Alt and Close
     * must be handled before this is called, or it throws.
     */
    private static int controlKeyCode(String label) {
        switch (label) {
            case "Back":
                return 67; // KEYCODE_DEL (Backspace)
            case "Esc":
                return 111; // KEYCODE_ESCAPE
            case "Enter":
                return 66; // KEYCODE_ENTER
            case "Tab":
                return 61; // KEYCODE_TAB
            case "Up":
                return 19; // KEYCODE_DPAD_UP
            case "Down":
                return 20; // KEYCODE_DPAD_DOWN
            case "Left":
                return 21; // KEYCODE_DPAD_LEFT
            case "Right":
                return 22; // KEYCODE_DPAD_RIGHT
        }
        if (label.charAt(0) == 'F') {
            int n = Integer.parseInt(label.substring(1));
            // Example: "F10" gives 131 + 9 = 140.
            return 131 + (n - 1); // KEYCODE_F1 through KEYCODE_F12, contiguous in the SDK
        }
        throw new IllegalArgumentException("no keycode for " + label);
    }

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
            // Down and up are sent back to back, so the key is a single tap. Any held Ctrl/Alt is
            // released only afterwards, so the native side sees the combination.
            SDLActivity.onNativeKeyDown(keyCode);
            SDLActivity.onNativeKeyUp(keyCode);
            releaseArmedModifiers();
            if (label.equals("Back")) {
                if (typedText.length() > 0) {
                    typedText.setLength(typedText.length() - 1);
                }
            } else {
                // Control keys are echoed as bracketed names, e.g. "[Esc]".
                typedText.append('[').append(label).append(']');
            }
            typedTextView.setText(typedText.toString());
        }
    }

    private void handleCharKeyPress(CharKey key) {
        // Shift only picks the character. It stays on until tapped again, unlike Ctrl/Alt.
        char c = shiftActive ? key.shifted : key.base;
        // With Ctrl or Alt held down, the raw key code is sent so that the native side gets a key
        // combination instead of text. The modifiers are then released after that one key.
        if (ctrlArmed || altArmed) {
            SDLActivity.onNativeKeyDown(key.androidKeyCode);
            SDLActivity.onNativeKeyUp(key.androidKeyCode);
            releaseArmedModifiers();
        } else {
            commitPrintableChar(c);
        }
        // The echo records the character even when a key code was sent instead.
        typedText.append(c);
        typedTextView.setText(typedText.toString());
    }

    /**
     * The first tap sends a key-down and leaves the modifier held. The second tap sends the
     * matching key-up.
     */
    private void toggleModifier(String label) {
        boolean isCtrl = label.equals("Ctrl");
        Button button = isCtrl ? ctrlButton : altButton;
        int keyCode = isCtrl ? 113 /*KEYCODE_CTRL_LEFT*/ : 57 /*KEYCODE_ALT_LEFT*/;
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
     * Sends a key-up for every held modifier so that none stays stuck down on the native side.
     */
    private void releaseArmedModifiers() {
        if (ctrlArmed) {
            SDLActivity.onNativeKeyUp(113);
            ctrlArmed = false;
            ctrlButton.setText("Ctrl");
        }
        if (altArmed) {
            SDLActivity.onNativeKeyUp(57);
            altArmed = false;
            altButton.setText("Alt");
        }
    }

    /**
     * Labels change here, but they appear only after the next redraw, which handleTouch performs
     * after each touch.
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
        // Later calls are ignored, including their Activity argument.
        if (instance == null) {
            instance = new KeyboardOverlay(activity);
        }
    }

    public static byte[] nativeTakePixelsIfDirty() {
        // Null both before init and when no new frame has been published.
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

    private static native void nativeSendPrintableChar(char c);

    private static native void nativeRequestClose();
}
