/*
 * Immutable pairing of a song's name and path, both set once by the constructor and only read back
 * through the two getters.
 */
package quanetro.app.com.quanetro.Utilities;

public  class SongItem
{
    private final String mName;
    private final String mPath;

    public SongItem(String name, String path)
    {
        mName = name;
        mPath = path;
    }

    public String getName()
    {
        return mName;
    }

    public String getPath()
    {
        return mPath;
    }
}
