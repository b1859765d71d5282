/*
 * Bundles a key pair with a long time value. Two instances are equal only when the time, the
 * public key and the private key all match. The hash is built from the same three values, so it
 * stays consistent with equals.
 */
package app.keys;

import java.security.KeyPair;
import java.util.Arrays;

public final class TimedKeyPair {
    public final KeyPair keyPair;

    public final long time;

    public TimedKeyPair(KeyPair keyPair, long time) {
        this.keyPair = keyPair;
        this.time = time;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TimedKeyPair)) {
            return false;
        }
        TimedKeyPair keyPair = (TimedKeyPair) obj;
        // A null obj fails the instanceof test and returns false. A null pair, or a pair with a
        // null key, throws NullPointerException here and in hashCode.
        return this.time == keyPair.time && this.keyPair.getPublic().equals(keyPair.keyPair.getPublic()) && this.keyPair.getPrivate().equals(keyPair.keyPair.getPrivate());
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.keyPair.getPublic(), this.keyPair.getPrivate(), Long.valueOf(this.time)});
    }
}
