/*
 * Carries one drag of a resource-plan bar through the helper's steps. getDragModel fills it from
 * the command, and the checks read it. The update and save steps then change the plan and partner
 * plans it references and add to its lists and log. The two lists and the log are created with the
 * object and never replaced, so their getters return the live objects that steps add to, and each
 * drag needs a fresh model.
 */
package kd.pmc.pmpd.common.model;

import java.util.ArrayList;
import java.util.List;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttLogModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 拖动资源计划横道的命令参数，各步骤共享
 */
public class DragResourcePlanModel {
    /** 拖动的任务 **/
    private GanttTaskModel taskModel;
    /** 目标行 **/
    private GanttRowDataModel rowDataModel;
    /** 数据模型类型 **/
    private String dataModelType;
    /** 目标数据模型类型 **/
    private String targetDataModelType;
    /** 甘特区域 **/
    private String ganttType;
    /** 目标甘特区域 **/
    private String targetGanttType;
    /** 目标组标识 **/
    private String targetGroupId;
    /** 拖动后开始时间 **/
    private Long startTime;
    /** 拖动后结束时间 **/
    private Long endTime;
    /** 甘特构建上下文 **/
    private GanttBuildContext context;
    /** 组字段 **/
    private String groupToField;
    /** 任务id **/
    private String taskId;
    /** 开始时间字段 **/
    private String startTimeToField;
    /** 结束时间字段 **/
    private String endTimeToField;
    /** 单据标识 **/
    private String metaKey;
    /** 主单据id **/
    private long mainId;
    /** 分录标识 **/
    private String entryTag;
    /** 组字段是否在分录上 **/
    private boolean entryGroup;
    /** 拖动的资源计划 **/
    private DynamicObject resourcePlanDyn;
    /** 是否为区段时间字段 **/
    private boolean isSectionTimeField;
    /** 目标组id **/
    private String groupId;
    /** 目标组对象 **/
    private DynamicObject groupObj;
    /** 移动毫秒数 **/
    private long moveTime;
    /** 移动天数 **/
    private int moveDay;
    /** 头到尾 **/
    private DynamicObject noseToTailDyn;
    /** 待重估工时的资源计划单号 **/
    private final List<String> resourcePlanList = new ArrayList<>();
    /** 头到尾中同时移动的资源计划 **/
    private final List<DynamicObject> relatedResourcePlanList = new ArrayList<>();
    /** 操作日志 **/
    private final GanttLogModel ganttLogModel = new GanttLogModel();

    public void setTaskModel(GanttTaskModel taskModel) {
        this.taskModel = taskModel;
    }

    public void setRowDataModel(GanttRowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    public void setDataModelType(String dataModelType) {
        this.dataModelType = dataModelType;
    }

    public void setTargetDataModelType(String targetDataModelType) {
        this.targetDataModelType = targetDataModelType;
    }

    public String getGanttType() {
        return ganttType;
    }

    public void setGanttType(String ganttType) {
        this.ganttType = ganttType;
    }

    public String getTargetGanttType() {
        return targetGanttType;
    }

    public void setTargetGanttType(String targetGanttType) {
        this.targetGanttType = targetGanttType;
    }

    public void setTargetGroupId(String targetGroupId) {
        this.targetGroupId = targetGroupId;
    }

    /**
     * Epoch milliseconds after the drag; the value is boxed, so it is null until set, and unboxing
     * it then throws NullPointerException.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setContext(GanttBuildContext context) {
        this.context = context;
    }

    /**
     * The group field without its entry prefix: "sectionentry.sectionresource" gives
     * "sectionresource" in the example drag.
     */
    public String getGroupToField() {
        return groupToField;
    }

    public void setGroupToField(String groupToField) {
        this.groupToField = groupToField;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Also stored without the entry prefix, e.g. "sectionstarttime" from
     * "sectionentry.sectionstarttime".
     */
    public String getStartTimeToField() {
        return startTimeToField;
    }

    public void setStartTimeToField(String startTimeToField) {
        this.startTimeToField = startTimeToField;
    }

    public String getEndTimeToField() {
        return endTimeToField;
    }

    public void setEndTimeToField(String endTimeToField) {
        this.endTimeToField = endTimeToField;
    }

    public void setMetaKey(String metaKey) {
        this.metaKey = metaKey;
    }

    /**
     * A primitive, so it stays 0 until set.
     */
    public void setMainId(long mainId) {
        this.mainId = mainId;
    }

    public String getEntryTag() {
        return entryTag;
    }

    public void setEntryTag(String entryTag) {
        this.entryTag = entryTag;
    }

    /**
     * True when the group field lies on the entry named by entryTag, as the section resource does.
     */
    public boolean getEntryGroup() {
        return entryGroup;
    }

    public void setEntryGroup(boolean entryGroup) {
        this.entryGroup = entryGroup;
    }

    public DynamicObject getResourcePlanDyn() {
        return resourcePlanDyn;
    }

    /**
     * The plan that owns the dragged section; the steps change this instance, and the tests read
     * the moved times back from the store after saveDate.
     */
    public void setResourcePlanDyn(DynamicObject resourcePlanDyn) {
        this.resourcePlanDyn = resourcePlanDyn;
    }

    /**
     * True in the example drag, where both time fields lie on the section entry.
     */
    public boolean getIsSectionTimeField() {
        return isSectionTimeField;
    }

    public void setIsSectionTimeField(boolean isSectionTimeField) {
        this.isSectionTimeField = isSectionTimeField;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Null when the target group id names no work centre, as with "req0" or "req" in the tests.
     */
    public DynamicObject getGroupObj() {
        return groupObj;
    }

    public void setGroupObj(DynamicObject groupObj) {
        this.groupObj = groupObj;
    }

    /**
     * New start minus old start in milliseconds; a move of 3 days 2 hours gives 266,400,000.
     */
    public long getMoveTime() {
        return moveTime;
    }

    public void setMoveTime(long moveTime) {
        this.moveTime = moveTime;
    }

    /**
     * Whole calendar days moved, 3 for that move; partner plans shift by these days, so RP-002
     * goes from BASE + 3 days to BASE + 6 days and keeps its time of day.
     */
    public int getMoveDay() {
        return moveDay;
    }

    public void setMoveDay(int moveDay) {
        this.moveDay = moveDay;
    }

    public DynamicObject getNoseToTailDyn() {
        return noseToTailDyn;
    }

    public void setNoseToTailDyn(DynamicObject noseToTailDyn) {
        this.noseToTailDyn = noseToTailDyn;
    }

    /**
     * Bill numbers, dragged plan first and then partners, e.g. RP-001 then RP-002; the list itself
     * is returned, not a copy.
     */
    public List<String> getResourcePlanList() {
        return resourcePlanList;
    }

    /**
     * Partner plans from the nose-to-tail that move with the dragged one; in the example only
     * RP-002, status "A", is taken and RP-003 is left out.
     */
    public List<DynamicObject> getRelatedResourcePlanList() {
        return relatedResourcePlanList;
    }

    /**
     * updateTime fills it with the move's name and its before and after content; the same instance
     * lasts for the model's whole life.
     */
    public GanttLogModel getGanttLogModel() {
        return ganttLogModel;
    }
}
