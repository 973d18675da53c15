/*
 * Package-private callback that shows or hides content and hands over a new song list.
 */
package quanetro.app.com.quanetro.Fragments;

import java.util.ArrayList;

import quanetro.app.com.quanetro.Utilities.SongItem;

interface IAsyncListener {
    public void setContentShown(boolean bShow);
    public void setCollection(ArrayList<SongItem> alNewlist);
}
