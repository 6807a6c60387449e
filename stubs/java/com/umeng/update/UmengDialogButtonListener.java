// Stand-in for UmengDialogButtonListener of the Umeng update SDK, which Maven Central does not
// serve: told which button of the update dialog was pressed. The update stand-in shows no dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
