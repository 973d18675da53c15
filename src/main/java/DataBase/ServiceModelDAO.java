/*
 * Wraps ORMLite's generic DAO for ServiceModel rows, keyed by Integer id, with list, insert and
 * delete calls. DatabaseHelper uses addService to seed the default services when the database is
 * first created.
 */
package DataBase;

import DataBase.Models.ServiceModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ServiceModelDAO extends BaseDaoImpl<ServiceModel, Integer>
{
//-------------------------------------------------------------------------//

    protected ServiceModelDAO(ConnectionSource connectionSource, Class<ServiceModel> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

//-------------------------------------------------------------------------//

    public List<ServiceModel> getAllServices() throws SQLException
    {
        // Returns all service rows with no sort applied, in whatever order the database yields
        // them.
        return queryForAll();
    }

//-------------------------------------------------------------------------//

    public void addService(ServiceModel model) throws SQLException
    {
        create(model);
    }

//-------------------------------------------------------------------------//

    public void delService(ServiceModel model) throws SQLException
    {
        // ORMLite deletes the row whose id matches the model's id.
        delete(model);
    }

//-------------------------------------------------------------------------//
}
