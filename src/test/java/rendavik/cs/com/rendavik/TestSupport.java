package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkserver.SdkServer;

/** The SDK server stand-in that every test shares, and waiting for the app's background work. */
public class TestSupport {

    /** The game address that the stand-in hands MainActivity after {@link #answerGame}. */
    public static final String GAME = "https://game.h5sdk.example/index.php?gid=1001";

    /** Started before Constants builds its URLs from h5sdk.url. */
    public static final SdkServer SERVER = start();

    private static SdkServer start() {
        try {
            SdkServer server = new SdkServer(0, new Properties());
            System.setProperty("h5sdk.url", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes the stand-in answer the start's aclick2 request with {@link #GAME}. */
    public static void answerGame() {
        SERVER.answer("/h5/api/sdk.php#aclick2", "[{\"ext4\":\"" + GAME + "\",\"ext3\":\"1001\",\"ext1\":\"1\",\"ext8\":\"\"}]");
    }

    /** MainActivity as the app starts it, but reading its h5game.properties from {@link #config}. */
    public static class ConfiguredActivity extends MainActivity {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /** Gives ConfiguredActivity an h5game.properties of the given text. */
    public static void config(String properties) throws IOException {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/h5game.properties"));
            out.write(properties.getBytes(StandardCharsets.UTF_8));
        }
        ConfiguredActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for half a second, for the answers of requests that change nothing to wait on. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The first request that the server got for the path and postfix (or pid), waiting for it. */
    public static SdkServer.Request request(String path, String which) {
        SdkServer.Request[] found = new SdkServer.Request[1];
        waitFor(() -> {
            for (SdkServer.Request r : SERVER.requests()) {
                if (r.path.equals(path) && (which == null || which.equals(r.params.get("postfix")) || which.equals(r.params.get("pid")))) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
