/*
 * Turns user actions into analytics events. Each public method builds a JSONObject of named
 * properties and passes it, with an event name, to trackEvent; trackDoubleExpTally and
 * trackOpenImage also call incrementTally. Neither helper is declared here, so both come through
 * the DebugLog superclass. Campaign, pack and content names pass through normalize and are
 * lower-cased, while option strings, actions, types and URLs are sent as given. Most methods send
 * after the catch, so a failed put still sends a partly filled object; the four "click option"
 * methods send inside the try and skip the event on failure.
 */
package com.calridor.express;

import com.calridor.utilities.DebugLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics extends DebugLog {

    /**
     * Sends inside the try, so a JSONException from put drops the whole event instead of sending
     * it without the option.
     */
    public static void trackAdsScreenClick(String clickOption) {
        JSONObject param = new JSONObject();
        try {
            param.put("click option", clickOption);
            trackEvent("ads with calridor screen clicks", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same event name as trackAlertRejected, so the two are told apart only by the "i
     * accept" or "i reject" option.
     */
    public static void trackAlertAccepted() {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("click option", "i accept");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("alert clicks", param);
    }

    public static void trackAlertRejected() {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("click option", "i reject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("alert clicks", param);
    }

    /**
     * Reached only through trackAdjustmentsUsed, once for each adjustment flag that is set.
     */
    private static void trackAllInOneClick(String name) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("name", normalize(name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("all-in-one clicks", param);
    }

    public static void trackAnalyticsAlert() {
        // Sends the event with no property object at all, unlike the methods that send a filled
        // one.
        trackEvent("analytics alert", (JSONObject) null);
    }

    public static void trackBrushOrTool(String type, String name, String action, boolean eraser_on) {
        // A null type, or any type other than exactly "tools", counts as a brush. Example: "tools"
        // gives "tools clicks" with an eraser flag, and "brush" gives "brush clicks" without it.
        boolean isTool = "tools".equals(type);
        String category = isTool ? "tools clicks" : "brush clicks";

        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("name", normalize(name));
            // Brush events never carry the eraser flag, even when eraser_on is true.
            if (isTool) {
                param.putOpt("used eraser", eraser_on);
            }
            param.putOpt("action", normalize(action));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(category, param);
    }

    public static void trackCampaignContent(String action, String campaignName, String contentType, String packName, String contentName) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            // putOpt leaves out any key whose value is null, so a null packName drops "pack name"
            // from the event rather than failing.
            param.putOpt("action", action);
            param.putOpt("campaign name", normalize(campaignName));
            param.putOpt("content type", contentType);
            param.putOpt("pack name", normalize(packName));
            param.putOpt("content name", normalize(contentName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("campaign content", param);
    }

    public static void trackCampaignPackSelected(String campaignName, String packName) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("campaign name", normalize(campaignName));
            param.putOpt("pack name", normalize(packName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("campaign pack selected", param);
    }

    public static void trackContentUsed(String action, String contentType, String packName, String contentName, boolean eraserStatus) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("action", action);
            param.putOpt("content type", contentType);
            // Unlike trackBrushOrTool, this event always carries the eraser flag, whatever the
            // content type.
            param.putOpt("used eraser", eraserStatus);
            param.putOpt("pack name", normalize(packName));
            param.putOpt("content name", normalize(contentName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("content", param);
    }

    /**
     * Turns the numeric scale into an option string through getSizeOption, then records it exactly
     * like a direct trackDefaultSizeClick.
     */
    public static void trackDefaultSizeClickAt(int scale) {
        trackDefaultSizeClick(getSizeOption(scale));
    }

    public static void trackDefaultSizeClick(String clickOption) {
        JSONObject param = new JSONObject();
        try {
            param.put("click option", clickOption);
            trackEvent("default size clicks", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only bumps the counter named DoubleExpTally; no event is sent.
     */
    public static void trackDoubleExpTally() {
        incrementTally("DoubleExpTally");
    }

    public static void trackEditScreenClick(String clickOption) {
        JSONObject param = new JSONObject();
        try {
            param.put("click option", clickOption);
            trackEvent("edit screen clicks", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackHomeImpression(String campaignName) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("campaign name", normalize(campaignName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("home screen impressions", param);
    }

    public static void trackFeedClick(boolean isChallenge) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            // Reduces the feed to two values: true gives "challenge" and false gives "ugc".
            param.putOpt("feed title", isChallenge ? "challenge" : "ugc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("feed clicks", param);
    }

    public static void trackFeedImpressionPosition(int position) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            String value;
            // Sends a range instead of the raw index, with inclusive upper bounds. For example, 0
            // and 5 give "1-5", 6 gives "5-10", 100 gives "50-100", and 101 or any unmatched value
            // gives ">100".
            if (position >= 0 && position <= 5) {
                value = "1-5";
            } else if (position > 5 && position <= 10) {
                value = "5-10";
            } else if (position > 10 && position <= 20) {
                value = "10-20";
            } else if (position > 20 && position <= 50) {
                value = "20-50";
            } else if (position > 50 && position <= 100) {
                value = "50-100";
            } else {
                value = ">100";
            }
            param.putOpt("position", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("feed impression position", param);
    }

    public static void trackInfoBoxClick(String campaignName, String url) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("campaign name", normalize(campaignName));
            // The URL keeps its original case, unlike the campaign name.
            param.putOpt("URL", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("info box clicks", param);
    }

    public static void trackInfoButtonClick(String campaignName) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("campaign name", normalize(campaignName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("info button clicks", param);
    }

    public static void trackIapPurchased() {
        trackEvent("iap purchased", (JSONObject) null);
    }

    public static void trackOpenImage(String origin, String previousLiveEffect, String previousLiveOverlay) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("mobile load origin", origin);
            // Picks the key from which previous live settings are non-null. Effect only gives
            // "live effect" and overlay only gives "live overlay". Both give "live combo" joined
            // by ", " in lower case, so "Warm" and "Grain" become "warm, grain". If both are null,
            // only the load origin is sent.
            if ((previousLiveEffect != null) && (previousLiveOverlay == null)) {
                param.putOpt("live effect", normalize(previousLiveEffect));
            } else if ((previousLiveEffect == null) && (previousLiveOverlay != null)) {
                param.putOpt("live overlay", normalize(previousLiveOverlay));
            } else if ((previousLiveEffect != null) && (previousLiveOverlay != null)) {
                String name = normalize(previousLiveEffect) + ", " + normalize(previousLiveOverlay);
                param.putOpt("live combo", name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("open image", param);
        // Every opened image also bumps the OpenTally counter, after the event is sent.
        incrementTally("OpenTally");
    }

    public static void trackSettingsButton() {
        trackEvent("settings button", (JSONObject) null);
    }

    public static void trackSettingsMenuClick(String clickOption) {
        JSONObject param = new JSONObject();
        try {
            param.put("click option", clickOption);
            trackEvent("settings menu clicks", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the same property as trackTileImpression; only the event name separates a click from
     * a view.
     */
    public static void trackTileClick(String campaignName) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("campaign name", normalize(campaignName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("tile clicks", param);
    }

    public static void trackTileImpression(String campaignName) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.putOpt("campaign name", normalize(campaignName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent("tile impressions", param);
    }

    public static void trackAdjustmentsUsed(
            boolean exposure, boolean temperature, boolean contrast, boolean brightness,
            boolean vibrance, boolean highlights, boolean shadows,
            boolean saturation, boolean lightness, boolean hue) {
        // Each set flag sends its own "all-in-one clicks" event, in this fixed order, and all
        // false sends nothing. Example: contrast and hue set give two events, named "contrast" and
        // then "hue".
        if (exposure) {
            trackAllInOneClick("exposure");
        }
        if (temperature) {
            trackAllInOneClick("tempurature");
        }
        if (contrast) {
            trackAllInOneClick("contrast");
        }
        if (brightness) {
            trackAllInOneClick("brightness");
        }
        if (vibrance) {
            trackAllInOneClick("vibrance");
        }
        if (highlights) {
            trackAllInOneClick("highlights");
        }
        if (shadows) {
            trackAllInOneClick("shadows");
        }
        if (saturation) {
            trackAllInOneClick("saturation");
        }
        if (lightness) {
            trackAllInOneClick("lightness");
        }
        if (hue) {
            trackAllInOneClick("hue");
        }
    }

    /**
     * Lower-cases with Locale.ENGLISH so the result does not depend on the device locale, where a
     * Turkish locale would map "I" to a dotless "ı". Null stays null, so putOpt then omits the
     * key.
     */
    protected static String normalize(String str) {
        return (str != null) ? str.toLowerCase(Locale.ENGLISH) : null;
    }
}
