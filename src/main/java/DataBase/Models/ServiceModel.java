/*
 * Persisted service entry with a name, a price and an icon name, kept by ORMLite in the services
 * table and passed between Android components as a Parcelable. The database fills fields through
 * the no-argument constructor. The parcel path writes id, name, price and icon name in a fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package DataBase.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ServiceModel.TABLE_NAME)
public class ServiceModel implements Parcelable {
    public static final String TABLE_NAME = "services";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_ICON = "icon";

    /**
     * Assigned by the database on insert; it stays 0 on objects built with the value constructor
     * until they are saved, and it survives a parcel round trip.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_PRICE)
    private float price;

    @DatabaseField(columnName = COLUMN_ICON)
    private String iconName;

    /**
     * Needed by ORMLite, which creates instances reflectively before filling the annotated
     * columns.
     */
    @SuppressWarnings("unused")
    public ServiceModel() {
    }

    public ServiceModel(String name, float price, String iconName) {
        setName(name);
        setPrice(price);
        setIconName(iconName);
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, because parcels are read by
     * position and carry no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);

        dest.writeString(getName());

        dest.writeFloat(getPrice());

        dest.writeString(getIconName());

    }

    public ServiceModel(Parcel in) {

        id = in.readInt();

        setName(in.readString());

        setPrice(in.readFloat());

        setIconName(in.readString());
    }

    public static final Creator<ServiceModel> CREATOR = new Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel in) {
            return new ServiceModel(in);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };
}
