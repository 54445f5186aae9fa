/*
 * Drives the menu and keyboard panels the way the engine would, through their static native-named
 * entry points, and checks the frames they publish and the messages they log under the main and
 * SDL tags. Each test builds a fresh activity and binds the keyboard to it first. A tap is a press
 * and a release at one u, v point, and what reached the log is read back through
 * QuestShockActivityTest.messages.
 */
package de.ixdara.questshock;

import static de.ixdara.questshock.QuestShockActivityTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The panels are created once per run, as by the engine: each test leaves the keyboard's
// modifiers released.
@RunWith(RobolectricTestRunner.class)
public class OverlayPanelsTest {
    // Key centres on the keyboard panel, as u, v.
    private static final float[] CLOSE = {0.92f, 0.06f}, F12 = {0.865f, 0.31f}, BACK = {0.95f, 0.31f},
            CTRL = {0.053f, 0.685f}, H = {0.4985f, 0.685f}, SHIFT = {0.06f, 0.81f}, C = {0.319f, 0.81f},
            UP = {0.96f, 0.81f};

    private QuestShockActivity activity;

    @Before
    public void launch() {
        // The menu test binds the menu itself, so only the keyboard is ready in every test.
        activity = Robolectric.buildActivity(QuestShockActivity.class).setup().get();
        KeyboardOverlay.nativeInit(activity);
    }

    private static void tap(float[] key) {
        KeyboardOverlay.nativeDispatchTouch(key[0], key[1], true);
        KeyboardOverlay.nativeDispatchTouch(key[0], key[1], false);
    }

    @Test
    public void menuPanelPublishesFramesAndItsButtonShowsTheKeyboard() {
        MenuOverlay.nativeInit(activity);
        byte[] frame = MenuOverlay.nativeTakePixelsIfDirty();
        // A 512 by 256 frame with four bytes per pixel; byte 3 is the first pixel's alpha and must
        // be fully opaque, and a second take with nothing changed gives null.
        assertEquals(512 * 256 * 4, frame.length);
        assertEquals(0xFF, frame[3] & 0xFF);
        assertNull(MenuOverlay.nativeTakePixelsIfDirty());

        MenuOverlay.nativeUpdateCursor(0.1f, 0.1f, true);
        // The cursor at u, v 0.1 lands on column 51 (0.1 × 512 = 51.2) and row 25 (0.1 × 256 =
        // 25.6), and byte 0 of that pixel must read 0xFF, which is -1 as a signed byte; moving to
        // the same spot again must not mark the frame dirty.
        assertEquals(-1, MenuOverlay.nativeTakePixelsIfDirty()[(25 * 512 + 51) * 4]);
        MenuOverlay.nativeUpdateCursor(0.1f, 0.1f, true);
        assertNull(MenuOverlay.nativeTakePixelsIfDirty());

        MenuOverlay.nativeDispatchTouch(0.5f, 0.5f, true);
        MenuOverlay.nativeDispatchTouch(0.5f, 0.5f, false);
        assertEquals(List.of("nativeShowKeyboard"), messages("main"));
    }

    @Test
    public void keyboardPanelSendsCharactersAndClose() {
        tap(H);
        byte[] frame = KeyboardOverlay.nativeTakePixelsIfDirty();
        assertEquals(1024 * 768 * 4, frame.length);
        // An alpha of 180 leaves the keyboard translucent, unlike the opaque menu.
        assertEquals(180, frame[3] & 0xFF);
        tap(CLOSE);
        assertEquals(List.of("nativeSendPrintableChar h", "nativeRequestClose"), messages("main"));
    }

    @Test
    public void shiftGivesTheShiftedCharacterUntilTappedAgain() {
        tap(SHIFT);
        tap(H);
        tap(SHIFT);
        tap(H);
        assertEquals(List.of("nativeSendPrintableChar H", "nativeSendPrintableChar h"), messages("main"));
    }

    @Test
    public void armedCtrlSendsTheKeyCodeBetweenCtrlDownAndUpThenIsReleased() {
        // Ctrl stays armed for one key only: the first C is wrapped in Ctrl's down and up codes,
        // and the second goes out as a plain printable c.
        tap(CTRL);
        tap(C);
        tap(C);
        assertEquals(List.of("key down 113", "key down 31", "key up 31", "key up 113"), messages("SDL"));
        assertEquals(List.of("nativeSendPrintableChar c"), messages("main"));
    }

    @Test
    public void functionKeysArrowsAndBackAreSentAsKeyCodes() {
        tap(F12);
        tap(UP);
        tap(BACK);
        assertEquals(List.of("key down 142", "key up 142", "key down 19", "key up 19", "key down 67", "key up 67"),
                messages("SDL"));
    }
}
