// Stand-in for the host platform: SQL text with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /** Writes "field in (?,...)", a parameter for each value; the caller spaces it from what comes before. */
    public SqlBuilder appendIn(String field, List<?> values) {
        return append(field + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")",
                values.toArray());
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        return appendIn(field, Arrays.asList(values));
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
