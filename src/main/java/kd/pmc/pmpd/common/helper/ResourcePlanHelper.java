/*
 * Derives a resource plan's work hours from its estimated arrival and departure.
 */
package kd.pmc.pmpd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 资源计划帮助类
 */
public class ResourcePlanHelper {
    private static final BigDecimal MILLIS_OF_HOUR = BigDecimal.valueOf(3600000L);

    /**
     * 折算工时：预计到厂时间至预计离厂时间的小时数
     * @param resourcePlan 资源计划
     */
    public static void recalWorkHour(DynamicObject resourcePlan) {
        long millis = resourcePlan.getDate("estideparttime").getTime() - resourcePlan.getDate("estiapproachtime").getTime();
        // Hours are rounded half up to two places: a one-day stay gives 86,400,000 / 3,600,000 =
        // 24.00, and a departure before arrival gives a negative value.
        resourcePlan.set("workhour", BigDecimal.valueOf(millis).divide(MILLIS_OF_HOUR, 2, RoundingMode.HALF_UP));
    }
}
