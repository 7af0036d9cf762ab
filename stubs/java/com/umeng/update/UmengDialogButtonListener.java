// Stand-in for the Umeng update SDK (outside SDK that can't be had here): told which button of
// the update dialog was pressed (5 update now, 6 not now / close).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
