// Stand-in for the Gantt framework: the operation log that it writes for a command.
package kd.bd.mpdm.common.gantt.ganttmodel;

public class GanttLogModel {
    private String businessObj;
    private String billNo;
    private String name;
    private String beforeContent;
    private String afterContent;

    public String getBusinessObj() {
        return businessObj;
    }

    public void setBusinessObj(String businessObj) {
        this.businessObj = businessObj;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeforeContent() {
        return beforeContent;
    }

    public void setBeforeContent(String beforeContent) {
        this.beforeContent = beforeContent;
    }

    public String getAfterContent() {
        return afterContent;
    }

    public void setAfterContent(String afterContent) {
        this.afterContent = afterContent;
    }
}
