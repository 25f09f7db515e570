// Stand-in for the host framework (stubs/): a read-only dataset over the rows of an SQL query.
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.dataset.AbstractDataSet;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * A read-only dataset over the rows of an SQL query, run on the given connection (left open) each time it is read.
 * The query text is run as given, so the dialect is not needed.
 */
public class SQLDataSet extends AbstractDataSet<GenericBeanAttributes> {

	private final Connection connection;

	private final String sql;

	public SQLDataSet(Connection connection, String sql, SQLDialect dialect) {
		this.connection = connection;
		this.sql = sql;
	}

	@Override
	public List<GenericBeanAttributes> getData() throws DataSetException {
		List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
		try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				GenericBeanAttributes row = new GenericBeanAttributes();
				for (int column = 1; column <= metaData.getColumnCount(); column++)
					row.put(metaData.getColumnLabel(column).toLowerCase(), resultSet.getObject(column));
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new DataSetException("Cannot run the dataset query: " + e.getMessage(), e);
		}
		return rows;
	}
}
