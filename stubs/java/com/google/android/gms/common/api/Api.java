// Stand-in for Google Play services' Api (absent from the served basement): an API that a
// GoogleApiClient is built with, typed by its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
