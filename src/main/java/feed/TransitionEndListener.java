package feed;

import android.transition.Transition;

/**
 * A transition listener whose callers only need the end of the transition.
 */
public abstract class TransitionEndListener implements Transition.TransitionListener {
    /**
     * Empty bodies, so subclasses implement only onTransitionEnd, which stays abstract.
     */
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
