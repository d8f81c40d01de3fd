package com.app.fragment;

import com.ixnotix.applock.ChangePaintLockActivity;
import com.ixnotix.applock.CreatePaintLockActivity;
import com.ixnotix.applock.R;

/**
 * Lock type page 4: the paint (drawn gesture) lock. Applied, its action opens
 * ChangePaintLockActivity; otherwise CreatePaintLockActivity with "apply", which answers with
 * updatePaintApplied.
 */
public class PaintLockFragment extends PasswordLockFragment {

    public PaintLockFragment() {
        // "4" is stored as LOCK_TYPE when the paint lock is applied, and this page's action text
        // gets the id paint_action_text.
        super(R.string.paint_text, R.string.hint_painting, R.id.paint_action_text,
                R.string.btn_change_paint, R.string.btn_apply_paint, "updatePaintApplied",
                "screenshot_paint", "4", CreatePaintLockActivity.class,
                ChangePaintLockActivity.class);
    }
}
