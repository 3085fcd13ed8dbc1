/*
 * Date helpers for moving plans in a nose-to-tail chain: day differences, the end of today,
 * milestone times and row order. Every date is read in the system default time zone.
 */
package kd.pmc.pmpd.common.util;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 头到尾工具类
 */
public class NoseToTailUtil {

    /**
     * 两个时间相差的自然日数
     * @param from 起始时间
     * @param to 结束时间
     * @return from 所在日至 to 所在日的天数，to 更早时为负
     */
    public static int getDiffDay(Date from, Date to) {
        // Counts calendar dates, not 24-hour spans: 23:00 one day to 01:00 the next gives 1, and a
        // 3-day-2-hour move from 08:00 gives 3.
        return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    /**
     * @return 今天的最后一毫秒
     */
    public static Date getTodayEnd() {
        ZoneId zone = ZoneId.systemDefault();
        // Next midnight minus one millisecond.
        return new Date(LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1);
    }

    /**
     * 里程碑时间随预计到厂时间平移：预计到厂时间加偏移天数
     * @param resourcePlan 资源计划
     */
    public static void updateMileStone(DynamicObject resourcePlan) {
        Date approachTime = resourcePlan.getDate("estiapproachtime");
        for (DynamicObject mileStone : resourcePlan.getDynamicObjectCollection("milestoneentry")) {
            // Offsets count from the current arrival, so the arrival must already be moved;
            // DateUtils.addDays keeps the time of day, e.g. offset 1 on 08:00 gives 08:00 the next
            // day.
            mileStone.set("milestonetime", new Timestamp(DateUtils.addDays(approachTime, mileStone.getInt("offsetday")).getTime()));
        }
    }

    /**
     * 头到尾分录按资源计划预计到厂时间排序，并从 1 重排序号
     * @param entryEntity 头到尾分录
     */
    public static void sortEntity(DynamicObjectCollection entryEntity) {
        // Rows whose plan has no arrival sort last.
        entryEntity.sort(Comparator.comparing(row -> row.getDate("resourceplan.estiapproachtime"),
                Comparator.nullsLast(Comparator.naturalOrder())));
        // Seq is rewritten from 1 in the new order, whatever it was before.
        int seq = 1;
        for (DynamicObject row : entryEntity) {
            row.set("seq", seq++);
        }
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
