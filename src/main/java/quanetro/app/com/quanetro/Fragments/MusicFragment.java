/*
 * Loads the device's song list in the background and shows it in a RecyclerView inside a progress
 * and empty-state container supplied by the parent class. Setup follows the lifecycle order:
 * onCreate makes a one-shot loader task, onCreateView inflates the list, and onActivityCreated
 * installs that view and calls tryShowMusicList. That method makes loading depend on the storage
 * read permission, so it either asks for the permission, points the user to the app's settings
 * page, or starts the task. The task reports back through setCollection, which stores the songs
 * and builds the adapter once both the view and the data exist.
 */
package quanetro.app.com.quanetro.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Adapters.MusicRecyclerViewAdapter;
import quanetro.app.com.quanetro.Utilities.PermissionsConstants;
import quanetro.app.com.quanetro.Utilities.SongItem;
import quanetro.app.com.quanetro.Utilities.SongsManager;

public class MusicFragment extends ProgressFragment implements IAsyncListener {

    public static final String MusicFragmentTag = "MusicFragmentTag";
    /**
     * Created once in onCreate. An AsyncTask can run only once, so tryShowMusicList starts it only
     * while it is still PENDING.
     */
    private MusicAsyncTask mAsyncTask;
    /**
     * Stays null if the inflated root is not a RecyclerView, and setAdapter then does nothing.
     */
    RecyclerView mRecyclerView;
    /**
     * Null until the task delivers a result or showEmpty supplies an empty list; onActivityCreated
     * treats a non-null value as already loaded.
     */
    ArrayList<SongItem> mCollection;

    @SuppressWarnings("unused")
    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        // A retained instance survives configuration changes, so onCreate is not called again and
        // the same task and loaded list are kept rather than reloaded.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAsyncTask = new MusicAsyncTask(this);
    }

    /**
     * Kept so onActivityCreated can pass it to setContentView after the parent class has built its
     * own container.
     */
    private View mContentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_music_list, container, false);
        // Set the adapter
        if (mContentView instanceof RecyclerView) {
            Context context = mContentView.getContext();
            mRecyclerView = (RecyclerView) mContentView;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // For a retained fragment whose songs have already loaded, this fills the new view at
            // once; on first creation mCollection is null and nothing happens.
            setAdapter();
        }
        // The returned view is the parent's container, not the list itself; the list is placed
        // into it in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each call takes one of three branches. Without permission, when a rationale is due, it shows
     * a Snackbar and the empty state. Without permission otherwise, it asks the system, whose
     * answer arrives in onRequestPermissionsResult. With permission, it starts the loader unless
     * the loader has already run or is running.
     */
    private void tryShowMusicList() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The OK action sends the user to the app's settings page, where storage access
                // can be granted by hand.
                Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.permissions_need_audio_storage, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPermissionSettings();
                            }
                        })
                        .show();
                showEmpty();
            } else {
                // The fragment's own requestPermissions is used so the answer is delivered to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionsConstants.MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }
        else if(AsyncTask.Status.PENDING == mAsyncTask.getStatus()) {
            mAsyncTask.execute();
        }
    }

    protected void openPermissionSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Ends the progress state and stores an empty list, which makes setAdapter switch to the
     * empty-state text.
     */
    private void showEmpty() {
        setContentShown(true);
        setCollection(new ArrayList<SongItem>(0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionsConstants.MY_PERMISSIONS_REQUEST_STORAGE: {
                // An empty result array means the request was cancelled, and it is handled as a
                // denial. After a grant, tryShowMusicList passes the permission check and starts
                // the task.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryShowMusicList();
                } else {
                    Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.permissions_need_audio_storage_bad, Snackbar.LENGTH_LONG)
                            .show();
                    showEmpty();
                }
                break;
            }
        }
    }

    @Override
    public void setCollection(ArrayList<SongItem> collection) {
        mCollection = collection;
        setAdapter();
    };

    /**
     * Needs both a view and data, and whichever arrives second triggers the build. A non-empty
     * list gets a new adapter wired to the host listener; an empty list only switches to the empty
     * state.
     */
    private void setAdapter() {
        if(null == mRecyclerView)
            return;

        if(null == mCollection)
            return;

        if(mCollection.size() > 0) {
            setContentEmpty(false);
            mRecyclerView.setAdapter(new MusicRecyclerViewAdapter(mCollection, mListener));
        }
        else {
            setContentEmpty(true);
        }
    }

    /**
     * Non-static inner class. Its mListener is the fragment acting as IAsyncListener, and inside
     * this class it hides the fragment's own mListener field.
     */
    private class MusicAsyncTask extends AsyncTask<Void, Void, ArrayList<SongItem>> {
        private final SongsManager mManager = new SongsManager();
        private final IAsyncListener mListener;

        public MusicAsyncTask(IAsyncListener listener) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListener.setContentShown(false);
        }

        @Override
        protected ArrayList<SongItem> doInBackground(Void... params) {
            // Runs on a worker thread, so only the SongsManager query happens here and no view is
            // touched.
            return mManager.getPlayList();
        }

        @Override
        protected void onPostExecute(ArrayList<SongItem> result) {
            super.onPostExecute(result);
            // Back on the UI thread, this reveals the content and then hands over the list, which
            // leads to setAdapter.
            mListener.setContentShown(true);
            mListener.setCollection(result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The retry button reruns the permission check and the load; because the task runs only
        // once, a finished load is not repeated.
        setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryShowMusicList();
            }
        });

        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setEmptyText(R.string.music_nothing);
        // A retained fragment whose list has loaded shows it again; its task does not run twice.
        setContentShown(mCollection != null);
        tryShowMusicList();
    }

    /**
     * The host activity, set in onAttach and cleared in onDetach; setAdapter passes it to each new
     * adapter.
     */
    private OnMusicFragmentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnMusicFragmentListener fails at once with a
        // RuntimeException.
        if (context instanceof OnMusicFragmentListener) {
            mListener = (OnMusicFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnMusicFragmentListener {
        void onListFragmentInteraction(String item);
    }
}
