/*
 * Binds a layout whose root is itself a SwitchMaterial, so there are no child lookups and getRoot
 * returns the switch. inflate casts the inflated view to SwitchMaterial and adds it to the parent
 * only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.tfs.R;

/** View binding for item_autoplay.xml. */
public final class ItemAutoplayBinding {
    private final SwitchMaterial rootView;

    private ItemAutoplayBinding(SwitchMaterial rootView) {
        this.rootView = rootView;
    }

    public SwitchMaterial getRoot() {
        return rootView;
    }

    public static ItemAutoplayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        SwitchMaterial root = (SwitchMaterial) inflater.inflate(R.layout.item_autoplay, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemAutoplayBinding(root);
    }
}
