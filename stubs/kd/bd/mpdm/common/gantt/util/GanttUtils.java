// Stand-in for the Gantt framework's utilities.
package kd.bd.mpdm.common.gantt.util;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;

public class GanttUtils {
    public static String getTaskUpFlag(GanttBuildContext context) {
        return context.getTaskUpFlag();
    }
}
