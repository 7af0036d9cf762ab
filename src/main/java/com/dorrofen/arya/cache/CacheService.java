package com.dorrofen.arya.cache;

import java.io.Serializable;

/**
 * 缓存的服务(非线程安全)<br>
 * 所有的缓存服务都存取字符串数据
 */
public interface CacheService {

    /**
     * 保存一条缓存
     *
     * @param config
     * @param key
     * @param value  字符串数据
     * @return
     */
    boolean storeCacheData(CacheConfig config, String key, String value);

    /**
     * 检索一个缓存
     * <p>
     * 缓存丢失返回空
     *
     * @param key
     * @return
     */
    Serializable retrieveCacheData(CacheConfig config, String key);


}
