/*
 * Stores and reads trip points through ORMLite's generic DAO, keyed by Integer id, including
 * lookups of all points for one trip_id.
 */
package DataBase;

import DataBase.Models.TripPointModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class TripPointModelDAO extends BaseDaoImpl<TripPointModel, Integer>
{
    protected TripPointModelDAO(ConnectionSource connectionSource, Class<TripPointModel> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }
    public List<TripPointModel> getAllPoints() throws SQLException {
        return  queryForAll();
    }

    public List<TripPointModel> getTripPoints(String tripID) throws SQLException {
        QueryBuilder<TripPointModel, Integer> qb=queryBuilder();
        // Returns the points of one trip in no requested order; an unknown id gives an empty list.
        qb.where().eq("trip_id",tripID);
        return query(qb.prepare());
    }
    public void addPoint(TripPointModel p) throws SQLException {
        // Inserts one point row.
        create(p);
    }
}
