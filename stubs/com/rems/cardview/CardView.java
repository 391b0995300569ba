// Stand-in for com.rems.cardview.CardView: the support library's CardView under this name.
package com.rems.cardview;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends android.support.v7.widget.CardView {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
