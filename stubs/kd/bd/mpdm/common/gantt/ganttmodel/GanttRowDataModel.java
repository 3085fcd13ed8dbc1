// Stand-in for the Gantt framework: a chart row, bound from the command's JSON.
package kd.bd.mpdm.common.gantt.ganttmodel;

public class GanttRowDataModel {
    public String dataModelType;

    public String getDataModelType() {
        return dataModelType;
    }
}
