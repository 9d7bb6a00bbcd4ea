package databinding;

import android.view.View;
import android.widget.LinearLayout;

/** View binding for layout_bottom_sheet.xml (the included sheet; its root is the sheet). */
public final class LayoutBottomSheetBinding {
    public final LinearLayout layoutBottomSheet;

    private LayoutBottomSheetBinding(LinearLayout root) {
        this.layoutBottomSheet = root;
    }

    public LinearLayout getRoot() {
        return layoutBottomSheet;
    }

    public static LayoutBottomSheetBinding bind(View root) {
        return new LayoutBottomSheetBinding((LinearLayout) root);
    }
}
