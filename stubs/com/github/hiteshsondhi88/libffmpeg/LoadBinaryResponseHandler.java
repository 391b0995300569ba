// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: the callbacks of loading ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

public interface LoadBinaryResponseHandler {
    void onStart();

    void onFailure();

    void onSuccess();

    void onFinish();
}
