// Stand-in for the Gantt framework's page caches: text values in the page cache, objects by page id; a value of
// a data model is kept under its data model type followed by the key.
package kd.bd.mpdm.common.gantt.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class GanttCacheUtils {
    private static final Map<String, Object> BIG_OBJECTS = new HashMap<>();

    public static String getCache(IPageCache pageCache, String key) {
        return pageCache.get(key);
    }

    public static String getCacheWithDataModel(IPageCache pageCache, String dataModelType, String key) {
        return pageCache.get(dataModelType + key);
    }

    public static void putCacheBigObject(String pageId, String key, Object value) {
        BIG_OBJECTS.put(pageId + key, value);
    }

    public static Object getCacheBigObject(String pageId, String key) {
        return BIG_OBJECTS.get(pageId + key);
    }

    public static Object getCacheBigObjectWithDataModel(IPageCache pageCache, String dataModelType, String key) {
        return getCacheBigObject(pageCache.getPageId(), dataModelType + key);
    }
}
