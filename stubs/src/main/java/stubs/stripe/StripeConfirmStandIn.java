package stubs.stripe;

/**
 * STAND-IN switch of the Stripe confirm step (com.stripe.android.Stripe in stubs): payments confirmed from now on
 * are unpaid (card declined) unless a test's own call sets them paid.
 */
public final class StripeConfirmStandIn {

    private static volatile boolean sPaid;

    private StripeConfirmStandIn() {
    }

    /** The test's own call: the next confirmations go through (true) or are declined (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static boolean isPaid() {
        return sPaid;
    }
}
