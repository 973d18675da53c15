/*
 * Binds a list of SongItem to rows of item_pref_song that show each song's name. A tap on a row
 * passes that song's path to MusicFragment's OnMusicFragmentListener.
 */
package quanetro.app.com.quanetro.Utilities.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import quanetro.app.com.quanetro.Fragments.MusicFragment;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.SongItem;

/**
 * One row per song; a tap reports the song's path to the listener.
 */
public class MusicRecyclerViewAdapter extends RecyclerView.Adapter<MusicRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, and getItemCount follows its size.
     */
    private final ArrayList<SongItem> mValues;
    /**
     * May be null, in which case taps do nothing.
     */
    private final MusicFragment.OnMusicFragmentListener mListener;

    public MusicRecyclerViewAdapter(ArrayList<SongItem> items, MusicFragment.OnMusicFragmentListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pref_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder stores the bound song and the listener reads it at tap time, so a recycled
        // holder reports the song it now shows, not one from an earlier bind.
        holder.mItem = mValues.get(position);
        holder.mName.setText(holder.mItem.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem.getPath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView mName;
        protected SongItem mItem;

        public ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.lbSongName);
        }
    }
}
