package quanetro.app.com.quanetro.Utilities;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the music files on the device's storage. Runs on a background thread (MusicFragment).
 */
public class SongsManager {

    private static final String[] MUSIC_EXTENSIONS = new String[] {".mp3", ".wav", ".ogg"};

    /**
     * Walks the external storage and returns every music file, named by its file name without the
     * extension.
     */
    public ArrayList<SongItem> getPlayList() {
        ArrayList<SongItem> songs = new ArrayList<>();
        scanDirectory(Environment.getExternalStorageDirectory(), songs);
        return songs;
    }

    private void scanDirectory(File directory, ArrayList<SongItem> songs) {
        File[] files = directory.listFiles();
        if (files == null)
            return;

        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file, songs);
            } else {
                String name = file.getName();
                for (String extension : MUSIC_EXTENSIONS) {
                    if (name.toLowerCase().endsWith(extension)) {
                        songs.add(new SongItem(name.substring(0, name.length() - extension.length()),
                                file.getAbsolutePath()));
                        break;
                    }
                }
            }
        }
    }
}
