// Stand-in for the host platform: the text values that a page keeps.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class IPageCache {
    private final String pageId;
    private final Map<String, String> values = new HashMap<>();

    public IPageCache(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
