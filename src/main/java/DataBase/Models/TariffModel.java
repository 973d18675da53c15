/*
 * Persisted tariff: a name, an icon name and the pricing values and switches (minimum cost and
 * what it includes, per-kilometre and per-minute prices, waiting prices, speed thresholds and
 * country prices), kept by ORMLite in the tariffs table and passed between Android components as a
 * Parcelable. The copy constructor and the resource-name constructor both delegate to the
 * name-based constructor, which sets each value through its setter. writeToParcel writes id and
 * fifteen values in a fixed order, and the Parcel constructor reads them back in that order, so
 * the two lists must change together. boardCost stays outside both the table and the parcel.
 */
package DataBase.Models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TariffModel.TABLE_NAME)
public class TariffModel implements Parcelable {
    /**
     * Several column names differ from the Java field names: icon for iconName, freeWaitingTime
     * for freeWaitingTimeInMinutes, and minimumCostIncludeDistance and minimumCostIncludeTime for
     * the two include fields. Queries must therefore use these constants.
     */
    public static final String TABLE_NAME = "tariffs";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MINIMUM_COST = "minimumCost";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_SPEED_LIMIT_WITHOUT_INCREASED_PRICE = "speedLimitWithoutIncreasedPrices";
    public static final String COLUMN_PRICE_PER_DISTANCE = "pricePerKilometer";
    public static final String COLUMN_PRICE_PER_TIME = "pricePerMinute";
    public static final String COLUMN_PRICE_PER_WAITING_MINUTE = "pricePerWaitingMinute";
    public static final String COLUMN_PRICE_PER_COUNTRY_DISTANCE = "pricePerCountryKilometer";
    public static final String COLUMN_PRICE_PER_COUNTRY_TIME = "pricePerCountryMinute";
    public static final String COLUMN_FREE_WAITING_TIME = "freeWaitingTime";
    public static final String COLUMN_MINIMUM_COST_CONDITION = "minimumCostCondition";
    public static final String COLUMN_PRICE_CONDITION = "priceCondition";
    public static final String COLUMN_MINIMUM_COST_INCLUDE_DISTANCE = "minimumCostIncludeDistance";
    public static final String COLUMN_MINIMUM_COST_INCLUDE_TIME = "minimumCostIncludeTime";
    public static final String COLUMN_MINIMAL_PAID_SPEED = "minimalPaidSpeed";

    /**
     * Generated by the database on insert and carried through parcels. The copy constructor does
     * not copy it, so a copy starts at 0 like an unsaved object.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_ICON)
    private String iconName;

    @DatabaseField(columnName = COLUMN_MINIMUM_COST)
    private float minimumCost;

    /**
     * This field has no column, is not written to the parcel and is not copied by the copy
     * constructor. Its value therefore lives only on the instance where setBoardCost was called,
     * and it is 0 after a database load, an unparcel or a copy.
     */
    private float boardCost;

    @DatabaseField(columnName = COLUMN_PRICE_PER_DISTANCE)
    private float pricePerKilometer;

    @DatabaseField(columnName = COLUMN_PRICE_PER_TIME)
    private float pricePerMinute;

    @DatabaseField(columnName = COLUMN_PRICE_PER_WAITING_MINUTE)
    private float pricePerWaitingMinute;

    @DatabaseField(columnName = COLUMN_FREE_WAITING_TIME)
    private float freeWaitingTimeInMinutes;

    /**
     * Stored as a whole int, so fractional speeds cannot be kept. The meters-in-second getter
     * treats this value as kilometres per hour.
     */
    @DatabaseField(columnName = COLUMN_SPEED_LIMIT_WITHOUT_INCREASED_PRICE)
    private int speedLimitWithoutIncreasedPrices;

    @DatabaseField(columnName = COLUMN_PRICE_PER_COUNTRY_DISTANCE)
    private float pricePerCountryKilometer;

    @DatabaseField(columnName = COLUMN_PRICE_PER_COUNTRY_TIME)
    private float pricePerCountryMinute;

    @DatabaseField(columnName = COLUMN_MINIMUM_COST_CONDITION)
    private boolean minimumCostCondition;

    @DatabaseField(columnName = COLUMN_PRICE_CONDITION)
    private boolean priceCondition;

    @DatabaseField(columnName = COLUMN_MINIMUM_COST_INCLUDE_DISTANCE)
    private float minimumCostIncludeDist;

    @DatabaseField(columnName = COLUMN_MINIMUM_COST_INCLUDE_TIME)
    private float minimumCostIncludeMinutes;

    @DatabaseField(columnName = COLUMN_MINIMAL_PAID_SPEED)
    private int minimalPaidSpeed;


    /**
     * Required by ORMLite to instantiate rows before it fills the annotated fields; every value
     * starts at its Java default.
     */
    @SuppressWarnings("unused")
    public TariffModel() {
    }

    /**
     * Copies every persisted value except id through the name-based constructor, and boardCost is
     * not copied either, so the copy starts with id 0 and boardCost 0. The argument order must
     * follow the target parameter list, and because many neighbouring parameters are floats, a
     * swapped pair would still compile.
     */
    public TariffModel(TariffModel model) {
        this(model.getName(),
                model.getIconName(),
                model.getMinimumCost(),
                model.getMinimumCostIncludeDist(),
                model.getMinimumCostIncludeMinutes(),
                model.isMinimumCostCondition(),
                model.getPricePerKilometer(),
                model.getPricePerMinute(),
                model.isPriceCondition(),
                model.getPricePerWaitingMinute(),
                model.getFreeWaitingTimeInMinutes(),
                model.getMinimalPaidSpeed(),
                model.getSpeedLimitWithoutIncreasedPrices(),
                model.getPricePerCountryKilometer(),
                model.getPricePerCountryMinute());
    }

    /**
     * Resolves the display name from a string resource id and passes the other arguments through
     * unchanged. context.getString throws Resources.NotFoundException for an unknown id.
     */
    public TariffModel(Context context, int nameResId, String iconName, float minimumCost, float minimumCostIncludeDist,
                       float minimumCostIncludeMinutes, boolean minimumCostCondition, float pricePerKilometer,
                       float pricePerMinute, boolean priceCondition, float pricePerWaitingMinute, float freeWaitingTimeInMinutes,
                       int minimalPaidSpeed, int speedLimitWithoutIncreasedPrices, float pricePerCountryKilometer,
                       float pricePerCountryMinute) {
        this(context.getString(nameResId),
                iconName,
                minimumCost,
                minimumCostIncludeDist,
                minimumCostIncludeMinutes,
                minimumCostCondition,
                pricePerKilometer,
                pricePerMinute,
                priceCondition,
                pricePerWaitingMinute,
                freeWaitingTimeInMinutes,
                minimalPaidSpeed,
                speedLimitWithoutIncreasedPrices,
                pricePerCountryKilometer,
                pricePerCountryMinute);
    }

    /**
     * The single place that assigns all fifteen constructor values. Both delegating constructors
     * rely on this parameter order: name, icon, minimum cost with its included distance and
     * minutes, the minimum-cost switch, per-kilometre and per-minute prices, the price switch,
     * waiting price and free waiting minutes, minimal paid speed, speed limit, then the two
     * country prices.
     */
    public TariffModel(String name, String iconName, float minimumCost, float minimumCostIncludeDist,
                       float minimumCostIncludeMinutes, boolean minimumCostCondition, float pricePerKilometer,
                       float pricePerMinute, boolean priceCondition, float pricePerWaitingMinute, float freeWaitingTimeInMinutes,
                       int minimalPaidSpeed, int speedLimitWithoutIncreasedPrices, float pricePerCountryKilometer,
                       float pricePerCountryMinute) {
        setName(name);
        setIconName(iconName);
        setMinimumCost(minimumCost);
        setMinimumCostIncludeDist(minimumCostIncludeDist);
        setMinimumCostIncludeMinutes(minimumCostIncludeMinutes);
        setMinimumCostCondition(minimumCostCondition);
        setPricePerKilometer(pricePerKilometer);
        setPricePerMinute(pricePerMinute);
        setPriceCondition(priceCondition);
        setPricePerWaitingMinute(pricePerWaitingMinute);
        setFreeWaitingTimeInMinutes(freeWaitingTimeInMinutes);
        setMinimalPaidSpeed(minimalPaidSpeed);
        setSpeedLimitWithoutIncreasedPrices(speedLimitWithoutIncreasedPrices);
        setPricePerCountryKilometer(pricePerCountryKilometer);
        setPricePerCountryMinute(pricePerCountryMinute);
    }

    /**
     * Zero until the row has been inserted or loaded, and also on copies made with the copy
     * constructor.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public float getMinimumCost() {
        return minimumCost;
    }

    public float getBoardCost() {
        return boardCost;
    }

    public boolean isMinimumCostCondition() {
        return minimumCostCondition;
    }

    public float getPricePerKilometer() {
        return pricePerKilometer;
    }

    public float getPricePerMinute() {
        return pricePerMinute;
    }

    public float getPricePerWaitingMinute() {
        return pricePerWaitingMinute;
    }

    public float getFreeWaitingTimeInMinutes() {
        return freeWaitingTimeInMinutes;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinimumCost(float minimumCost) {
        this.minimumCost = minimumCost;
    }

    public void setBoardCost(float boardCost) {
        this.boardCost = boardCost;
    }

    public void setMinimumCostCondition(boolean minimumCostCondition) {
        this.minimumCostCondition = minimumCostCondition;
    }

    public void setPricePerKilometer(float pricePerKilometer) {
        this.pricePerKilometer = pricePerKilometer;
    }

    public void setPricePerMinute(float pricePerMinute) {
        this.pricePerMinute = pricePerMinute;
    }

    public void setPricePerWaitingMinute(float pricePerWaitingMinute) {
        this.pricePerWaitingMinute = pricePerWaitingMinute;
    }

    public void setFreeWaitingTimeInMinutes(float freeWaitingTimeInMinutes) {
        this.freeWaitingTimeInMinutes = freeWaitingTimeInMinutes;
    }

    public int getMinimalPaidSpeed() {
        return minimalPaidSpeed;
    }

    public void setMinimalPaidSpeed(int minimalPaidSpeed) {
        this.minimalPaidSpeed = minimalPaidSpeed;
    }

    public int getSpeedLimitWithoutIncreasedPrices() {
        return speedLimitWithoutIncreasedPrices;
    }

    /**
     * Treats the stored limit as kilometres per hour and converts it to metres per second by
     * multiplying by 1000 and dividing by 3600. The float cast applies before the arithmetic, so
     * 50 yields about 13.89 rather than the 13 that integer division would give, and 36 yields
     * exactly 10.0.
     */
    public float getSpeedLimitWithoutIncreasedPricesMetersInSecond() {
        return (float) speedLimitWithoutIncreasedPrices * 1000 / 3600;
    }

    public void setSpeedLimitWithoutIncreasedPrices(int speedLimitWithoutIncreasedPrices) {
        this.speedLimitWithoutIncreasedPrices = speedLimitWithoutIncreasedPrices;
    }

    public float getMinimumCostIncludeDist() {
        return minimumCostIncludeDist;
    }

    public void setMinimumCostIncludeDist(float minimumCostIncludeDist) {
        this.minimumCostIncludeDist = minimumCostIncludeDist;
    }

    public float getMinimumCostIncludeMinutes() {
        return minimumCostIncludeMinutes;
    }

    public void setMinimumCostIncludeMinutes(float minimumCostIncludeMinutes) {
        this.minimumCostIncludeMinutes = minimumCostIncludeMinutes;
    }

    public boolean isPriceCondition() {
        return priceCondition;
    }

    public void setPriceCondition(boolean priceCondition) {
        this.priceCondition = priceCondition;
    }

    public float getPricePerCountryKilometer() {
        return pricePerCountryKilometer;
    }

    public float getPricePerCountryMinute() {
        return pricePerCountryMinute;
    }

    public void setPricePerCountryKilometer(float pricePerCountryKilometer) {
        this.pricePerCountryKilometer = pricePerCountryKilometer;
    }

    public void setPricePerCountryMinute(float pricePerCountryMinute) {
        this.pricePerCountryMinute = pricePerCountryMinute;
    }


    /**
     * Zero tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id first, then the fifteen values in the name-based constructor's order. The Parcel
     * constructor reads them by position, so adding, removing or reordering a write without the
     * matching read shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);

        dest.writeString(getName());

        dest.writeString(getIconName());

        dest.writeFloat(getMinimumCost());

        dest.writeFloat(getMinimumCostIncludeDist());

        dest.writeFloat(getMinimumCostIncludeMinutes());

        // Both booleans travel as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isMinimumCostCondition() ? 1 : 0));

        dest.writeFloat(getPricePerKilometer());

        dest.writeFloat(getPricePerMinute());

        dest.writeByte((byte) (isPriceCondition() ? 1 : 0));

        dest.writeFloat(getPricePerWaitingMinute());

        dest.writeFloat(getFreeWaitingTimeInMinutes());

        dest.writeInt(getMinimalPaidSpeed());

        dest.writeInt(getSpeedLimitWithoutIncreasedPrices());

        dest.writeFloat(getPricePerCountryKilometer());

        dest.writeFloat(getPricePerCountryMinute());
    }

    /**
     * Reads in exactly the order that writeToParcel wrote. id is assigned directly because the
     * class has no setter for it, and boardCost stays 0.
     */
    public TariffModel(Parcel in) {
        id = in.readInt();

        setName(in.readString());

        setIconName(in.readString());

        setMinimumCost(in.readFloat());

        setMinimumCostIncludeDist(in.readFloat());

        setMinimumCostIncludeMinutes(in.readFloat());

        // Any non-zero byte becomes true, which matches the 1 written for true.
        setMinimumCostCondition(in.readByte() != 0);

        setPricePerKilometer(in.readFloat());

        setPricePerMinute(in.readFloat());

        setPriceCondition(in.readByte() != 0);

        setPricePerWaitingMinute(in.readFloat());

        setFreeWaitingTimeInMinutes(in.readFloat());

        setMinimalPaidSpeed(in.readInt());

        setSpeedLimitWithoutIncreasedPrices(in.readInt());

        setPricePerCountryKilometer(in.readFloat());

        setPricePerCountryMinute(in.readFloat());
    }

    /**
     * Android finds this static field by name to rebuild TariffModel objects and arrays from
     * parcels, so it must stay public, static, final and named CREATOR.
     */
    public static final Creator<TariffModel> CREATOR = new Creator<TariffModel>() {
        @Override
        public TariffModel createFromParcel(Parcel in) {
            return new TariffModel(in);
        }

        @Override
        public TariffModel[] newArray(int size) {
            return new TariffModel[size];
        }
    };
}
