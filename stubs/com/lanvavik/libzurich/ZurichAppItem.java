// Stand-in for the offer SDK (libzurich): an app offer. Sorted heaviest first.
package com.lanvavik.libzurich;

public class ZurichAppItem extends AdData implements Comparable<ZurichAppItem> {
    public String id;
    public String packageName;
    public double weight;
    public String coverUrl;
    public String clickUrl;
    /** JSON object of extra texts; key "1" is the button text. */
    public String extra;

    @Override
    public int compareTo(ZurichAppItem other) {
        return Double.compare(other.weight, weight);
    }
}
