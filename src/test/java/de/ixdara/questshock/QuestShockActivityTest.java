package de.ixdara.questshock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuestShockActivityTest {
    private static final File GAME_DIR = new File("/sdcard/questshock");
    static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void removeGameDir() throws IOException {
        delete(GAME_DIR);
    }

    private static void delete(File dir) throws IOException {
        if (dir.exists()) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                // Reverse order puts each entry before its parent, since shaders/placeholder.glsl
                // sorts after shaders, so every directory is already empty when File.delete
                // reaches it.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    static List<String> messages(String tag) {
        // Message texts logged under the tag, in logging order; the panel tests use this as well.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static QuestShockActivity launch() {
        return Robolectric.buildActivity(QuestShockActivity.class).setup().get();
    }

    private static QuestShockActivity launchWithPermission() {
        // Granting before the activity is built lets setup run during launch without the request
        // and answer seen in the permission test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return launch();
    }

    // Hands the surface a size through its holder's callbacks, as Android does.
    static void changeSurfaceSize(QuestShockActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        SurfaceView surface = (SurfaceView) content.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // Every callback registered on the holder is told of a 1920 by 1080 RGBA surface.
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 1920, 1080);
        }
    }

    @Test
    public void launchWithoutGameDataCopiesAssetsAndShowsTheMissingDataDialog() throws IOException {
        QuestShockActivity activity = launchWithPermission();

        assertTrue(new File(GAME_DIR, "shaders/placeholder.glsl").isFile());
        assertTrue(new File(GAME_DIR, "res/soundfont.sf2").isFile());
        assertTrue(Files.readString(new File(GAME_DIR, "GET_ASSETS_QUEST.txt").toPath())
                .contains("/sdcard/questshock/res/sound/"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game data missing", shadowOf(dialog).getTitle());
        changeSurfaceSize(activity);
        assertTrue(messages("SDL").isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before checking that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWithGameDataChangesDirectoryAndLetsSdlStart() throws IOException {
        for (String dir : new String[]{"res/data", "res/sound"}) {
            new File(GAME_DIR, dir).mkdirs();
            // One file in each of res/data and res/sound is enough for the activity to treat the
            // game data as present.
            new File(GAME_DIR, dir + "/file").createNewFile();
        }
        QuestShockActivity activity = launchWithPermission();

        assertEquals(List.of("nativeChdir /sdcard/questshock"), messages("main"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        changeSurfaceSize(activity);
        assertEquals(List.of("SDL main loop started on a 1920x1080 surface"), messages("SDL"));
    }

    @Test
    public void storagePermissionIsAskedForAndOnlyItsAnswerContinuesSetup() {
        QuestShockActivity activity = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(GAME_DIR.exists());
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // An answer with request code 2 is ignored. Only code 1, the code that was asked with,
        // goes on to create the directory, and it does so even with both permissions denied.
        activity.onRequestPermissionsResult(2, STORAGE, denied);
        assertFalse(GAME_DIR.exists());
        activity.onRequestPermissionsResult(1, STORAGE, denied);
        assertTrue(new File(GAME_DIR, "GET_ASSETS_QUEST.txt").isFile());
    }

    @Test
    public void existingFilesAreKeptAndTheMarkerSkipsTheCopy() throws IOException {
        Path soundfont = new File(GAME_DIR, "res/soundfont.sf2").toPath();
        Files.createDirectories(soundfont.getParent());
        Files.writeString(soundfont, "own");
        launchWithPermission();
        assertEquals("own", Files.readString(soundfont));
        assertTrue(new File(GAME_DIR, "shaders/placeholder.glsl").isFile());

        // Removing shaders after the first copy and launching again must not bring them back, so a
        // set-up directory is not copied into twice.
        delete(new File(GAME_DIR, "shaders"));
        launchWithPermission();
        assertFalse(new File(GAME_DIR, "shaders").exists());
    }
}
