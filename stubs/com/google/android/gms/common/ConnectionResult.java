// Stand-in for Google Play services (not served here, and needs the Play services app): why a
// connection failed; the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
