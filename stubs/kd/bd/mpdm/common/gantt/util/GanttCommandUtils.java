// Stand-in for the Gantt framework's command utilities.
package kd.bd.mpdm.common.gantt.util;

import kd.bos.dataentity.entity.DynamicObject;

public class GanttCommandUtils {
    public static String getBillNo(DynamicObject obj) {
        return obj.getString("billno");
    }

    public static String getBillName(DynamicObject obj) {
        return obj.getLocaleString("name");
    }

    public static long getIdJundeNull(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    /**
     * The entity of the group rows of a data model, from the data source's "entryentity" rows ("datamodeltype",
     * "taskupentity"); the chart's task entities (taskEntityIds) do not change it here.
     */
    public static String getTaskUpEntityNumber(DynamicObject datasource, String taskEntityIds, String dataModelType) {
        return datasource.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> dataModelType.equals(row.getString("datamodeltype")))
                .map(row -> row.getString("taskupentity")).findFirst().orElse(null);
    }
}
