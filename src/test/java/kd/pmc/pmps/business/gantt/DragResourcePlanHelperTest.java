/*
 * Tests each step of DragResourcePlanHelper against the data storeDrag saves. Unless a test says
 * otherwise, it drags section 1001 of RP-001 by 3 days 2 hours onto work centre 502. Each test
 * calls storeDrag again, which saves the records afresh, so no test sees another's changes. Every
 * step runs on a model built by getDragModel, and moved also runs updateTime, whose shifted times
 * the milestone, work-hour and save tests check.
 */
package kd.pmc.pmps.business.gantt;

import static kd.pmc.pmps.example.DragResourcePlanExample.BASE;
import static kd.pmc.pmps.example.DragResourcePlanExample.DAY;
import static kd.pmc.pmps.example.DragResourcePlanExample.HOUR;
import static kd.pmc.pmps.example.DragResourcePlanExample.PLAN;
import static kd.pmc.pmps.example.DragResourcePlanExample.record;
import static kd.pmc.pmps.example.DragResourcePlanExample.storeDrag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.model.DragResourcePlanModel;

class DragResourcePlanHelperTest {
    /**
     * 266,400,000 ms, which counts as 3 whole calendar days.
     */
    private static final long MOVE = 3 * DAY + 2 * HOUR;

    /**
     * Runs only getDragModel.
     */
    private static DragResourcePlanModel dragModel(GanttCommandContext ctx) {
        DragResourcePlanModel dragModel = new DragResourcePlanModel();
        DragResourcePlanHelper.getDragModel(ctx, dragModel);
        return dragModel;
    }

    /** Drags section 1001 by MOVE onto work centre 502 and runs getDragModel and updateTime. */
    private static DragResourcePlanModel moved() {
        DragResourcePlanModel dragModel = dragModel(storeDrag(MOVE, "pageData", "req502"));
        DragResourcePlanHelper.updateTime(dragModel);
        return dragModel;
    }

    private static DynamicObject stored(long id) {
        return BusinessDataServiceHelper.loadSingle(id, PLAN);
    }

    @Test
    void getDragModelReadsTheDragThePlanAndItsPartnersNotYetEntered() {
        DragResourcePlanModel dragModel = dragModel(storeDrag(MOVE, "pageData", "req502"));
        assertEquals(101L, dragModel.getResourcePlanDyn().getLong("id"));
        assertEquals("sectionstarttime", dragModel.getStartTimeToField());
        assertEquals("sectionresource", dragModel.getGroupToField());
        assertTrue(dragModel.getEntryGroup() && dragModel.getIsSectionTimeField());
        assertEquals(502L, dragModel.getGroupObj().getLong("id"));
        assertEquals(MOVE, dragModel.getMoveTime());
        assertEquals(3, dragModel.getMoveDay());
        assertEquals(List.of("RP-001", "RP-002"), dragModel.getResourcePlanList());
        assertEquals(102L, dragModel.getRelatedResourcePlanList().get(0).getLong("id"));
        // "req0" and "req" name no stored work centre, so no target group object is found.
        assertNull(dragModel(storeDrag(MOVE, "pageData", "req0")).getGroupObj());
        assertNull(dragModel(storeDrag(MOVE, "pageData", "req")).getGroupObj());
    }

    @Test
    void judgeCanDragRefusesAnotherAreaAndATimeOutsideTheFilter() {
        GanttCommandContext ctx = storeDrag(MOVE, "pageData", "req502");
        DragResourcePlanModel dragModel = dragModel(ctx);
        // Passes while the page cache holds no filter times.
        DragResourcePlanHelper.judgeCanDrag(ctx, dragModel);
        // The filter window BASE to BASE + 3 days ends before the dragged start BASE + 3 days 2 h,
        // so the same drag is now refused.
        ctx.getPageCache().put("filterStartTime", String.valueOf(BASE));
        ctx.getPageCache().put("filterEndTime", String.valueOf(BASE + 3 * DAY));
        assertEquals("横道不可拖拽至时间范围外。",
                assertThrows(KDBizException.class, () -> DragResourcePlanHelper.judgeCanDrag(ctx, dragModel)).getMessage());
        // The target area "resourceData" differs from the item's "pageData".
        GanttCommandContext other = storeDrag(MOVE, "resourceData", "req502");
        assertEquals("计划区横道不可拖拽至其他区。", assertThrows(KDBizException.class,
                () -> DragResourcePlanHelper.judgeCanDrag(other, dragModel(other))).getMessage());
    }

    /** Drags onto the target with the plan's fix model set (none for 0): verifyFixModel's message, null if it passes. */
    private static String fixModelRefusal(long model, String targetGroupId) {
        // storeDrag saves plan 101 afresh, so the fix model is set and saved after it, and the
        // drag model is built after that save so that it sees the fix model.
        GanttCommandContext ctx = storeDrag(MOVE, "pageData", targetGroupId);
        DynamicObject plan = stored(101L);
        // A model of 0 means the plan gets no fix model.
        plan.set("fixmodel", model == 0 ? null : record("mpdm_model", "id", model));
        SaveServiceHelper.save(new DynamicObject[] {plan});
        try {
            DragResourcePlanHelper.verifyFixModel(dragModel(ctx));
            return null;
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }

    @Test
    void verifyFixModelRefusesAWorkCentreOfThePlansRepairClassAndModel() {
        // Model 41 is the one WC-2 lists; 42 links to 41 through modeltwo; 43 shares 42's group
        // without that link; 44 is in another group.
        DynamicObject l3Group = record("mpdm_modelgroup", "id", 1539703862640785408L);
        SaveServiceHelper.save(new DynamicObject[] {
                record("mpdm_model", "id", 41L, "group", record("mpdm_modelgroup", "id", 1539703538169428992L)),
                record("mpdm_model", "id", 42L, "group", l3Group, "modeltwo", record("mpdm_model", "id", 41L)),
                record("mpdm_model", "id", 43L, "group", l3Group),
                record("mpdm_model", "id", 44L, "group", record("mpdm_modelgroup", "id", 9L))});
        String refused = "检修工作中心（WC-2）不支持当前检修型号，请重新分配。";
        // Fix models 41 and 42 (through modeltwo 41) are refused on WC-2, and 43 gives the
        // missing-L2 message; 44, a target with no work centre, and no fix model all pass.
        assertEquals(refused, fixModelRefusal(41L, "req502"));
        assertEquals(refused, fixModelRefusal(42L, "req502"));
        assertEquals("通过L3（43) 未找到L2。", fixModelRefusal(43L, "req502"));
        assertNull(fixModelRefusal(44L, "req502"));
        assertNull(fixModelRefusal(41L, "req0"));
        assertNull(fixModelRefusal(0L, "req502"));
    }

    @Test
    void verifyBeforeTodayNamesEveryPlanThatWouldArriveBeforeTheEndOfToday() {
        // Starting ten days ahead, a move 3 days 2 hours later stays in the future.
        DragResourcePlanHelper.verifyBeforeToday(dragModel(storeDrag(MOVE, "pageData", "req502")));
        // Moving back 13 days puts RP-001 at 08:00 three days ago and RP-002 from BASE + 3 days to
        // 08:00 today, both before the end of today, so both are named.
        DragResourcePlanModel early = dragModel(storeDrag(-13 * DAY, "pageData", "req502"));
        assertEquals("RP-001,RP-002移动的时间已至今天之前，不符合移动规则，移动操作中止。",
                assertThrows(KDBizException.class, () -> DragResourcePlanHelper.verifyBeforeToday(early)).getMessage());
    }

    @Test
    void updateTimeMovesTheSectionThePlanAndItsPartnersAndLogsTheMove() {
        DragResourcePlanModel dragModel = moved();
        DynamicObject plan = dragModel.getResourcePlanDyn();
        List<DynamicObject> sections = plan.getDynamicObjectCollection("sectionentry");
        assertEquals(new Timestamp(BASE + MOVE), sections.get(0).getDate("sectionstarttime"));
        assertEquals(new Timestamp(BASE + DAY + 10 * HOUR + MOVE), sections.get(0).getDate("sectionendtime"));
        assertEquals(502L, sections.get(0).getLong("sectionresource.id"));
        assertTrue(sections.get(0).getBoolean("profitworkcenter"));
        assertEquals(502L, plan.getLong("workcenter.id"));
        // Section 1002 moves by the same milliseconds although it was not dragged.
        assertEquals(new Timestamp(BASE + DAY + MOVE), sections.get(1).getDate("sectionstarttime"));
        assertEquals(new Timestamp(BASE + MOVE), plan.getDate("estiapproachtime"));
        assertEquals(new Timestamp(BASE + 2 * DAY + 10 * HOUR + MOVE), plan.getDate("estideparttime"));
        DynamicObject partner = dragModel.getRelatedResourcePlanList().get(0);
        // The partner shifts by whole days: BASE + 3 days plus 3 days, without the extra two
        // hours.
        assertEquals(new Timestamp(BASE + 6 * DAY), partner.getDate("estiapproachtime"));
        assertEquals(new Timestamp(BASE + 6 * DAY),
                partner.getDynamicObjectCollection("sectionentry").get(0).getDate("sectionstarttime"));
        // Matches recalWorkHour's result for the partner's one-day stay.
        assertEquals(new BigDecimal("24.00"), partner.get("workhour"));
        // A move to another work centre is logged as "上下移动", with resource names in both contents.
        assertEquals("上下移动", dragModel.getGanttLogModel().getName());
        assertTrue(dragModel.getGanttLogModel().getBeforeContent().startsWith("所属资源名称：WC-1, 开始时间："));
        assertTrue(dragModel.getGanttLogModel().getAfterContent().startsWith("所属资源名称：WC-2, 开始时间："));

        // Dropping on 501, the current work centre, is logged as "左右移动", with only times in the
        // content.
        DragResourcePlanModel sameGroup = dragModel(storeDrag(MOVE, "pageData", "req501"));
        DragResourcePlanHelper.updateTime(sameGroup);
        assertEquals("左右移动", sameGroup.getGanttLogModel().getName());
        assertTrue(sameGroup.getGanttLogModel().getBeforeContent().startsWith("开始时间："));
    }

    @Test
    void updateMileStoneFollowsTheNewArrival() {
        DragResourcePlanModel dragModel = moved();
        DragResourcePlanHelper.updateMileStone(dragModel);
        // The milestone keeps its one-day offset from the new arrival: BASE + MOVE + 1 day for the
        // plan and BASE + 7 days for the partner.
        assertEquals(new Timestamp(BASE + MOVE + DAY), dragModel.getResourcePlanDyn()
                .getDynamicObjectCollection("milestoneentry").get(0).getDate("milestonetime"));
        assertEquals(new Timestamp(BASE + 7 * DAY), dragModel.getRelatedResourcePlanList().get(0)
                .getDynamicObjectCollection("milestoneentry").get(0).getDate("milestonetime"));
    }

    @Test
    void updateWorkHourAsksTheServiceForThePlanAndItsPartners() {
        DragResourcePlanHelper.updateWorkHour(moved());
        // The last dispatched request, here a map of the bill numbers and the work-hour flags.
        Map<?, ?> asked = (Map<?, ?>) DispatchServiceHelper.getLastAnswer();
        assertEquals(List.of("RP-001", "RP-002"), asked.get("billNos"));
        assertEquals(Map.of("calculateEstimateWorkHour", true, "calculateStandardWorkHour", true,
                "writebackToResourcePlan", true), asked.get("params"));
    }

    @Test
    void saveDateStoresThePlanAndItsPartners() {
        DragResourcePlanHelper.saveDate(moved());
        assertEquals(new Timestamp(BASE + MOVE), stored(101L).getDate("estiapproachtime"));
        assertEquals(new Timestamp(BASE + 6 * DAY), stored(102L).getDate("estiapproachtime"));
        // RP-003, status "C", does not move and keeps BASE + 4 days.
        assertEquals(new Timestamp(BASE + 4 * DAY), stored(103L).getDate("estiapproachtime"));
    }

    @Test
    void saveNoseToTailOrdersTheStoredRowsByTheNewArrival() {
        DragResourcePlanModel dragModel = moved();
        DragResourcePlanHelper.saveDate(dragModel);
        DragResourcePlanHelper.saveNoseToTail(dragModel);
        List<DynamicObject> rows = BusinessDataServiceHelper.loadSingle(301L, "pmpd_nosetotail")
                .getDynamicObjectCollection("entryentity");
        // The new arrivals, BASE + 3 days 2 h, BASE + 6 days and BASE + 4 days, give this order,
        // renumbered from 1.
        assertEquals(List.of("1 RP-001", "2 RP-003", "3 RP-002"), rows.stream()
                .map(row -> row.getInt("seq") + " " + row.getString("resourceplan.billno")).collect(Collectors.toList()));
    }
}
