/*
 * Checks what a start of the app shows, what happens when the storage permission is refused, and
 * the About dialog. Two tests start through TestApp on the WAV library; the permission test
 * instead installs a media store provider on the library and starts the activity through Launcher
 * with only the service, then answers the permission request with a denial.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import de.privarel.foldermusicplayer.stubs.Launcher;
import de.privarel.foldermusicplayer.stubs.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsTabsFolderPageControlsAndBar() throws Exception
    {
        MainActivity activity = new TestApp(TestApp.music(folder)).activity;

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        // Three tabs, with Folders, page 1, shown first.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Queue", tabs.getTabAt(0).getText());
        assertEquals("Folders", tabs.getTabAt(1).getText());
        assertEquals("Playlists", tabs.getTabAt(2).getText());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.mainViewPager)).getCurrentItem());
        // The playback controls are a fragment of their own.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.musicControlFragment));
        ActionBar bar = activity.getSupportActionBar();
        // Of the three flags masked, logo and home are set and the title flag is not, so the bar
        // shows the logo without the title.
        assertEquals(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME,
                bar.getDisplayOptions() & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE));
        // TestApp.menu reads the toolbar's menu, overflow items included.
        assertNotNull(TestApp.menu(activity).findItem(R.id.menu_equalizer));
        assertNotNull(TestApp.menu(activity).findItem(R.id.menu_about));
    }

    @Test
    public void withoutPermissionListsNothingAndDenialFinishes() throws Exception
    {
        // Started without the music-folder argument TestApp passes; the folder list stays empty
        // while the storage permission is asked for.
        MediaStoreProvider.install(TestApp.music(folder));
        MainActivity activity = Launcher.start(Robolectric.buildService(PlayerService.class)).get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.folderNavigationListView)).getCount());

        // The one permission requested is READ_EXTERNAL_STORAGE; the test answers it with a
        // denial.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial shows an explanation whose neutral button finishes the activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_request_read_external_storage_denied), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTextAndLicense() throws Exception
    {
        MainActivity activity = new TestApp(TestApp.music(folder)).activity;
        TestApp.menu(activity).performIdentifierAction(R.id.menu_about, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the dialog's own TextView: the about text followed by the
        // Apache License 2.0 text, from its header to its last line; trim drops trailing blank
        // space.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith(activity.getString(R.string.about_text)));
        assertTrue(message.contains("Apache License\n                           Version 2.0, January 2004"));
        assertTrue(message.trim().endsWith("limitations under the License."));
    }
}
