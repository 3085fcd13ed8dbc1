/*
 * Lists resource plan execute statuses with their stored codes; the single constant uses code "A".
 */
package kd.pmc.pmpd.common.enums;

/**
 * 资源计划执行状态
 */
public enum ExecuteStatusEnum {
    /** 未入场 **/
    NOENTRANCE("A");

    private final String value;

    ExecuteStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
