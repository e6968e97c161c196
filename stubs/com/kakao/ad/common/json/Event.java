// Stand-in for the Kakao ad tracker, which no registry serves: an event the tracker is given.
package com.kakao.ad.common.json;

public class Event {
    public String tag;
}
