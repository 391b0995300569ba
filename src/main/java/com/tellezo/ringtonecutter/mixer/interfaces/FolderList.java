package com.tellezo.ringtonecutter.mixer.interfaces;

import java.util.ArrayList;

/**
 * Both callbacks receive list positions, not the items themselves.
 */
public interface FolderList {


    /**
     * get item when press on item
     */
    void onClick(int pos);

    /**
     * get item when press long on items to do multi delete
     */
    void onMultiDelete(ArrayList<Integer> sel_pos);

}
