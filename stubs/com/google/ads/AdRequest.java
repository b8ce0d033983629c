// Stand-in for the ad library's AdRequest: it asks for nothing.
package com.google.ads;

public class AdRequest {
}
