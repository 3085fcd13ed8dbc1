// Stand-in for the host platform's record: a record of an entity, an entry row or a query row.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** entityName names the stored records; a value that is a record of an entity is a reference to it. */
    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** By name, or by a dotted path through references; a reference reads as its record is stored now. */
    public Object get(String name) {
        if (!values.containsKey(name) && name.contains(".")) {
            int dot = name.indexOf('.');
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        Object value = values.get(name);
        if (value instanceof DynamicObject ref && ref.entityName != null && ref.getPkValue() != null) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(ref.getPkValue(), ref.entityName);
            return stored == null ? ref : stored;
        }
        return value;
    }

    /** Setting an id on a reference points it at that record; a blank or 0 id clears it. */
    public void set(String name, Object value) {
        if (values.get(name) instanceof DynamicObject ref && ref.entityName != null && value != null
                && !(value instanceof DynamicObject)) {
            String id = value.toString();
            value = id.isBlank() || "0".equals(id) ? null : reference(ref.entityName, Long.parseLong(id));
        }
        values.put(name, value);
    }

    public Object get(int index) {
        return values.values().toArray()[index];
    }

    public long getLong(String name) {
        return number(get(name)).longValue();
    }

    public long getLong(int index) {
        return number(get(index)).longValue();
    }

    public int getInt(String name) {
        return number(get(name)).intValue();
    }

    public int getInt(int index) {
        return number(get(index)).intValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getLocaleString(String name) {
        return getString(name);
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** A deep copy; a reference keeps only its entity and id. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObject ref) {
                value = ref.entityName == null ? ref.copy() : reference(ref.entityName, ref.getPkValue());
            } else if (value instanceof DynamicObjectCollection rows) {
                DynamicObjectCollection copied = new DynamicObjectCollection();
                rows.forEach(row -> copied.add(row.copy()));
                value = copied;
            }
            copy.values.put(name, value);
        });
        return copy;
    }

    private static DynamicObject reference(String entityName, Object id) {
        DynamicObject ref = new DynamicObject(entityName);
        ref.values.put("id", id);
        return ref;
    }

    private static Number number(Object value) {
        if (value instanceof String text) {
            return Long.valueOf(text);
        }
        return value == null ? 0 : (Number) value;
    }
}
