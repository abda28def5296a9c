/*
 * Static, reassignable holder of the enter animation's resource id.
 */
package base;

import com.welvelia.android.gen8.sfr.R;

public abstract class ResourceAnimations {

    public static int enter = R.anim.episodes_enter;
}
