// Stand-in for the host platform: one row of a DataSet, columns from 0 in select order.
package kd.bos.algo;

public class Row {
    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Integer getInteger(int index) {
        return values[index] == null ? null : ((Number) values[index]).intValue();
    }

    public Long getLong(int index) {
        return values[index] == null ? null : ((Number) values[index]).longValue();
    }
}
