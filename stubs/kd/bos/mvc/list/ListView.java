// Stand-in for the host platform: a list form, whose list model names the list's entity.
package kd.bos.mvc.list;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class ListView implements IFormView {
    private final IPageCache pageCache;
    private final String entityId;

    public ListView(String pageId, String entityId) {
        this.pageCache = new IPageCache(pageId);
        this.entityId = entityId;
    }

    public interface ListModel {
        String getEntityId();
    }

    public ListModel getListModel() {
        return () -> entityId;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageCache.getPageId();
    }
}
