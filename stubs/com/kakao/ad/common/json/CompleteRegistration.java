// Stand-in for the Kakao ad tracker (see KakaoAdTracker).
package com.kakao.ad.common.json;

public class CompleteRegistration extends Event {
}
