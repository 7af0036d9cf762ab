// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): the
// share subject of one service (its descriptor) and how many shares were made for it here.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;
    private int shareCount;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public synchronized int getShareCount() {
        return shareCount;
    }

    public synchronized void incrementShareCount() {
        shareCount++;
    }
}
