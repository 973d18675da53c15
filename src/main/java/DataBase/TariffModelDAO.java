package DataBase;

import DataBase.Models.TariffModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class TariffModelDAO extends BaseDaoImpl<TariffModel, Integer>
{
//-------------------------------------------------------------------------//

    protected TariffModelDAO(ConnectionSource connectionSource, Class<TariffModel> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

//-------------------------------------------------------------------------//

    public List<TariffModel> getAllTariffs() throws SQLException
    {
        QueryBuilder<TariffModel, Integer> queryBuilder = queryBuilder();

        // Sorts ascending on the name column, so tariffs come back ordered by their stored name
        // text under SQLite's default text comparison.
        queryBuilder.orderBy("name", true);

        // prepare our sql statement
        PreparedQuery<TariffModel> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }



//-------------------------------------------------------------------------//

    public void addTariff(TariffModel model) throws SQLException
    {
        // Inserts a new tariff row; the id is left to ORMLite and the table definition.
        create(model);
    }

//-------------------------------------------------------------------------//

    public void deleteTariff(TariffModel model) throws SQLException
    {
        delete(model);
    }

//-------------------------------------------------------------------------//
}
