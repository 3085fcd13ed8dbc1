// Stand-in for the host platform's query service: flat rows of the stored records, one a row of the entry
// that the fields or filters name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {
    /** A stored record and the reader of paths on one of its rows. */
    record Match(DynamicObject record, Function<String, Object> reader) {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    /** orderBys is "field" or "field desc"; a field of an entry that the row is not of reads null. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).toList();
        Stream<Match> matches = match(entityName, fields, filters).stream();
        if (orderBys != null) {
            String[] order = orderBys.trim().split("\\s+");
            Comparator<Match> comparator = Comparator.comparing(m -> (Comparable<Object>) m.reader().apply(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            matches = matches.sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1])
                    ? comparator.reversed() : comparator);
        }
        if (top >= 0) {
            matches = matches.limit(top);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        matches.forEach(m -> {
            DynamicObject row = new DynamicObject(null);
            fields.forEach(field -> row.set(field, m.reader().apply(field)));
            rows.add(row);
        });
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static List<Match> match(String entityName, List<String> fields, QFilter[] filters) {
        List<String> paths = new ArrayList<>(fields);
        Arrays.stream(filters).forEach(filter -> paths.addAll(filter.paths()));
        List<Match> matches = new ArrayList<>();
        for (DynamicObject stored : SaveServiceHelper.stored(entityName)) {
            String entry = paths.stream().map(path -> path.trim().split("\\.")[0])
                    .filter(name -> stored.get(name) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Arrays.asList((DynamicObject) null)
                    : stored.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                Function<String, Object> reader = path -> entry != null && path.startsWith(entry + ".")
                        ? entryRow.get(path.substring(entry.length() + 1)) : stored.get(path);
                if (Arrays.stream(filters).allMatch(filter -> filter.test(reader))) {
                    matches.add(new Match(stored, reader));
                }
            }
        }
        return matches;
    }
}
