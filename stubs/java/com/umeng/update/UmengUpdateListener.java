// Stand-in for the Umeng update SDK (outside SDK that can't be had here): receives the result of
// an update check. Status: 0 update available, 1 no update, 2 no Wi-Fi, 3 time out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
