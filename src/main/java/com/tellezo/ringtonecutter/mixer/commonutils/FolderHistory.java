/*
 * Keeps a folder-name stack; each getHistory call pushes another "root" onto it.
 */
package com.tellezo.ringtonecutter.mixer.commonutils;

import java.util.Stack;

public class FolderHistory {

    Stack<String> folderHistory = new Stack<>();

    public Stack<String> getHistory() {

        folderHistory.add("root");
        return folderHistory;
    }
}
