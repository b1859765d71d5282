/*
 * Ordered stages of a speed test, which next() walks in declaration order; each constant travels
 * through a Parcel as its name plus one flag byte.
 */
package app.speedtest.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * provide reference to current test flow state
 *
 * @see #next()
 */
public enum TestState implements Parcelable {
    NOT_STARTED,
    PRE_TEST_RUNNING,
    PING_RUNNING,
    DL_PREPARING,
    DL_STARTED,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED,
    ALREADY_COMPLETED;
    /**
     * values() returns a new array on each call, so it is cached once for next().
     */
    public static final TestState[] states = values();
    public static final Parcelable.Creator<TestState> CREATOR = new Creator() {

        @Override
        public TestState createFromParcel(final Parcel source) {
            TestState state = TestState.valueOf(source.readString());
            // Enum constants are singletons, so this sets flag on the shared constant for every
            // holder, not on a copy.
            state.flag = source.readByte() == 1;
            return state;
        }

        @Override
        public TestState[] newArray(final int size) {
            return new TestState[size];
        }
    };
    public boolean flag = false;

    public TestState next() {
        // Clamps at the last constant: ALREADY_COMPLETED.next() returns itself.
        return states[Math.min(ordinal() + 1, states.length - 1)];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name());
        dest.writeByte((byte) (flag ? 1 : 0));
    }
}
