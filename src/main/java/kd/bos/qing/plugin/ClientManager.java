/*
 * Marks a page's clients as closed in the shared "qing" distributed cache: the pageId is stored as
 * a field with the value "true" under one CLOSED_CLIENTS key.
 */
package kd.bos.qing.plugin;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 在qing分布式缓存中记录页面上的Client已关闭，嵌入页面通过iframe src中的pageId查询
 */
public class ClientManager {

    private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
            "qing");

    private static final String CLOSED_CLIENTS = "qingClosedClients";

    /**
     * Calling this again for the same pageId writes the same value again, so repeated calls are
     * harmless.
     */
    public static void setClientsClosed(String pageId) {
        cache.put(CLOSED_CLIENTS, pageId, Boolean.TRUE.toString());
    }
}
