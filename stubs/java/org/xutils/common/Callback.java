/* Stand-in for xUtils3 (org.xutils), written from this app's calls: request callbacks. */
package org.xutils.common;

/**
 * Callback types of x.http(). Every callback runs on the main looper: onSuccess or onError, then
 * onFinished.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {

        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true when ex was thrown by onSuccess itself rather than by the request
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Handle returned by x.http().get/post. */
    interface Cancelable {
    }

    class CancelledException extends RuntimeException {

        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
