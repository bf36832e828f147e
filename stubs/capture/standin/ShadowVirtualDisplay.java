/*
 * Stand-in for the screen-capture device: releasing a virtual display stops its frames.
 */
package standin;

import android.hardware.display.VirtualDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VirtualDisplay.class)
public class ShadowVirtualDisplay {
    volatile boolean released;

    @Implementation
    protected void release() {
        released = true;
    }
}
