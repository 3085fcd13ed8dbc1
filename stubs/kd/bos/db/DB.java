// Stand-in for the host platform's database access: the SQL runs through JDBC on an H2 in-memory database per
// route, kept for the life of the JVM; the schema file is applied when a route's database is first opened.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    private static final String SCHEMA = "/pmps-workpackage.sql";
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, SqlBuilder sqlBuilder) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(dbRoute, sqlBuilder);
                ResultSet resultSet = statement.executeQuery()) {
            int columns = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                Object[] values = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    values[i] = resultSet.getObject(i + 1);
                }
                rows.add(new Row(values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new DataSet(rows);
    }

    public static void execute(DBRoute dbRoute, SqlBuilder sqlBuilder) {
        try (PreparedStatement statement = prepare(dbRoute, sqlBuilder)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(DBRoute dbRoute, SqlBuilder sqlBuilder) throws SQLException {
        PreparedStatement statement = connection(dbRoute.getKey()).prepareStatement(sqlBuilder.getSql());
        List<Object> params = sqlBuilder.getParams();
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    private static synchronized Connection connection(String key) throws SQLException {
        Connection connection = CONNECTIONS.get(key);
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:" + key);
            try (InputStream schema = DB.class.getResourceAsStream(SCHEMA)) {
                for (String statement : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!statement.isBlank()) {
                        connection.createStatement().execute(statement);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            CONNECTIONS.put(key, connection);
        }
        return connection;
    }
}
