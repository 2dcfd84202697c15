/*
 * Holder for an equipment row's name, image and three pairs of label and value text views.
 */
package com.eldezo.bf3stats2.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views cached in the row's tag, so findViewById runs once per inflated row.
 */
class EquipmentViewHolder {
    public TextView nameView;
    public ImageView imageView;
    public TextView label1View;
    public TextView label2View;
    public TextView label3View;
    public TextView value1View;
    public TextView value2View;
    public TextView value3View;
}
