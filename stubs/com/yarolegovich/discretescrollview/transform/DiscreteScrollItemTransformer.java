// Stand-in for DiscreteScrollView (com.yarolegovich): changes an item's look by its distance from
// the centre, position 0 = centred, -1 / 1 = one item to the left / right.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
