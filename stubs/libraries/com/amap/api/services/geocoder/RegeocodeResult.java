// Stand-in for AMap search RegeocodeResult (not the real library): the reverse-geocoding result type; this stand-in does no reverse geocoding.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
