/*
 * View binding for a layout holding a SeekBar. bind looks up the SeekBar by LayoutIds.layoutMain
 * under a given view and wraps both. inflate first inflates MenuIds.menuMain into a required
 * parent and then binds that parent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.config4.LayoutIds;
import app.config4.MenuIds;

public final class SeekBarBinding implements ViewBinding {
    private final View rootView;
    public final SeekBar seekBar;

    private SeekBarBinding(View view, SeekBar seekBar) {
        this.rootView = view;
        this.seekBar = seekBar;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static SeekBarBinding bind(View view) {
        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(view, LayoutIds.layoutMain);
        if (seekBar != null) {
            return new SeekBarBinding(view, seekBar);
        }
        // Reached when no child has the id; the message names the missing resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(LayoutIds.layoutMain)));
    }

    public static SeekBarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            // The two-argument inflate attaches the layout to the non-null parent, so the SeekBar
            // is then searched for within viewGroup.
            layoutInflater.inflate(MenuIds.menuMain, viewGroup);
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }
}
