/*
 * Queries and edits trip rows for the trip history: the full list, per-month totals, per-shift
 * totals within one month, the trips of one shift, and the cost and distance sums of one shift.
 * The aggregate queries are raw SQL over the trips table. Their column types are declared by
 * DataType arrays, and their rows are cast by position into item objects, so the selected columns,
 * the DataType array and the casts must stay aligned. Three list queries swallow errors and return
 * an empty list, while the edit and delete methods pass SQLException to the caller.
 */
package DataBase;

import DataBase.Items.TripInMonthItem;
import DataBase.Items.TripInShiftItem;
import DataBase.Items.TripSingleItem;
import DataBase.Models.TripModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripModelDAO extends BaseDaoImpl<TripModel, Integer>
{
//-------------------------------------------------------------------------//

    protected TripModelDAO(ConnectionSource connectionSource, Class<TripModel> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }
    /**
     * Looks up the first trip whose trip_id equals tripID and saves it with the new cost. When no
     * row matches, nothing is written; if several rows share the id, only the first one returned
     * is changed.
     */
    public void setTripNewCost(String tripID, float newCost) throws SQLException {

        QueryBuilder<TripModel, Integer> qb=queryBuilder();
        qb.where().eq("trip_id",tripID);
        TripModel singleTrip= queryForFirst(qb.prepare());

        if(singleTrip!=null) {
            singleTrip.setCost(newCost);
            update(singleTrip);
        }


    }


//-------------------------------------------------------------------------//

    public List<TripModel> getAllTrips() throws SQLException
    {
        QueryBuilder<TripModel, Integer> queryBuilder = queryBuilder();


        // Newest trips first, ordered by time_finish descending.
        queryBuilder.orderBy("time_finish", false);

        // prepare our sql statement
        PreparedQuery<TripModel> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

//-------------------------------------------------------------------------//

    public List<TripInMonthItem> getTripsByMonthAndYear()
    {
        List<TripInMonthItem> res=new ArrayList<>();


        try{


            // Groups every trip by the YYYY-MM string that strftime derives from format_tine and
            // sums distance and cost per group. time_start and the time_finish used for ordering
            // are bare columns, so SQLite takes each from one row of the group.
            String sqlStatment=" select strftime('%Y-%m', format_tine) as period, " +
                    " time_start, " +
                    " sum(distance), sum(cost) " +
                    " from trips group by period order by time_finish desc";
            // The DataType array must match the four selected columns in order, so each row
            // arrives as a String, a Date read from a long, and two Floats.
            GenericRawResults<Object[]> resRaw=this.queryRaw(sqlStatment, new DataType[]{DataType.STRING,DataType.DATE_LONG,DataType.FLOAT, DataType.FLOAT});
            for(Object[] res_single:resRaw)
            {

                // Casts by index: 0 is the period, 1 is time_start, 2 is the distance sum and 3 is
                // the cost sum.
                res.add(new TripInMonthItem((String)res_single[0],(Date)res_single[1],((Float)res_single[2]).floatValue(),((Float)res_single[3]).floatValue()));
            }

        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            // Any failure, including a bad cast or a null sum being unboxed, yields an empty list
            // rather than a partial one.
            return new ArrayList<>();
        }
        return res;
    }

//-------------------------------------------------------------------------//

    public List<TripInShiftItem> getTripsByShifts(String period)
    {
        List<TripInShiftItem> res=new ArrayList<>();


        try{


            // Keeps the trips whose period matches the parameter, a YYYY-MM string such as
            // getTripsByMonthAndYear produces, then groups by shift and sums distance and cost per
            // shift. day and time_start come from one row of each shift group.
            String sqlStatment=" select strftime('%Y-%m', format_tine) as period, " +
                    " strftime('%d', format_tine) as day, " +
                    " shift, " +
                    " time_start, " +
                    " sum(distance), sum(cost) " +
                    " from trips where period=?  group by shift order by time_finish desc";

            // Six DataType entries line up with the six selected columns; time_start is read as a
            // Long here, unlike the Date used in the monthly query.
            GenericRawResults<Object[]> resRaw=this.queryRaw(sqlStatment, new DataType[]{DataType.STRING,DataType.STRING,DataType.STRING,DataType.LONG,DataType.FLOAT, DataType.FLOAT}, period);

            for(Object[] res_single:resRaw)
            {

                // Index 0, the period, is not passed on, because every row shares the requested
                // value; the item gets the day, shift, start time and the two sums.
                res.add(new TripInShiftItem((String)res_single[1],(String)res_single[2],(Long)res_single[3],((Float)res_single[4]).floatValue(),((Float)res_single[5]).floatValue()));
            }

        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            return new ArrayList<>();
        }
        return res;

    }

//-------------------------------------------------------------------------//

    public List<TripSingleItem> getSingleTrip(String shift) {
        // Builds one TripSingleItem per trip in the given shift, copying its id, start and finish
        // times, distance and cost. No order is requested, and any failure returns an empty list.
        List<TripSingleItem> res=new ArrayList<>();
        try {
            QueryBuilder<TripModel, Integer> qb=queryBuilder();
            qb.where().eq("shift",shift);
            List<TripModel> trips= query(qb.prepare());

            for(TripModel model_single:trips)
            {
                res.add(new TripSingleItem(model_single.getTripId(),model_single.getTimeStart(),model_single.getTimeFinish(),model_single.getDistance(),model_single.getCost()));
            }

        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            return new ArrayList<>();
        }
        return res;
    }

//-------------------------------------------------------------------------//

    public void getResultsOfShifts(String shift,float[] results) throws Exception
    {
        // The caller supplies a two-slot array to receive the results: slot 0 gets the cost sum
        // and slot 1 the distance sum. This is the reverse of the column order used by the other
        // aggregate queries.
        if(results==null||results.length!=2)
        {
            throw new Exception("Incorrect array for results");
        }

        try{

            String sqlRequest="select  sum(cost), sum(distance)  from trips where shift=? order by time_finish desc";
            GenericRawResults<Object[]> resRaw=this.queryRaw(sqlRequest, new DataType[]{DataType.FLOAT,DataType.FLOAT}, shift);
            // With no GROUP BY the query returns a single row. For a shift with no trips both sums
            // are null, so unboxing them throws, and that is reported as the generic exception
            // below.
            Object[] resSingle=resRaw.getFirstResult();


            results[0]=(Float)resSingle[0];
            results[1]=(Float)resSingle[1];
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            // Every failure, whether SQL or cast, is rethrown as a plain Exception with a fixed
            // message, so the cause shows only in the printed stack trace.
            throw new Exception("exception in sql");
        }
    }

//-------------------------------------------------------------------------//

    public void removeShift(String shift) throws SQLException
    {
        // Deletes, in one statement, every trip row whose shift column equals the argument.
        DeleteBuilder<TripModel, Integer> db=deleteBuilder();
        db.where().eq("shift",shift);
        PreparedDelete<TripModel> pd=db.prepare();
        delete(pd);

    }

//-------------------------------------------------------------------------//

    public void removeTrip(String tripId) throws SQLException
    {
        // Deletes every trip row with the given trip_id; this call leaves the trip points stored
        // under that id untouched.
        DeleteBuilder<TripModel, Integer> db=deleteBuilder();
        db.where().eq("trip_id",tripId);
        PreparedDelete<TripModel> pd=db.prepare();
        delete(pd);

    }
}
