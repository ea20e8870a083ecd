package com.dortevo.sharedutils.rx;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public final class RxHelper {
    private RxHelper() {
    }

    /**
     * Runs the callable on the io scheduler and emits its result. A null result completes empty
     * and a throw becomes an error.
     */
    public static <T> Observable<T> fromCallable(Callable<T> callable) {
        return Maybe.fromCallable(callable).subscribeOn(Schedulers.io()).toObservable();
    }
}
