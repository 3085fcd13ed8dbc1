// Stand-in for the host platform: a route names one database.
package kd.bos.db;

public class DBRoute {
    private final String key;

    private DBRoute(String key) {
        this.key = key;
    }

    public static DBRoute of(String key) {
        return new DBRoute(key);
    }

    public String getKey() {
        return key;
    }
}
