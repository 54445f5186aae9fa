/*
 * Starts the SDL game only after storage access and game data are in place, holding SDL back
 * meanwhile through the shared mBrokenLibraries flag. onCreate requests storage permission or goes
 * straight to setUpGameDirAndContinue, which the permission callback also calls. That method
 * copies bundled assets into the game directory once, checks for the user-supplied data, and
 * either shows a blocking dialog or changes the native working directory and clears the flag.
 * GameSurface drops surface changes while the flag is set.
 */
package de.ixdara.questshock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public class QuestShockActivity extends SDLActivity {
    private static final String TAG = "QuestShock";
    /**
     * Request code matched in onRequestPermissionsResult to tell this request from those passed on
     * to the superclass.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;
    /**
     * Absolute game directory; nativeChdir makes it the native working directory, and the dialog
     * tells the user to copy data here.
     */
    private static final String GAME_DIR = "/sdcard/questshock";

    // Set when an asset copy fails, so the marker is not written and the next launch retries.
    private boolean assetCopyFailed;

    static {
        // Loaded when the class initialises, before any native method here such as nativeChdir can
        // be called.
        System.loadLibrary("main");
    }

    @Override
    protected String[] getLibraries() {
        return new String[]{"SDL2", "SDL2_mixer", "fluidsynth", "main"};
    }

    @Override
    protected SDLSurface createSDLSurface(Context context) {
        return new GameSurface(context);
    }

    // mBrokenLibraries is kept true while storage permission and game data are
    // being set up, so GameSurface holds SDL back; it is cleared once the game
    // directory is ready.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the flag is already set after super.onCreate, setup is skipped and the flag stays
        // set.
        if (mBrokenLibraries) {
            return;
        }
        mBrokenLibraries = true;
        // Only the write permission is checked, but read and write are requested together.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    PERMISSION_REQUEST_STORAGE);
        } else {
            setUpGameDirAndContinue();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // Setup runs whether or not access was granted.
            setUpGameDirAndContinue();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Copies the bundled shaders/, res/soundfont.sf2 and GET_ASSETS_QUEST.txt
    // into the game directory on first launch, then lets SDL start if the
    // user-supplied res/data and res/sound are present, or explains how to
    // provide them otherwise.
    private void setUpGameDirAndContinue() {
        final File gameDir = new File(GAME_DIR);
        // A failed mkdirs is only logged; setup continues and the data check below then fails.
        if (!gameDir.exists() && !gameDir.mkdirs()) {
            Log.e(TAG, "Could not create " + GAME_DIR + " - res/data and res/sound will not be found");
        }

        if (!new File(gameDir, "GET_ASSETS_QUEST.txt").exists()) {
            copyAssetDir("shaders", new File(gameDir, "shaders"));
            copyAssetFile("res/soundfont.sf2", new File(gameDir, "res/soundfont.sf2"));
            // Copied last, and only when the rest was copied whole; its presence skips this step
            // on later launches.
            if (!assetCopyFailed) {
                copyAssetFile("GET_ASSETS_QUEST.txt", new File(gameDir, "GET_ASSETS_QUEST.txt"));
            }
        }

        // Both data directories must list at least one entry; a missing or unreadable directory
        // gives null from list() and counts as empty.
        if (!isNonEmptyDir(new File(gameDir, "res/data"))
                || !isNonEmptyDir(new File(gameDir, "res/sound"))) {
            showMissingAssetsDialog();
            // Returns with the flag still set, so GameSurface keeps dropping surface changes.
            return;
        }

        // Changes directory before clearing the flag, so relative paths such as res/data resolve
        // against the game directory once SDL runs.
        nativeChdir(GAME_DIR);

        mBrokenLibraries = false;
    }

    private static native void nativeChdir(String path);

    private static boolean isNonEmptyDir(File dir) {
        String[] list = dir.list();
        return list != null && list.length > 0;
    }

    // Ignores surface changes while setup is still pending.
    private static class GameSurface extends SDLSurface {
        GameSurface(Context context) {
            super(context);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // mBrokenLibraries is SDLActivity's static flag, readable from this static nested
            // class.
            if (mBrokenLibraries) {
                return;
            }
            super.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    private void showMissingAssetsDialog() {
        // Not cancelable, so only Exit dismisses it, finishing the activity.
        new AlertDialog.Builder(this)
                .setTitle("Game data missing")
                .setMessage(
                        "This app does not include System Shock's game data - it's copyrighted, "
                        + "proprietary content that can't be redistributed. To play, you need to own "
                        + "a copy of System Shock: Enhanced Edition (e.g. from gog.com), installed "
                        + "(on Windows, or via Wine/Proton on Linux).\n\n"
                        + "Using SideQuest (or any MTP file browser) with your Quest connected, copy "
                        + "its res/data/ and res/sound/ folders directly into:\n"
                        + GAME_DIR + "/res/data/\n"
                        + GAME_DIR + "/res/sound/\n"
                        + "They already contain everything needed, in the right layout - no merging "
                        + "or extraction required.\n\n"
                        + "Then relaunch.\n\n"
                        + "(These instructions are also in GET_ASSETS_QUEST.txt in the questshock "
                        + "folder on this device, if you need to read them again.)")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> finish())
                .create()
                .show();
    }

    private void copyAssetFile(String assetPath, File destFile) {
        // An existing file is never overwritten, so a file kept from an earlier launch is left as
        // is.
        if (destFile.exists()) {
            return;
        }
        File parent = destFile.getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }

        AssetManager assets = getAssets();
        try (InputStream in = assets.open(assetPath);
             OutputStream out = new FileOutputStream(destFile)) {
            // 64 KiB buffer: a 100,000-byte asset needs at least two reads, such as 65,536 then
            // 34,464 bytes; read returns -1 at the end, ending the loop.
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not extract asset " + assetPath + " to " + destFile, e);
            // Marks setup as incomplete so setUpGameDirAndContinue skips the marker file.
            assetCopyFailed = true;
            // A partial file would count as copied on the next launch.
            //noinspection ResultOfMethodCallIgnored
            destFile.delete();
        }
    }

    private void copyAssetDir(String assetDir, File destDir) {
        AssetManager assets = getAssets();
        String[] entries;
        try {
            entries = assets.list(assetDir);
        } catch (IOException e) {
            Log.e(TAG, "Could not list asset dir " + assetDir, e);
            assetCopyFailed = true;
            return;
        }
        // AssetManager.list gives an empty array for a plain file or a missing path, which returns
        // here without marking failure.
        if (entries == null || entries.length == 0) {
            return; // not a directory asset - nothing to do
        }
        //noinspection ResultOfMethodCallIgnored
        destDir.mkdirs();
        // Each entry is copied as a single file; entries are not listed recursively.
        for (String entry : entries) {
            copyAssetFile(assetDir + "/" + entry, new File(destDir, entry));
        }
    }
}
