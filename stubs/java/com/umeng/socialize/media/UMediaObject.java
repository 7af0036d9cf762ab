// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): anything a
// share service can be given as its media (an image, or one platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
