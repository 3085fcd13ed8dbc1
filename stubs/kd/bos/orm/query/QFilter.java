// Stand-in for the host platform's query filter: property compare value, joined by and.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    /** compare is "=", "!=", "<>" or "in" (value a Collection or an array). */
    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The properties that this filter and those joined to it read. */
    public List<String> paths() {
        List<String> paths = new ArrayList<>(List.of(property));
        ands.forEach(filter -> paths.addAll(filter.paths()));
        return paths;
    }

    /** As SQL compares: a null value matches no compare. A reference compares by its id. */
    public boolean test(Function<String, Object> reader) {
        Object read = reader.apply(property);
        Object actual = read instanceof DynamicObject ref ? ref.getPkValue() : read;
        boolean matches = switch (compare) {
            case "=" -> same(actual, value);
            case "!=", "<>" -> actual != null && value != null && !same(actual, value);
            case "in" -> (value instanceof Collection<?> values ? values : Arrays.asList((Object[]) value))
                    .stream().anyMatch(item -> same(actual, item));
            default -> throw new IllegalArgumentException(compare);
        };
        return matches && ands.stream().allMatch(filter -> filter.test(reader));
    }

    private static boolean same(Object actual, Object expected) {
        return actual != null && expected != null && actual.toString().equals(expected.toString());
    }
}
