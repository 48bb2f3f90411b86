/*
 * Callback reporting a clicked list view with its position and section.
 */
package com.zenvavan.Interface;

import android.view.View;

public interface On_RecycleViewClciked {
    void recyclerViewListClicked(View v, int position, int section);
}
