package unnamed;

import rx.Subscription;

public final class SubscriptionUtils {

    private SubscriptionUtils() {
    }

    /** Unsubscribes when the subscription is still live; null is allowed. */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
