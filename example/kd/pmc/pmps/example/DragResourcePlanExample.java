/*
 * Builds three resource plans that share one nose-to-tail record and saves them with two work
 * centres. It then fills a list view's page cache and the gantt cache with what a drag needs, runs
 * one drag of section 1001 through the helper's steps, and prints what is stored afterwards.
 * storeDrag is also the fixture for the helper's tests, which rely on its ids (plans 101 to 103,
 * sections 1001 to 1003, nose-to-tail 301, work centres 501 and 502) and on the page id "page1" it
 * writes to. Each call saves every record afresh, so each run starts from the same data.
 */
package kd.pmc.pmps.example;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttLogModel;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmps.business.gantt.DragResourcePlanHelper;
import kd.pmc.pmpd.common.model.DragResourcePlanModel;

/**
 * Plays the chart's part on the stand-ins: stores resource plan RP-001 with two sections in a nose-to-tail with
 * RP-002 (not yet entered) and RP-003 (entered), drags RP-001's first section three days and two hours later onto
 * work centre WC-2, runs the helper's steps and prints what is stored.
 */
public class DragResourcePlanExample {
    /**
     * Milliseconds in an hour, 3,600,000; DAY is 86,400,000, so the move 3 * DAY + 2 * HOUR is
     * 266,400,000 ms.
     */
    public static final long HOUR = 3600_000L;
    public static final long DAY = 24 * HOUR;
    /** 08:00 ten days from today: the first section's start. */
    public static final long BASE = LocalDate.now().plusDays(10).atStartOfDay(ZoneId.systemDefault()).toInstant()
            .toEpochMilli() + 8 * HOUR;
    public static final String PLAN = "pmpd_resourceplan";
    public static final String WORK_CENTRE = "mpdm_workcenter";

    public static void main(String[] args) {
        // "pageData" equals the item's ganttType, so judgeCanDrag accepts the area; the tests
        // expect target group "req502" to resolve to work centre 502, while "req0" and "req"
        // resolve to no group.
        GanttCommandContext ctx = storeDrag(3 * DAY + 2 * HOUR, "pageData", "req502");
        DragResourcePlanModel dragModel = new DragResourcePlanModel();
        // getDragModel fills the shared model first, since every later step takes only that model;
        // the checks run before any time changes, and saveDate runs before saveNoseToTail, the
        // order the tests use to see the reordered rows.
        DragResourcePlanHelper.getDragModel(ctx, dragModel);
        DragResourcePlanHelper.judgeCanDrag(ctx, dragModel);
        DragResourcePlanHelper.verifyFixModel(dragModel);
        DragResourcePlanHelper.verifyBeforeToday(dragModel);
        DragResourcePlanHelper.updateTime(dragModel);
        DragResourcePlanHelper.updateMileStone(dragModel);
        DragResourcePlanHelper.updateWorkHour(dragModel);
        DragResourcePlanHelper.saveDate(dragModel);
        DragResourcePlanHelper.saveNoseToTail(dragModel);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Only plans 101 and 102 are printed; plan 103 has status "C" and the tests show it keeps
        // its stored arrival.
        for (long id : new long[] {101L, 102L}) {
            DynamicObject plan = BusinessDataServiceHelper.loadSingle(id, PLAN);
            System.out.printf("%s: arrives %s, departs %s, work centre %s, work hours %s%n", plan.getString("billno"),
                    format.format(plan.getDate("estiapproachtime")), format.format(plan.getDate("estideparttime")),
                    plan.getString("workcenter.name"), plan.get("workhour"));
            for (DynamicObject section : plan.getDynamicObjectCollection("sectionentry")) {
                System.out.printf("  section %s: %s to %s on %s%n", section.getPkValue(),
                        format.format(section.getDate("sectionstarttime")),
                        format.format(section.getDate("sectionendtime")), section.getString("sectionresource.name"));
            }
            for (DynamicObject mileStone : plan.getDynamicObjectCollection("milestoneentry")) {
                System.out.printf("  milestone: %s%n", format.format(mileStone.getDate("milestonetime")));
            }
        }
        GanttLogModel log = dragModel.getGanttLogModel();
        System.out.printf("log: %s %s %s%n  before: %s%n  after:  %s%n", log.getBusinessObj(), log.getBillNo(),
                log.getName(), log.getBeforeContent(), log.getAfterContent());
        // After updateWorkHour the last dispatched request holds the bill numbers RP-001 and
        // RP-002 and three work-hour flags.
        System.out.println("work-hour service asked: " + DispatchServiceHelper.getLastAnswer());
        // With the 3-day-2-hour move the rows come back as 1 RP-001 (BASE + 3 days 2 h), 2 RP-003
        // (BASE + 4 days), 3 RP-002 (BASE + 6 days).
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(301L, "pmpd_nosetotail")
                .getDynamicObjectCollection("entryentity")) {
            System.out.printf("nose-to-tail %s: %s%n", row.get("seq"), row.getString("resourceplan.billno"));
        }
    }

    /**
     * Stores the plans, the nose-to-tail and the work centres anew, fills the page caches of a list of resource
     * plans as the chart does, and returns the command that drags section 1001 by moveMillis.
     */
    public static GanttCommandContext storeDrag(long moveMillis, String targetGanttType, String targetGroupId) {
        // WC-1 is the plans' current work centre and is not a profit centre; WC-2, the drop
        // target, is one, and the tests expect the moved section to take that flag.
        DynamicObject wc1 = record(WORK_CENTRE, "id", 501L, "name", "WC-1", "profitworkcenter", false);
        DynamicObject wc2 = record(WORK_CENTRE, "id", 502L, "name", "WC-2", "profitworkcenter", true);
        // WC-2 pairs operation type 31 with model 41, and every plan here carries operation type
        // 31, which is what lets verifyFixModel refuse fix model 41 on WC-2.
        wc2.getDynamicObjectCollection("modelentryentity").add(
                record(null, "optype", record("mpdm_optype", "id", 31L), "model", record("mpdm_model", "id", 41L)));
        DynamicObject noseToTail = record("pmpd_nosetotail", "id", 301L);
        // RP-001 spans BASE to BASE + 2 days 10 h; section 1001 covers BASE to BASE + 1 day 10 h
        // and section 1002 covers BASE + 1 day to BASE + 2 days 10 h, so the two overlap by ten
        // hours.
        DynamicObject plan1 = plan(101L, "RP-001", "B", BASE, 2 * DAY + 10 * HOUR, noseToTail, wc1);
        plan1.getDynamicObjectCollection("sectionentry").add(section(1001L, BASE, DAY + 10 * HOUR, wc1, true));
        plan1.getDynamicObjectCollection("sectionentry").add(section(1002L, BASE + DAY, DAY + 10 * HOUR, wc1, false));
        // Status "A" is ExecuteStatusEnum.NOENTRANCE; the tests show only this plan is carried
        // along with the dragged one.
        DynamicObject plan2 = plan(102L, "RP-002", "A", BASE + 3 * DAY, DAY, noseToTail, wc1);
        plan2.getDynamicObjectCollection("sectionentry").add(section(1003L, BASE + 3 * DAY, DAY, wc1, true));
        DynamicObject plan3 = plan(103L, "RP-003", "C", BASE + 4 * DAY, DAY, noseToTail, wc1);
        // Rows get seq 1 to 3 in the order listed, and saveNoseToTail later renumbers them.
        int seq = 1;
        for (DynamicObject plan : new DynamicObject[] {plan1, plan2, plan3}) {
            noseToTail.getDynamicObjectCollection("entryentity").add(record(null, "seq", seq++, "resourceplan", plan));
        }
        SaveServiceHelper.save(new DynamicObject[] {wc1, wc2, noseToTail, plan1, plan2, plan3});

        // The view's page id "page1" is the same key under which the gantt cache entries below are
        // put.
        ListView view = new ListView("page1", PLAN);
        // These keys and "planganttBuildContext" all begin with "plan", the same word as the
        // item's dataModelType.
        view.getPageCache().put("planentryTag", "sectionentry");
        view.getPageCache().put("planrequestId", "req");
        view.getPageCache().put("taskEntityIds", PLAN);
        // The group field lies on the section entry; the tests expect it to split into group field
        // "sectionresource" with entryGroup set.
        GanttCacheUtils.putCacheBigObject("page1", "planganttBuildContext",
                new GanttBuildContext("sectionentry.sectionresource"));
        // Maps data model type "plan" to the work-centre entity as the task's upper entity.
        DynamicObject datasource = record("mpdm_ganttsource", "id", 1L);
        datasource.getDynamicObjectCollection("entryentity").add(
                record(null, "datamodeltype", "plan", "taskupentity", WORK_CENTRE));
        GanttCacheUtils.putCacheBigObject("page1", "datasource", datasource);
        // Start and end are section 1001's stored times shifted by moveMillis, e.g. BASE + 3 days
        // 2 h to BASE + 4 days 12 h for the default move; Map.of rejects null values and takes at
        // most ten pairs.
        Map<String, Object> item = Map.of("dataModelType", "plan", "ganttType", "pageData", "metaKey", PLAN,
                "taskEntryId", "1001", "starttimeToField", "sectionentry.sectionstarttime",
                "endtimeToField", "sectionentry.sectionendtime",
                "startDate", BASE + moveMillis, "endDate", BASE + DAY + 10 * HOUR + moveMillis);
        // Map.of has no fixed key order, so the key order in the JSON can vary between runs.
        String eArgs = JSON.toJSONString(Map.of("item", item, "targetRow", Map.of("dataModelType", "plan"),
                "targetGanttType", targetGanttType, "targetGroupId", targetGroupId));
        return new GanttCommandContext(eArgs, view);
    }

    /** A record of the entity (null for an entry row) holding the names and values given in pairs. */
    public static DynamicObject record(String entityName, Object... namesAndValues) {
        // Names and values alternate; an odd count fails with ArrayIndexOutOfBoundsException on
        // the last name, and a name that is not a String fails with ClassCastException.
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    private static DynamicObject plan(long id, String billNo, String executeStatus, long approach, long stay,
            DynamicObject noseToTail, DynamicObject workCentre) {
        // Departure is arrival plus stay, so RP-002, with a one-day stay, matches 24.00 work hours
        // under ResourcePlanHelper.recalWorkHour.
        DynamicObject plan = record(PLAN, "id", id, "billno", billNo, "executestatus", executeStatus,
                "isnosetotail", true, "nosetotail", noseToTail, "workcenter", workCentre,
                "optype", record("mpdm_optype", "id", 31L), "estiapproachtime", new Timestamp(approach),
                "estideparttime", new Timestamp(approach + stay));
        // One milestone, one day after arrival; the tests expect it at the new arrival plus a day
        // once the plan moves.
        plan.getDynamicObjectCollection("milestoneentry").add(record(null, "offsetday", 1));
        return plan;
    }

    private static DynamicObject section(long id, long start, long length, DynamicObject workCentre, boolean main) {
        // Every section starts with profitworkcenter false; the tests expect true on section 1001
        // after it is dropped onto WC-2.
        return record(null, "id", id, "sectionstarttime", new Timestamp(start),
                "sectionendtime", new Timestamp(start + length), "sectionresource", workCentre,
                "mianworkcenter", main, "profitworkcenter", false);
    }
}
