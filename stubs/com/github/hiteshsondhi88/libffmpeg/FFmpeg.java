// Stand-in for FFmpegAndroid's FFmpeg (com.github.hiteshsondhi88.libffmpeg): runs the real ffmpeg
// that jave-nativebin carries for this machine, off the main thread, with callbacks on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class FFmpeg {
    private static FFmpeg instance;
    private Process process;

    /**
     * The context is ignored; the library uses it to place its bundled binary among the app's
     * files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    private static String binary() {
        return new DefaultFFMPEGLocator().getExecutablePath();
    }

    /**
     * Only checks that this machine's ffmpeg runs, where the library copies a binary for the
     * device's CPU before reporting success.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!new File(binary()).canExecute()) throw new FFmpegNotSupportedException("no ffmpeg binary runs on this machine");
        Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        main.post(handler::onSuccess);
        main.post(handler::onFinish);
    }

    public synchronized void execute(String[] cmd, FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null) throw new FFmpegCommandAlreadyRunningException("another ffmpeg command is still running");
        Handler main = new Handler(Looper.getMainLooper());
        List<String> command = new ArrayList<>(Arrays.asList(cmd));
        command.add(0, binary());
        main.post(handler::onStart);
        Process p;
        try {
            p = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            p.getOutputStream().close();
        } catch (IOException e) {
            process = null;
            main.post(() -> handler.onFailure(e.toString()));
            main.post(handler::onFinish);
            return;
        }
        new Thread(() -> {
            StringBuilder out = new StringBuilder();
            int exit = -1;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; out.append(line).append('\n')) {
                    String l = line;
                    main.post(() -> handler.onProgress(l));
                }
                exit = p.waitFor();
            } catch (IOException | InterruptedException ignored) {
            }
            synchronized (this) {
                if (process != p) return; // killed: no result, as with the library's cancelled task
                process = null;
            }
            boolean ok = exit == 0;
            main.post(() -> {
                if (ok) handler.onSuccess(out.toString());
                else handler.onFailure(out.toString());
                handler.onFinish();
            });
        }).start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null;
    }

    public synchronized void killRunningProcesses() {
        if (process != null) process.destroy();
        process = null;
    }
}
