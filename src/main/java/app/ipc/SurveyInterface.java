/*
 * Binder interface for survey answers and for location-context reports after a speed test. The
 * Proxy sends only submitSurvey, which the Stub passes to the local implementation. The Stub also
 * handles a report transaction itself: it turns an int context code and a long delay into a
 * ReportData and starts a ReportMeasurement for it. Both are handled with no reply written.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.measurement.ReportMeasurement;
import app.device.status.ReportData;

public interface SurveyInterface extends IInterface {
    void submitSurvey(String id, String question, String responseId, String response, int position) throws RemoteException;

    abstract class Stub extends Binder implements SurveyInterface {
        private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.ISurveyInterface";
        /**
         * Code 1 has no matching interface method; it is served entirely inside onTransact.
         */
        static final int TRANSACTION_reportSurveyComplete = 1;
        static final int TRANSACTION_submitSurvey = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in-process, a Proxy otherwise, and null for a null binder.
         */
        public static SurveyInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof SurveyInterface) ? (SurveyInterface) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_reportSurveyComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // The sender must write the context code as an int and then the delay as a
                    // long, in that order.
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // A code of 1 fails the first test, passes the second and gives OUTDOORS; a
                    // code of 5 fails both tests and gives UNKNOWN.
                    ReportData reportData = new ReportData();
                    // 0 = indoors, 1 = outdoors, anything else unknown
                    reportData.locationContext = _arg0 != 0 ? _arg0 != 1 ? ReportData.LocationContext.UNKNOWN : ReportData.LocationContext.OUTDOORS : ReportData.LocationContext.INDOORS;
                    // Each report gets a new instruction with a fixed name and type; the caller's
                    // delay goes into duration, which ReportMeasurement.start sets to the start time.
                    MeasurementInstruction instruction = new MeasurementInstruction("locn-rep-post-speedtest", MeasurementLauncher.MeasurementType.CORE_X_REPORT, true);
                    instruction.duration = _arg1;
                    // The measurement is created and started on the thread running onTransact,
                    // before true is returned.
                    new ReportMeasurement(reportData).start(instruction);
                    return true;
                }
                case TRANSACTION_submitSurvey: {
                    data.enforceInterface(DESCRIPTOR);
                    // The four strings and the position are read in the order the Proxy writes
                    // them: id, question, response id, response, position.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    int _arg4 = data.readInt();
                    this.submitSurvey(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements SurveyInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void submitSurvey(String id, String question, String responseId, String response, int position) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    data.writeString(question);
                    data.writeString(responseId);
                    data.writeString(response);
                    data.writeInt(position);
                    // One-way, so the caller does not wait and does not see failures on the
                    // receiving side.
                    this.remote.transact(TRANSACTION_submitSurvey, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
