// Stand-in for the offer SDK (libzurich): an ad it hands out.
package com.lanvavik.libzurich;

public class ZurichAd extends AdData {
}
