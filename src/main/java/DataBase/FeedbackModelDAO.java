/*
 * Reads and writes feedback messages through ORMLite's generic DAO, keyed by an Integer id.
 */
package DataBase;

import DataBase.Models.FeedbackModel;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FeedbackModelDAO extends BaseDaoImpl<FeedbackModel, Integer>
{
    protected FeedbackModelDAO(ConnectionSource connectionSource, Class<FeedbackModel> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }
    public void addMessage(String message, long timeRecipient) throws SQLException {

        // Builds a FeedbackModel from the message and its time value and inserts it as a new row.
        create(new FeedbackModel(message,timeRecipient));

    }
    public List<FeedbackModel> getAllFeedBacks() throws SQLException
    {
        // Returns every stored feedback row; DatabaseHelper also calls this during an upgrade to
        // test whether the table exists.
        return queryForAll();
    }
    public void deleteFeedBack(FeedbackModel deletedData) throws SQLException {
        delete(deletedData);
    }




}
