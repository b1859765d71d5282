/*
 * Parcelable snapshot of a platform Location whose fix time is kept as elapsed real time in
 * milliseconds, so getAgeMillis measures age on the boot-based clock rather than wall time.
 * Instances come from a Location, a provider name or a Parcel. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and CREATOR uses that constructor
 * to rebuild copies.
 */
package app.device.status;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Location snapshot that stores its timestamp as elapsed real time
 */
public class TimeFixedLocation implements Parcelable {
    public static final Parcelable.Creator<TimeFixedLocation> CREATOR = new Parcelable.Creator() {
        @Override
        public TimeFixedLocation createFromParcel(Parcel parcel) {
            return new TimeFixedLocation(parcel);
        }

        @Override
        public TimeFixedLocation[] newArray(int size) {
            return new TimeFixedLocation[size];
        }
    };
    public String provider;
    /**
     * Zero until set. With the provider-only constructor, getAgeMillis then returns the whole
     * elapsed real time since boot.
     */
    public long elapsedRealtimeMillis = 0;
    public double latitude = 0.0D;
    public double longitude = 0.0D;
    public double altitude = 0.0D;
    public float speed = 0.0F;
    public float bearing = 0.0F;
    public float accuracy = 0.0F;
    /**
     * -1 means no satellite count was available.
     */
    public int satelliteCount = -1;

    public boolean mockProvider;


    public TimeFixedLocation(String provider) {
        this.provider = provider;
    }

    public TimeFixedLocation(Parcel parcel) {
        provider = parcel.readString();
        elapsedRealtimeMillis = parcel.readLong();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        altitude = parcel.readDouble();
        speed = parcel.readFloat();
        bearing = parcel.readFloat();
        accuracy = parcel.readFloat();
        satelliteCount = parcel.readInt();
        // Booleans travel as an int, 1 for true and 0 for false, matching writeToParcel.
        mockProvider = parcel.readInt() == 1;
    }

    /**
     * @param location source location
     */
    public TimeFixedLocation(Location location) {
        this.provider = location.getProvider();

        // On API 17 and up the fix's elapsed nanoseconds are converted, e.g. 5,000,000,000 ns
        // becomes 5000 ms. Older devices use the current elapsed real time, so age is counted from
        // when this object was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.elapsedRealtimeMillis = TimeUnit.MILLISECONDS.convert(
                    location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS
            );
        } else {
            this.elapsedRealtimeMillis = SystemClock.elapsedRealtime();
        }

        this.accuracy = location.getAccuracy();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        // The mock flag is read only on API 18 and up; otherwise it stays false.
        if (Build.VERSION.SDK_INT >= 18) {
            this.mockProvider = location.isFromMockProvider();
        }

        if (location.getExtras() != null) {
            // Reads the satellites extra and keeps -1 when that key is absent.
            this.satelliteCount = location.getExtras().getInt("satellites", -1);
        }
    }

    /**
     * @return milliseconds elapsed since the fix, measured as elapsed real time
     */
    public long getAgeMillis() {
        // Example: elapsed real time now at 12000 ms and a fix at 5000 ms gives 7000 ms. Both
        // values use the boot-based clock, so changes to wall-clock time do not affect the result.
        return SystemClock.elapsedRealtime() - elapsedRealtimeMillis;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isFromMockProvider() {
        return mockProvider;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimeFixedLocation{");
        sb.append("mProvider='").append(provider).append('\'');
        sb.append(", mElapsedRealTimeMillis=").append(elapsedRealtimeMillis);
        sb.append(", mLatitude=").append(latitude);
        sb.append(", mLongitude=").append(longitude);
        sb.append(", mAltitude=").append(altitude);
        sb.append(", mSpeed=").append(speed);
        sb.append(", mBearing=").append(bearing);
        sb.append(", mAccuracy=").append(accuracy);
        sb.append(", mSatelliteCount=").append(satelliteCount);
        sb.append(", mIsFromMockProvider=").append(mockProvider);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor reads fields back in this order, so change both together.
        parcel.writeString(provider);
        parcel.writeLong(elapsedRealtimeMillis);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
        parcel.writeFloat(speed);
        parcel.writeFloat(bearing);
        parcel.writeFloat(accuracy);
        parcel.writeInt(satelliteCount);
        parcel.writeInt(mockProvider ? 1 : 0);
    }

}
