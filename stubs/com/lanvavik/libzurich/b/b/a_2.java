// Stand-in for the offer SDK (libzurich): the record of an install that followed an offer.
package com.lanvavik.libzurich.b.b;

public class a_2 {
    /** Package name. */
    public String a;
    public int b;
    public int c;
    public int d;
    /** Label. */
    public String e;
    /** When the offer was cached (ms). */
    public long f;
    /** Offer id. */
    public String g;
}
