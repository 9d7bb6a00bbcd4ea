/*
 * A View that ties RxJava subscriptions to its window attachment. Each added Observable is
 * subscribed while the view is attached, disposed when the view detaches, and subscribed again on
 * the next attach. Work is subscribed on the io scheduler and results are delivered on the main
 * thread.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxAwareView extends View {

    private final ArrayList<ObservableSubscription> subscriptions = new ArrayList<>();
    private CompositeDisposable compositeDisposable;
    private boolean attached;

    public RxAwareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RxAwareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void subscribeAll() {
        if (subscriptions.size() > 0) {
            // Each entry's earlier subscription is disposed before it subscribes again, so no
            // entry holds two subscriptions at once.
            for (ObservableSubscription sub : subscriptions) {
                sub.dispose();
                sub.subscribe();
            }
        }
    }

    /**
     * Unlike detaching, this drops all entries, so a later attach subscribes nothing until new
     * ones are added.
     */
    public void reset() {
        disposeAll();
        subscriptions.clear();
        compositeDisposable = new CompositeDisposable();
    }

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

    public void addSubscription(Observable observable, Consumer observer) {
        subscriptions.add(new ObservableSubscription(observable, observer));
        // Adding while attached resubscribes every entry, not only the new one, so earlier sources
        // are subscribed anew.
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
        // Entries stay in the list, which lets onAttachedToWindow subscribe them again.
        disposeAll();
    }

    private static class ObservableSubscription {

        private final Observable source;
        private final Consumer observer;

        private Disposable disposable;

        private ObservableSubscription(Observable observable, Consumer observer) {
            this.source = observable;
            this.observer = observer;
        }

        public void dispose() {
            if (disposable != null) {
                disposable.dispose();
            }
        }

        public void subscribe() {
            // An entry with a null source or observer stays in the list but is never subscribed.
            if (source != null && observer != null) {
                disposable = source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
            }
        }
    }
}
