// Stand-in for the host platform: the parameter with which a bill form is shown.
package kd.bos.bill;

import kd.bos.form.OpenStyle;

public class BillShowParameter {
    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private String pageId;
    private OperationStatus status;
    private Object pkId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
