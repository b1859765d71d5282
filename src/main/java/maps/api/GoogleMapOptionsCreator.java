/*
 * Rebuilds a GoogleMapOptions from a Parcel under the Parcelable.Creator contract.
 * createFromParcel reads tagged fields one at a time until dataPosition reaches the bound returned
 * by y.b(parcel). It routes each field by its id to a local variable and passes any id it does not
 * know to y.l. It then hands all the locals to the GoogleMapOptions constructor. newArray supplies
 * typed arrays of the same class.
 */
package maps.api;

import android.os.Parcel;
import android.os.Parcelable;

import b.s.y;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = y.b(parcel);
        // Byte settings start at -1, mapType at 0 and the object fields at null, so any field
        // whose id never appears in the parcel reaches the constructor with that starting value.
        byte of = -1;
        byte value1 = -1;
        int mapType = 0;
        CameraPosition camera = null;
        byte value2 = -1;
        byte scroll = -1;
        byte zoom = -1;
        byte tilt = -1;
        byte rotate = -1;
        byte button = -1;
        byte compass = -1;
        byte level = -1;
        byte toolbar = -1;
        Float min = null;
        Float max = null;
        LatLngBounds latLngBounds = null;

        while (parcel.dataPosition() < end) {
            // The whole header int, not just the masked id, is handed to whichever reader handles
            // the field.
            int position = parcel.readInt();
            // Only the low 16 bits choose the field: a header of 0x00100005 masks to 5 and is read
            // as the CameraPosition. No case handles 13, so id 13 goes to default like any unknown
            // id.
            switch (0xFFFF & position) {
                case 2:
                    of = y.e(parcel, position);
                    break;
                case 3:
                    value1 = y.e(parcel, position);
                    break;
                case 4:
                    mapType = y.i(parcel, position);
                    break;
                case 5:
                    camera = y.a(parcel, position, CameraPosition.CREATOR);
                    break;
                case 6:
                    value2 = y.e(parcel, position);
                    break;
                case 7:
                    scroll = y.e(parcel, position);
                    break;
                case 8:
                    zoom = y.e(parcel, position);
                    break;
                case 9:
                    tilt = y.e(parcel, position);
                    break;
                case 10:
                    rotate = y.e(parcel, position);
                    break;
                case 11:
                    button = y.e(parcel, position);
                    break;
                case 12:
                    compass = y.e(parcel, position);
                    break;
                case 14:
                    level = y.e(parcel, position);
                    break;
                case 15:
                    toolbar = y.e(parcel, position);
                    break;
                case 16:
                    min = y.g(parcel, position);
                    break;
                case 17:
                    max = y.g(parcel, position);
                    break;
                case 18:
                    latLngBounds = y.a(parcel, position, LatLngBounds.CREATOR);
                    break;
                default:
                    // Unknown ids go to y.l with their header and the loop carries on; continue
                    // acts like break here because nothing follows the switch.
                    y.l(parcel, position);
                    continue;
            }
        }

        // Runs with the same bound once the loop ends, before the object is built.
        y.c(parcel, end);
        // The argument order must match the constructor's parameter order; the byte settings are
        // passed as the raw values read, or -1.
        return new GoogleMapOptions(of, value1, mapType, camera, value2, scroll, zoom, tilt, rotate,
                button, compass, level, toolbar, min, max, latLngBounds);
    }

    @Override
    public final Object[] newArray(int size) {
        // Elements start null, and the array's runtime type is GoogleMapOptions[] even though the
        // declared return type is Object[].
        return new GoogleMapOptions[size];
    }
}
