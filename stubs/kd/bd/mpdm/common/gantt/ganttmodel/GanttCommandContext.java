// Stand-in for the Gantt framework: a chart command, its JSON arguments and the view it came from.
package kd.bd.mpdm.common.gantt.ganttmodel;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class GanttCommandContext {
    private final String eArgs;
    private final IFormView view;

    public GanttCommandContext(String eArgs, IFormView view) {
        this.eArgs = eArgs;
        this.view = view;
    }

    public String geteArgs() {
        return eArgs;
    }

    public IFormView getView() {
        return view;
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }
}
