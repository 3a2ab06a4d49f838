/*
 * Takes an interstitial ad from the stub server through load, render, display in a Dialog, click
 * and close, and checks the error codes for broken inputs. load fetches an AdResponse through
 * NativeAdLoader. render builds the view with createView, attaches the recording listener and
 * waits for the "shown" event. show calls showAd and idles the main looper so the Dialog exists
 * before it is read. Every listener event is appended as a string to one list, and tests compare
 * the whole list to pin which callbacks fired and in what order.
 */
package ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.ad.sdk.jad_al.jad_dq;
import com.xiaomi.ad.mediation.mimonew.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ads.loader.AdLoader;
import ads.loader.AdViewCallbacks;
import ads.loader.NativeAdLoader;
import adserver.AdServerStub;
import app.ad.util.AdWebActivity;
import constant.AdConstants;
import data.AdData;
import model.AdCreative;
import model.AdItem;
import model.AdResponse;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class ExpressInterstitialAdTest {

    private AdServerStub server;
    private Activity activity;
    /**
     * A thread-safe list, because callbacks append to it while waitFor polls it from the test.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final AdViewCallbacks.AdViewEventListener listener = new AdViewCallbacks.AdViewEventListener() {
        @Override
        public void onAdClick(View view, AdResponse response, int clickType) {
            events.add("click " + clickType);
        }

        // Tracking callbacks are not recorded, so the event lists hold only shown, click, error
        // and closed entries.
        @Override
        public void onAdTrack(View view, AdResponse response, boolean success, jad_dq exposure, int type) {
        }

        @Override
        public void onAdShown(View view, AdResponse response) {
            events.add("shown");
        }

        @Override
        public void onAdError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onAdClosed(View view, AdResponse response) {
            events.add("closed");
        }
    };

    @Before
    public void setUp() {
        server = AdServerStub.start(0);
        TestSdk.init(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An interstitial request for placement i1 at 300 by 250. The flag decides whether a click
     * opens the deep link or the landing page.
     */
    private AdData adData(boolean deepLinkAllowed) {
        return new AdData.AdRequestBuilder().setAppId(TestSdk.APP_ID).setPlacementId("i1").setSize(300, 250)
                .setAdType(AdConstants.AdType.INTERSTITIAL).setRequestId("req-i1")
                .setDeepLinkEnabled(deepLinkAllowed).build();
    }

    private AdResponse load(AdData adData) {
        AtomicReference<AdResponse> loaded = new AtomicReference<>();
        NativeAdLoader.getInstance().loadAd(activity, adData, new AdLoader.AdLoadListener() {
            @Override
            public void onLoadResponse(AdResponse response, AdData request) {
                loaded.set(response);
            }

            @Override
            public void onLoadError(int code, String message) {
                // A load error fails the test at once, so callers of load always get a non-null
                // response.
                throw new AssertionError("load failed " + code + " " + message);
            }
        }, AdConstants.AdType.INTERSTITIAL);
        TestSdk.waitFor(() -> loaded.get() != null);
        return loaded.get();
    }

    /** Renders with a view made by createView and waits until the image has arrived. */
    private ExpressInterstitialAd render(AdResponse response, AdData adData) {
        ExpressInterstitialAd ad = new ExpressInterstitialAd(response);
        // The ad view must be set before renderAd; without one, renderAd reports 20023, as the
        // error test shows.
        ad.setAdView(ad.createView(activity, 300, adData));
        ad.setListener(listener);
        ad.renderAd(activity, adData);
        TestSdk.waitFor(() -> events.contains("shown"));
        return ad;
    }

    private Dialog show(ExpressInterstitialAd ad) throws Exception {
        ad.showAd(activity, null);
        // Idles the main looper so work queued there by showAd has run before the latest Dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Load, render, show in a dialog, then a click on the image opens the deep link and dismisses. */
    @Test
    public void renderShowAndClickOpensDeepLink() throws Exception {
        AdData adData = adData(true);
        ExpressInterstitialAd ad = render(load(adData), adData);
        ImageView image = ad.interstitialView.findViewById(R.id.jad_native_insert_ad_img);
        // A drawable is set and the stub logged the /img/i1.png fetch, so rendering downloaded the
        // creative image.
        assertNotNull(image.getDrawable());
        assertTrue(server.await("img /img/i1.png", 2000));

        Dialog dialog = show(ad);
        assertTrue(dialog.isShowing());
        // The dialog uses the insert dialog theme, holds the very same image view, and is not
        // cancelable.
        assertEquals(R.style.jad_native_insert_dialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertSame(image, dialog.findViewById(R.id.jad_native_insert_ad_img));
        assertFalse(shadowOf(dialog).isCancelable());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        float density = activity.getResources().getDisplayMetrics().density;
        // The window size is the 300 by 250 dp request size in pixels. For example, at density 1.5
        // that is 450 by 375.
        assertEquals(Math.round(300 * density), params.width);
        assertEquals(Math.round(250 * density), params.height);

        // With deep links allowed, the click starts an ACTION_VIEW intent for the deep link,
        // reports click type 1 and closes the dialog. This close is not counted as the user's
        // dismissal.
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("adstub://open?pid=i1", intent.getDataString());
        assertEquals(List.of("shown", "click 1", "closed"), events);
        assertFalse(dialog.isShowing());
        assertFalse(ad.isDismissedByUser());
    }

    /** The close view "关闭" dismisses as the user's close, with no click and nothing opened; the ad shows again. */
    @Test
    public void closeViewDismissesByUser() throws Exception {
        AdData adData = adData(true);
        ExpressInterstitialAd ad = render(load(adData), adData);
        Dialog dialog = show(ad);
        TextView close = dialog.findViewById(R.id.jad_close);
        assertEquals("关闭", close.getText().toString());

        // Closing through the close view marks the dismissal as the user's and reports closed with
        // no click event.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(ad.isDismissedByUser());
        assertEquals(List.of("shown", "closed"), events);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // showAd works again after a user close, and the same interstitial view is still the
        // parent of the close view.
        Dialog again = show(ad);
        assertTrue(again.isShowing());
        assertSame(ad.interstitialView, again.findViewById(R.id.jad_close).getParent());
    }

    /** Without deep links allowed, a click opens the landing page in AdWebActivity with click type 0. */
    @Test
    public void clickWithoutDeepLinkOpensLandingPage() throws Exception {
        AdData adData = adData(false);
        ExpressInterstitialAd ad = render(load(adData), adData);
        Dialog dialog = show(ad);

        // The landing URL is passed as the "url" extra and points at the stub's /landing page for
        // i1.
        dialog.findViewById(R.id.jad_native_insert_ad_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing?pid=i1", intent.getStringExtra("url"));
        assertEquals(List.of("shown", "click 0", "closed"), events);
        assertFalse(dialog.isShowing());
    }

    /** Missing response, view, creative or image URL reach onAdError; showAd off an Activity throws. */
    @Test
    public void renderErrorsAndShowOutsideActivity() {
        AdData adData = adData(true);
        AdResponse response = load(adData);
        // One view is shared by the error cases, because only the response or creative differs
        // between them.
        View view = new ExpressInterstitialAd(response).createView(activity, 300, adData);

        // Four broken ads are rendered in turn, giving 20024 for a null response, 20023 for no ad
        // view, 20026 for a creative with no image, and 20025 for no creative at all.
        ExpressInterstitialAd noResponse = new ExpressInterstitialAd(null);
        noResponse.setAdView(view);
        noResponse.setListener(listener);
        noResponse.renderAd(activity, adData);

        ExpressInterstitialAd noView = new ExpressInterstitialAd(response);
        noView.setListener(listener);
        noView.renderAd(activity, adData);

        AdItem.Adm adm = response.getData().getAdList().get(0).getAdm();
        AdCreative creative = adm.creatives.get(0);
        // Clearing both imageUrl and images leaves no image source. The response object is changed
        // in place, so every ad built from it afterwards sees the change.
        creative.imageUrl = null;
        creative.images.clear();
        ExpressInterstitialAd noImage = new ExpressInterstitialAd(response);
        noImage.setAdView(view);
        noImage.setListener(listener);
        noImage.renderAd(activity, adData);

        adm.creatives.clear();
        ExpressInterstitialAd noCreative = new ExpressInterstitialAd(response);
        noCreative.setAdView(view);
        noCreative.setListener(listener);
        noCreative.renderAd(activity, adData);
        assertEquals(List.of("error 20024", "error 20023", "error 20026", "error 20025"), events);

        // showAd needs an Activity: an Application context makes it throw, and no Dialog is ever
        // created.
        assertThrows(Exception.class, () -> noImage.showAd(activity.getApplication(), null));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
