// Stand-in for the Umeng update SDK (outside SDK that can't be had here): the answer of an update
// check. Here no update server exists, so every answer says there is no newer version.
package com.umeng.update;

public class UpdateResponse {

    /** 是否有新版本。 */
    public final boolean hasUpdate;
    /** 新版本号（无更新时为空）。 */
    public final String version;
    /** 更新说明（无更新时为空）。 */
    public final String updateLog;

    UpdateResponse(boolean hasUpdate, String version, String updateLog) {
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.updateLog = updateLog;
    }
}
