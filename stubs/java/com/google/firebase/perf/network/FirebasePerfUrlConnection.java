// Stand-in for firebase-perf's FirebasePerfUrlConnection (not served here): performance telemetry only, so the
// connection is handed back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
