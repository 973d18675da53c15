package quanetro.app.com.quanetro.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.acra.ACRA;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

/**
 * Plays the requested sounds one after another, in the order of the requests. A name that is an
 * existing file path plays that file; any other name is a clip of the chosen voice pack, asset
 * "<voice pack>/<name>.mp3", and the silent R.raw.nul when the pack has no such clip.
 */
public class SoundService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String SOUND_NAME = "sound_name";

    private final LinkedList<String> mQueue = new LinkedList<>();
    private MediaPlayer mPlayer;
    private int mLastStartId;

    public static void startSoundRequest(Context context, String name) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(SOUND_NAME, name);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        if (intent != null && intent.getStringExtra(SOUND_NAME) != null)
            mQueue.add(intent.getStringExtra(SOUND_NAME));
        // A request that comes while a sound plays waits for its turn in onCompletion.
        if (mPlayer == null)
            playNext();
        return START_NOT_STICKY;
    }

    private void playNext() {
        while (!mQueue.isEmpty()) {
            MediaPlayer player = new MediaPlayer();
            try {
                setSource(player, mQueue.poll());
                player.setOnCompletionListener(this);
                player.prepare();
                player.start();
                mPlayer = player;
                return;
            } catch (Exception e) {
                player.release();
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }
        stopSelfResult(mLastStartId);
    }

    private void setSource(MediaPlayer player, String name) throws IOException {
        if (new File(name).isFile()) {
            player.setDataSource(name);
            return;
        }
        AssetFileDescriptor afd;
        try {
            String voicePack = SettingsManager.getInstance().getString("key_voicepack");
            voicePack = voicePack.isEmpty() ? getString(R.string.def_voicepack) : voicePack;
            afd = getAssets().openFd(voicePack + "/" + name + ".mp3");
        } catch (IOException e) {
            afd = getResources().openRawResourceFd(R.raw.nul);
        }
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        mPlayer = null;
        playNext();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
