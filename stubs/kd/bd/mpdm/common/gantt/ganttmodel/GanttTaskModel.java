// Stand-in for the Gantt framework: a task's bar, bound from the command's JSON.
package kd.bd.mpdm.common.gantt.ganttmodel;

public class GanttTaskModel {
    public String dataModelType;
    public String ganttType;
    public Long startDate;
    public Long endDate;
    public String taskEntryId;
    public String starttimeToField;
    public String endtimeToField;
    public String metaKey;

    public String getDataModelType() {
        return dataModelType;
    }

    public String getGanttType() {
        return ganttType;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public String getTaskEntryId() {
        return taskEntryId;
    }

    public String getStarttimeToField() {
        return starttimeToField;
    }

    public String getEndtimeToField() {
        return endtimeToField;
    }

    public String getMetaKey() {
        return metaKey;
    }
}
