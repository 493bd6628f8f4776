// Stand-in for the offer SDK (libzurich): the common type of its items. The stand-in has no offers.
package com.lanvavik.libzurich;

public class ZurichItem {
    public String title;
    public String summary;
}
