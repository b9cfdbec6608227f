/*
 * Reads one bid JSON object, tagged with the seat it came from, into fields that never change. A
 * missing field becomes a null string, a price or exp of 0, an empty adomain array or an empty
 * ext. So ext and its Prebid part are never null, and BidResponse can chain bid.m().p() without
 * checks.
 */
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One OpenRTB bid of a seat: c() adomain, f() seat, h() id, m() ext.prebid.
 */
public class Bid {

    private final String seat;
    private final String id;
    private final double price;
    private final String adm;
    private final String nurl;
    private final long exp;
    private final String[] adomain;
    private final JSONObject ext;
    private final Prebid prebid;

    /**
     * Package-private, so only code in this package, such as BidResponse's parser, creates bids.
     */
    Bid(JSONObject json, String seat) {
        this.seat = seat;
        id = json.optString("id", null);
        price = json.optDouble("price", 0);
        adm = json.optString("adm", null);
        nurl = json.optString("nurl", null);
        exp = json.optLong("exp", 0);
        final JSONArray adomainJson = json.optJSONArray("adomain");
        // adomain is sized from the JSON array, e.g. ["x","y"] gives length 2, and a missing array
        // gives length 0.
        adomain = new String[adomainJson == null ? 0 : adomainJson.length()];
        for (int i = 0; i < adomain.length; i++) {
            adomain[i] = adomainJson.optString(i);
        }
        // A missing or non-object ext becomes an empty object, so getExt() and the prebid lookup
        // below never see null.
        ext = json.optJSONObject("ext") != null ? json.optJSONObject("ext") : new JSONObject();
        prebid = new Prebid(ext.optJSONObject("prebid") != null ? ext.optJSONObject("prebid") : new JSONObject());
    }

    public String[] c() {
        return adomain;
    }

    public String f() {
        return seat;
    }

    public String h() {
        return id;
    }

    public Prebid m() {
        return prebid;
    }

    public double getPrice() {
        return price;
    }

    public String getAdm() {
        return adm;
    }

    public String getNurl() {
        return nurl;
    }

    /**
     * Seconds the bid stays valid; 0 when the bid gives none.
     */
    public long getExp() {
        return exp;
    }

    public JSONObject getExt() {
        return ext;
    }
}
