package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import k0.u_2;

import l0.c_2;

import n0.f_2;

/**
 * View that ties observable subscriptions to window attachment: they subscribe while attached, are
 * disposed on detach, and subscribe again on reattach.
 */
public class RxAwareView extends View {

    private final ArrayList<ObservableSubscription> subscriptions = new ArrayList<>();
    private l0.a_2 compositeDisposable;
    private boolean attached;

    public RxAwareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RxAwareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void subscribeAll() {
        if (subscriptions.size() > 0) {
            // Each entry is disposed before it subscribes, so calling this again restarts existing
            // subscriptions instead of doubling them.
            for (ObservableSubscription sub : subscriptions) {
                sub.dispose();
                sub.subscribe();
            }
        }
    }

    /**
     * Unlike disposeAll, this also forgets every entry, so a later attach subscribes nothing until
     * new ones are added.
     */
    public void reset() {
        disposeAll();
        subscriptions.clear();
        compositeDisposable = new l0.a_2();
    }

    /**
     * The entries are kept so that onAttachedToWindow can subscribe them again.
     */
    public void disposeAll() {
        if (subscriptions.size() > 0) {
            for (ObservableSubscription sub : subscriptions) {
                sub.dispose();
            }
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    public void addSubscription(u_2 observable, f_2 observer) {
        subscriptions.add(new ObservableSubscription(observable, observer));
        // While detached, the new subscription waits until the next attach.
        if (attached) {
            subscribeAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        subscribeAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        disposeAll();
    }

    private static class ObservableSubscription {

        private final u_2 source;
        private final f_2 observer;

        private c_2 disposable;

        private ObservableSubscription(u_2 observable, f_2 observer) {
            this.source = observable;
            this.observer = observer;
        }

        public void dispose() {
            if (disposable != null) {
                disposable.dispose();
            }
        }

        public void subscribe() {
            // An entry with a null source or observer never subscribes.
            if (source != null && observer != null) {
                disposable = source.subscribeOn(I0.a_2.d()).observeOn(j0.c_2.e()).subscribe(observer);
            }
        }
    }
}
