/*
 * Holds cache expiry settings: one of five integer strategy codes plus an interval in seconds
 * (default 86400, i.e. 24*60*60). Setting an interval also forces the periodic strategy, and the
 * strategy setter rejects the two codes marked as not yet supported.
 */
package com.dorrofen.arya.cache;

/**
 * cache配置
 * 包括:
 * 缓存失效配置
 */
public class CacheConfig {

    /**
     * 永不过期,除非手动刷新
     */
    public static final int EXPIRE_NEVER = 0;

    /**
     * 启动就过期，重新从网络获取
     */
    public static final int EXPIRE_ALWAYS = 1;
    /**
     * 当strategy参数满足这次过期时间之后，就过期，并从网络获取
     * <p>
     * 暂不支持
     */
    public static final int EXPIRE_SEVER_TIME = 2;
    /**
     * 参数变化就过期,并从网络获取
     * <p>
     * 暂不支持
     */
    public static final int EXPIRE_CHANGE = 3;
    /**
     * 临时存储，有失效时间,并从网络获取
     */
    public static final int EXPIRE_PERIED = 4;

    /**
     * expire策略
     */
    private int expireStrategy = EXPIRE_NEVER;
    /**
     * 失效时间间隔，秒为单位
     */
    private int expireTimeInterval = 24 * 60 * 60;

    /**
     * 默认缓存
     */
    public CacheConfig() {
    }

    /**
     * 根据缓存策略做缓存
     *
     * @param strategy
     */
    public CacheConfig(int strategy) {
        // Stores the given code as is, without the rejection that setExpireStrategy applies.
        this.expireStrategy = strategy;
    }

    public int getExpireStrategy() {
        return expireStrategy;
    }

    public void setExpireStrategy(int expireStrategy) {
        // Codes 2 and 3 throw UnsupportedOperationException; every other int, including values
        // outside 0 to 4, is stored unchanged.
        if (expireStrategy == EXPIRE_SEVER_TIME || expireStrategy == EXPIRE_CHANGE) {
            throw new UnsupportedOperationException("暂不支持");
        }
        this.expireStrategy = expireStrategy;
    }

    public int getExpireTimeInterval() {
        return expireTimeInterval;
    }

    public void setExpireTimeInterval(int expireTimeInterval) {
        this.expireTimeInterval = expireTimeInterval;
        // Setting an interval switches the strategy to EXPIRE_PERIED (4). For example,
        // setExpireTimeInterval(3600) after EXPIRE_ALWAYS leaves interval 3600 and strategy 4.
        this.setExpireStrategy(EXPIRE_PERIED);
    }
    
}
