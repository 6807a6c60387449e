// Stand-in for IUiListener of the QQ sign-in SDK, which Maven Central does not serve: how the
// sign-in stand-in (Tencent, UserInfo) answers, on the main thread.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
