package com.welroro.locker.parser;

/**
 * Adds nothing: parsing, validity and the static counters are all AdInfo's.
 */
public class ExtendedAdInfo extends AdInfo {

}
