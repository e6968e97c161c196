// Stand-in for the Kakao ad tracker (see KakaoAdTracker).
package com.kakao.ad.common.json;

import java.util.Currency;
import java.util.List;

public class Purchase extends Event {
    public List<Product> products;
    public Currency currency;
    public int total_quantity;
    public double total_price;
}
