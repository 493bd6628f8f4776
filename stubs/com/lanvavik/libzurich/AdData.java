// Stand-in for the offer SDK (libzurich): an ad item's content.
package com.lanvavik.libzurich;

public class AdData extends ZurichItem {
    public String iconUrl;
    public String description;
    public int adType;
}
