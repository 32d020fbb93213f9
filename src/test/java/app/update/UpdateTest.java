/*
 * Drives the two updaters, AppUpdater and UpdateManager, under Robolectric against the local
 * AppServer. Each test reaches an update prompt, then clicks through the dialogs. The prompt comes
 * either from a screen's button or from an UpdateDTO, fetched from UpdateModule and passed to a
 * check method. Dialogs are found by polling the newest shown one for a marker view. Buttons that
 * unlock after a delay are released by advancing the main looper's clock. Downloads are compared
 * byte for byte with the files under stubs/server/apk, and an install is read back as the next
 * started activity.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ZSBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.UpdateDTO;
import com.ixmefen.yuyinhongbaotools.api.update.UpdateModule;
import com.ixmefen.yuyinhongbaotools.view.activity.WeWorkDIngTalkActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** In-app updates: the prompt, the download with its progress, the MD5 check and the install. */
public class UpdateTest extends AppTestBase {
    /**
     * Every test looks for downloaded APKs here, under the current test's external storage root.
     */
    private File dir;
    /**
     * Host for the prompts and the source of the started-activity intents that assertInstalls
     * reads.
     */
    private Activity activity;

    /**
     * Robolectric gives each test its own external storage directory, while the updaters keep the
     * one of their creation and FileProvider caches its roots: start each test with fresh ones.
     */
    @Before
    public void freshUpdaters() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "tiantianhongbaotools/apk");
        // AppUpdater's instance field is assigned directly from this package, while
        // UpdateManager's is replaced through reflection.
        AppUpdater.instance = new AppUpdater();
        field(UpdateManager.class, "instance").set(null, new UpdateManager());
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        // The screen whose button starts the update check in the first two tests.
        activity = Robolectric.buildActivity(WeWorkDIngTalkActivity.class).setup().get();
    }

    @After
    public void closeDialogs() {
        // Dismisses every dialog shown during the test, including forced prompts that ignore back
        // presses.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    @Test
    public void workAppUpdateDownloadsWithProgressAndInstalls() throws Exception {
        // Clicking this button brings up the update prompt, recognised as the latest dialog that
        // carries a cancel button.
        activity.findViewById(R.id.dingding_qiwei_button).performClick();
        Dialog prompt = awaitDialog(R.id.dialog_cancel);
        prompt.findViewById(R.id.dialog_ok).performClick();

        // Waits for the bar to reach 100 and then for UpdateManager to record the file's path, so
        // reading the bytes does not race the end of the download.
        Dialog progress = awaitDownloadDone();
        File apk = new File(dir, "leitinghongbaobushou2.0.0.apk");
        await(() -> apk.getAbsolutePath().equals(managerApkPath()));
        assertArrayEquals(served("app-work.apk"), Files.readAllBytes(apk.toPath()));
        // The OK button stays disabled after the download; one second of main-looper time enables
        // it.
        clickOkAfterDelay(progress);

        assertInstalls(apk);
    }

    @Test
    public void workAppUpdateDeclinedOnWifiDownloadsInBackground() throws Exception {
        // Reports a connected Wi-Fi network, the condition under which declining the prompt is
        // expected to still download.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.dingding_qiwei_button).performClick();
        awaitDialog(R.id.dialog_cancel).findViewById(R.id.dialog_cancel).performClick();

        File apk = new File(dir, "leitinghongbaobushou2.0.0.apk");
        byte[] served = served("app-work.apk");
        // There is no dialog to wait on, so a file length equal to the served length marks the end
        // of the download.
        await(() -> apk.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // Nothing stays on screen during the background download: the latest dialog created is not
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedWorkAppUpdateStaysAndWrongMd5IsDeletedAndNotInstalled() throws Exception {
        // The server's info is edited before UpdateManager sees it: the md5 is replaced by the
        // test's own value, and force is switched on.
        UpdateDTO dto = updateInfo(6);
        dto.md5 = "00000000000000000000000000000000";
        dto.force = true;
        UpdateManager.getInstance().checkUpdate(activity, dto);
        Dialog forced = awaitDialog(R.id.dialog_cancel);
        // onBackPressed acts like the back key; a forced prompt must stay showing afterwards.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.dialog_ok).performClick();

        Dialog progress = awaitDownloadDone();
        File apk = new File(dir, "leitinghongbaobushou2.0.0.apk");
        // After the download the checksum step is expected to remove the APK while leaving its
        // directory in place.
        await(() -> !apk.exists());
        assertTrue(dir.isDirectory());
        clickOkAfterDelay(progress);

        // A removed download must not lead to an install intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndInstallsWhileRecommendedCan() throws Exception {
        // One dto drives both prompts: first unforced, where back closes the dialog, then with
        // force set, where back must not.
        UpdateDTO dto = updateInfo(1);
        AppUpdater.getInstance().checkUpdate(activity, dto);
        Dialog recommended = awaitDialog(R.id.dialog_cancel);
        recommended.onBackPressed();
        assertFalse(recommended.isShowing());

        dto.force = true;
        AppUpdater.getInstance().checkUpdate(activity, dto);
        forcedPromptDownloadsAndInstalls(new File(dir, "tiantianhongbaotools2.0.0.apk"), "app-release.apk");
    }

    @Test
    public void updateAlreadyDownloadedInstallsAtOnce() throws Exception {
        UpdateDTO dto = updateInfo(1);
        File apk = new File(dir, "tiantianhongbaotools2.0.0.apk");
        // Places the served bytes at the exact path the updater downloads to, before the check
        // runs.
        dir.mkdirs();
        Files.write(apk.toPath(), served("app-release.apk"));

        AppUpdater.getInstance().checkUpdate(activity, dto);
        Dialog prompt = awaitDialog(R.id.dialog_cancel);
        prompt.findViewById(R.id.dialog_ok).performClick();

        assertInstalls(apk);
        // The prompt is still the latest dialog, so no progress dialog was shown for a file
        // already on disk.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadLetsTheProgressDialogClose() throws Exception {
        UpdateDTO dto = updateInfo(1);
        // Binds a free port and releases it at once, so the URL points at a local port where the
        // download's connection is expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            dto.url = "http://127.0.0.1:" + closed.getLocalPort() + "/apk/app-release.apk";
        }
        AppUpdater.getInstance().checkUpdate(activity, dto);
        awaitDialog(R.id.dialog_cancel).findViewById(R.id.dialog_ok).performClick();

        Dialog progress = awaitDialog(R.id.progressbar_com);
        // On failure the test waits for OK to enable, instead of advancing the clock as
        // clickOkAfterDelay does.
        await(() -> progress.findViewById(R.id.dialog_ok).isEnabled());
        progress.findViewById(R.id.dialog_ok).performClick();
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forcedWeichatUpdateStaysDownloadsAndInstalls() throws Exception {
        UpdateDTO dto = updateInfo(2);
        // checkUpdateWeichat is the third entry point, exercised with platform 2's info and the
        // channel APK.
        AppUpdater.getInstance().checkUpdateWeichat(activity, dto);
        forcedPromptDownloadsAndInstalls(new File(dir, "weichat2.0.0.apk"), "app-channel.apk");
    }

    /** The forced prompt stays on back; its confirm downloads the served APK, and OK installs it. */
    private void forcedPromptDownloadsAndInstalls(File apk, String servedName) throws Exception {
        Dialog forced = awaitDialog(R.id.dialog_cancel);
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.dialog_ok).performClick();

        Dialog progress = awaitDownloadDone();
        // apkPath is read straight from AppUpdater, whose field is visible from this package.
        await(() -> apk.getAbsolutePath().equals(AppUpdater.getInstance().apkPath));
        assertArrayEquals(served(servedName), Files.readAllBytes(apk.toPath()));
        clickOkAfterDelay(progress);

        assertInstalls(apk);
    }

    /**
     * Polls until the newest dialog is showing and contains the given view; dialog_cancel marks an
     * update prompt and progressbar_com the download dialog, and older dialogs are ignored.
     */
    private static Dialog awaitDialog(int rootId) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(rootId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The download dialog, once its progress bar shows the download's end. */
    private static Dialog awaitDownloadDone() {
        Dialog progress = awaitDialog(R.id.progressbar_com);
        ProgressBar bar = progress.findViewById(R.id.progressbar_com);
        // await keeps idling the main looper, so progress updates posted there reach the bar.
        await(() -> bar.getProgress() == 100);
        return progress;
    }

    private static void clickOkAfterDelay(Dialog progress) {
        // Checks that the button starts disabled, advances the main looper's clock by one second
        // to run delayed tasks, then expects it enabled and the click to close the dialog.
        assertFalse(progress.findViewById(R.id.dialog_ok).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(progress.findViewById(R.id.dialog_ok).isEnabled());
        progress.findViewById(R.id.dialog_ok).performClick();
        assertFalse(progress.isShowing());
    }

    private void assertInstalls(File apk) {
        // getNextStartedActivity consumes the intent, so a second call would see a later start or
        // null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        // The URI must come from the app's FileProvider authority and end in the APK's file name.
        assertEquals("com.ixmefen.yuyinhongbaotools.fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath(), intent.getData().getPath().endsWith("/" + apk.getName()));
    }

    /**
     * Fetches a platform's update info from the local server and blocks through await; a server
     * error fails the test from inside the callback.
     */
    private static UpdateDTO updateInfo(long platform) {
        AtomicReference<UpdateDTO> dto = new AtomicReference<>();
        UpdateModule.getInstance().getUpdateInfo(platform, 1000000, 0, new ZSBaseCallBackListener<UpdateDTO>() {
            @Override
            public void onOKResponse(UpdateDTO response) {
                dto.set(response);
            }

            @Override
            public void onServerErrorResponse(ErrorCode errorCode) {
                throw new AssertionError(errorCode.getMessage());
            }
        });
        await(() -> dto.get() != null);
        return dto.get();
    }

    /**
     * Reads the bytes the server serves, from a path relative to the working directory.
     */
    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/apk", name));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Wraps the reflective read so it can sit inside a BooleanSupplier, which cannot throw checked
     * exceptions.
     */
    private static String managerApkPath() {
        try {
            return (String) field(UpdateManager.class, "apkPath").get(UpdateManager.getInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
