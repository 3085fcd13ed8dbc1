// Stand-in for the host platform's loading service: copies of the records that SaveServiceHelper stored.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {
    /** The whole records that the filters match; the selected fields do not narrow them. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.match(entityName, Arrays.asList(selectProperties.split(",")), filters).stream()
                .map(QueryServiceHelper.Match::record).distinct().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject stored = SaveServiceHelper.stored(entityName, pk);
        return stored == null ? null : stored.copy();
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return Arrays.stream(pks).map(pk -> loadSingle(pk, type.getName())).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }
}
