// Stand-in for FFmpegAndroid's FFmpegExecuteResponseHandler: the callbacks of one ffmpeg command.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onStart();

    void onFinish();
}
