package de.privarel.foldermusicplayer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.privarel.foldermusicplayer.MainActivity;
import de.privarel.foldermusicplayer.PlayerService;
import de.privarel.foldermusicplayer.R;
import de.privarel.foldermusicplayer.model.FolderEntry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the device that starts the app: with Robolectric as Android, it makes the audio
 * files below FOLDER the media library, grants READ_EXTERNAL_STORAGE as a user would, creates
 * PlayerService and registers its binder, starts MainActivity, prints the tabs and the folder
 * page's rows and writes the screen to target/launcher/main_activity.png.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=de.privarel.foldermusicplayer.stubs.Launcher -Dexec.args=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher
{
    private static final String FOLDER_PROPERTY = "launcher.folder";

    public static void main(String[] args)
    {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
        {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        System.setProperty(FOLDER_PROPERTY, new File(args[0]).getAbsolutePath());
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception
    {
        MainActivity activity = start(new File(System.getProperty(FOLDER_PROPERTY)),
                Robolectric.buildService(PlayerService.class)).get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (shown)" : ""));
        }
        TextView path = (TextView) activity.findViewById(R.id.folderNavigationCurrentPathTextView);
        System.out.println("folder page at " + path.getText());
        ListView rows = (ListView) activity.findViewById(R.id.folderNavigationListView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
        {
            FolderEntry entry = (FolderEntry) rows.getAdapter().getItem(i);
            System.out.println("  " + entry.getName() + (entry.isFolder() ? "/" : ""));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher/main_activity.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * Android's part of a start, with READ_EXTERNAL_STORAGE granted as a user would.
     */
    public static ActivityController<MainActivity> start(File folder, ServiceController<PlayerService> service)
    {
        MediaStoreProvider.install(folder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return start(service);
    }

    /**
     * Starts MainActivity with PlayerService's binder registered for bindService. MainActivity is
     * created first, and PlayerService when onStart binds it, as on a device.
     */
    public static ActivityController<MainActivity> start(ServiceController<PlayerService> service)
    {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PlayerService.class), service.get().onBind(null));

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        service.create();
        activity.start().postCreate(null).resume().visible();
        runStartedServices(service.get());
        return activity;
    }

    /**
     * Hands the intents that were sent with startService to the service, as Android does.
     */
    public static void runStartedServices(PlayerService service)
    {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
