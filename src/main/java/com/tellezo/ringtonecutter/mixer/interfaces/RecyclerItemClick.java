/*
 * Item callback contract keyed by list position; onMore is overloaded to also accept a whole
 * AudioModel.
 */
package com.tellezo.ringtonecutter.mixer.interfaces;

import com.tellezo.ringtonecutter.mixer.model.AudioModel;

public interface RecyclerItemClick {

    void onClick(int pos);

    void onMore(int pos);

    void onMore(AudioModel audioModel);

    void onSelected(int pos);

    void onTrim(int pos);

}
