package de.privarel.foldermusicplayer.stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the device's media library, which Robolectric lacks: a provider for the authority
 * "media" whose external audio table lists the audio files below one folder (the files that
 * javax.sound reads: WAV, AIFF, AU), tagged as Android's scanner tags untagged files, and the
 * media info that ShadowMediaPlayer plays those files with.
 */
public class MediaStoreProvider extends ContentProvider
{
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME};

    /** The audio files, in name order; the id of a file is its index plus one */
    private static List<File> files = new ArrayList<>();

    /**
     * Mounts the external storage with the audio files below folder as its music.
     */
    public static void install(File folder)
    {
        files = new ArrayList<>();
        collect(folder);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(MediaStoreProvider::getMediaInfo);
    }

    private static void collect(File folder)
    {
        File[] children = folder.listFiles();
        if (children == null)
        {
            return;
        }
        Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory())
            {
                collect(child);
            }
            else if (getDuration(child) >= 0)
            {
                files.add(child);
            }
        }
    }

    /**
     * @return The length of an audio file in milliseconds, or -1 where javax.sound can't read it
     */
    private static int getDuration(File file)
    {
        try
        {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    private static ShadowMediaPlayer.MediaInfo getMediaInfo(DataSource dataSource)
    {
        for (int i = 0; i < files.size(); i++)
        {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i + 1);
            if (dataSource.equals(DataSource.toDataSource(uri.toString())))
            {
                // none for a file gone since the scan, so setDataSource fails as on a device
                int duration = getDuration(files.get(i));
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        }
        return null;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    /**
     * The external volume lists the folder's audio files; the internal one holds none. Without
     * READ_EXTERNAL_STORAGE the query fails.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            throw new SecurityException("READ_EXTERNAL_STORAGE is not granted");
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
        {
            for (int i = 0; i < files.size(); i++)
            {
                File file = files.get(i);
                String name = file.getName();
                int extension = name.lastIndexOf('.');
                cursor.addRow(new Object[] {i + 1, extension < 0 ? name : name.substring(0, extension),
                        MediaStore.UNKNOWN_STRING, file.getParentFile().getName(), file.getPath(), name});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
