/*
 * An immutable tariff entry of id, name and icon name, set once in the constructor and read
 * through getters.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public class TripSimpleTariffModel
{
    private int mId;
    private String mName;
    private String mIconName;
    public TripSimpleTariffModel(int id, String name,String iconName)
    {
        mId = id;
        mName = name;
        mIconName = iconName;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIconName() {
        return mIconName;
    }
}
