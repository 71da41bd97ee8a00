package ciss.phase_viewer.mainpanel;

import java.awt.Dimension;

/**
 * Internal frame for heavyweight (Java3D) content. While it is inactive, a screenshot stands in
 * for its heavyweight panels, so light frames can lie over it (InternalHeavyFrameAdapterChase).
 * Subclasses override the hooks that run around activation.
 */
public class InternalHeavyFrameChase extends InternalFrameChase {

    public InternalHeavyFrameChase(String title, Dimension size) {
	super(title, size);
	addInternalFrameListener(new InternalHeavyFrameAdapterChase());
    }

    protected void aboutTobeActivated() {
    }

    protected void aboutTobeDeactivated() {
    }

    protected void activated() {
    }

    protected void deactivated() {
    }

    protected void selected() {
    }

    /**
     * Called before the screenshot of the frame is taken.
     */
    protected void stopAllAnimations() {
    }
}
