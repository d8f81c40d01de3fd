/*
 * Simulates a fingerprint unlock as a preview: holding the circular button for half a second
 * animates the finger icon up to an anchor view and back, and when that return move ends the
 * screen switches to an authorized state, then resets to the red start state three seconds later.
 * Touch events post messages to one Handler created in initViews: 0 starts the move after 500 ms,
 * 1 cancels running animations on release, and 3 resets. The fingerDetected flag is shared between
 * the touch listener, the animation listeners and resetState. A long press on the status text
 * stores an applied preference, sends a permission-guarded broadcast and closes the activity.
 */
package com.app.magic;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.BaseActivity;

import it.sephiroth.android.library.Tooltip;

public class PreviewFingerPrintActivity extends BaseActivity {

    private ImageView fingerIcon;
    private ImageView anchorView;
    private ImageView touchButton;
    private TextView statusText;
    private Handler messageHandler;
    private AnimatorSet pulseAnimatorSet;
    private AnimatorSet animatorSet;
    /**
     * Becomes true when the return move of the pulse ends; only resetState clears it, and while it
     * is true a new press does not schedule another move.
     */
    private Boolean fingerDetected = false;


    /**
     * Runs the upward move for one second with ease-in-out and keeps it in animatorSet so
     * clearAnimation can cancel it; each call replaces the field, so only the latest set is
     * reachable.
     */
    private void playAnimation(final ObjectAnimator target) {
        animatorSet = new AnimatorSet();
        animatorSet.play(target);
        animatorSet.setDuration(1000L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Runs the return move the same way but keeps it in pulseAnimatorSet; only with isRepeat true
     * does the target get the listener that can mark the preview authorized.
     */
    private void playAnimation(final ObjectAnimator target, boolean isRepeat) {
        pulseAnimatorSet = new AnimatorSet();
        pulseAnimatorSet.play(target);
        pulseAnimatorSet.setDuration(1000L);
        pulseAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimatorSet.start();


        if (isRepeat) {
            target.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The end of the return move turns the button green, shows the authorized text
                    // in green and hides the finger icon until resetState shows it again.
                    touchButton.setImageResource(R.drawable.finger_print_card_circle_green);
                    statusText.setText(getString(R.string.finger_authorized));
                    statusText.setTextColor(PrefUtils.getColor(getActivity2(), R.color.finger_print_color_green));
                    fingerDetected = true;
                    fingerIcon.setVisibility(View.INVISIBLE);
                    Message message = new Message();
                    message.what = 3;

                    // Dropping any pending reset first leaves exactly one, due 3000 ms after the
                    // latest success.
                    messageHandler.removeMessages(3);
                    messageHandler.sendMessageDelayed(message, 3000);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel, such as clearAnimation on finger release, detaches this listener
                    // and glides the icon back to translationY 0 with isRepeat false, so that move
                    // attaches no success listener.
                    animation.removeAllListeners();
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", 0);
                    playAnimation(animation2, false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Show a help tooltip anchored above or below the given view.
     */
    private void showToolTip(View view, String message, boolean isTop) {
        // Both branches build the same tooltip with id 101, closed by a touch inside or outside,
        // and differ only in the anchor gravity; failures are logged and not rethrown, so a
        // missing tooltip never stops setup.
        if (isTop) {
            try {
                Tooltip.make(this, new Tooltip.Builder(101).anchor(view, Tooltip.Gravity.TOP).closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 10000000L).activateDelay(500L).showDelay(300L).text(message).maxWidth(PrefUtils.dpToPx(285)).withArrow(true).withOverlay(false).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            } catch (Exception e) {
                AppLog.logException(PreviewFingerPrintActivity.this, "ShowToolTip", e);
            }
        } else {
            try {
                Tooltip.make(this, new Tooltip.Builder(101).anchor(view, Tooltip.Gravity.BOTTOM).closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 10000000L).activateDelay(500L).showDelay(300L).text(message).maxWidth(PrefUtils.dpToPx(285)).withArrow(true).withOverlay(false).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            } catch (Exception e) {
                AppLog.logException(PreviewFingerPrintActivity.this, "ShowToolTip", e);
            }
        }
    }

    /**
     * Initialize activity views and listeners.
     */
    private void initViews() {
        statusText = (TextView) findViewById(R.id.status_text_view);
        statusText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Records the applied state, notifies receivers holding
                // Constants.BROADCAST_PERMISSION, then closes the preview.
                PrefUtils.putString(getActivity2(), PrefKeys.FINGER_PRINT_APPLIED, Constants.APPLIED_VALUE);
                sendBroadcast(new Intent("updateFingerAppLied"), Constants.BROADCAST_PERMISSION);
                finish();
                return true;
            }
        });
        showToolTip(statusText, getString(R.string.help_message), true);


        fingerIcon = (ImageView) findViewById(R.id.finger_icon);

        anchorView = (ImageView) findViewById(R.id.anchor_view);
        touchButton = (ImageView) findViewById(R.id.button_circle);

        if (touchButton != null) {
            touchButton.setImageResource(R.drawable.finger_print_card_circle_red);
        }

        showToolTip(fingerIcon, getString(R.string.help_touch), false);

        touchButton.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A press while not authorized shows the pressed drawable and schedules message 0
                // after 500 ms; removing any pending 0 first keeps repeated presses from stacking
                // starts.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!fingerDetected) {
                        fingerDetected = false;
                        touchButton.setImageResource(R.drawable.finger_print_card_circle_abyss);
                        Message message2 = new Message();
                        message2.what = 0;
                        messageHandler.removeMessages(0);
                        messageHandler.sendMessageDelayed(message2, 500);
                    }
                } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    if (fingerDetected) {
                        touchButton.setImageResource(R.drawable.finger_print_card_circle_green);
                    } else {
                        touchButton.setImageResource(R.drawable.finger_print_card_circle_red);
                        statusText.setText(getString(R.string.finger_unauthorized));
                    }

                    Message message = new Message();
                    message.what = 1;
                    // Removing the pending 0 means a release within 500 ms never starts the move;
                    // for example, press and release after 300 ms leaves the icon still and shows
                    // the unauthorized text. Message 1 is then handled at once to cancel whatever
                    // is running.
                    messageHandler.removeMessages(1);
                    messageHandler.removeMessages(0);
                    messageHandler.sendMessage(message);
                }

                // Consuming every event, including ACTION_DOWN, keeps the later ACTION_UP coming
                // to this listener.
                return true;
            }
        });

        // The Handler is tied to the looper of the thread running onCreate, so all message
        // handling and animation happens there; message codes other than 0, 1 and 3 are ignored.
        messageHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    statusText.setText(getString(R.string.finger_place));
                    // move the finger icon up to the anchor view
                    int[] anchorLocation = new int[2];
                    anchorView.getLocationOnScreen(anchorLocation);
                    int[] iconLocation = new int[2];
                    fingerIcon.getLocationOnScreen(iconLocation);

                    // Vertical screen offset from the anchor to the icon; for example, an icon at
                    // y 900 and an anchor at y 400 give 500, and translationY -500 lifts the
                    // icon's top to the anchor's top.
                    final int distance = iconLocation[1] - anchorLocation[1];
                    AppLog.log("distance", "distance " + distance);
                    ObjectAnimator animation = ObjectAnimator.ofFloat(fingerIcon, "translationY", -distance);
                    // When the upward move ends normally the icon returns as a pulse that can
                    // authorize; when cancelled it returns without that listener.
                    animation.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                            arg0.removeAllListeners();
                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", 0);

                            playAnimation(animation2, false);
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", 0);

                            playAnimation(animation2, true);
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }
                    });
                    // Stored in animatorSet, so a release during the upward move cancels it
                    // through clearAnimation.
                    playAnimation(animation);
                } else if (msg.what == 1) {
                    clearAnimation();
                } else if (msg.what == 3) {
                    resetState();
                }
                return true;
            }
        });
    }

    /*
     *
     * Clear Animation
     *
     *
     */
    private void clearAnimation() {
        // Both sets may still be null if no move has started; cancelling triggers the cancel
        // listeners above, which start a fresh return move into pulseAnimatorSet.
        AppLog.log("ClearAnimation", "ClearAnimation");
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet.cancel();
        }

        if (animatorSet != null) {
            animatorSet.cancel();
        }

    }

    /*
     *
     * Reset State
     *
     *
     */
    public void resetState() {
        // Each view is null-checked so the reset does nothing harmful before the views are found;
        // clearing fingerDetected lets the next press start the sequence again.
        if (touchButton != null) {
            touchButton.setImageResource(R.drawable.finger_print_card_circle_red);
        }

        if (fingerIcon != null) {
            fingerIcon.setImageResource(R.drawable.ic_finger_print_neutral);
            fingerIcon.setVisibility(View.VISIBLE);
        }


        if (statusText != null) {
            statusText.setText(getString(R.string.start_finger_lock_message));
            statusText.setTextColor(PrefUtils.getColor(getActivity2(), R.color.finger_print_color_red));
        }
        fingerDetected = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_preview);
        initViews();
    }


}
