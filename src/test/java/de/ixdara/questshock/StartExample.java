/*
 * Has no assertions: its result is the log on standard output and the two PNG files. The
 * permission answer is delivered by hand after the grant because the activity already asked during
 * launch. The menu's centre tap, which the panel tests show asks for the keyboard, comes before
 * the keyboard is bound and tapped. Each panel's frame is taken once, after its input, and turned
 * from RGBA bytes into an image.
 */
package de.ixdara.questshock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Robolectric launches QuestShockActivity as Android would, the user allows
 * storage, and this then does the engine's part for the two panels (frames are drawn under
 * graphicsMode=NATIVE, set in robolectric.properties). Keyboard taps come from -Dtaps="u,v u,v ...".
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final File TARGET = new File("target").getAbsoluteFile();

    @Test
    public void start() throws IOException {
        // Sends every log line to standard output, including those under the SDL and main tags, so
        // the run can be followed.
        ShadowLog.stream = System.out;
        QuestShockActivity activity = Robolectric.buildActivity(QuestShockActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(QuestShockActivityTest.STORAGE);
        activity.onRequestPermissionsResult(1, QuestShockActivityTest.STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        } else {
            QuestShockActivityTest.changeSurfaceSize(activity);
        }

        MenuOverlay.nativeInit(activity);
        MenuOverlay.nativeDispatchTouch(0.5f, 0.5f, true);
        MenuOverlay.nativeDispatchTouch(0.5f, 0.5f, false);
        writePng(MenuOverlay::nativeTakePixelsIfDirty, 512, 256, "menu.png");

        KeyboardOverlay.nativeInit(activity);
        // With the property unset, trimming and splitting yields one empty string, which the
        // isEmpty check skips; every other entry is a comma-separated u,v pair of floats.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) {
                String[] uv = tap.split(",");
                float u = Float.parseFloat(uv[0]);
                float v = Float.parseFloat(uv[1]);
                KeyboardOverlay.nativeDispatchTouch(u, v, true);
                KeyboardOverlay.nativeDispatchTouch(u, v, false);
            }
        }
        writePng(KeyboardOverlay::nativeTakePixelsIfDirty, 1024, 768, "keyboard.png");
    }

    // The frame is RGBA, as the engine takes it.
    private static void writePng(Supplier<byte[]> frame, int width, int height, String name) throws IOException {
        byte[] rgba = frame.get();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < width * height; i++) {
            int r = rgba[4 * i] & 0xFF, g = rgba[4 * i + 1] & 0xFF, b = rgba[4 * i + 2] & 0xFF, a = rgba[4 * i + 3] & 0xFF;
            // Pixel i starts at byte 4 * i and lies at column i % width, row i / width; in a
            // 512-wide frame, pixel 12851 is column 51, row 25. Masking with 0xFF keeps bytes
            // above 127 from turning negative before they are packed as ARGB.
            image.setRGB(i % width, i / width, a << 24 | r << 16 | g << 8 | b);
        }
        File file = new File(TARGET, name);
        ImageIO.write(image, "png", file);
        System.out.println("Wrote " + file);
    }
}
