// Stand-in for the host platform's save service: one in-memory store of saved records per entity name.
package kd.bos.servicehelper.operation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();

    /** Stores a copy of each record under its entity and id, replacing the one stored before. */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            STORE.computeIfAbsent(dataEntity.getEntityName(), k -> new LinkedHashMap<>())
                    .put(String.valueOf(dataEntity.getPkValue()), dataEntity.copy());
        }
    }

    /** The stored records of an entity, as they are stored; callers hand out copies. */
    public static Collection<DynamicObject> stored(String entityName) {
        return STORE.getOrDefault(entityName, Map.of()).values();
    }

    public static DynamicObject stored(String entityName, Object pk) {
        return STORE.getOrDefault(entityName, Map.of()).get(String.valueOf(pk));
    }
}
