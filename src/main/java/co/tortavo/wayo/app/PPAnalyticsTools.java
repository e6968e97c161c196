/*
 * Reports sign-up and completed-order events from React Native, under the module name
 * "AndroidAnalyticsTools", to both Airbridge and the Kakao ad tracker. Each call builds its own
 * event objects for each SDK and sends them to that SDK's shared instance. The order amount is
 * sent in KRW to both. initialize only stores a context in the static sContext field.
 */
package co.tortavo.wayo.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.event.StandardEventCategory;
import co.ab180.airbridge.event.model.Product;
import co.ab180.airbridge.event.model.SemanticAttributes;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.kakao.ad.common.json.CompleteRegistration;
import com.kakao.ad.common.json.Purchase;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PPAnalyticsTools extends ReactContextBaseJavaModule {
    private static AppEventsLogger mInstance;
    private static Context sContext;

    public PPAnalyticsTools(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "AndroidAnalyticsTools";
    }

    @ReactMethod
    public void signUpEvent(String clientId) {
        // The same clientId is set as both the user id and the email, before trackEvent runs, so
        // they are in place when the sign-up event is tracked.
        Airbridge.getCurrentUser().setId(clientId);
        Airbridge.getCurrentUser().setEmail(clientId);
        Airbridge.trackEvent(StandardEventCategory.SIGN_UP);
        CompleteRegistration cr = new CompleteRegistration();
        cr.tag = "signup";
        KakaoAdTracker.getInstance().sendEvent(cr);
    }

    @ReactMethod
    public void orderCompleted(int orderNumber) {

        Product product = new Product();
        product.setCurrency("KRW");
        // The int parameter is used as the price: orderNumber 35000 becomes one KRW product priced
        // 35000.0, and the event's total value is the same amount.
        product.setPrice((float) orderNumber);

        SemanticAttributes eventMeta = new SemanticAttributes();
        eventMeta.setProducts(Arrays.asList(product));
        eventMeta.setCurrency("KRW");
        eventMeta.setTotalValue((float) orderNumber);
        eventMeta.setInAppPurchased(false);

        // Only the semantic attributes map is passed; every other argument is null.
        Airbridge.trackEvent(
                StandardEventCategory.ORDER_COMPLETED,
                null,
                null,
                null,
                null,
                eventMeta.toMap()
        );

        com.kakao.ad.common.json.Product productKakao = new com.kakao.ad.common.json.Product();
        productKakao.name = "booking";
        productKakao.quantity = 1;
        productKakao.price = orderNumber;
        List<com.kakao.ad.common.json.Product> items = Arrays.asList(productKakao);

        // The loop sums a one-item list, so an order of 35000 gives total_quantity 1 and
        // total_price 35000.0.
        int total_quantity = 0;
        double total_price = 0;
        for (com.kakao.ad.common.json.Product item: items) {
            total_quantity += item.quantity;
            total_price += item.price;
        }
        Purchase purchase = new Purchase();
        purchase.tag = "Tag";
        purchase.products = items;
        // Currency.getInstance(Locale.KOREA) resolves to KRW, which matches the currency sent to
        // Airbridge.
        purchase.currency = Currency.getInstance(Locale.KOREA);
        purchase.total_quantity = total_quantity;
        purchase.total_price = total_price;
        KakaoAdTracker.getInstance().sendEvent(purchase);
    }

    public static void initialize(Context context){
        sContext = context;
    }

}
