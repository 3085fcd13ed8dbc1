// Stand-in for the Gantt framework: what the chart was built with.
package kd.bd.mpdm.common.gantt.ganttmodel;

public class GanttBuildContext {
    private final String taskUpFlag;

    /** taskUpFlag is the field that holds a task's group, such as "sectionentry.sectionresource". */
    public GanttBuildContext(String taskUpFlag) {
        this.taskUpFlag = taskUpFlag;
    }

    public String getTaskUpFlag() {
        return taskUpFlag;
    }
}
