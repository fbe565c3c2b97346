package in.alnovo.vota.dealer;

/**
 * Permission names declared by this package for GCM delivery.
 */
public final class Manifest {

    public static final class permission {

        /**
         * Permission to receive remote notifications through GCM
         */
        public static final String C2D_MESSAGE = "in.alnovo.vota.dealer.permission.C2D_MESSAGE";
    }
}
